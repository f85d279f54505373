/*
 * Saves an edited bitmap off the UI thread while a progress dialog is shown, then reports the
 * result with a toast and, on success, through the listener. The background step does the
 * following in order. It trims transparent edges when asked, and writes an unwatermarked JPEG copy
 * for non-pro users. It then stamps a watermark when needed and writes the final image to the
 * public gallery and to the app's output directory. On Android Q and later the gallery write goes
 * through MediaStore, and before that to a camera-folder file. The Context must be an Activity,
 * because onPreExecute casts it to build the dialog.
 */
package app.image;

import app.image.loader.AppPreferences;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.util.R;
import com.km.inapppurchase.BillingHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import segmentation.StoragePaths;
import app.ui.ProcessDialog;

public class ImageSaveTask extends AsyncTask<Void, Void, Void> {
    public interface ImageSavedListener {
        void onSaved(File file);
    }
    private Context context;
    private ProcessDialog progressDialog;
    private File savedFile;
    private ImageSavedListener listener;
    private Bitmap bitmap;
    /**
     * Set in doInBackground and read in onPostExecute. AsyncTask orders these calls. The field
     * stays false when the bitmap is null, so a null bitmap shows the failure toast.
     */
    private boolean saveSucceeded;
    private Boolean addWatermark;
    public ImageSaveTask(Context context, Bitmap bitmap, Boolean addWatermark, ImageSavedListener listener) {
        this.context = context;
        this.bitmap = bitmap;
        this.listener = listener;
        this.addWatermark = addWatermark;
    }
    /**
     * Draws the image onto a new ARGB_8888 bitmap of the same size. It scales the logo to one
     * eighth of the image width, using integer division, and keeps the logo's aspect ratio.
     * Example: an 800x600 image with a 200x100 logo gives a 100x50 box at x=695, y=542, which ends
     * 5 px short of the right edge and 8 px above the bottom.
     */
    public static Bitmap addWatermark(Context context, Bitmap image) {
        Bitmap waterMarkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark_logo_new);
        Bitmap bitmapResult = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bitmapResult);
        canvasResult.drawBitmap(image, 0, 0, null);
        float ratio = (float) waterMarkBitmap.getHeight() / (float) waterMarkBitmap.getWidth();
        float adWidth = image.getWidth() / 8;
        float adHeight = ratio * adWidth;

        // Place the watermark near the bottom right corner
        RectF dstRect = new RectF(0, 0, adWidth, adHeight);
        dstRect.offsetTo(image.getWidth() * 7 / 8 - 5, image.getHeight() - dstRect.height() - 8);
        canvasResult.drawBitmap(waterMarkBitmap, null, dstRect, null);
        // Only the decoded logo is recycled here. The input image is not recycled and stays the
        // caller's to manage.
        waterMarkBitmap.recycle();
        return bitmapResult;
    }
    /**
     * Names have one-second resolution. Two saves in the same second produce the same name, and in
     * the output directory the later file replaces the earlier one.
     */
    public static String newFileName() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = dateFormat.format(new Date());
        String photoFile = date + ".jpg";
        return photoFile;
    }
    /**
     * Returns false only when the watermark, gallery or output-file step throws. A failure while
     * writing the unwatermarked copy is recorded but does not change the result.
     */
    private boolean saveBitmap(Boolean addWatermark) {
        boolean result = true;
        if (addWatermark) {
            // The flag controls only the trimming. Whether a watermark is drawn depends on pro
            // status and the preference checked below.
            bitmap = ImageUtils.trimTransparentEdges(bitmap);
        }
        File dir = new File(StoragePaths.create(context).viewCreationOutputDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The same name is used for the unwatermarked copy, the gallery entry and the output file,
        // which ties the three together.
        String fileName = newFileName();
        savedFile = new File(dir, fileName);
        try {
            // For non-pro users, the copy without a watermark is written before the watermark is
            // applied to the bitmap.
            if (!BillingHelper.isProUser(context)) {
                File fileNoWatermark = new File(StoragePaths.create(context).viewCreationDir);
                if (!fileNoWatermark.exists()) {
                    fileNoWatermark.mkdirs();
                }
                File destWoWatermark = new File(fileNoWatermark, fileName);
                FileOutputStream fos = new FileOutputStream(destWoWatermark);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        try {
            if (!BillingHelper.isProUser(context) && AppPreferences.isWatermarkEnabled(context)) {
                bitmap = addWatermark(context, bitmap);
            }
            File cameraFolder = ImageUtils.getCameraFolder();
            if (!cameraFolder.exists()) {
                cameraFolder.mkdirs();
            }
            File cameraFile = new File(cameraFolder, savedFile.getName());

            OutputStream outputStream;
            Uri contentUri;
            // From Android Q, the image is inserted through MediaStore under DCIM/<app name> and
            // written through the returned content URI. cameraFile supplies only the display name
            // on this path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, cameraFile.getName());
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.ALBUM, context.getString(R.string.app_name));
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + context.getString(R.string.app_name));
                Uri imageUri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues);
                outputStream = resolver.openOutputStream(imageUri);
                contentUri = imageUri;
            } else {
                // Before Q, the JPEG is written directly into the camera folder and registered
                // through the DATA column. The URI notified at the end is a FileProvider URI for
                // the output file, not for the gallery file.
                outputStream = new FileOutputStream(cameraFile);
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, cameraFile.getPath());
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                ContentResolver contentResolver1 = context.getContentResolver();
                contentResolver1.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                String authority = context.getPackageName() + ".fileprovider";
                contentUri = FileProvider.getUriForFile(context, authority, savedFile);
            }
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }

            // The output-directory copy is written after the gallery copy from the same, possibly
            // watermarked, bitmap. This savedFile is the file the listener receives.
            OutputStream fos = new FileOutputStream(savedFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
            } finally {
                fos.close();
            }

            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.notifyChange(contentUri, null);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            result = false;
        }
        // If no watermark replaced the field, this recycles the bitmap passed to the constructor,
        // so callers must not draw it after starting the task.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
        return result;
    }
    @Override
    protected void onPreExecute() {
        progressDialog = new ProcessDialog((Activity) context);
        progressDialog.setMessage(context.getString(R.string.save_progress_msg));
        super.onPreExecute();
    }
    @Override
    protected Void doInBackground(Void... v) {
        if (bitmap != null) {
            saveSucceeded = saveBitmap(addWatermark);
        }
        return null;
    }
    @Override
    protected void onPostExecute(Void x) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The listener is called before the toast, and only on success.
        if (saveSucceeded) {
            if (listener != null) {
                listener.onSaved(savedFile);
            }
            Toast.makeText(context, R.string.msg_saved, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.msg_savefailed, Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(x);
    }
}
