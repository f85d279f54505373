/*
 * Computes source and destination rectangles for scaling a bitmap to a target size, then draws the
 * scaled copy. CROP keeps the full target size and cuts a centered region of the source that has
 * the target's aspect ratio. FIT keeps the whole source and shrinks one target side to match the
 * source aspect ratio. scaleBitmap uses getCropRect as the source region and getFitRect as the
 * destination, and sizes the new bitmap to the destination.
 */
package sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ImageScaler {
    public enum ScaleMode {
        CROP,
        FIT
    }

    public static Rect getFitRect(int imgWidth, int imgHeight, int targetWidth, int targetHeight, ScaleMode mode) {
        if (mode == ScaleMode.FIT) {
            float imgAspect = (float) imgWidth / imgHeight;
            float width = targetWidth;
            float height = targetHeight;
            // Example: a 400x200 image (aspect 2) fitted into 300x300 is wider than the target, so
            // the result is 0,0,300,150.
            if (imgAspect > width / height) {
                return new Rect(0, 0, targetWidth, (int) (width / imgAspect));
            }
            return new Rect(0, 0, (int) (height * imgAspect), targetHeight);
        }
        // For CROP, we'll return the full target rect
        return new Rect(0, 0, targetWidth, targetHeight);
    }

    public static Rect getCropRect(int imgWidth, int imgHeight, int targetWidth, int targetHeight, ScaleMode mode) {
        if (mode == ScaleMode.CROP) {
            float width = imgWidth;
            float height = imgHeight;
            float targetAspect = (float) targetWidth / targetHeight;
            // Example: a 400x200 image for a 100x100 target keeps a centered 200-wide band, so
            // left is 100 and the rect is 100,0,300,200.
            if (width / height > targetAspect) {
                int croppedWidth = (int) (height * targetAspect);
                int left = (imgWidth - croppedWidth) / 2;
                return new Rect(left, 0, croppedWidth + left, imgHeight);
            }
            int croppedHeight = (int) (width / targetAspect);
            int top = (imgHeight - croppedHeight) / 2;
            return new Rect(0, top, imgWidth, croppedHeight + top);
        }
        // For FIT, we'll return the full source rect
        return new Rect(0, 0, imgWidth, imgHeight);
    }

    public static Bitmap scaleBitmap(Bitmap src, int targetWidth, int targetHeight, ScaleMode mode) {
        Rect srcRect = getCropRect(src.getWidth(), src.getHeight(), targetWidth, targetHeight, mode);
        Rect dstRect = getFitRect(src.getWidth(), src.getHeight(), targetWidth, targetHeight, mode);

        // The output is exactly the destination size, so a FIT result has no padding around the
        // image.
        Bitmap result = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Filtering smooths the resampling when drawBitmap stretches srcRect onto dstRect.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        canvas.drawBitmap(src, srcRect, dstRect, paint);
        return result;
    }
}
