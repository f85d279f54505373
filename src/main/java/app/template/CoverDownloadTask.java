/*
 * Downloads a zip from a URL into the external cache folder social_covers, extracts it next to the
 * download and hands the loaded template to a DownloadCallback. AsyncTask runs onPreExecute, then
 * doInBackground (stream copy with percentage progress, then unzip), then onPostExecute on the UI
 * thread. Progress flows through onProgressUpdate into the DownloadTask's progress bar. Any
 * exception in the background step, including a rejected zip entry, becomes a false result and a
 * call to onFailure. setOpenAfter must be called before execute, because doInBackground reads the
 * flag.
 */
package app.template;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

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

import app.callback.DownloadCallback;
import app.postcard.PostcardLoader;
import app.sticker.DownloadTask;

public class CoverDownloadTask extends AsyncTask<Void, Integer, Boolean> {
    private static final String logTag = "e";
    private String sourceUrl;
    /**
     * Holds the count from the most recent read and ends at -1 once the stream is exhausted.
     */
    private int bytesRead;
    private Context context;
    private final DownloadTask template;
    private File targetFile;
    private boolean openAfter;
    /**
     * Set only when openAfter is true and the PostcardLoader load succeeds; onPostExecute prefers
     * it over template.
     */
    private DownloadTask loadedTemplate = null;
    private final DownloadCallback listener;

    /**
     * Removes every ".zip" and "Zips/" from the name, so "Zips/summer.zip" becomes
     * social_covers/summer. Creates the parent folder if it is missing.
     */
    public static File zipCacheFile(Context context, String str) {
        File file = new File(context.getExternalCacheDir().getPath() + File.separatorChar + "social_covers", str.replace(".zip", "").replace("Zips/", ""));
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * Like zipCacheFile but strips only ".zip", so "Zips/summer.zip" becomes
     * social_covers/Zips/summer.
     */
    public static File cacheFileFor(Context context, String filename) {
        File file = new File(context.getExternalCacheDir().getPath() + File.separatorChar + "social_covers", filename.replace(".zip", ""));
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * Only the last path segment is kept, so a URL ending in "/covers/summer.zip" maps to
     * social_covers/summer.zip.
     */
    public static File cacheFileByName(Context context, String url) {
        File file = new File(context.getExternalCacheDir().getPath() + File.separatorChar + "social_covers", new File(url).getName());
        file.getParentFile().mkdirs();
        return file;
    }

    @Override
    protected void onPreExecute() {
        template.setStatus(DownloadTask.DownloadStatus.DOWNLOADING);
    }

    public CoverDownloadTask(DownloadTask downloadTask, Context context, String str, DownloadCallback downloadCallback) {
        this.template = downloadTask;
        this.context = context;
        sourceUrl = str;
        // The zip is saved as social_covers/<last URL segment>, and unzip later extracts into
        // social_covers itself.
        targetFile = cacheFileByName(context, str);
        listener = downloadCallback;
    }

    /**
     * Failures, including the traversal SecurityException, are recorded to Crashlytics and
     * rethrown, so the download fails. Entries written before a failure stay on disk.
     */
    private void unzip(File zipFile, File targetDirectory) {
        try {
            try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile))) {
            String targetPath = targetDirectory.getPath() + File.separatorChar;
            byte[] buf = new byte[4096];
            while (true) {
                ZipEntry zipEntry = zipInputStream.getNextEntry();
                if (zipEntry == null) {
                    break;
                }
                File newFile = new File(targetPath, zipEntry.getName());
                // Canonicalising resolves ".." segments. An entry "../x" resolves outside the
                // social_covers/ prefix, which includes the trailing separator, and so reaches the
                // SecurityException branch.
                String canonicalPath = newFile.getCanonicalPath();
                StringBuilder sb = new StringBuilder();
                sb.append(targetPath);
                // Entries must stay inside the target directory.
                if (canonicalPath.startsWith(sb.toString())) {
                    // Directory entries only create folders. File entries create their parent
                    // folders first, because a file entry can appear without a preceding directory
                    // entry.
                    if (zipEntry.isDirectory()) {
                        if (!newFile.exists()) {
                            newFile.mkdirs();
                        }
                        Log.e(logTag, "" + zipEntry.getName());
                    } else {
                        if (!newFile.getParentFile().exists()) {
                            newFile.getParentFile().mkdirs();
                        }
                        // FileOutputStream truncates any existing file, so re-extracting
                        // overwrites it. Here read returns -1 at the end of the current entry, not
                        // at the end of the archive.
                        try (FileOutputStream fos = new FileOutputStream(newFile)) {
                        while (true) {
                            int read = zipInputStream.read(buf);
                            if (read == -1) {
                                break;
                            }
                            fos.write(buf, 0, read);
                        }
                        Log.e(logTag, "" + zipEntry.getName());
                        fos.close();
                        }
                    }
                } else {
                    throw new SecurityException("Cannot use traversal characters  in Zip files");
                }
            }
            zipInputStream.close();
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
            URL url = new URL(sourceUrl);
            // This connection is used only for the content length; the bytes come from a separate
            // url.openStream() request below.
            URLConnection conection = url.openConnection();
            conection.connect();
            // getContentLength returns -1 when no length is sent, and the length > 0 check then
            // skips progress updates.
            int length = conection.getContentLength();
            try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                 OutputStream output = new FileOutputStream(targetFile)) {
            byte[] data = new byte[1024];
            long total = 0;
            while (true) {
                int read = input.read(data);
                bytesRead = read;
                if (read == -1) {
                    break;
                }
                total += (long) read;
                if (length > 0) {
                    // The percentage is computed in long before narrowing: 512 of 2048 bytes gives
                    // 100*512/2048 = 25.
                    publishProgress(new Integer[]{(int) ((100 * total) / ((long) length))});
                }
                output.write(data, 0, bytesRead);
            }
            output.flush();
            output.close();
            input.close();
            }
            // Extracts into the zip's own folder, social_covers, and leaves the zip file in place.
            unzip(targetFile, targetFile.getParentFile());
            // The PostcardLoader result is marked COMPLETE and kept for onPostExecute. If that
            // load throws, the whole task reports failure.
            if (openAfter) {
                DownloadTask loadLocalTemplate = PostcardLoader.loadLocalTemplate(context, template);
                loadedTemplate = loadLocalTemplate;
                loadLocalTemplate.setStatus(DownloadTask.DownloadStatus.COMPLETE);
            }
            template.setStatus(DownloadTask.DownloadStatus.COMPLETE);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Must be set before execute(), because doInBackground and onPostExecute both read it.
     */
    public void setOpenAfter(boolean z) {
        openAfter = z;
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
            if (!openAfter || loadedTemplate == null) {
                listener.onSuccess(TemplateLoader.loadLocalTemplate(context, template));
            } else {
                listener.onSuccess(TemplateLoader.loadLocalTemplate(context, loadedTemplate));
            }
            return;
        }
        listener.onFailure();
    }
}
