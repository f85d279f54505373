package loader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.km.cutpaste.imaging.BitmapLoader;
import com.km.cutpaste.util.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.ui.ProcessDialog;
import segmentation.StoragePaths;

/**
 * Turns a picked image uri into a local file the face screens can upload: the picture is decoded
 * upright with its longest side at most 2048 pixels and written as JPEG into the temp folder under
 * a new name. The listener gets the uri, the file and whether the picture was scaled down; a
 * picture that can't be read gives a toast instead.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, File> {

    public interface Listener {
        void onLoaded(Uri uri, File file, boolean isSampled);
    }

    private static final int MAX_SIDE = 2048;

    private final Activity activity;
    private final Uri uri;
    private final Listener listener;
    private boolean sampled;
    private ProcessDialog dialog;

    public ImageLoadTask(Activity activity, Uri uri, Listener listener) {
        this.activity = activity;
        this.uri = uri;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProcessDialog(activity);
    }

    @Override
    protected File doInBackground(Void... voids) {
        int[] size = originalSize();
        Bitmap bitmap = BitmapLoader.loadScaledBitmap(activity, MAX_SIDE, MAX_SIDE, uri);
        if (bitmap == null) {
            return null;
        }
        sampled = size != null && (bitmap.getWidth() < size[0] && bitmap.getHeight() < size[1]
                || bitmap.getWidth() < size[1] && bitmap.getHeight() < size[0]);
        File dir = new File(StoragePaths.create(activity).tempDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "picked_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
        } catch (IOException e) {
            file.delete();
            return null;
        } finally {
            bitmap.recycle();
        }
        return file;
    }

    private int[] originalSize() {
        android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            android.graphics.BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException | SecurityException e) {
            return null;
        }
        return new int[]{bounds.outWidth, bounds.outHeight};
    }

    @Override
    protected void onPostExecute(File file) {
        if (dialog != null) {
            dialog.dismissDialog();
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (file == null) {
            Toast.makeText(activity, R.string.msg_unable_to_load_photo, Toast.LENGTH_SHORT).show();
            return;
        }
        listener.onLoaded(uri, file, sampled);
    }
}
