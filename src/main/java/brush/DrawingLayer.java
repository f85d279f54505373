package brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import ui.drawing.PaintedPath;

/**
 * A free-hand drawing layer of the edit session: the strokes drawn on it with the current tool,
 * with undo and redo.
 */
public class DrawingLayer {

    private final int width;
    private final int height;
    private DrawingTool tool;
    private final List<PaintedPath> points = new ArrayList<>();
    private final List<PaintedPath> undone = new ArrayList<>();
    private PaintedPath current;
    private float lastX;
    private float lastY;

    public DrawingLayer(Context context, int width, int height) {
        this.width = width;
        this.height = height;
        this.tool = new BrushTool();
    }

    /** Copy of another layer: its strokes and tool, independent of later edits of either. */
    public DrawingLayer(DrawingLayer other) {
        this.width = other.width;
        this.height = other.height;
        this.tool = other.tool != null ? other.tool.copy() : new BrushTool();
        for (PaintedPath s : other.points) {
            points.add(copyOf(s));
        }
        for (PaintedPath s : other.undone) {
            undone.add(copyOf(s));
        }
    }

    private static PaintedPath copyOf(PaintedPath stroke) {
        Paint paint = new Paint(stroke.getPaint());
        return new PaintedPath(new Path(stroke.getPath()), stroke.getStrokeWidth(), paint.getAlpha(), paint);
    }

    /** Sets the tool used for the next strokes (a DrawingTool; other objects are ignored). */
    public void setDrawingObject(Object drawingObject) {
        if (drawingObject instanceof DrawingTool) {
            tool = ((DrawingTool) drawingObject).copy();
        }
    }

    /** Copy of the tool this layer draws with. */
    public DrawingTool copy() {
        return tool != null ? tool.copy() : new BrushTool();
    }

    /** The strokes drawn so far (undone ones excluded). */
    public List<PaintedPath> getPoints() {
        return points;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean onTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Path path = new Path();
                path.moveTo(x, y);
                Paint paint = tool.createPaint();
                current = new PaintedPath(path, tool.getSize(), paint.getAlpha(), paint);
                points.add(current);
                undone.clear();
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.getPath().quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    if (x == lastX && y == lastY) {
                        // A tap leaves a dot.
                        current.getPath().lineTo(x + 0.1f, y + 0.1f);
                    } else {
                        current.getPath().lineTo(x, y);
                    }
                    current = null;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                current = null;
                return true;
            default:
                return false;
        }
    }

    public void undo() {
        if (!points.isEmpty()) {
            undone.add(points.remove(points.size() - 1));
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            points.add(undone.remove(undone.size() - 1));
        }
    }

    /** Draws the strokes on the editing canvas. */
    public void render(Canvas canvas) {
        for (PaintedPath s : points) {
            s.draw(canvas);
        }
    }

    /** Draws the strokes (used by thumbnails, whose canvas is already scaled). */
    public void draw(Canvas canvas) {
        render(canvas);
    }
}
