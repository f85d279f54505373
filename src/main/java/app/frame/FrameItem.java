/*
 * Holds one frame bitmap and draws it stretched over a rectangle from the origin. Its size comes
 * from setScreenSize, or from the canvas when a set value is not positive.
 */
package app.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** A frame picture drawn over the whole collage area, stretched to the screen size. */
public class FrameItem {
    private final Bitmap bitmap;
    /**
     * Bitmap filtering smooths the picture as it is scaled.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private int screenWidth;
    private int screenHeight;

    public FrameItem(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public void render(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // Each side falls back separately: with width 1080 and height 0, the rect is 1080 by the
        // canvas height.
        int w = screenWidth > 0 ? screenWidth : canvas.getWidth();
        int h = screenHeight > 0 ? screenHeight : canvas.getHeight();
        canvas.drawBitmap(bitmap, null, new RectF(0, 0, w, h), paint);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
