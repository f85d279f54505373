/*
 * Copies one avatar file, a still image or an mp4 animation, into the shared gallery off the main
 * thread. onPreExecute builds the progress dialog and doInBackground calls saveToGallery.
 * onPostExecute then dismisses the dialog, shows a saved or failed toast and passes the gallery
 * uri, or null on failure, to the listener, unless the activity is finishing or destroyed.
 * saveToGallery names the copy after the current time and the original name, picks the mime type
 * from the extension, and writes through MediaStore from Android 10 on and into the public folder
 * before that.
 */
package com.km.cutpaste.aiavatars;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.km.cutpaste.util.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import app.ui.ProcessDialog;

/**
 * Copies one avatar (image, or the mp4 of an animation) into the gallery, under the app's
 * folder of Pictures (images) or Movies (animations), and hands the gallery uri to the listener
 * on the main thread (null when the copy failed).
 */
public class SaveAvatarTask extends AsyncTask<Void, Void, Uri> {

    public interface OnSaved {
        void onSaved(Uri uri);
    }

    private final Activity activity;
    private final File file;
    private final OnSaved listener;
    private final boolean isAnimation;
    private ProcessDialog dialog;

    public SaveAvatarTask(Activity activity, File file, OnSaved listener, boolean isAnimation) {
        this.activity = activity;
        this.file = file;
        this.listener = listener;
        this.isAnimation = isAnimation;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProcessDialog(activity);
    }

    @Override
    protected Uri doInBackground(Void... voids) {
        return saveToGallery(activity, file, isAnimation);
    }

    @Override
    protected void onPostExecute(Uri uri) {
        if (dialog != null) {
            dialog.dismissDialog();
        }
        // The toast and the callback both need a live activity, so once it is finishing or
        // destroyed the result is dropped; the dialog has already been dismissed by this point.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Toast.makeText(activity, uri != null ? R.string.msg_saved : R.string.msg_unable_to_save, Toast.LENGTH_SHORT).show();
        listener.onSaved(uri);
    }

    /**
     * From API 29 the copy goes through a MediaStore row; before, it is written into the public
     * folder and scanned.
     */
    static Uri saveToGallery(Context context, File file, boolean isVideo) {
        // A missing file or a directory gives null, which onPostExecute reports with the
        // unable-to-save message.
        if (file == null || !file.isFile()) {
            return null;
        }
        // The millisecond prefix gives each save its own name, so saving a.png twice yields two
        // entries that differ only in the prefix.
        String name = System.currentTimeMillis() + "_" + file.getName();
        String mime = mimeType(file.getName(), isVideo);
        String folder = context.getString(R.string.app_name);
        try (InputStream in = new FileInputStream(file)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                // Video goes to Movies/<app name> and images to Pictures/<app name>, the same
                // folders the pre-Android 10 branch writes to.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, (isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES) + File.separator + folder);
                Uri collection = isVideo ? MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                        : MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                Uri uri = resolver.insert(collection, values);
                // insert returns null when the provider refuses the row; no row exists then, so
                // there is nothing to delete.
                if (uri == null) {
                    return null;
                }
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    if (out == null) {
                        // Deleting the row just inserted keeps an empty entry out of the gallery
                        // when no stream can be opened.
                        resolver.delete(uri, null, null);
                        return null;
                    }
                    copy(in, out);
                } catch (Exception e) {
                    // A failed or partial copy also removes its row, so the gallery never lists a
                    // broken file.
                    resolver.delete(uri, null, null);
                    return null;
                }
                return uri;
            } else {
                File dir = new File(Environment.getExternalStoragePublicDirectory(isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES), folder);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File out = new File(dir, name);
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(in, os);
                }
                // The scan makes the new file appear in the gallery; the uri returned here is a
                // file uri, not a content uri as in the branch above.
                MediaScannerConnection.scanFile(context, new String[]{out.getAbsolutePath()}, new String[]{mime}, null);
                return Uri.fromFile(out);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Video always maps to video/mp4. For images only .png and .webp are recognised, and any other
     * name, including .jpg or no extension, falls back to image/jpeg.
     */
    private static String mimeType(String name, boolean isVideo) {
        if (isVideo) {
            return "video/mp4";
        }
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".webp")) {
            return "image/webp";
        }
        return "image/jpeg";
    }

    /**
     * Reads in 8 KB chunks until read returns -1 and writes only the count actually read, so the
     * last, short chunk is not padded; the callers' try blocks close both streams.
     */
    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
