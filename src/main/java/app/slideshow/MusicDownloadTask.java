/*
 * Downloads a music file into a per-URL cache file on a background thread, reporting percent
 * progress and then success or failure to a DownloadListener. The constructor fixes the cache path
 * through getCacheFile. An existing file at that path counts as already downloaded, so no network
 * request is made for it.
 */
package app.slideshow;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import app.image.ImageUtils;

public class MusicDownloadTask extends AsyncTask<Void, Integer, Boolean> {

    private DownloadListener listener;
    private String url;
    private File outputFile;
    private Context context;
    private int bytesRead;

    public MusicDownloadTask(Context context, String url, DownloadListener listener) {
        this.context = context;
        this.url = url;
        this.outputFile = getCacheFile(context, url);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            if(outputFile != null){
                // An existing file counts as complete, which is why the catch block deletes
                // partial downloads.
                if(outputFile.exists()){
                    return true;
                }
            }

            Log.e("RV","Selected Url"+url);
            Log.e("RV",""+outputFile);

            //connect to URL
            URL url = new URL(this.url);
            URLConnection connection = url.openConnection();
            // The length comes from this connection, while the data is read through a separate
            // url.openStream() call.
            connection.connect();

            //get size of file
            int fileSize = connection.getContentLength();

            //setup input stream for reading data stream from connection
            inputStream = new BufferedInputStream(url.openStream(), 8192);

            //setup output stream for cache file
            outputStream = new FileOutputStream(outputFile);

            //buffer for read and write data bytes
            byte data[] = new byte[1024];
            long bytesReadTotal = 0;
            while (((bytesRead = inputStream.read(data)) != -1)) {
                bytesReadTotal += bytesRead;
                // getContentLength returns -1 when the size is unknown, and then no progress is
                // published. The long total keeps bytes * 100 from overflowing int, so 512000 of
                // 1024000 bytes gives 50.
                if (fileSize > 0) {
                    publishProgress((int) (bytesReadTotal * 100 / fileSize));
                }
                outputStream.write(data, 0, bytesRead);
            }

            //flush buffer
            outputStream.flush();

            //close streams
            outputStream.close();
            inputStream.close();
            return  true;

        } catch (Exception e) {
            e.printStackTrace();
            ImageUtils.closeQuietly(outputStream);
            ImageUtils.closeQuietly(inputStream);
            if (outputFile != null) {
                // Removing the partial file keeps the next run from treating it as a finished
                // download.
                outputFile.delete();
            }
        }

        return false;
    }


    @Override
    protected void onPostExecute(Boolean outputFile) {

        if (outputFile) {
            listener.onSuccess(this.outputFile);
        } else {
            listener.onFailure();
        }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null) {
            listener.onProgress(values[0]);
        }
    }


    /**
     * The file name is the URL's last path segment, so a URL ending in /beat_2.mp3 maps to
     * music_slide_show/beat_2.mp3 under the external cache dir, and URLs sharing that segment
     * share one file.
     */
    public static File getCacheFile(Context context, String url) {
        File cache = new File(context.getExternalCacheDir().getPath() + File.separatorChar
                + "music_slide_show", new File(url).getName());
        if (!cache.getParentFile().exists()) {
            cache.getParentFile().mkdirs();
        }

        return cache;
    }
}
