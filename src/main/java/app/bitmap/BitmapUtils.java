/*
 * Decodes image files into downsampled Bitmaps and corrects their orientation from Exif data. The
 * loaders first decode only the image bounds, then pick a sample size with calculateInSampleSize
 * or calculateSampleSize, then decode again with that size. decodeSampledBitmap can first resolve
 * a content Uri to a file path through MediaStore, and it hands its result to rotateBitmapByExif.
 * fitBitmap and scaleBitmapFromFile resize a bitmap that is already decoded. Most caught
 * exceptions are reported to Crashlytics, and a file that can't be opened makes loadScaledBitmap,
 * decodeBitmapFile and scaleBitmapFromFile return null.
 */
package app.bitmap;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.image.ImageUtils;
import sticker.ImageScaler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Calculates a sample size so that the decoded bitmap stays near the requested size
     * and below twice the requested pixel count.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Sampling starts only when either raw side exceeds its request; otherwise 1 is returned.
        if (height > reqHeight || width > reqWidth) {

            // The ratio is taken on the shorter side, so that side ends near its requested size;
            // e.g. 4000x3000 against 1000x1000 gives round(3000/1000) = 3.
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

            // Keep sampling down while the total pixels still exceed the cap.
            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down further
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // Continuing that example, the cap is 2,000,000 and 12,000,000 / (3*3) ≈ 1,333,333 is
            // under it, so 3 is kept; against 500x500 the start is 6 and 12,000,000/36 ≈ 333,333
            // is under the 500,000 cap, so 6 stays.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, int orientation) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // For 90 and 270 degree Exif rotations the sides swap once the image is turned, so raw
        // height is compared with the requested width and vice versa; e.g. 4000x3000 stored,
        // 1000x2000 requested, rotated 90, gives ratios 3 and 2, and 2 is chosen. Rotated images
        // within bounds fall to the plain check below.
        if (((height > reqWidth) || (width > reqHeight)) && ((orientation == ExifInterface.ORIENTATION_ROTATE_90) || (orientation == ExifInterface.ORIENTATION_ROTATE_270))) {
            final int heightRatio = Math.round((float) height / (float) reqWidth);
            final int widthRatio = Math.round((float) width / (float) reqHeight);
            inSampleSize = (heightRatio < widthRatio) ? heightRatio : widthRatio;
        } else if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            // A ratio can round to 0 when its side is well under the request, e.g. width 100
            // against 50 and height 10 against 100 gives 2 and 0, so 0 is returned; BitmapFactory
            // treats any sample size of 1 or less as 1.
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = (heightRatio < widthRatio) ? heightRatio : widthRatio;
        }

        // Limit the sample size to 2, 4, 8 or 16
        if (inSampleSize >= 16) {
            return 16;
        } else if (inSampleSize >= 8) {
            return 8;
        } else if (inSampleSize >= 4) {
            return 4;
        } else if (inSampleSize > 2) {
            // A value of 3 is cut to 2; values of 2 or less are returned unchanged.
            return 2;
        }

        return inSampleSize;
    }

    /**
     * Scales bitmap uniformly and centres it inside a new ARGB_8888 bitmap of exactly width x
     * height, leaving uncovered areas transparent; e.g. 200x100 into 100x100 is drawn at 100x50
     * with 25-pixel bands above and below.
     */
    public static Bitmap fitBitmap(Bitmap bitmap, int width, int height) {
        RectF inRect = new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
        RectF outRect = new RectF(0.0f, 0.0f, width, height);

        Matrix matrix = new Matrix();
        matrix.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);

        Bitmap scaledSmallerArt = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas ca = new Canvas(scaledSmallerArt);
        ca.drawBitmap(bitmap, matrix, null);

        return scaledSmallerArt;
    }

    /**
     * Resizes the given bitmap, not the file's pixels: the file is read only for its stored size,
     * which is multiplied by canvasScale to give the target, e.g. 2000x1000 at 0.5 becomes
     * 1000x500 for ImageScaler in FIT mode.
     */
    public static Bitmap scaleBitmapFromFile(Bitmap bitmap ,String uri, float canvasScale) {
        FileInputStream inputStream = null ;
        try {
            inputStream = new FileInputStream(uri) ;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, o);
        ImageUtils.closeQuietly(inputStream);

        int width_tmp = (int) ((o.outWidth * canvasScale));
        int height_tmp = (int) ((o.outHeight * canvasScale));

        Matrix matrix = new Matrix();
        matrix.postScale(canvasScale, canvasScale);
        return ImageScaler.scaleBitmap(bitmap, width_tmp, height_tmp, ImageScaler.ScaleMode.FIT);
    }

    /**
     * Loads the image at the given path scaled down and rotated by its Exif orientation.
     * Returns null if the file is missing or memory runs out.
     */
    public static Bitmap loadScaledBitmap(final Context context, final String uri, final int maxWidth, final int maxHeight) {
        // The stream is opened through the content resolver with a file Uri, while Exif below is
        // read from the raw path.
        Uri myUri = fileToUri(uri);
        InputStream in = null;
        Bitmap bitmap = null;

        //Check Exif
        int rotationInDegrees = 0;
        Matrix matrix = new Matrix();
        // A failed Exif read is recorded and leaves rotation at 0, so the image still decodes
        // unrotated; orientations other than 90, 180 and 270 also stay at 0.
        try {
            ExifInterface exif = new ExifInterface(uri);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationInDegrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationInDegrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationInDegrees = 270;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        matrix.postRotate(rotationInDegrees);

        try {
            in = context.getContentResolver().openInputStream(myUri);

            // Decode image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);

            // Calculate inSampleSize
            options.inSampleSize = (int) (calculateInSampleSize(options, maxWidth, maxHeight) * 1.5f);

            // Decode bitmap with inSampleSize set
            ImageUtils.closeQuietly(in);
            in = context.getContentResolver().openInputStream(myUri);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(in, null, options);

            if (rotationInDegrees != 0) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

        } catch (FileNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        } catch (OutOfMemoryError e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            if (bitmap != null) {
                bitmap.recycle();
            }
            System.gc();
            return null;
        } finally {
            ImageUtils.closeQuietly(in);
        }

        return bitmap;
    }

    public static Bitmap decodeSampledBitmap(Context mActivity, int maxContrastImageWidth, int maxContrastImageHeight,
                                             boolean isContent,
                                             Uri uri,
                                             String path) {

        // With no path given, a content Uri is resolved through the MediaStore DATA column, and
        // the path stays null if the query has no row; any other Uri uses its path component.
        if (path == null) {
            if (isContent) {

                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = mActivity.getContentResolver().query(uri, projection, null, null, null);

                if(cursor.moveToFirst()){
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            } else {
                path = uri.getPath();
            }
        }
        // First decode with inJustDecodeBounds = true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        Bitmap newbitmap = null;
        BitmapFactory.decodeFile(path, options);

        int orientation;
        try{
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e){
            FirebaseCrashlytics.getInstance().recordException(e);
            // Orientation 0 matches neither 90 nor 270, so sampling uses the unswapped sides.
            orientation = 0;
        }
        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize(options, maxContrastImageWidth, maxContrastImageHeight, orientation);

        options.inJustDecodeBounds = false;
        newbitmap = BitmapFactory.decodeFile(path, options);

        // The Exif orientation is read again here, and newbitmap may be recycled and replaced by a
        // rotated copy.
        return rotateBitmapByExif(newbitmap, path);
    }

    public static Bitmap decodeBitmapFile(String uri) {

        FileInputStream inputStream = null ;
        try {
            inputStream = new FileInputStream(uri) ;

            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, o);

            // Fresh options drop the measured bounds, so the second decode loads the image at its
            // stored size; the stream is reopened because the first pass read it.
            o = new BitmapFactory.Options();
            inputStream.close();
            inputStream = new FileInputStream(uri) ;

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, o);

            inputStream.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        } catch (IOException exc) {
            FirebaseCrashlytics.getInstance().recordException(exc);
            return null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

    }

    /**
     * For Exif 90, 180 or 270 this returns a rotated copy and recycles the input, so callers must
     * keep only the result. Mirrored or other orientations, and any exception, return the input
     * unchanged.
     */
    public static Bitmap rotateBitmapByExif(Bitmap bitmap, String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Bitmap newbitmap = null;

            Matrix matrix = new Matrix();

            float rotationAngle = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
            }

            if (rotationAngle != 0) {
                matrix.postRotate(rotationAngle);

                newbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                bitmap.recycle();

                return newbitmap;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return bitmap;
    }

    /**
     * Wraps a filesystem path as a file-scheme Uri for the content resolver in loadScaledBitmap.
     */
    private static Uri fileToUri(final String uri) {
        final File file = new File(uri);
        final Uri myUri = Uri.fromFile(file);
        return myUri;
    }
}
