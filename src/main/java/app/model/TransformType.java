package app.model;

import android.graphics.Bitmap;

import app.image.BitmapFilters;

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
        if (type == FLIP_HORIZONTAL) {
            return BitmapFilters.flipHorizontal(source);
        } else if (type == FLIP_VERTICAL) {
            return BitmapFilters.flipVertical(source);
        }
        return source.copy(source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888, true);
    }
}
