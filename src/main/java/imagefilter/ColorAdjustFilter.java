package imagefilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Brightness, contrast and saturation adjustment of the layer editor, as one colour matrix.
 * Brightness -100..100 shifts each channel by up to 255 * value / 100; contrast -1..100 scales the
 * channels around mid grey by 1 + value / 100; saturation -100..100 scales the saturation by
 * 1 + value / 100 (so -100 gives grey). 0 leaves the image unchanged.
 */
public class ColorAdjustFilter {

    private final int brightness;
    private final int contrast;
    private final int saturation;

    private ColorAdjustFilter(Builder builder) {
        this.brightness = builder.brightness;
        this.contrast = builder.contrast;
        this.saturation = builder.saturation;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getContrast() {
        return contrast;
    }

    public int getSaturation() {
        return saturation;
    }

    public ColorMatrix getColorMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(Math.max(0f, 1f + saturation / 100f));

        float scale = Math.max(0f, 1f + contrast / 100f);
        float translate = (1f - scale) * 127.5f + brightness * 255f / 100f;
        ColorMatrix cb = new ColorMatrix(new float[]{
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0});
        matrix.postConcat(cb);
        return matrix;
    }

    /** A new bitmap: the source with the adjustment applied (alpha kept). */
    public Bitmap apply(Bitmap source) {
        if (source == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(getColorMatrix()));
        canvas.drawBitmap(source, 0, 0, paint);
        return out;
    }

    public static class Builder {
        private int brightness;
        private int contrast;
        private int saturation;

        public Builder setBrightness(int brightness) {
            this.brightness = brightness;
            return this;
        }

        public Builder setContrast(int contrast) {
            this.contrast = contrast;
            return this;
        }

        public Builder setSaturation(int saturation) {
            this.saturation = saturation;
            return this;
        }

        public ColorAdjustFilter build() {
            return new ColorAdjustFilter(this);
        }
    }
}
