/*
 * Serializable holder of a sticker's saved settings: text, label and font name, colour and text
 * size, scale, rotation, arc sweep, radius, spacing, alignment, gravity, padding, offsets, a point
 * array and hidden, locked and flipped flags. Each value is a plain field with no checks, so unset
 * values keep Java's zero, false or null. Every field is a primitive, a String or a float array,
 * so the whole object can go through standard Java serialization.
 */
package app.sticker;

import java.io.Serializable;

public class StickerState implements Serializable {
    private String fontName;
    public String getFontName() {
        return fontName;
    }
    public int getColor() {
        return color;
    }
    public String getLabel() {
        return label;
    }
    public float getTextSize() {
        return textSize;
    }
    /**
     * Returns the stored array itself, not a copy, so a caller's writes to it change this state.
     */
    public float[] getPoints() {
        return points;
    }
    public float getScale() {
        return scale;
    }
    public String getText() {
        return text;
    }
    public void setFontName(String fontName) {
        this.fontName = fontName;
    }
    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }
    public void setPadding(int padding) {
        this.padding = padding;
    }
    public void setColor(int color) {
        this.color = color;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }
    /**
     * Keeps the caller's array by reference, so later changes to that array show up here and in
     * anything serialized afterwards.
     */
    public void setPoints(float[] points) {
        this.points = points;
    }
    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }
    public void setScale(float scale) {
        this.scale = scale;
    }
    public void setRadius(float radius) {
        this.radius = radius;
    }
    public void setText(String content) {
        this.text = content;
    }
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }
    public void setSweepAngle(int sweepAngle) {
        this.sweepAngle = sweepAngle;
    }
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    private int rotation;
    private float scale;
    private float textSize;
    private int color;
    private float radius;
    private int sweepAngle;
    private float[] points;
    private boolean hidden;
    private boolean locked;
    private String text;
    private int alignment;
    private int gravity;
    private float spacing;
    private String label;
    private boolean flipped;
    private int padding;
    private int offsetX;
    private int offsetY;
}
