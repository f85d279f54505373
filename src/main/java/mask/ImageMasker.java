/*
 * Cuts a subject out of an image along a traced outline and gives it a blurred magenta glow.
 * convertImage paints the outline into a three-colour guide bitmap and passes image and guide to
 * ParallelMaskProcessor, whose quadrant workers each call createMask to grow seed labels from the
 * guide with separate. makeFinalBitmap keeps the image only where the glow drawn from that mask
 * has alpha, and the result is cropped. Static state is shared by all callers: resultBitmap is
 * overwritten at each stage, and createMask sets the two flags that separate reads.
 */
package mask;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import com.km.edgedetection.EdgeDetectionNative;

import java.util.Arrays;

import segmentation.AppPaths;

public class ImageMasker {

    /**
     * Reassigned at each stage of convertImage and inside makeFinalBitmap, so it ends up holding
     * the last crop returned.
     */
    public static Bitmap resultBitmap;
    static Path outlinePath = new Path();
    /**
     * Both flags start at 0 and createMask sets them to 1. separate raises its running best only
     * when blurRadius is above 0, and it skips settled pixels unless invertFlag is negative, so
     * calling separate before any createMask changes how it behaves.
     */
    private static int blurRadius;
    private static int invertFlag;

    /**
     * Returns null only for a null image. The caller's clientBitmap is recycled inside
     * makeFinalBitmap, so it cannot be drawn afterwards. boundingBox must lie inside the image,
     * because the final crop passes its bounds straight to Bitmap.createBitmap.
     */
    public static Bitmap convertImage(Bitmap clientBitmap, Path scaledPath, Rect boundingBox) {

        long l = System.currentTimeMillis();

        if (clientBitmap == null) {
            return null;
        }

        int imageWidth = clientBitmap.getWidth();
        int imageHeight = clientBitmap.getHeight();

        // Phan mau trang den chua mask
        resultBitmap = drawMaskBitmap(scaledPath, imageWidth, imageHeight);
        // Tinh mask dua theo cho trang den 
        Bitmap clientMask = ParallelMaskProcessor.computeMask(clientBitmap, resultBitmap);

        // Tao ra final mask
        resultBitmap = makeFinalBitmap(clientBitmap, clientMask, imageWidth, imageHeight);

        // Crop to the bounding box
        resultBitmap = Bitmap.createBitmap(resultBitmap, boundingBox.left, boundingBox.top, boundingBox.width(),
                boundingBox.height());

        Log.i("convertImageClient: ", (System.currentTimeMillis() - l) + "");
        return resultBitmap;
    }

    /**
     * Runs once per quadrant tile. It copies the guide tile's pixels and recycles that tile, then
     * turns the pixels into per-pixel seed values with the native call. It grows them over the
     * portrait tile with radius 1 for at most 100 passes and returns the native getMask array,
     * which ParallelMaskProcessor draws as a tile of the same size. Both tiles must match in size.
     */
    public static int[] createMask(Bitmap bmPortrait, Bitmap bitmap) {

        long l = System.currentTimeMillis();
        invertFlag = 1;
        blurRadius = 1;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }

        float[] values = separate(bmPortrait, EdgeDetectionNative.createSideArrFromRG(pixels), 1, 100);
        Log.i("convert: ", (System.currentTimeMillis() - l) + "");

        return EdgeDetectionNative.getMask(values);
    }

    /**
     * Fills the whole bitmap red and paints the path's interior plus a stroke a third of
     * thumbnailSize wide in green. It then draws a yellow stroke thumbnailSize wide over the
     * outline, half on each side: with thumbnailSize 30, the band spans 15 px inside and 15 px
     * outside the path.
     */
    public static Bitmap drawMaskBitmap(Path scaledPath, int imageWidth, int imageHeight) {
        Bitmap resultBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_4444);

        int COLOR_BODY = Color.argb(255, 255, 255, 0);
        int COLOR_BACKGROUND = Color.argb(255, 0, 255, 0);
        int COLOR_FOREGROUND = Color.argb(255, 255, 0, 0);
        Paint foreground = new Paint();
        foreground.setStyle(Paint.Style.STROKE);
        foreground.setColor(COLOR_BODY);
        foreground.setStrokeWidth(AppPaths.thumbnailSize);
        Paint background = new Paint();
        background.setStyle(Paint.Style.FILL);
        background.setColor(COLOR_FOREGROUND);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(COLOR_BACKGROUND);
        paint.setStrokeWidth(AppPaths.thumbnailSize / 3);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawColor(COLOR_FOREGROUND);
        canvas.drawPath(scaledPath, paint);
        canvas.drawPath(scaledPath, foreground);

        return resultBitmap;
    }

    /**
     * Paints the mask's alpha, blurred with radius 10, in opaque magenta on a canvas 96 px larger
     * in each dimension, then recycles both the mask and the blurred alpha.
     */
    public static Bitmap createOuterNeonEffect(Bitmap clientMask) {
        long l = System.currentTimeMillis();

        Bitmap temp = Bitmap.createBitmap(clientMask.getWidth() + 96, clientMask.getHeight() + 96,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(temp);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Paint bluredPaint = new Paint();
        bluredPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));

        int[] positions = new int[2];
        Bitmap bluredBitmap = clientMask.extractAlpha(bluredPaint, positions);
        if (!clientMask.isRecycled()) {
            clientMask.recycle();
            System.gc();
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(255, 255, 0, 255));
        canvas.drawBitmap(bluredBitmap, positions[0], positions[1], paint);
        if (bluredBitmap != null && !bluredBitmap.isRecycled()) {
            bluredBitmap.recycle();
            System.gc();
        }
        canvas.drawBitmap(temp, 0, 0, paint);
        Log.i("createOuterNeonEffect: ", (System.currentTimeMillis() - l) + "");
        return temp;
    }

    /**
     * Draws the oversized glow at the origin of an image-sized bitmap, so glow past the right and
     * bottom edges is dropped. SRC_IN then shows the image only where the glow left alpha. Both
     * the glow and the caller's image are recycled.
     */
    private static Bitmap makeFinalBitmap(Bitmap clientBitmap, Bitmap clientMask, int clientWidth, int clientHeight) {
        long l = System.currentTimeMillis();
        resultBitmap = Bitmap.createBitmap(clientWidth, clientHeight, Bitmap.Config.ARGB_8888);
        Bitmap neonBitmap = createOuterNeonEffect(clientMask);

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Paint neonPaint = new Paint();
        neonPaint.setStyle(Paint.Style.FILL);
        neonPaint.setColor(Color.argb(255, 255, 0, 255));
        neonPaint.setAlpha(255);

        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(neonBitmap, 0, 0, neonPaint);
        canvas.drawBitmap(clientBitmap, 0, 0, paint);
        if (neonBitmap != null && !neonBitmap.isRecycled()) {
            neonBitmap.recycle();
            System.gc();
        }
        if (clientBitmap != null && !clientBitmap.isRecycled()) {
            clientBitmap.recycle();
            System.gc();
        }
        Log.i("makeFinalBitmap: ", (System.currentTimeMillis() - l) + "");
        return resultBitmap;
    }

    /**
     * Pixels with a non-zero sides value start at weight 1, the rest at 0. On each pass, every
     * pixel below weight 1 scans its clipped (2·radius+1)² window; a neighbour whose weight times
     * (1 minus their luma difference) beats the pixel's best passes on its label and weight.
     * Passes stop after times passes or after one with no change. sides must hold exactly
     * width*height values.
     */
    public static float[] separate(Bitmap bitmap, float[] sides, int radius, int times) {
        float[] sides2 = sides;
        long l = System.currentTimeMillis();
        int sidesLength = sides.length;
        float[] current = new float[sidesLength];
        float[] lumas = new float[sidesLength];
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        int[] pixels = new int[imageWidth * imageHeight];
        bitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);

        // BT.709 luma scaled to 0..1: white gives 1.0 and pure green about 0.715.
        for (int i = 0; i < sidesLength; ++i) {
            float luma3 = ((float) Color.red(pixels[i]) * 0.2126F +
                    (float) Color.green(pixels[i]) * 0.7152F +
                    (float) Color.blue(pixels[i]) * 0.0722F) / 255.0F;
            lumas[i] = luma3;
            if (sides[i] != 0.0F) {
                current[i] = 1.0F;
            } else {
                current[i] = 0.0F;
            }
        }

        // Both arrays are allocated once; after the first pass they are read and written in place
        float[] nextSides = Arrays.copyOf(sides, sidesLength);
        float[] nextCurrent = Arrays.copyOf(current, sidesLength);
        int changes = 1;
        int iteration = 0;

        while (changes > 0 && iteration < times) {
            ++iteration;
            changes = 0;

            for (int w = 0; w < imageWidth; ++w) {
                int alphaSum = Math.max(0, w - radius);
                int alphaCount = Math.min(w + radius + 1, imageWidth);

                for (int h = 0; h < imageHeight; ++h) {
                    int index = h * imageWidth + w;
                    float wdist = current[index];
                    if (invertFlag < 0 || wdist != 1.0F) {
                        float luma2 = lumas[index];
                        int maxNei = Math.max(0, h - radius);
                        int minNei = Math.min(h + radius + 1, imageHeight);

                        for (int wNeighbor = alphaSum; wNeighbor < alphaCount; ++wNeighbor) {
                            for (int hNeighbor = maxNei; hNeighbor < minNei; ++hNeighbor) {
                                int neighborIndex = hNeighbor * imageWidth + wNeighbor;
                                float luma = lumas[neighborIndex];
                                float side = sides2[neighborIndex];
                                float wmask = current[neighborIndex];
                                // Example: a weight-1 neighbour with luma 0.60 beside a pixel with
                                // luma 0.50 offers (1 - 0.10) * 1 = 0.90. A weight-0 neighbour
                                // offers 0, so unreached pixels cannot spread.
                                float minW = (1.0F - Math.abs(luma - luma2)) * wmask;
                                if (minW > wdist) {
                                    if (blurRadius > 0) {
                                        wdist = minW;
                                    }

                                    nextSides[index] = side;
                                    nextCurrent[index] = minW;
                                    ++changes;
                                }
                            }
                        }
                    }
                }
            }
            current = nextCurrent;
            sides2 = nextSides;
        }

        Log.i("seperate: ", (System.currentTimeMillis() - l) + "");
        return sides2;
    }
}
