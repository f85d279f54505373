/*
 * Saves an image and its mask to files, uploads them for background removal and reports the
 * resulting image URL to a listener. onPreExecute shows a non-cancelable progress dialog.
 * doInBackground writes both files, calls BackgroundRemover synchronously and turns each outcome
 * into a publishProgress code. onProgressUpdate maps those codes to listener calls on the UI
 * thread and dismisses the dialog: 121 reports resultUrl, while 111 and 151 both become
 * onError(111).
 */
package remover;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import app.config.Callback;

import com.km.cutpaste.util.R;

import network.ErrorListener;
import network.ResponseListener;

import segmentation.StoragePaths;

import sticker.ImageScaler;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundRemovalTask extends AsyncTask<String, Integer, Void> {

    private final Context context;
    private Bitmap originalBitmap;
    private Bitmap maskBitmap;
    private String resultUrl;
    private final TaskListener listener;
    /**
     * Passed unchanged as the last argument of removeBackground.
     */
    private final int step;
    private ProgressDialog progressDialog;
    private String originalPath;
    private String maskPath;

    public BackgroundRemovalTask(Context context, Bitmap originalBitmap, Bitmap maskBitmap,
                                 TaskListener listener, int step) {
        this.context = context;
        this.originalBitmap = originalBitmap;
        this.maskBitmap = maskBitmap;
        this.listener = listener;
        this.step = step;
    }

    /**
     * Expects a UTF-8 JSON body shaped like {"data":{"imageUrl":"..."}}. A missing key or
     * malformed JSON yields null, which doInBackground reports as code 151.
     */
    private String parseImageUrl(byte[] bytes) {
        try {
            String jsonString = new String(bytes, "UTF-8");
            JSONObject data = new JSONObject(jsonString);
            String imageUrl = data.getJSONObject("data").getString("imageUrl");
            Log.e("RV", imageUrl);
            return imageUrl;
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The format depends on whether "png" appears anywhere in the path, so the .jpeg names built
     * below give JPEG at quality 100. A write failure is only printed, so the upload can still
     * proceed with a missing or partial file.
     */
    private void saveBitmap(Bitmap bitmap, String path) {
        if (Uri.fromFile(new File(path)) != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(path);
                if (path.contains("png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(out);
            }
        }
    }

    @Override
    protected Void doInBackground(String... strings) {
        try {
            String inpaintDir = StoragePaths.create(context).inpaintDir;
            File directory = new File(inpaintDir);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // Each name reads the clock separately, so the two prefixes may differ; the suffixes
            // keep the files apart.
            originalPath = inpaintDir + File.separator + System.currentTimeMillis() + "_original.jpeg";
            maskPath = inpaintDir + File.separator + System.currentTimeMillis() + "_mask.jpeg";

            // A null original reports 111 at once. A null mask with a non-null original throws at
            // the size check, and the catch also reports 111.
            if (originalBitmap != null) {
                if (maskBitmap.getWidth() != originalBitmap.getWidth()
                        || maskBitmap.getHeight() != originalBitmap.getHeight()) {
                    maskBitmap = ImageScaler.scaleBitmap(maskBitmap,
                            originalBitmap.getWidth(),
                            originalBitmap.getHeight(),
                            ImageScaler.ScaleMode.CROP);
                }

                saveBitmap(originalBitmap, originalPath);
                saveBitmap(maskBitmap, maskPath);

                // When no rescale happened, the bitmap recycled here is the caller's own, which
                // then cannot be drawn again.
                if (maskBitmap != null) {
                    maskBitmap.recycle();
                    maskBitmap = null;
                }

                // 131 has no case in onProgressUpdate and falls to default, so it triggers
                // nothing.
                publishProgress(131);

                // The upload blocks this background thread, and its callbacks run here and post
                // results through publishProgress. A non-200 reply reaches the first callback and
                // becomes 111, with its status code dropped.
                BackgroundRemover.removeBackground(context, new Callback() {
                    @Override
                    public void onResult(int code_imp) {
                        publishProgress(111);  // error
                    }
                }, new ResponseListener() {
                    @Override
                    public void onResponse(byte[] bytes) {
                        resultUrl = parseImageUrl(bytes);
                        if (resultUrl != null) {
                            publishProgress(121);
                        } else {
                            publishProgress(151);
                        }
                    }
                }, new ErrorListener() {
                }, originalPath, maskPath, step);
            } else {
                publishProgress(111);
            }
        } catch (Exception e) {
            e.printStackTrace();
            publishProgress(111);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        switch (values[0]) {
            case 100:
                break;

            case 111: // ERROR
                listener.onError(111);
                if (progressDialog != null) progressDialog.dismiss();
                break;

            case 121: // FINISHED
                listener.onComplete(resultUrl);
                if (progressDialog != null) progressDialog.dismiss();
                break;

            case 151: // no result URL in the response
                // cancel(true) makes onCancelled run instead of onPostExecute; the listener still
                // receives onError(111).
                cancel(true);
                listener.onError(111);
                if (progressDialog != null) progressDialog.dismiss();
                break;

            default:
                break;
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.setMessage(context.getString(R.string.label_loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        listener.onStart();
        super.onPreExecute();
    }

    /**
     * Ignores null and swallows anything close throws, Errors included.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable throwable) {
            // ignored
        }
    }

    /**
     * Interface for callback methods during background removal process
     */
    public interface TaskListener {
        void onComplete(String resultUrl);
        void onStart();
        /**
         * Every failure path in this task passes 111 here.
         */
        void onError(int errorEvent);
    }
}
