/*
 * Mutable holder for a text block's size, padding, text, hint, label and tag, written through
 * setters and read through getters with no validation or range checks.
 */
package ui.text;

public class TextBlockMetrics {
    private int paddingLeft;
    private int width;
    private int height;
    /**
     * paddingTop, paddingRight, label and tag have no setters in this class, so their getters
     * return 0 or null.
     */
    private int paddingTop;
    private int paddingRight;

    private CharSequence text;
    private CharSequence hint;
    private String label;
    private String tag;

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public String getTag() {
        return tag;
    }

    /**
     * The CharSequence reference is stored as given and converted on each read, so later changes
     * to a mutable CharSequence show up here; null stays null.
     */
    public String getText() {
        return text != null ? text.toString() : null;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public String getHint() {
        return hint != null ? hint.toString() : null;
    }

    public String getLabel() {
        return label;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
    }
}
