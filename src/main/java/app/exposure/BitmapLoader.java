package app.exposure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Decodes image files at a reduced size so that large photos stay in memory near a requested width
 * and height.
 */
public class BitmapLoader {

    private int reqWidth, reqHeight;

    private File cacheDir;

    //cached bitmaps
    public static HashMap<String, WeakReference<Bitmap>> cache = new HashMap<String, WeakReference<Bitmap>>();


    /**
     * The two sizes become the target for every loadBitmap call on this instance. The directory is
     * on external pictures storage when it is mounted, otherwise the app's internal cache, and it
     * is created if missing.
     */
    public BitmapLoader(Context context, int widthRequired, int heightRequired) {

        this.reqWidth = widthRequired;
        this.reqHeight = heightRequired;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "rennero");
        else
            cacheDir = context.getCacheDir();
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    /**
     * The ratio comes from the shorter side and then grows until the pixel count fits. For a
     * 4000x3000 photo and an 800x600 request, round(3000/600) is 5, and 12,000,000/25 = 480,000 is
     * within 960,000, so the result is 5. For an 8000x1000 panorama, round(1000/600) is 2, and
     * 2,000,000 pixels is too many, so it rises to 3 (888,889).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory, so the sample size
            // grows until the pixel count is at most twice the requested
            // (target) width times height.
            final float totalPixels = width * height;
            final float maxTotalPixels = reqWidth * reqHeight * 2;

            // A ratio that rounds to 0 is lifted here, because dividing by zero gives infinity.
            while (totalPixels / (inSampleSize * inSampleSize) > maxTotalPixels) {
                inSampleSize++;
            }
        }

        return inSampleSize;
    }

    /**
     * The first pass reads only the dimensions, so no pixels are allocated; the second decodes at
     * the computed sample size. If the file can't be opened, both passes fail, the size stays 1
     * and null is returned.
     */
    public static Bitmap decodeSampledFile(File file,
                                           int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);

        }
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // Decode bitmap with inSampleSize set
        options.inTempStorage = new byte[16 * 1024];
        options.inJustDecodeBounds = false;

        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {

            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    /**
     * On OutOfMemoryError the original bitmap is returned unscaled, so callers can get a size
     * other than the one asked for.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height,
                                     boolean filter) {
        try {
            Bitmap b = Bitmap.createScaledBitmap(bitmap, width, height, filter);
            return b;
        } catch (OutOfMemoryError er) {
            FirebaseCrashlytics.getInstance().recordException(er);
            return bitmap;
        }
    }

    /**
     * Returns null when the file does not exist or decoding fails. Primary images keep the sampled
     * size and their aspect ratio; others are stretched to exactly reqWidth by reqHeight.
     */
    public Bitmap loadBitmap(String path, boolean isPrimary) {

        File file = new File(path);

        Bitmap bitmap1 = null;
        if (file.exists()) {
            try {
                bitmap1 = decodeSampledFile(file, reqWidth, reqHeight);

                if (isPrimary) {
                    return bitmap1;
                }

                bitmap1 = scaleBitmap(bitmap1, reqWidth, reqHeight, true);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        return bitmap1;
    }
}
