/*
 * Builds the paint for free-hand strokes from the inherited colour and size, and copies itself so
 * each holder keeps its own settings.
 */
package brush;

import android.graphics.Paint;

/** Round free-hand brush. */
public class BrushTool extends DrawingTool {

    @Override
    public Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A size of 0 or less still gives a stroke 1 pixel wide.
        paint.setStrokeWidth(Math.max(1, size));
        return paint;
    }

    @Override
    public DrawingTool copy() {
        BrushTool tool = new BrushTool();
        tool.setColor(color);
        tool.setSize(size);
        return tool;
    }
}
