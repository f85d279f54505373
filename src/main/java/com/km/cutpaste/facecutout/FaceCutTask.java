/*
 * Uploads one photo as a multipart form to the face-cut server on a background thread and decodes
 * the returned image. It saves the image as a PNG named by the current time in milliseconds and
 * reports it through the callback. doInBackground records errorCode and outPath, which
 * onPostExecute reads on the main thread to choose onSuccess or onError; progress steps of 10, 90
 * and 100 are passed on to onProgress.
 */
package com.km.cutpaste.facecutout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a photo to the face-cut server and saves the head it cuts out (a PNG with transparent
 * background) into outDir under a new name. The callback runs on the main thread: onStart before
 * the upload, then onSuccess with the cutout and its path, or onError with the HTTP status (or
 * -1 when the server could not be reached or sent no image).
 */
public class FaceCutTask extends AsyncTask<Void, Integer, Bitmap> {

    public interface Callback {
        void onStart();

        void onProgress(int percent);

        void onSuccess(Bitmap result, String path);

        void onError(int code);
    }

    private final File photo;
    private final Callback callback;
    private final String url;
    private final String outDir;
    /**
     * Sent as the form field "purchased" with the text true or false.
     */
    private final boolean purchased;
    /**
     * Starts at -1 and is changed only to the status of a non-200 reply, so a decode failure or a
     * caught exception also reports -1.
     */
    private int errorCode = -1;
    private String outPath;

    public FaceCutTask(File photo, Callback callback, String url, String outDir, boolean purchased) {
        this.photo = photo;
        this.callback = callback;
        this.url = url;
        this.outDir = outDir;
        this.purchased = purchased;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        // Connecting is allowed one minute, while reading and writing get five minutes each.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .build();
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", photo.getName(), RequestBody.create(photo, MediaType.get("image/jpeg")))
                .addFormDataPart("purchased", String.valueOf(purchased))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        publishProgress(10);
        try (Response response = client.newCall(request).execute()) {
            // A non-200 reply returns null, with its status kept as the error code.
            if (response.code() != 200 || response.body() == null) {
                errorCode = response.code();
                return null;
            }
            byte[] bytes = response.body().bytes();
            publishProgress(90);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                return null;
            }
            File dir = new File(outDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File out = new File(dir, System.currentTimeMillis() + ".png");
            try (OutputStream os = new FileOutputStream(out)) {
                // PNG keeps the cutout's transparent background; the quality argument has no
                // effect on this lossless format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            outPath = out.getAbsolutePath();
            publishProgress(100);
            return bitmap;
        } catch (IOException | IllegalArgumentException e) {
            errorCode = -1;
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callback.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Success needs the saved path as well as the bitmap; anything else reports errorCode.
        if (bitmap != null && outPath != null) {
            callback.onSuccess(bitmap, outPath);
        } else {
            callback.onError(errorCode);
        }
    }
}
