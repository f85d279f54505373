/*
 * Decodes image files into bitmaps subsampled close to a target size, and records I/O and scaling
 * failures with Firebase Crashlytics. decodeFile reads the file twice: once for its bounds, then
 * for its pixels using the sample size from calculateInSampleSize. load adds an exact rescale to
 * the instance's width and height unless a full load is asked for. The constructor picks a cache
 * directory on external or internal storage and creates it.
 */
package app.image.loader;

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

public class BitmapDecoder {

    public static HashMap<String, WeakReference<Bitmap>> cache = new HashMap<>();
    private File cacheDir;
    private int width;
    private int height;

    public BitmapDecoder(Context context, int w, int h) {

        width = w;
        height = h;
        // Uses a rennero folder under the app's external pictures directory when external storage
        // is mounted, or else the internal cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "rennero");
        else
            cacheDir = context.getCacheDir();
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }


    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Starts from the ratio of the shorter side to its target, then raises the factor until
        // the subsampled image has at most twice the requested pixel count. For a 4000 by 1000
        // image with 1000 by 1000 requested, the ratio is round(1000 / 1000) = 1. Its 4,000,000
        // pixels exceed the 2,000,000 cap, so the factor becomes 2, which leaves 1,000,000. When
        // neither side exceeds its target, the factor stays 1.
        if (height > reqHeight || width > reqWidth) {
            if (width > height)
                inSampleSize = Math.round((float) height / reqHeight);
            else
                inSampleSize = Math.round((float) width / reqWidth);

            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeFile(File f, int requiredWidth, int requiredHeight) {

        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first pass fills only outWidth and outHeight, so no
        // pixel memory is allocated before the sample size is known.
        o.inJustDecodeBounds = true;
        try (FileInputStream inputStream = new FileInputStream(f)) {
            BitmapFactory.decodeStream(inputStream, null, o);
        } catch (IOException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        o.inSampleSize = calculateInSampleSize(o, requiredWidth, requiredHeight);
        o.inTempStorage = new byte[16 * 1024];

        o.inJustDecodeBounds = false;

        // The stream is reopened because the first pass consumed it. A failure to open returns
        // null, and BitmapFactory also returns null for data it cannot decode.
        try (FileInputStream inputStream = new FileInputStream(f)) {
            return BitmapFactory.decodeStream(inputStream, null, o);
        } catch (IOException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return null;
        }
    }

    public static Bitmap createScaledBitmap(Bitmap b, int width, int height, boolean option) {
        try {
            return Bitmap.createScaledBitmap(b, width, height, option);
        } catch (OutOfMemoryError ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return b;
        }
    }

    public Bitmap load(String filePath, boolean full_load) {

        Bitmap lb = null;
        File f = new File(filePath);
        if (f.exists()) {
            try {
                lb = decodeFile(f, width, height);
                // A full load returns the subsampled bitmap, which keeps the file's aspect ratio;
                // otherwise the bitmap is stretched to exactly width by height. A missing file
                // gives null.
                if (full_load)
                    return lb;
                lb = createScaledBitmap(lb, width, height, true);
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
        return lb;
    }
}
