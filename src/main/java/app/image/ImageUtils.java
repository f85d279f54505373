/*
 * Collects static bitmap helpers and usage-counter helpers. The bitmap helpers decode files with
 * sampling and EXIF rotation, draw borders and glows, and cut out subjects by compositing a
 * segment mask with DST_IN. Native code supplies the crop bounds and the coloured mask regions. A
 * usage count is kept both in a text file, a.txt, in the StoragePaths output directory and in
 * AppPreferences. writeSavedValue and decrementSavedCounter write it, readSavedValue and
 * isUsageBelowLimit read it, and resetIfExpired zeroes it once the file is more than seven days
 * old. addStrokeBorder recycles the bitmap it is given, so callers must not reuse that input.
 */
package app.image;

import app.image.loader.AppPreferences;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.autobackgroundremover_native.AutoBgRemoverNdkClass;
import com.km.dexatieffects_native.RenneroEffectNativeNdkClass;

import app.bitmap.BitmapUtils;
import app.config.ConfigData;
import segmentation.StoragePaths;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class ImageUtils {

    /**
     * The result is larger than source by strokeWidth on each side. A 100x80 source with stroke 10
     * gives a 120x100 bitmap, with the source drawn at (10,10).
     */
    public static Bitmap addStrokeBorder(Bitmap source, int strokeWidth, int strokeColor) {
        Bitmap border = Bitmap.createBitmap(source.getWidth() + strokeWidth * 2, source.getHeight() + strokeWidth * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(border);
        Paint paint = new Paint();
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        // The rectangle is inset by half the stroke because a stroke is centred on its path. With
        // stroke 10 the rect is (5,5,115,95), and its stroke fills the outer 10 px band. For odd
        // widths the integer halving rounds down.
        Rect rect = new Rect(strokeWidth / 2, strokeWidth / 2, canvas.getWidth() - strokeWidth / 2, canvas.getHeight() - strokeWidth / 2);
        canvas.drawRect(rect, paint);
        canvas.drawBitmap(source, (strokeWidth), (strokeWidth), (Paint) null);
        // source is recycled here, so the caller must drop its reference and use only the returned
        // bitmap.
        source.recycle();
        return border;

    }

    /**
     * The result has the same size as bitmap, but both layers are drawn offset by strokeWidth. The
     * right and bottom strokeWidth pixels of each layer therefore fall outside the canvas. Neither
     * bitmap nor mask is recycled.
     */
    public static Bitmap addStrokedMask(Context context, Bitmap bitmap, Bitmap mask, int strokeWidth, int strokeColor) {
        Bitmap strokedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(strokedBitmap);
        Paint paint = new Paint();
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        Bitmap resizeMask = BitmapUtils.fitBitmap(mask, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(resizeMask, strokeWidth, strokeWidth, null);
        canvas.drawBitmap(bitmap, (strokeWidth), (strokeWidth), (Paint) null);
        // Only the bitmap returned by fitBitmap is recycled after drawing; the caller's mask is
        // left alone.
        resizeMask.recycle();
        return strokedBitmap;
    }

    /**
     * A null argument is ignored. Any Throwable from close is sent to Crashlytics and swallowed,
     * so a failed close never reaches the caller.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable == null) return;
            closeable.close();
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Converts the segment to a mask, keeps resizedBitmap only where the mask is set, then trims
     * the result. The caller's segmentBitmap is not recycled.
     */
    public static Bitmap applyAlphaMask(Bitmap resizedBitmap, Bitmap segmentBitmap) {

        int[] pixels = new int[segmentBitmap.getWidth() * segmentBitmap.getHeight()];
        segmentBitmap.getPixels(pixels, 0, segmentBitmap.getWidth(), 0, 0, segmentBitmap.getWidth(), segmentBitmap.getHeight());
        for (int i = 0, pixelsLength = pixels.length; i < pixelsLength; i++) {
            // Only the exact value 0 counts as background and becomes transparent. Any set alpha or
            // colour bit becomes opaque white.
            if (pixels[i] != 0) {
                pixels[i] = 0xffffffff;
            } else {
                pixels[i] = 0x00000000;
            }
        }
        // segmentBitmap now names a new local mask bitmap, which is why the recycle below can free
        // it without touching the caller's segment.
        segmentBitmap = Bitmap.createBitmap(pixels, segmentBitmap.getWidth(), segmentBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Bitmap fillBackground = Bitmap.createBitmap(resizedBitmap.getWidth(),
                resizedBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(fillBackground);
        canvas.drawBitmap(resizedBitmap, 0, 0, null);


        int x = 0;
        int y = 0;
        Paint maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // DST_IN keeps each destination pixel scaled by the mask's alpha. Where the mask is white
        // the photo stays, and where it is transparent the pixel is cleared. The mask is meant to
        // match resizedBitmap in size, because the draw only affects the area the mask bitmap
        // covers.
        canvas.drawBitmap(segmentBitmap, x, y, maskPaint);

        if (segmentBitmap != null && !segmentBitmap.isRecycled()) {
            segmentBitmap.recycle();
        }
        // Trimming shrinks the cut-out to the bounds the native code reports for non-transparent
        // content.
        return trimTransparentEdges(fillBackground);
    }

    /**
     * The file is read twice: once for its bounds only, then again to decode with a power-of-two
     * sample size. A missing file throws FileNotFoundException. An EXIF read failure is only
     * logged and leaves the angle at 0.
     */
    public static Bitmap loadScaledBitmap(String path, int w, int h) throws FileNotFoundException {
        File file = new File(path);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        FileInputStream boundsStream = new FileInputStream(file);
        BitmapFactory.decodeStream(boundsStream, null, o);
        closeQuietly(boundsStream);
        int angle = 0;
        int maxWidth = w;
        try {
            ExifInterface exif = new ExifInterface(path);

            int orientation =
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);


            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                angle = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                angle = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                angle = 270;
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // maxWidth ends up as the smaller of w and h, and both image sides must stay at or above
        // it.
        if (w >= h)
            maxWidth = h;

        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;

        // The loop halves the size while both halves are still at least maxWidth. For a 4000x3000
        // image with w=1080 and h=1920, maxWidth is 1080. 2000x1500 passes, giving scale 2, but
        // 1000 < 1080 stops the loop, so the decode is about 2000x1500.
        while (true) {
            if (width_tmp / 2 < maxWidth || height_tmp / 2 < maxWidth) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        FileInputStream decodeStream = new FileInputStream(file);
        Bitmap aBitmap = BitmapFactory.decodeStream(decodeStream, null, o2);
        closeQuietly(decodeStream);
        // The rotation uses a filtered copy, and the unrotated decode is recycled so only one full
        // bitmap stays alive.
        if (angle != 0) {
            Matrix aMatrix = new Matrix();
            aMatrix.postRotate(angle);
            Bitmap myRotatedImage = Bitmap.createBitmap(aBitmap, 0,
                    0, aBitmap.getWidth(), aBitmap.getHeight(), aMatrix, true);
            aBitmap.recycle();
            aBitmap = myRotatedImage;
        }
        return aBitmap;
    }


    /**
     * Runs the same steps as loadScaledBitmap: bounds read, EXIF angle, halving loop, sampled
     * decode and rotation. A change to one body must be copied to the other to keep their output
     * the same.
     */
    public static Bitmap loadScaledBitmapWithLog(String path, int w, int h) throws FileNotFoundException {
        File file = new File(path);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        FileInputStream boundsStream = new FileInputStream(file);
        BitmapFactory.decodeStream(boundsStream, null, o);
        closeQuietly(boundsStream);
        int angle = 0;
        int maxWidth = w;
        try {
            ExifInterface exif = new ExifInterface(path);

            int orientation =
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);


            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                angle = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                angle = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                angle = 270;
            }

        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        if (w >= h)
            maxWidth = h;

        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;

        while (true) {
            if (width_tmp / 2 < maxWidth || height_tmp / 2 < maxWidth) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        FileInputStream decodeStream = new FileInputStream(file);
        Bitmap aBitmap = BitmapFactory.decodeStream(decodeStream, null, o2);
        closeQuietly(decodeStream);
        if (angle != 0) {
            Matrix aMatrix = new Matrix();
            aMatrix.postRotate(angle);
            Bitmap myRotatedImage = Bitmap.createBitmap(aBitmap, 0,
                    0, aBitmap.getWidth(), aBitmap.getHeight(), aMatrix, true);
            aBitmap.recycle();
            aBitmap = myRotatedImage;
        }
        return aBitmap;
    }

    /**
     * Prefers DCIM/Camera. Otherwise it picks the DCIM subfolder with the most entries, skipping
     * .thumbnails and Facebook in any letter case. It falls back to the public Pictures directory
     * when no subfolder qualifies.
     */
    public static File getCameraFolder() {
        File cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDir2 = new File(cameraDir, "Camera");
        if (cameraDir2.exists() && cameraDir2.isDirectory()) {
            return cameraDir2;
        } else {
            File[] files = cameraDir.listFiles();
            File tempFile = null;
            int len = 0;
            if (files != null && files.length > 0)
                for (File file : files) {
                    File[] children = file.isDirectory() ? file.listFiles() : null;
                    // The comparison is strict and len starts at 0. An empty folder is never
                    // chosen, and on a tie the first folder listed wins.
                    if (children != null && children.length > len) {
                        if (!file.getName().equalsIgnoreCase(".thumbnails")) {
                            if (!file.getName().equalsIgnoreCase("Facebook")) {
                                len = children.length;
                                tempFile = file;
                            }
                        }
                    }
                }
            if (tempFile != null)
                return tempFile;
            else return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
    }

    /**
     * Compares the used count with the AppPreferences total. The count comes from a.txt when that
     * file has text, otherwise from the launch count in preferences. A non-numeric file also falls
     * back to preferences through the catch block.
     */
    public static boolean isUsageBelowLimit(Context context) {
        int totalCounter = AppPreferences.getTotalAiCut(context);
        int counter = 0;
        try {
            String saved = readSavedValue(context);
            if (saved != null && !TextUtils.isEmpty(saved)) {
                counter = Integer.parseInt(saved);
            } else {
                counter = AppPreferences.getAiScreenLaunchCount(context);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            counter = AppPreferences.getAiScreenLaunchCount(context);
        }
        return counter < totalCounter;


    }

    /**
     * Asks the native code for bounds read as minX, maxX, minY, maxY. These four values are stored
     * in the four padding fields in that order, with width in spacing and height in gravity. It
     * returns null if anything throws.
     */
    public static ViewConfig getCropBounds(Bitmap bitmap) {
        try {
            // Get pixels from original
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

            // Call native method to get crop bounds
            int[] cropData = AutoBgRemoverNdkClass.CropTransparentArea(pixels, bitmap.getWidth(), bitmap.getHeight());

            // Extract crop bounds
            int minX = cropData[0];
            int maxX = cropData[1];
            int minY = cropData[2];
            int maxY = cropData[3];

            ViewConfig viewConfig = new ViewConfig();
            viewConfig.setPaddingLeft(minX);
            viewConfig.setPaddingTop(maxX);
            viewConfig.setPaddingRight(minY);
            viewConfig.setPaddingBottom(maxY);

            viewConfig.setSpacing(maxX - minX);
            viewConfig.setGravity(maxY - minY);

            return viewConfig;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }


    public static ArrayList<ViewConfig> detectMaskRegions(Bitmap bm) {
        try {
            // Get mask regions
            ArrayList<ViewConfig> rects = new ArrayList<>();

            int[] pixels = new int[bm.getWidth() * bm.getHeight()];
            bm.getPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());

            int[] cropData = RenneroEffectNativeNdkClass.dexEffectNativeMaskObjColorDetector(pixels, bm.getWidth(), bm.getHeight());

            // The native array holds two halves of equal length. The first half has boxes in
            // groups of four, and the second half has the colour for each box at the same offset.
            int CONST_NUM_KEYS = (cropData.length) / 2;

            // Each step of four reads one region: minX, minY, maxX, maxY. For two regions the
            // array has 16 ints, CONST_NUM_KEYS is 8, and i takes 0 and 4. The colours then sit at
            // indices 8..11 and 12..15.
            for (int i = 0; i < (cropData.length) / 2; i += 4) {

                int minX = cropData[i];
                int maxX = cropData[i + 2];
                int minY = cropData[i + 1];
                int maxY = cropData[i + 3];

                ViewConfig viewConfig = new ViewConfig();
                viewConfig.setPaddingLeft(minX);
                viewConfig.setPaddingTop(maxX);
                viewConfig.setPaddingRight(minY);
                viewConfig.setPaddingBottom(maxY);

                viewConfig.setSpacing(maxX - minX);
                viewConfig.setGravity(maxY - minY);


                int a = cropData[CONST_NUM_KEYS + i];
                int r = cropData[CONST_NUM_KEYS + i + 1];
                int g = cropData[CONST_NUM_KEYS + i + 2];
                int b = cropData[CONST_NUM_KEYS + i + 3];

                // Set the color based on the alpha value and the RGB values
                int color = (a << 24) | (r << 16) | (g << 8) | b;
                // The ARGB colour is packed into the angle field. For example, a=255, r=0, g=128,
                // b=0 packs to 0xFF008000. Components outside 0..255 would spill into neighbouring
                // bytes.
                viewConfig.setAngle(color);

                rects.add(viewConfig);
            }

            return rects;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Both ends are included: min=2 and max=5 gives nextInt(4)+2, which is one of 2, 3, 4 or 5.
     * Equal bounds throw.
     */
    public static int randomInRange(int min, int max) {
        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }
        Random r = new Random();
        return r.nextInt((max - min) + 1) + min;
    }

    /**
     * Opens the system details screen for this app's own package, where the user can change its
     * permissions.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);


    }


    /**
     * extractAlpha with a NORMAL blur of radius 8 yields an alpha-only bitmap plus an offset. The
     * offset is usually negative because the blur spreads outward. Drawing that bitmap with a
     * coloured paint tints it opaque magenta. The result keeps the input size, so glow beyond the
     * edges is clipped, and the input is not recycled.
     */
    public static Bitmap createOuterGlow(Bitmap bitmap) {
        long start = System.currentTimeMillis();
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Paint ptBlur = new Paint();
        ptBlur.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));


        int[] offsetXY = new int[2];

        Bitmap mBitmap = bitmap.extractAlpha(ptBlur, offsetXY);

        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.argb(255, 255, 0, 255));
        // The extracted alpha bitmap is only needed for this draw and is recycled straight after
        // it.
        canvas.drawBitmap(mBitmap, offsetXY[0], offsetXY[1], mPaint);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            System.gc();
        }
        canvas.drawBitmap(resultBitmap, 0, 0, mPaint);

        long timeTaken = System.currentTimeMillis() - start;

        Log.i("createOuterNeonEffect: ", "" + timeTaken);
        return resultBitmap;
    }


    /**
     * Works like createOuterGlow, but uses a SOLID blur of radius 15, which keeps the shape solid
     * inside and blurs only outward, and tints it white.
     */
    public static Bitmap createSoftGlow(Bitmap bitmap) {
        long start = System.currentTimeMillis();
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Paint ptBlur = new Paint();
        ptBlur.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.SOLID));


        int[] offsetXY = new int[2];

        Bitmap mBitmap = bitmap.extractAlpha(ptBlur, offsetXY);

        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        canvas.drawBitmap(mBitmap, offsetXY[0], offsetXY[1], mPaint);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            System.gc();
        }
        canvas.drawBitmap(resultBitmap, 0, 0, mPaint);

        long timeTaken = System.currentTimeMillis() - start;

        Log.i("createOuterNeonEffect: ", "" + timeTaken);
        return resultBitmap;
    }


    /**
     * Returns true for null, or when getPixel returns 0 for every pixel. Any pixel with a set
     * alpha or colour bit makes it false.
     */
    public static boolean isFullyTransparent(Bitmap bitmap) {
        boolean isEmpty = true;
        if (bitmap != null) {
            for (int y = 0; y < bitmap.getWidth(); y++) {
                for (int x = 0; x < bitmap.getHeight(); x++) {
                    if (bitmap.getPixel(y, x) != 0) {
                        isEmpty = false;
                        break;
                    }
                }
            }
        }

        return isEmpty;
    }


    /**
     * bitmap1 survives only where bitmap2's magenta glow has alpha, so the kept area is the shape
     * grown by the blur. The glow copy is recycled; the caller's bitmap2 is not.
     */
    public static Bitmap maskWithBitmap(Bitmap bitmap1, Bitmap bitmap2, int width, int height) {
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        bitmap2 = createOuterGlow(bitmap2);

        Paint paint1 = new Paint();
        paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        Paint paint2 = new Paint();
        paint2.setStyle(Paint.Style.FILL);
        paint2.setColor(Color.argb(255, 255, 0, 255));
        paint2.setAlpha(255);


        Canvas canvas = new Canvas(resultBitmap);

        canvas.drawBitmap(bitmap1, 0, 0, null);
        canvas.drawBitmap(bitmap2, 0, 0, paint1);
        if (bitmap2 != null && !bitmap2.isRecycled()) {
            bitmap2.recycle();
            System.gc();
        }

        return resultBitmap;
    }

    /**
     * Returns an empty string when a.txt does not exist, and null when reading fails. All lines
     * are joined with no separator.
     */
    public static String readSavedValue(Context context) {
        String text = "";

        try {
            String filePath = StoragePaths.create(context).outputDir;
            File f = new File(filePath, "a.txt");
            if (f.exists()) {

                FileInputStream fstream = new FileInputStream(f);
                // Get the object of DataInputStream
                DataInputStream in = new DataInputStream(fstream);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String strLine;

                while ((strLine = br.readLine()) != null) {
                    text += strLine;
                }
                //Close the input stream
                in.close();
            }
        } catch (IOException e) {

            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
        return text;
    }


    /**
     * The limit is 604,800,000 ms (7*24*60*60*1000), which still fits in an int before widening.
     * Age is taken from the file's last-modified time.
     */
    public static void resetIfExpired(Context context) {
        long days7 = 7 * 24 * 60 * 60 * 1000;
        String filePath = StoragePaths.create(context).outputDir;
        File file = new File(filePath, "a.txt");
        if (file.exists()) {

            long modifiedTime = file.lastModified();
            long currentTime = System.currentTimeMillis();
            if (currentTime - modifiedTime > days7) {

                // Writing "0" also refreshes the file's modified time, which starts a new
                // seven-day window. The face-copy counts are cleared only when the stored
                // ConfigData loads.
                writeSavedValue(context, "0");
                AppPreferences.setAiScreenLaunchCount(context, 0);

                ConfigData model = (ConfigData) FileStorage.readFromDataDir(context, FileStorage.FACE_SWAP_FILE);
                if (model != null) {
                    model.setFaceCopyRealFreeCount(0);
                    model.setFaceCopyCount(0);
                    AppPreferences.setFaceCopyUsage(context, 0);
                    FileStorage.writeToDataDir(context, model, (FileStorage.FACE_SWAP_FILE));

                }
            }


        }
    }

    /**
     * Crops to the native bounds read as minX, maxX, minY, maxY. If the width or height is zero or
     * negative, or anything throws, the source comes back uncropped. The source is not recycled.
     */
    public static Bitmap trimTransparentEdges(Bitmap sourceBitmap) {

        try {
            // Get pixels from original
            int[] pixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
            sourceBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());

            // Call native method to get crop bounds
            int[] cropData = AutoBgRemoverNdkClass.CropTransparentArea(pixels, sourceBitmap.getWidth(), sourceBitmap.getHeight());

            // Extract crop bounds
            int minX = cropData[0];
            int maxX = cropData[1];
            int minY = cropData[2];
            int maxY = cropData[3];

            // Calculate cropped width and height
            int croppedWidth = maxX - minX;
            int croppedHeight = maxY - minY;

            // Crop the bitmap using the calculated bounds
            if (croppedWidth > 0 && croppedHeight > 0) {
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, minX, minY, croppedWidth, croppedHeight);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return sourceBitmap;
    }


    /**
     * The new count is the AppPreferences total minus one, not the old count minus one. With a
     * total of 5 it writes 4 to both preferences and a.txt, so isUsageBelowLimit then returns
     * true.
     */
    public static void decrementSavedCounter(Context context) {
        int counter = AppPreferences.getTotalAiCut(context);
        counter = counter - 1;
        String text = "" + counter;
        AppPreferences.setAiScreenLaunchCount(context, counter);
        String filePath = StoragePaths.create(context).outputDir;
        File f = new File(filePath);
        if (!f.exists())
            f.mkdirs();
        File file2 = new File(f, "a.txt");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file2);
            fos.write(text.toString().getBytes());
            fos.close();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Overwrites a.txt with the text's bytes in the platform default charset, creating the
     * directory first. This also resets the file age that resetIfExpired checks.
     */
    public static void writeSavedValue(Context context, String text) {
        String filePath = StoragePaths.create(context).outputDir;
        File f = new File(filePath);
        if (!f.exists())
            f.mkdirs();
        File file2 = new File(f, "a.txt");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file2);
            fos.write(text.toString().getBytes());
            fos.close();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Any exception, including a package that is not found, is reported as not installed.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel. For example, 3
        // dp at density 1.5 gives 4.5+0.5=5.0, so 5 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Sticker packs are exported as contents.json with 512x512 WebP stickers and a 96x96 tray
     * icon, the layout a WhatsApp sticker pack takes, so the sticker screen is offered only when
     * WhatsApp or WhatsApp Business is installed.
     */
    public static boolean isStickersEnabled(Context context) {
        return isPackageInstalled(context, "com.whatsapp") || isPackageInstalled(context, "com.whatsapp.w4b");
    }
}
