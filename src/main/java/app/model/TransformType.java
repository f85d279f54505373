package app.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** Transform effects of the postcard editor (effect tab), in the order they are listed. */
public enum TransformType {
    NONE,
    FLIP_HORIZONTAL,
    FLIP_VERTICAL;

    /**
     * A new bitmap: the source flipped as the type says; NONE gives an unchanged copy. A null
     * source gives null.
     */
    public static Bitmap applyTransform(Bitmap source, TransformType type) {
        if (source == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        if (type == FLIP_HORIZONTAL) {
            matrix.setScale(-1, 1, source.getWidth() / 2f, source.getHeight() / 2f);
        } else if (type == FLIP_VERTICAL) {
            matrix.setScale(1, -1, source.getWidth() / 2f, source.getHeight() / 2f);
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
