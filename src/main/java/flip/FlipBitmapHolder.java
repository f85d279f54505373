package flip;

import android.graphics.Bitmap;

/**
 * Bitmaps shared between the advance-edit screen, its flip task and the erase view: the picture
 * the next flip starts from, and the last flipped picture the erase view shows and edits.
 */
public final class FlipBitmapHolder {
    /** The picture the next flip starts from. */
    public static Bitmap bitmap;
    /** The last flip result; null when none is shown. */
    public static Bitmap flippedBitmap;

    private FlipBitmapHolder() {
    }
}
