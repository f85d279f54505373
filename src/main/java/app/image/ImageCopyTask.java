/*
 * Copies the content behind a Uri into a file in the recently-used directory while a
 * non-cancelable loading dialog is shown, then gives the callback a FileProvider Uri for that
 * file. The constructor fixes the target file name, onPreExecute shows the dialog, doInBackground
 * copies the content or reuses an existing copy, and onPostExecute reports the result and
 * dismisses the dialog.
 */
package app.image;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import com.km.cutpaste.util.R;

import segmentation.StoragePaths;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ImageCopyTask extends AsyncTask<Void, Void, Boolean> {
    private ProgressDialog progressDialog;
    private boolean fromCache;
    private final File cacheFile;
    private final CopyCallback callback;
    /**
     * The Activity is held weakly so the task does not keep it alive; onPreExecute skips the
     * dialog when it is gone.
     */
    private final WeakReference<Activity> activityRef;
    private final Uri sourceUri;
    private final ContentResolver resolver;
    private boolean useCache;

    public ImageCopyTask(Activity activity, Uri uri, boolean useCache, CopyCallback callback) {

        this.resolver = activity.getContentResolver();
        this.activityRef = new WeakReference<>(activity);

        this.sourceUri = uri;
        this.callback = callback;

        File cacheDir = new File(StoragePaths.create(activity).recentlyDir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // The file is named from the hash of the Uri string, so the same Uri maps to the same
        // cache file, which can be reused when useCache is set.
        cacheFile = new File(cacheDir.getAbsolutePath(), uri.toString().hashCode() + ".jpg");
        this.useCache = useCache;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        InputStream inputStream;
        try {
            // An existing cached copy skips the read and counts as success.
            if (useCache && cacheFile.exists()) {
                fromCache = true;
                return true;
            }
            inputStream = resolver.openInputStream(sourceUri);
            // Open an input stream to the original file
            try (BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                 FileOutputStream outStream = new FileOutputStream(cacheFile)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = bufferedInputStream.read(buf)) != -1) {
                    outStream.write(buf, 0, len);
                }
                outStream.flush();

                // Close the output stream
                outStream.close();
                return true;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Open or read failures are only printed, and the false result makes onPostExecute pass
        // back the original Uri.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean copyCompleted) {
        super.onPostExecute(copyCompleted);

        Uri uri = sourceUri;
        if (copyCompleted) {
            // The content Uri uses the package name plus ".fileprovider" as its authority, which
            // has to match the provider declared for the app.
            uri = FileProvider.getUriForFile(activityRef.get(), activityRef
                    .get().getPackageName() + ".fileprovider", cacheFile);
        }
        if (callback != null)
            callback.onCopied(uri, cacheFile, copyCompleted);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (activityRef.get() != null) {
            progressDialog = new ProgressDialog(activityRef.get());
            progressDialog.setMessage(activityRef.get().getString(R.string.label_loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        // This is reset here because onPreExecute runs before doInBackground, which sets it to
        // true on a cache hit.
        fromCache = false;
    }

    public interface CopyCallback {
        void onCopied(Uri uri, File file, boolean copyCompleted);
    }
}
