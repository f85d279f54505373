/*
 * Downloads a template's zip archive on a background thread into the profile_templates folder of
 * the external cache, unpacks it next to the archive and tells a DownloadListener on the UI thread
 * whether it worked. While bytes arrive, the percentage is stored in the template and drawn on the
 * progress bar the adapter attached to it. The template's status is moved to DOWNLOADING and then
 * COMPLETE here; any exception in the download or unzip step ends as onDownloadFailed.
 */
package com.km.cutpaste.profile;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.templates.TemplateLoader;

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

public class TemplateDownloader extends AsyncTask<Void, Integer, Boolean> {
    private final static String TAG = "TemplateDownloader";
    private final Template2 template;
    private final DownloadListener listener;
    /**
     * Filled in only when saveCopy is true: a second template loaded from the unpacked files,
     * which is then handed to the listener in place of the original.
     */
    private Template2 copy = null;
    private File file;
    private boolean saveCopy;
    private Context context;
    private String url;
    /**
     * Byte count of the latest read; -1 marks the end of the stream.
     */
    private int lastRead;

    public TemplateDownloader(Template2 template, Context context, String url, DownloadListener listener) {
        this.template = template;
        this.context = context;
        this.url = url;
        // The local file name comes from the last path segment of the URL, so two URLs ending in
        // the same file name share one file.
        file = getTemplateFileByName(context, url);
        this.listener = listener;
    }

    /**
     * The folder is created only for the parent directory; the file or folder for localFolder
     * itself is not created.
     */
    public static File getTemplateFile(Context context, String localFolder) {
        File templateFile = new File(context.getExternalCacheDir().getPath() + File.separatorChar + "profile_templates" + File.separatorChar + localFolder);
        templateFile.getParentFile().mkdirs();
        return templateFile;
    }

    public static File getTemplateFileByName(Context context, String url) {
        File templateFile = new File(context.getExternalCacheDir().getPath() + File.separatorChar + "profile_templates", new File(url).getName());
        templateFile.getParentFile().mkdirs();
        return templateFile;
    }

    private void unzip(File zipFile, File targetDirectory) {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[4096];
            final String targetDirectoryPath = targetDirectory.getPath() + File.separatorChar;

            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(targetDirectoryPath, ze.getName());

                // Canonical resolution removes ".." parts; for example an entry named "../x"
                // resolves to the cache folder itself, lacks the target prefix and fails the check
                // below.
                String canonicalPath = file.getCanonicalPath();

                // Reject entries whose path would leave the target directory.
                if (canonicalPath.startsWith(targetDirectoryPath) == false) {
                    // This exception is wrapped by the catch below into a RuntimeException, which
                    // doInBackground catches and turns into a failed download.
                    throw new SecurityException("Cannot use traversal characters  in Zip files");
                }

                if (ze.isDirectory()) {
                    if (file.exists() == false) {
                        file.mkdirs();
                    }
                    Log.e(TAG, ze.getName() + "");
                    continue;
                }

                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                try (FileOutputStream fout = new FileOutputStream(file)) {
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                    Log.e(TAG, ze.getName() + "");
                    fout.close();
                }

            }
            zis.close();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // The error is sent to Crashlytics and rethrown so the caller treats the whole
            // download as failed.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        template.setStatus(Template2.DownloadStatus.DOWNLOADING);
        try {
            URL remoteUrl = new URL(url);
            URLConnection connection = remoteUrl.openConnection();
            connection.connect();

            // This can be -1 when the server sends no length, and then no progress is published.
            int length = connection.getContentLength();

            try (InputStream in = new BufferedInputStream(remoteUrl.openStream(), 8192);
                 OutputStream out = new FileOutputStream(file)) {
                byte data[] = new byte[1024];
                long total = 0;

                while ((lastRead = in.read(data)) != -1) {
                    total += lastRead;
                    // publishing the progress....
                    if (length > 0) {
                        // total is a long so that total*100 cannot overflow; for example 512000 of
                        // 1024000 bytes gives 50.
                        publishProgress((int) (total * 100 / length));
                    }
                    out.write(data, 0, lastRead);
                }


                out.flush();
                out.close();
                in.close();
            }
            // Entries are unpacked into the same folder that holds the downloaded zip.
            unzip(file, file.getParentFile());

            if (saveCopy) {
                copy = TemplateLoader.loadTemplateFiles(context, template);
                copy.setStatus(Template2.DownloadStatus.COMPLETE);
            }
            // COMPLETE is set only after the archive has been unpacked, so a failure partway
            // through never marks the template as complete.
            template.setStatus(Template2.DownloadStatus.COMPLETE);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            template.setStatus(Template2.DownloadStatus.COMPLETE);
            if (saveCopy && copy != null) {
                // Template files are resolved again here on the UI thread, so the listener gets an
                // object that reflects the unpacked files.
                listener.onDownloadComplete(TemplateLoader.loadTemplateFiles(context, copy));
            } else {
                listener.onDownloadComplete(TemplateLoader.loadTemplateFiles(context, template));
            }
        } else {
            listener.onDownloadFailed();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The percentage is stored in the template before the bar is updated, so a row bound later
        // can read the latest value.
        template.setOrder(values[0]);
        ProgressBar bar = template.getProgressBar();
        ImageView imageView = template.getImageView();
        // The bar is null until a row has been bound for this template; only the bar is checked,
        // since the adapter always sets both views together.
        if (bar != null) {
            bar.setProgress(template.getOrder());
            imageView.setVisibility(View.GONE);
            bar.invalidate();
        }

    }

    public void setSaveCopy(boolean saveCopy) {
        this.saveCopy = saveCopy;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the background work starts, so a bind that happens right
        // after execute already shows the row as busy.
        template.setStatus(Template2.DownloadStatus.DOWNLOADING);
    }

    public interface DownloadListener {
        void onDownloadComplete(Template2 template);

        void onDownloadFailed();
    }
}
