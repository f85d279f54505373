/*
 * Holds a Path together with the Paint used to draw it, plus a stroke width and alpha value; draw
 * renders the path onto a Canvas with that Paint as given.
 */
package ui.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class PaintedPath {
	private Path path;
	private int strokeWidth;

	private Paint paint;

	private int alpha;

	public PaintedPath(Path path, int strokeWidth, int alpha, Paint paint) {
		this.path = path;
		this.strokeWidth = strokeWidth;
		this.paint = paint;
		this.alpha = alpha;
	}

	public void draw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	public Paint getPaint() {
		return paint;
	}

	public Path getPath() {
		return path;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}
}
