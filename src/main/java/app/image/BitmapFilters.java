/*
 * Produces new ARGB_8888 bitmaps from a source using per-pixel colour math (sepia, or a
 * luminance-based tint with fixed presets), matrix mirroring, or a zero-saturation colour filter.
 * The per-pixel filters read every pixel into one int array, rewrite each entry in place while
 * keeping its alpha, then write the array into a fresh bitmap, so the source is only read.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapFilters {

    /**
     * Each output channel is a weighted sum of all three input channels, so a mid grey
     * (100,100,100) becomes (135,120,93) after the cast to int truncates.
     */
    public static Bitmap toSepia(Bitmap scr) {
        int width = scr.getWidth(), height = scr.getHeight(), A, R, G, B;

        int[] pixels = new int[width * height];
        // get pixel array from source
        scr.getPixels(pixels, 0, width, 0, 0, width, height);

        // iteration through pixels
        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < pixels.length; i++) {
            // get pixel color
            int color = pixels[i];

            A = Color.alpha(color);
            R = Color.red(color);
            G = Color.green(color);
            B = Color.blue(color);

            // sepia weights applied to the original channels
            int sepiaR = (int) (0.393 * R + 0.769 * G + 0.189 * B);
            int sepiaG = (int) (0.349 * R + 0.686 * G + 0.168 * B);
            int sepiaB = (int) (0.272 * R + 0.534 * G + 0.131 * B);

            // truncate values
            if (sepiaR > 255) {
                sepiaR = 255;
            }
            if (sepiaG > 255) {
                sepiaG = 255;
            }
            if (sepiaB > 255) {
                sepiaB = 255;
            }

            // set new pixel color to output bitmap
            pixels[i] = Color.argb(A, sepiaR, sepiaG, sepiaB);

        }

        dest.setPixels(pixels, 0, width, 0, 0, width, height);

        return dest;

    }

    /**
     * Replaces each pixel with its luminance Y (0.3 R + 0.59 G + 0.11 B) plus amount times a
     * per-channel weight, clipped to 255, and keeps its alpha. With amount 40 and weights (0.88,
     * 2.45, 1.43), grey 100 becomes (135, 198, 157).
     */
    public static Bitmap applyTint(Bitmap src, int amount, double red, double green, double blue) {
        int width = src.getWidth(),
                height = src.getHeight();
        int r, a, g, b, Y;
        int[] pixels = new int[width * height];
        // get pixel array from source
        src.getPixels(pixels, 0, width, 0, 0, width, height);

        // iteration through pixels
        Bitmap srcMutable = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < pixels.length; i++) {
            int clr = pixels[i];
            a = Color.alpha(clr);
            r = Color.red(clr);
            g = Color.green(clr);
            b = Color.blue(clr);
            Y = (int) (r * .3 + g * .59 + b * .11);
            // truncate values
            r = (int) (Y + amount * red);
            if (r > 255) {
                r = 255;
            }
            g = (int) (Y + amount * green);
            if (g > 255) {
                g = 255;
            }
            b = (int) (Y + amount * blue);
            if (b > 255) {
                b = 255;
            }
            pixels[i] = Color.argb(a, r, g, b);
        }
        srcMutable.setPixels(pixels, 0, width, 0, 0, width, height);
        return srcMutable;
    }

    public static Bitmap applyVintage(Bitmap src) {
        return applyTint(src, 40, 0.88, 2.45, 1.43);
    }

    /**
     * Uses the same tint path with a strong red shift, so grey 100 becomes (160, 124, 104).
     */
    public static Bitmap applyHighContrast(Bitmap src) {
        return applyTint(src, 40, 1.5, 0.6f, 0.12f);
    }

    public static Bitmap flipHorizontal(Bitmap src) {
        Matrix matrix = new Matrix();
        // Scaling x by -1 around the centre mirrors the image left to right while keeping it
        // inside the original bounds; the final true turns on filtering in createBitmap.
        matrix.postScale(-1f, 1f, src.getWidth() / 2, src.getHeight() / 2);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    public static Bitmap flipVertical(Bitmap src) {
        Matrix matrix = new Matrix();
        matrix.postScale(1f, -1f, src.getWidth() / 2, src.getHeight() / 2);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    public static Bitmap toGrayscale(Bitmap bmpOriginal) {

        int width, height;

        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 collapses every colour to grey in the matrix, and the grey pixels come from
        // drawing the source through this filter onto the blank bitmap rather than from per-pixel
        // math.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }
}
