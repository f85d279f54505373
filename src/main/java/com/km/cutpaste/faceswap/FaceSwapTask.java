/*
 * Runs a face swap off the main thread in three steps. Each input is decoded, scaled so its longer
 * side is at most MAX_SIDE and written as a JPEG into tmpDir. Both files are then posted as one
 * multipart form, and the returned image is decoded and saved as a JPEG named by the current time
 * to the second. doInBackground sets errorCode and outPath for onPostExecute, which picks
 * onSuccess or onError on the main thread; progress 20 is reported after scaling and 100 after
 * saving.
 */
package com.km.cutpaste.faceswap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the photo (source) and the face to put on it (target) to the face-transfer server and
 * saves the picture it returns into outDir. Both inputs are first scaled to at most 1024 pixels
 * into tmpDir. The callback runs on the main thread: onSuccess with the result and its path, or
 * onError with the HTTP status (-1 when unreachable, -2 when an input can't be read).
 */
public class FaceSwapTask extends AsyncTask<Void, Integer, Bitmap> {

    public interface Callback {
        void onStart();

        void onProgress(int progress);

        void onError(int error);

        void onSuccess(Bitmap bitmap, String filePath);
    }

    /**
     * Limit, in pixels, on the longer side of each uploaded image.
     */
    private static final int MAX_SIDE = 1024;

    private final File source;
    private final File target;
    private final File tmpDir;
    private final Callback callback;
    private final String url;
    private final String outDir;
    /**
     * Stays -1 unless set: -2 when an input can't be scaled, or the HTTP status on a non-200
     * reply. A reply that doesn't decode keeps -1.
     */
    private int errorCode = -1;
    private String outPath;

    public FaceSwapTask(File source, File target, File tmpDir, Callback callback, String url, String outDir) {
        this.source = source;
        this.target = target;
        this.tmpDir = tmpDir;
        this.callback = callback;
        this.url = url;
        this.outDir = outDir;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        // Fixed names in tmpDir, so each run overwrites the previous upload files.
        File src = scaled(source, new File(tmpDir, "swap_source.jpg"));
        File tgt = scaled(target, new File(tmpDir, "swap_target.jpg"));
        if (src == null || tgt == null) {
            errorCode = -2;
            return null;
        }
        publishProgress(20);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .build();
        // The form fields "source" and "target" carry the scaled photo and the scaled face.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("source", src.getName(), RequestBody.create(src, MediaType.get("image/jpeg")))
                .addFormDataPart("target", tgt.getName(), RequestBody.create(tgt, MediaType.get("image/jpeg")))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            if (response.code() != 200 || response.body() == null) {
                errorCode = response.code();
                return null;
            }
            byte[] bytes = response.body().bytes();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                return null;
            }
            File dir = new File(outDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Fourteen digits from year to second, with Locale.US keeping them ASCII digits.
            String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".jpg";
            File out = new File(dir, name);
            try (OutputStream os = new FileOutputStream(out)) {
                // Saved as JPEG at quality 95, the same setting used for the scaled inputs.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
            }
            outPath = out.getAbsolutePath();
            publishProgress(100);
            return bitmap;
        } catch (IOException | IllegalArgumentException e) {
            errorCode = -1;
            return null;
        }
    }

    /** Writes file, scaled to at most MAX_SIDE, as a JPEG into out; null when unreadable. */
    private static File scaled(File file, File out) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        // Only the size is read first; a file that isn't a decodable image gives 0 and returns
        // null.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sample = 1;
        // Power-of-two sampling comes first to keep the decoded bitmap small. For example,
        // 4000×3000 stops at sample 2 (4000/4 = 1000 < 1024) and decodes to about 2000×1500.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        // Exact scaling then brings the longer side down to MAX_SIDE: 2000×1500 scales by 0.512 to
        // 1024×768. An image already within the limit gets scale 1 and is not resized.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap s = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            // The sampled bitmap is freed as soon as the scaled copy exists.
            bitmap.recycle();
            bitmap = s;
        }
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
        } catch (IOException e) {
            return null;
        } finally {
            // Freed in every case once writing is done, since only the file is returned.
            bitmap.recycle();
        }
        return out;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callback.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Success needs the saved path as well as the bitmap; otherwise errorCode is reported.
        if (bitmap != null && outPath != null) {
            callback.onSuccess(bitmap, outPath);
        } else {
            callback.onError(errorCode);
        }
    }
}
