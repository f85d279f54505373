/*
 * Serializable text style for a sticker: text, font name and size, color, opacity, stroke width,
 * letter spacing, alignment, padding, and bold, italic, underline and shadow flags. The setters
 * store values without checks, and only the text has a getter.
 */
package app.sticker;

import java.io.Serializable;

public class StickerStyle implements Serializable {
    private String text, fontName;
    private int color, opacity;
    private float strokeWidth, letterSpacing;

    private boolean bold, italic, underline, shadow;
    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * Declared after the setters that assign them, which Java allows for fields. All three default
     * to 0.
     */
    private int fontSize;
    private int alignment;
    private int padding;

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public String getText() {
        return text;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }
}
