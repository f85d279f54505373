package brush;

import android.graphics.Paint;

/**
 * A drawing tool of the brush editor: a colour and a stroke size, and the paint a stroke is drawn
 * with.
 */
public abstract class DrawingTool {

    protected int color = 0xFF000000;
    protected int size = 20;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    /** Paint for a new stroke drawn with this tool's current colour and size. */
    public abstract Paint createPaint();

    /** A tool with the same settings, so later changes do not alter this one. */
    public abstract DrawingTool copy();
}
