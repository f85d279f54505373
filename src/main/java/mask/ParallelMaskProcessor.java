package mask;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Splits the work into four quadrants on a shared pool, keeping the results in static fields. Two
 * computeMask calls running at once would overwrite each other's sizes and quadrants.
 */
public class ParallelMaskProcessor {

    private static final ExecutorService executor = Executors.newFixedThreadPool(4);

    // Mang mask-client 
    private static int[] maskTopLeft;
    private static int[] maskTopRight;
    private static int[] maskBottomLeft;
    private static int[] maskBottomRight;

    // Chieu dai cua mang mask client
    private static int maskWidth;

    // Chieu rong mask cua client
    private static int maskHeight;

    /**
     * @param portraitBitmap  Anh toan than dang mau
     * @param maskBitmap      Bitmap nen trang den
     * @param quadrantIndex   the quadrant (1-4)
     */
    public static void computeQuadrant(Bitmap portraitBitmap, Bitmap maskBitmap, int quadrantIndex) {
        // Left and top quadrants take w/2 and h/2; right and bottom quadrants take the remainder,
        // so an odd last column or row is kept. Example: 101x75 gives tiles 50 or 51 wide and 37
        // or 38 high covering 101x75. maskBitmap must be at
        // least the portrait's size, because the offsets come from the portrait.
        switch (quadrantIndex) {
            case 1:
                // Phan 1
                Bitmap topLeftPortrait = Bitmap.createBitmap(
                        portraitBitmap, 0, 0, maskWidth / 2, maskHeight / 2);
                Bitmap topLeftMask = Bitmap.createBitmap(
                        maskBitmap, 0, 0, maskWidth / 2, maskHeight / 2);

                int[] canvasLeft = ImageMasker.createMask(topLeftPortrait, topLeftMask);
                maskTopLeft = canvasLeft;
                break;

            case 2:
                // Phan 2
                Bitmap topRightPortrait = Bitmap.createBitmap(
                        portraitBitmap, maskWidth / 2, 0, maskWidth - maskWidth / 2, maskHeight / 2);
                Bitmap topRightMask = Bitmap.createBitmap(
                        maskBitmap, maskWidth / 2, 0, maskWidth - maskWidth / 2, maskHeight / 2);

                int[] canvasRight = ImageMasker.createMask(topRightPortrait, topRightMask);
                maskTopRight = canvasRight;
                break;

            case 3:
                // Phan 3
                Bitmap bottomLeftPortrait = Bitmap.createBitmap(
                        portraitBitmap, 0, maskHeight / 2, maskWidth / 2, maskHeight - maskHeight / 2);
                Bitmap bottomLeftMask = Bitmap.createBitmap(
                        maskBitmap, 0, maskHeight / 2, maskWidth / 2, maskHeight - maskHeight / 2);

                int[] canvasBottomLeft = ImageMasker.createMask(bottomLeftPortrait, bottomLeftMask);
                maskBottomLeft = canvasBottomLeft;
                break;

            case 4:
                // Phan 4
                Bitmap bottomRightPortrait = Bitmap.createBitmap(
                        portraitBitmap, maskWidth / 2, maskHeight / 2,
                        maskWidth - maskWidth / 2, maskHeight - maskHeight / 2);
                Bitmap bottomRightMask = Bitmap.createBitmap(
                        maskBitmap, maskWidth / 2, maskHeight / 2,
                        maskWidth - maskWidth / 2, maskHeight - maskHeight / 2);

                int[] canvasBottomRight = ImageMasker.createMask(bottomRightPortrait, bottomRightMask);
                maskBottomRight = canvasBottomRight;
                break;
        }
    }

    
    /**
     * @param portraitBitmap  image portrait
     * @param maskBitmap      bitmap nen trang den
     */
    public static Bitmap computeMask(Bitmap portraitBitmap, Bitmap maskBitmap) {
        // Tao task cho 4 phan
        ArrayList<QuadrantTask> tasks = new ArrayList<>(4);
        for (int i = 1; i <= 4; i++) {
            tasks.add(new QuadrantTask(portraitBitmap, maskBitmap, i));
        }

        // Gan kich thuoc mask cua client & portrait
        maskWidth = portraitBitmap.getWidth();
        maskHeight = portraitBitmap.getHeight();

        // Chay invokeAll Tasks
        try {
            // invokeAll blocks until all four tasks end. An exception inside a task or an
            // interrupt is recorded and no mask is assembled.
            List<Future<Void>> futures = executor.invokeAll(tasks);
            for (Future<Void> future : futures) {
                future.get();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        } catch (ExecutionException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }

        // Tra ve ket qua
        return assembleQuadrants();
    }


    /**
     * Assembles the quadrant results into a single mask bitmap
     *
     * @return The complete assembled mask bitmap
     */
    private static Bitmap assembleQuadrants() {
        // Each quadrant array must hold at least its tile's width*height ints. Tiles land at
        // 0 and w/2, and at 0 and h/2.
        Bitmap resultMask = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultMask);

        // Draw each quadrant in the correct position
        canvas.drawBitmap(
                Bitmap.createBitmap(maskTopLeft, maskWidth/2, maskHeight/2, Bitmap.Config.ARGB_8888),
                0, 0, null);

        canvas.drawBitmap(
                Bitmap.createBitmap(maskTopRight, maskWidth - maskWidth/2, maskHeight/2, Bitmap.Config.ARGB_8888),
                maskWidth/2, 0, null);

        canvas.drawBitmap(
                Bitmap.createBitmap(maskBottomLeft, maskWidth/2, maskHeight - maskHeight/2, Bitmap.Config.ARGB_8888),
                0, maskHeight/2, null);

        canvas.drawBitmap(
                Bitmap.createBitmap(maskBottomRight, maskWidth - maskWidth/2, maskHeight - maskHeight/2,
                        Bitmap.Config.ARGB_8888),
                maskWidth/2, maskHeight/2, null);

        return resultMask;
    }


    /**
     * Task class for processing a single quadrant
     */
    private static class QuadrantTask implements Callable<Void> {
        private final Bitmap portrait;
        private final Bitmap mask;
        private final int part;

        /**
         * @param portrait  portrait bitmap
         * @param mask      mask bitmap
         * @param part      Quadrant index (1-4)
         */
        public QuadrantTask(Bitmap portrait, Bitmap mask, int part) {
            this.portrait = portrait;
            this.mask = mask;
            this.part = part;
        }

        @Override
        public Void call() {
            computeQuadrant(portrait, mask, part);
            return null;
        }
    }
}
