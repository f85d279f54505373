/*
 * Template for pixel passes: process builds full-image rects and lets onRectChanged adjust the
 * shared inputRect, then hands that rect and the pixels to processPixels.
 */
package imagefilter;

import android.graphics.Rect;

public abstract class PixelProcessor {

    protected Rect outputRect;
    protected Rect inputRect;

    public int[] process(int[] pixels, int width, int height) {
        outputRect = new Rect(0, 0, width, height);
        inputRect = new Rect(0, 0, width, height);
        onRectChanged(inputRect);
        return processPixels(width, height, pixels, inputRect);
    }

    protected void onRectChanged(Rect inputRect) {

    }

    protected abstract int[] processPixels(int width, int height, int[] pixels, Rect inputRect);
}
