/*
 * Downloads a template zip from a URL into a crazzart_templates folder under the external cache
 * and extracts it beside the zip, keeping the Template's download state and progress up to date.
 * onPreExecute marks the template as downloading. doInBackground streams the bytes, publishes a
 * percentage and unzips the archive. onPostExecute then runs on the main thread and hands either
 * the loaded local template or a failure to the DownloadCallback. The Template object is shared by
 * all of these steps: the background code changes its state, and onProgressUpdate writes its
 * progress and its progress bar.
 */
package template.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.crazaart.jsonutil.Template;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import listeners.DownloadCallback;

import template.loader.TemplateLoader;

public class TemplateDownloadTask extends AsyncTask<Void, Integer, Boolean> {

    private String downloadUrl;
    private final Template template;
    private File destinationFile;
    private Context context;
    private final DownloadCallback callback;
    /**
     * Holds the byte count of the latest read in the download loop; -1 ends the loop.
     */
    private int bytesRead;

    public TemplateDownloadTask(
            Template template, Context context, String downloadUrl, DownloadCallback callback) {
        this.template = template;
        this.context = context;
        this.downloadUrl = downloadUrl;
        // Computed in the constructor, so the cache folder is created before execute is called.
        destinationFile = getDownloadFile(context, downloadUrl);
        this.callback = callback;
    }

    /**
     * Names the folder after the URL's last path segment with ".zip" removed; for example, a URL
     * ending in /pack.zip gives crazzart_templates/pack. Only the parent folder is created.
     */
    public static File getUnzipDirectory(Context context, String downloadUrl) {
        File file =
                new File(
                        context.getExternalCacheDir().getPath()
                                + File.separatorChar
                                + "crazzart_templates",
                        new File(downloadUrl).getName().replace(".zip", ""));
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /**
     * Uses the last path segment of the URL as the file name; a URL ending in /pack.zip gives
     * crazzart_templates/pack.zip. The parent folder is created if needed.
     */
    public static File getDownloadFile(Context context, String downloadUrl) {
        File file =
                new File(
                        context.getExternalCacheDir().getPath()
                                + File.separatorChar
                                + "crazzart_templates",
                        new File(downloadUrl).getName());
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /**
     * Creates only the cache folder above it, not crazzart_templates itself.
     */
    public static File getTemplatesDirectory(Context context) {
        File root = new File(context.getExternalCacheDir().getPath() + File.separatorChar + "crazzart_templates");
        if (!root.getParentFile().exists()) {
            root.getParentFile().mkdirs();
        }

        return root;
    }

    private void unzip(File zipFilePath, File destDirectory) {
        try (FileInputStream fileInputStream = new FileInputStream(zipFilePath);
             ZipInputStream zipInputStream = new ZipInputStream(fileInputStream)) {
            ZipEntry zipEntry = null;
            // The trailing separator makes the prefix check below compare whole folder names, so
            // an entry cannot land in a sibling folder that merely starts with the same name.
            String destinationPath = destDirectory.getPath() + File.separatorChar;
            byte[] buffer = new byte[4096];
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {

                File file = new File(destinationPath, zipEntry.getName());
                String canonicalPath = file.getCanonicalPath();
                // An entry name such as ../x resolves outside the destination and is rejected; the
                // exception is caught below like any other failure.
                if (!canonicalPath.startsWith(destinationPath)) {
                    throw new SecurityException("Cannot use traversal characters  in Zip files");
                }

                if (zipEntry.isDirectory()) {
                    //create directories
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    Log.e("KM", "" + zipEntry.getName());
                } else {
                    // A file entry may come before its folder entry, so its parent folders are
                    // created here.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    //write file content
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    int count = 0;
                    // read returns -1 at the end of the current entry, not the whole archive, so
                    // each file gets only its own bytes.
                    while ((count = zipInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, count);
                    }
                    Log.e("KM", "" + zipEntry.getName());
                    fileOutputStream.close();
                    }
                }
            }

            zipInputStream.close();
        } catch (Exception e) {
            // Every failure, including the path check above, is recorded here and passed on to
            // doInBackground, which then reports the download as failed.
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Set again on the background thread, so the state is DOWNLOADING even if onPreExecute was
        // skipped.
        template.setState(Template.DownloadState.DOWNLOADING);
        try {
            URL url = new URL(downloadUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            // Total size, used to compute the download percentage
            int total_size = connection.getContentLength();

            // Reads the data from the url
            try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                 // Writes the data to the destination file
                 OutputStream output = new FileOutputStream(destinationFile)) {

            // Each 1024-byte chunk triggers one progress update; for example, 2048 of 8192 bytes
            // gives 100*2048/8192 = 25.
            byte data[] = new byte[1024];
            long total = 0;

            // Copy the downloaded data to the output and report the progress
            while ((bytesRead = input.read(data)) != -1) {
                // add the data we just got to the total file count
                total += bytesRead;
                // calculate the progress using total and the file size
                int progress_temp = (int) (100L * total / total_size);
                // Send the progress of the download to "onProgressUpdate" using "publishProgress"
                publishProgress(progress_temp);
                // Write the data that we just got
                output.write(data, 0, bytesRead);
            }

            // Use flush to finish writing the file and close both streams
            output.flush();
            output.close();
            input.close();
            }

            // Extracts into crazzart_templates itself, the folder that holds the zip, keeping the
            // entry paths from the archive.
            unzip(destinationFile, destinationFile.getParentFile());

            template.setState(Template.DownloadState.COMPLETE);
            return true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Runs on the main thread after doInBackground, with its return value.
        if (success) {
            template.setState(Template.DownloadState.COMPLETE);
            // The state is set to COMPLETE again before the loaded template is handed to the
            // callback.
            callback.onDownloadComplete(
                    TemplateLoader.loadLocalTemplate(context, template));
        } else {
            callback.onDownloadFailed();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // progress[0] is the percentage published by doInBackground; it is stored on the template
        // even when no progress bar is attached.
        template.setProgress(progress[0]);
        ProgressBar progressBar = template.getProgressBar();
        View thumbnailView = template.getThumbnailView();
        if (progressBar != null) {
            progressBar.setProgress(template.getProgress());
            // The thumbnail is hidden once the progress bar shows progress.
            thumbnailView.setVisibility(View.GONE);
            progressBar.invalidate();
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground starts.
        template.setState(Template.DownloadState.DOWNLOADING);
    }
}
