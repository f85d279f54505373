/*
 * Static pixel helpers for Bitmaps: row-major pixel reads, per-channel ARGB blending, a kernel
 * convolution and small integer routines. blendColor is built on lerp, and mapValue is built on
 * distance and clamp.
 */
package imagefilter;

import android.graphics.Bitmap;
import android.graphics.Color;

public class PixelFilter {

    public static int[] toPixels(Bitmap bitmap) {
        // Pixels are stored row-major with stride width, so pixel (x, y) lands at y * width + x.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0,
                bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    public static int blendColor(float offset, int color1, int color2) {
        // Each channel is lerped separately: offset 0 gives color1 and 1 gives color2, and 0.5
        // between 0 and 255 truncates to 127. Outside 0..1 a channel can leave 0..255, and its
        // bits spill into neighbouring channels because nothing masks them before the shifts.
        int a = lerp(offset,
                (color1 >> 24) & 0xFF,
                (color2 >> 24) & 0xFF);
        int r = lerp(offset,
                (color1 >> 16) & 0xFF,
                (color2 >> 16) & 0xFF);
        int g =lerp(offset,
                (color1 >> 8) & 0xFF,
                (color2 >> 8) & 0xFF);
        int b =lerp(offset,
                color1 & 0xFF,
                color2 & 0xFF);
        return (a << 24) | (r << 16) | (g << 8)  | b;
    }

    // Applies the kernel to every non-border pixel; the result is always ARGB_8888
    public static Bitmap convolve(Bitmap srcBitmap, float[][] matrix) {
        // this bitmap is created but never used
        Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(),
                Bitmap.Config.RGB_565);
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        int endWidth = width -2;
        int endHeight = height -2;

        int[] srcPixels = new int[width*height];
        int[] dstPixels = new int[width*height];
        srcBitmap.getPixels(srcPixels, 0, width, 0, 0, width, height);

        Bitmap bmOut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        int[][] pixels = null;
        int a,r,g,b;
        int mRows = matrix.length;
        int mCols = matrix[0].length;
        // Only x and y in 1..size-2 are written, so border pixels stay 0, which is transparent
        // black; an image 2 pixels or fewer wide or tall comes out fully transparent.
        for (int x = 1; x <= endWidth; ++x) {
            for (int y = 1; y <= endHeight; ++y) {
                pixels = new int[mRows][mCols];
                for (int row = 0; row < mRows; row++) {
                    for (int col = 0; col < mCols; col++) {
                        // The window's top-left is (x-1, y-1), so a 3x3 kernel is centred on (x,
                        // y), while a larger kernel reads past row ends or past the array.
                        pixels[row][col] = srcPixels[(x - 1 + col) + (y - 1 + row) * width];
                    }
                }

                a = 0;
                r = 0;
                g = 0;
                b = 0;
                for (int row = 0; row < mRows; row++) {
                    for (int col = 0; col < mCols; col++) {
                        // Compound += narrows to int after every term, so a 1/9 box kernel over a
                        // channel of 200 sums to 198 rather than 200.
                        a += Color.alpha(pixels[row][col]) * matrix[row][col];
                        r += Color.red(pixels[row][col]) * matrix[row][col];
                        g += Color.green(pixels[row][col]) * matrix[row][col];
                        b += Color.blue(pixels[row][col]) * matrix[row][col];
                    }
                }

                a = a < 0 ? 0 : (a > 255 ? 255 : a);
                r = r < 0 ? 0 : (r > 255 ? 255 : r);
                g = g < 0 ? 0 : (g > 255 ? 255 : g);
                b = b < 0 ? 0 : (b > 255 ? 255 : b);

                dstPixels[y*width + x] = Color.argb(a, r, g, b);
            }
        }
        bmOut.setPixels(dstPixels, 0, width, 0, 0, width, height);

        return bmOut;
    }


    // v1-min1 / max1-min1 = v2-min2 / max2-min2
    public static float mapValue(int value, int min1, int max1, int min2, int max2) {
        float l1 = distance(min2, max2);
        float l2 = distance(min1, max1);
        // Both lengths are absolute, so the ratio is positive. For example, 50 taken from 0..100
        // into 0..255 gives 50 * 2.55 = 127.5, and a value beyond max2 is clamped first. When min2
        // equals max2 the result is NaN.
        float diff = l2 / l1;
        int newValue = clamp(value, min2, max2);
        float mapValue = min1 + (newValue - min2) * diff;
        return mapValue;
    }

    public static int averageChannel(int argb) {
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        // Alpha is ignored and the sum truncates: channels of 10, 20 and 31 average to 20.
        return (r + g + b) / 3;
    }

    public static int clampTo255(int value) {
        return clamp(value, 0, 255);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(max, Math.max(min, value));
    }

    public static float distance(int begin, int end) {
        int len = end - begin;
        // The square root of the square is just |end - begin| as a float.
        return (float) Math.sqrt(Math.pow(len, 2));
    }

    public static int lerp(float offset, int begin, int end) {
        // The cast truncates toward zero, so -1.5 becomes -1.
        return (int) (begin + offset * (end - begin));
    }
}
