/*
 * applyFilter sends each preset to one of four techniques: a 3x3 convolution through PixelFilter
 * with the source's alpha and border put back, a 256-entry lookup table per colour channel (gamma,
 * posterize), a helper in BitmapFilters, or a colour matrix applied while drawing. matrixFor
 * builds the matrices from two helpers, scale (gain and offset per channel) and contrast (gain
 * around mid grey), chained with postConcat so the saturation change runs before the tint or
 * contrast that follows.
 */
package imagefilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import app.image.BitmapFilters;
import filter.FilterPreset.FilterType;

/**
 * The filter presets of the layer editor, applied to a bitmap. Each returns a new ARGB_8888 bitmap
 * and keeps the source's alpha; Original returns a plain copy.
 */
public final class ImageEffects {

    /**
     * The weights add up to 1, so flat areas keep their colour while differences from the
     * neighbours are boosted.
     */
    private static final float[][] SHARPEN = {{0, -1, 0}, {-1, 5, -1}, {0, -1, 0}};
    /**
     * The weights add up to 16/16 = 1, with the centre pixel counting 4/16, its side neighbours
     * 2/16 and its corners 1/16.
     */
    private static final float[][] BLUR = {
            {1 / 16f, 2 / 16f, 1 / 16f}, {2 / 16f, 4 / 16f, 2 / 16f}, {1 / 16f, 2 / 16f, 1 / 16f}};

    private ImageEffects() {
    }

    /** Same as applyFilter (name used by the filter thumbnails). */
    public static Bitmap applyEffect(Bitmap source, FilterType type) {
        return applyFilter(source, type);
    }

    public static Bitmap applyFilter(Bitmap source, FilterType type) {
        if (source == null) {
            return null;
        }
        // A null type takes the matrix path with an identity matrix and so gives an unchanged
        // copy.
        if (type == null) {
            type = FilterType.Original;
        }
        switch (type) {
            case Sharpen:
                // toArgb hands PixelFilter ARGB_8888 pixels; keepAlpha then puts the source's
                // alpha and border pixels back.
                return keepAlpha(source, PixelFilter.convolve(toArgb(source), SHARPEN));
            case Blur:
                return keepAlpha(source, PixelFilter.convolve(toArgb(source), BLUR));
            case Gama:
                // A gamma of 1.6 lifts the midtones: entry 128 becomes round(255 *
                // (128/255)^(1/1.6)), about 166.
                return gamma(source, 1.6);
            case Posterize:
                // Four levels per channel: 256 / 4 = 64 per band, mapped to 0, 85, 170 and 255; a
                // value of 100 falls in band 1 and becomes 85.
                return posterize(source, 4);
            case Expose:
                // A gamma of 0.6 darkens the midtones: entry 128 becomes round(255 *
                // (128/255)^(1/0.6)), about 81.
                return gamma(source, 0.6);
            case Sepia:
                return BitmapFilters.toSepia(source);
            case Gray:
                return BitmapFilters.toGrayscale(source);
            case Greenish:
                return BitmapFilters.applyVintage(source);
            default:
                // Every other preset, including Original, is drawn through a colour matrix from
                // matrixFor.
                return withMatrix(source, matrixFor(type));
        }
    }

    private static ColorMatrix matrixFor(FilterType type) {
        ColorMatrix m = new ColorMatrix();
        switch (type) {
            case Sepia2:
                m.setSaturation(0);
                // Grey first, then tint: a grey of 100 becomes red 120, green 109, blue 94.
                m.postConcat(scale(1.0f, 0.89f, 0.74f, 20));
                return m;
            case Saturate:
                m.setSaturation(1.8f);
                return m;
            case Contrast:
                return contrast(1.5f);
            case Invert:
                // Each colour channel becomes 255 minus its value; alpha passes through.
                return new ColorMatrix(new float[]{
                        -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
            case Alpha:
                return new ColorMatrix(new float[]{
                        1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0.6f, 0});
            case Brighten:
                // Adds 40 to each channel; the colour filter clamps results at 255, so a channel
                // of 230 becomes 255.
                return scale(1, 1, 1, 40);
            case BoostRed:
                return scale(1.4f, 1, 1, 0);
            case Adjust:
                m.setSaturation(1.2f);
                m.postConcat(contrast(1.15f));
                return m;
            case Slumber:
                m.setSaturation(0.5f);
                m.postConcat(scale(1.05f, 0.95f, 1.1f, 10));
                return m;
            case Perpeta:
                return scale(0.9f, 1.05f, 1.2f, 0);
            case EarlyBird:
            case EarlyBird2:
                m.setSaturation(0.7f);
                m.postConcat(scale(1.15f, 1.0f, 0.8f, 15));
                return m;
            case Lomo:
                m.setSaturation(1.3f);
                m.postConcat(contrast(1.35f));
                return m;
            case Bluegreen:
                return scale(0.7f, 1.1f, 1.2f, 0);
            case Pop1:
                m.setSaturation(2.2f);
                return m;
            case Pop2:
                m.setSaturation(1.6f);
                m.postConcat(contrast(1.3f));
                return m;
            case RedScale:
                m.setSaturation(0);
                m.postConcat(scale(1.3f, 0.6f, 0.5f, 0));
                return m;
            case Anna1:
                return scale(1.1f, 1.05f, 0.9f, 10);
            case Anna2:
                m.setSaturation(0.8f);
                m.postConcat(scale(0.95f, 1.0f, 1.15f, 5));
                return m;
            case Toster:
                m.setSaturation(0.85f);
                m.postConcat(scale(1.2f, 1.0f, 0.85f, 20));
                m.postConcat(contrast(1.1f));
                return m;
            case Original:
                return m;
            default:
                if (type.name().startsWith("DXeffect")) {
                    // Numbered colour effects: a hue rotation step per number.
                    int n = type.ordinal() - FilterType.DXeffect1.ordinal() + 1;
                    // For DXeffect3, n = 3: turn 111 degrees about the red axis (0), then 69
                    // degrees about the blue axis (2); from n = 10 the first angle wraps, 370
                    // becoming 10.
                    m.setRotate(0, (n * 37) % 360);
                    ColorMatrix r = new ColorMatrix();
                    r.setRotate(2, (n * 23) % 360);
                    m.postConcat(r);
                    return m;
                }
                // Any other type without a case gets the identity matrix, an unchanged copy.
                return m;
        }
    }

    private static ColorMatrix scale(float r, float g, float b, float add) {
        // Each row gives out = gain * in + add for its channel; scale(1.4f, 1, 1, 0) turns red 200
        // into 280, which is clamped to 255.
        return new ColorMatrix(new float[]{
                r, 0, 0, 0, add, 0, g, 0, 0, add, 0, 0, b, 0, add, 0, 0, 0, 1, 0});
    }

    private static ColorMatrix contrast(float c) {
        // t keeps 127.5 fixed: with c = 1.5, t = -63.75, so 127.5 stays 127.5 and 200 becomes
        // 236.25.
        float t = (1f - c) * 127.5f;
        return new ColorMatrix(new float[]{
                c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0});
    }

    private static Bitmap toArgb(Bitmap source) {
        // Copies only when the config differs; an ARGB_8888 source is passed along without a copy.
        return source.getConfig() == Bitmap.Config.ARGB_8888 ? source
                : source.copy(Bitmap.Config.ARGB_8888, false);
    }

    private static Bitmap withMatrix(Bitmap source, ColorMatrix matrix) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // The matrix is applied to each pixel as the source is drawn at the same size into the new
        // bitmap.
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(source, 0, 0, paint);
        return out;
    }

    /** Copies the alpha of the source into the filtered bitmap (kernels smear it). */
    private static Bitmap keepAlpha(Bitmap source, Bitmap filtered) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] src = PixelFilter.toPixels(source);
        int[] dst = PixelFilter.toPixels(filtered);
        for (int i = 0; i < dst.length; i++) {
            // Index i maps to column i % w and row i / w, since the pixels are read row by row
            // with stride w.
            int x = i % w;
            int y = i / w;
            // Border pixels take the source pixel whole; in a 4x3 image only the 2 middle pixels
            // of the middle row keep their filtered colour.
            if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                dst[i] = src[i];
            } else {
                // Inner pixels keep the source's alpha and take the filtered red, green and blue.
                dst[i] = (src[i] & 0xFF000000) | (dst[i] & 0x00FFFFFF);
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(dst, 0, w, 0, 0, w, h);
        return out;
    }

    private static Bitmap gamma(Bitmap source, double gamma) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            // Clamped to 0..255, so every entry can be shifted straight back into a channel.
            table[i] = PixelFilter.clampTo255((int) Math.round(255 * Math.pow(i / 255.0, 1.0 / gamma)));
        }
        return lookup(source, table);
    }

    private static Bitmap posterize(Bitmap source, int levels) {
        int[] table = new int[256];
        int step = 256 / levels;
        for (int i = 0; i < 256; i++) {
            // Math.min keeps the top band when 256 is not a multiple of the levels: with 3 levels
            // the step is 85, and 255 / 85 = 3 is capped to 2, giving 255.
            int level = Math.min(levels - 1, i / step);
            table[i] = level * 255 / (levels - 1);
        }
        return lookup(source, table);
    }

    private static Bitmap lookup(Bitmap source, int[] table) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] px = PixelFilter.toPixels(source);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            // Alpha is kept; the & 0xFF masks drop sign bits from the shifts, so each channel
            // indexes the table in 0..255.
            px[i] = (c & 0xFF000000)
                    | (table[(c >> 16) & 0xFF] << 16)
                    | (table[(c >> 8) & 0xFF] << 8)
                    | table[c & 0xFF];
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }
}
