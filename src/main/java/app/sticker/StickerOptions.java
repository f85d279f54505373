/*
 * Serializable set of text sticker settings: label, text size, line spacing, origin, rotation, z
 * order, maximum lines and four style flags, each stored as given. Numbers that are never set stay
 * 0, and flags stay false.
 */
package app.sticker;

import java.io.Serializable;

public class StickerOptions implements Serializable {
    private String label;
    private float textSize;
    private float lineSpacing;
    /**
     * Origin, rotation, z order and maximum lines are whole ints. The setters copy them without
     * range checks, so negative values are kept as given.
     */
    private int originX, originY, rotation, zOrder, maxLines;
    private boolean justified, italic, shadow, outlined;
    public boolean isOutlined() { return outlined; }
    public boolean isShadow() { return shadow; }
    public boolean isItalic() { return italic; }
    public boolean isJustified() { return justified; }
    public int getZOrder() { return zOrder; }
    public String getLabel() { return label; }
    public int getOriginX() { return originX; }
    public int getOriginY() { return originY; }
    public int getRotation() { return rotation; }
    public float getTextSize() { return textSize; }

    public void setOutlined(boolean outlined) { this.outlined = outlined; }
    public void setMaxLines(int maxLines) { this.maxLines = maxLines; }
    public void setZOrder(int zOrder) { this.zOrder = zOrder; }
    public void setShadow(boolean shadow) { this.shadow = shadow; }
    public void setLineSpacing(float lineSpacing) { this.lineSpacing = lineSpacing; }
    public void setJustified(boolean justified) { this.justified = justified; }
    public void setItalic(boolean italic) { this.italic = italic; }
    public void setLabel(String label) { this.label = label; }
    public void setOriginX(int originX) { this.originX = originX; }
    public void setOriginY(int originY) { this.originY = originY; }
    public void setRotation(int rotation) { this.rotation = rotation; }
    public void setTextSize(float textSize) { this.textSize = textSize; }
}
