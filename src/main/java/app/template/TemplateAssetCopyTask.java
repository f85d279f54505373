/*
 * Copies a bundled template zip from assets/templates into the external cache folder
 * social_covers, extracts it there and returns the loaded template through a DownloadCallback. It
 * follows the same AsyncTask flow as CoverDownloadTask but reads from the APK's assets instead of
 * the network. Progress is published on a 0 to 50 scale and set to 50 when the copy ends. Any
 * exception, including a rejected zip entry from unzip, makes doInBackground return false, so
 * onFailure runs.
 */
package app.template;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.callback.DownloadCallback;
import app.sticker.DownloadTask;

public class TemplateAssetCopyTask extends AsyncTask<Void, Integer, Boolean> {
    private static final String logTag = "g";
    private final DownloadTask template;
    private final Context context;
    private final File targetFile;
    private final DownloadCallback listener;

    /**
     * Only the last path segment is used, so a title "packs/summer.zip" maps to
     * social_covers/summer.zip; the parent folder is created.
     */
    public static File assetCacheFile(Context context, String filename) {
        File file = new File(context.getExternalCacheDir().getPath() + File.separatorChar + "social_covers", new File(filename).getName());
        file.getParentFile().mkdirs();
        return file;
    }

    @Override
    protected void onPreExecute() {
        template.setStatus(DownloadTask.DownloadStatus.DOWNLOADING);
    }

    public TemplateAssetCopyTask(DownloadTask downloadTask, Context context, DownloadCallback downloadCallback) {
        this.template = downloadTask;
        this.context = context;
        // The template title is both the asset name under templates/ and, through its last
        // segment, the cache file name.
        targetFile = assetCacheFile(context, downloadTask.getTitle());
        listener = downloadCallback;
    }

    /**
     * Extraction rules match CoverDownloadTask: entries must resolve inside the target directory.
     * Failures are recorded to Crashlytics and rethrown, so the copy is reported as failed.
     */
    private void unzip(File zipFile, File targetDirectory) {
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile))) {
            String targetPath = targetDirectory.getPath() + File.separatorChar;
            byte[] buf = new byte[4096];
            while (true) {
                ZipEntry zipEntry = zipInputStream.getNextEntry();
                if (zipEntry == null) {
                    break;
                }
                // A name such as "../x" canonicalises outside the target prefix and is rejected.
                // The prefix ends with a separator, so a sibling folder such as social_covers2
                // does not match.
                File newFile = new File(targetPath, zipEntry.getName());
                String canonicalPath = newFile.getCanonicalPath();
                StringBuilder sb = new StringBuilder();
                sb.append(targetPath);
                // Entries must stay inside the target directory.
                if (canonicalPath.startsWith(sb.toString())) {
                    if (zipEntry.isDirectory()) {
                        if (!newFile.exists()) {
                            newFile.mkdirs();
                        }
                        Log.e(logTag, "" + zipEntry.getName());
                    } else {
                        if (!newFile.getParentFile().exists()) {
                            newFile.getParentFile().mkdirs();
                        }
                        // Existing files are truncated and rewritten; the inner loop stops at the
                        // end of the current entry.
                        try (FileOutputStream fos = new FileOutputStream(newFile)) {
                        while (true) {
                            int read = zipInputStream.read(buf);
                            if (read == -1) {
                                break;
                            }
                            fos.write(buf, 0, read);
                        }
                        Log.e(logTag, "" + zipEntry.getName());
                        }
                    }
                } else {
                    throw new SecurityException("Cannot use traversal characters  in Zip files");
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        template.setStatus(DownloadTask.DownloadStatus.DOWNLOADING);
        try {
            // AssetManager.open takes a path relative to the APK's assets folder, for example
            // templates/summer.zip.
            InputStream input = context.getAssets().open("templates" + File.separatorChar + template.getTitle());
            // available() gives the bytes readable without blocking, and this first value is the
            // divisor for the progress values below.
            int length = input.available();
            OutputStream output = new FileOutputStream(targetFile);
            byte[] data = new byte[1024];
            while (true) {
                int read = input.read(data);
                if (read == -1) {
                    break;
                }
                publishProgress(new Integer[]{(input.available() * 50) / length});
                output.write(data, 0, read);
            }
            output.flush();
            output.close();
            input.close();
            // Marks the halfway point after the copy; extraction publishes no further progress.
            publishProgress(new Integer[]{50});
            // Extracts into social_covers and keeps the copied zip there.
            unzip(targetFile, targetFile.getParentFile());
            template.setStatus(DownloadTask.DownloadStatus.COMPLETE);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... numArr) {
        template.setProgress(numArr[0]);
        ProgressBar progressBar = template.getProgressBar();
        ImageView imageView = template.getImageView();
        if (progressBar != null) {
            progressBar.setProgress(template.getProgress().intValue());
            imageView.setVisibility(View.GONE);
            progressBar.invalidate();
        }
    }

    @Override
    protected void onPostExecute(Boolean bool) {
        if (bool) {
            template.setStatus(DownloadTask.DownloadStatus.COMPLETE);
            listener.onSuccess(TemplateLoader.loadLocalTemplate(context, template));
            return;
        }
        listener.onFailure();
    }
}
