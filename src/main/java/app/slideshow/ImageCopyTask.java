/*
 * Copies a picked content URI into the app's recently-picked folder on a background thread, then
 * reports a shareable URI for the copy. onPreExecute shows a progress dialog, doInBackground
 * streams the bytes, and onPostExecute swaps in a FileProvider URI on success, notifies the
 * listener and dismisses the dialog. The activity is held weakly, so a destroyed activity only
 * skips the dialog and the FileProvider URI.
 */
package app.slideshow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import app.image.ImageUtils;

public class ImageCopyTask extends AsyncTask<Void, Void, Boolean> {
    private final Uri sourceUri;
    private final ContentResolver contentResolver;
    /**
     * Held weakly so the task does not keep the activity alive, and each use checks for null.
     */
    private final WeakReference<Activity> activityRef;
    private final File destinationFile;
    private final ImageCopyListener listener;
    private ProgressDialog progressDialog;

    public ImageCopyTask(Activity activity, Uri sourceUri, ImageCopyListener listener) {
        this.contentResolver = activity.getContentResolver();
        activityRef = new WeakReference<Activity>(activity);
        this.sourceUri = sourceUri;
        this.listener = listener;

        File destinationDir = new File(StoragePaths.create(activity).recentlyPickedDirectory);
        if (!destinationDir.exists()) {
            destinationDir.mkdirs();
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(sourceUri));
        // Naming by the URI string's hash means the same source always maps to the same file,
        // which a later copy overwrites. The extension comes from the MIME type and is omitted
        // when unknown.
        this.destinationFile = new File(destinationDir.getAbsolutePath(),
                sourceUri.toString().hashCode() + (extension != null ? "." + extension : ""));
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        InputStream iStream = null;
        FileOutputStream fileOut = null;
        try {
            iStream = contentResolver.openInputStream(sourceUri);
            BufferedInputStream bis = new BufferedInputStream(iStream);
            fileOut = new FileOutputStream(destinationFile);
            byte[] buffer = new byte[1024];
            int size;
            while ((size = bis.read(buffer)) != -1) {
                fileOut.write(buffer, 0, size);
            }
            fileOut.flush();
            fileOut.close();
            return true;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ImageUtils.closeQuietly(iStream);
            ImageUtils.closeQuietly(fileOut);
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Uri returnUri = sourceUri;
        Activity activity = activityRef.get();
        // On failure, or if the activity is gone, the listener receives the original source URI
        // instead.
        if (result && activity != null) {
            returnUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                    destinationFile);

        }

        if (listener != null) {
            // The file is passed even when isSuccess is false, in which case it may be absent or
            // only partly written.
            listener.onImageReady(returnUri, destinationFile,result);
        }
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (activityRef.get() != null) {
            progressDialog = new ProgressDialog(activityRef.get());
            progressDialog.setMessage("Getting image...");
            progressDialog.show();
        }

    }

    public interface ImageCopyListener {
        void onImageReady(Uri uri, File file,boolean isSuccess);
    }
}
