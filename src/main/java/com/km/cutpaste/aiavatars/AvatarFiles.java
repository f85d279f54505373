package com.km.cutpaste.aiavatars;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.km.postertemplate.download.DownloadListener;
import com.km.postertemplate.model.DownloadResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import segmentation.StoragePaths;

/**
 * Folders of downloaded avatars, and the download of a finished pack: the pack archive (zip) is
 * fetched and unpacked into the pack's folder (results.json and its images). A failed download
 * leaves no pack folder behind, so it is fetched again next time.
 */
public class AvatarFiles extends AsyncTask<Void, Void, Boolean> {
    private final Activity activity;
    private final String url;
    private final String guid;
    private final DownloadListener listener;
    private File packDir;

    public AvatarFiles(Activity activity, String url, String guid, DownloadListener listener) {
        this.activity = activity;
        this.url = url;
        this.guid = guid;
        this.listener = listener;
    }

    /** Folder of a whole pack, named by its guid. */
    public static File getPackDir(Context context, String guid) {
        return new File(StoragePaths.create(context).magicAiAvatarPackDir, String.valueOf(guid));
    }

    /** Folder the finished images of an avatar job are downloaded into. */
    public static File getDownloadDir(Context context, String id) {
        return new File(StoragePaths.create(context).magicAiAvatarPackDir, id + "_results");
    }

    /** Folder whose images preview an avatar job: its downloaded results. */
    public static File getPreviewDir(Context context, String id) {
        return getDownloadDir(context, id);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        packDir = getPackDir(activity, guid);
        File tmpDir = new File(packDir.getParentFile(), packDir.getName() + ".part");
        deleteAll(tmpDir);
        if (url == null || !tmpDir.mkdirs()) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                deleteAll(tmpDir);
                return false;
            }
            String canonicalDir = tmpDir.getCanonicalPath() + File.separator;
            try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(connection.getInputStream()))) {
                ZipEntry entry;
                byte[] buffer = new byte[8192];
                while ((entry = zip.getNextEntry()) != null) {
                    File out = new File(tmpDir, entry.getName());
                    // entries may not leave the pack folder
                    if (!out.getCanonicalPath().startsWith(canonicalDir)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        int count;
                        while ((count = zip.read(buffer)) != -1) {
                            os.write(buffer, 0, count);
                        }
                    }
                }
            }
            deleteAll(packDir);
            return tmpDir.renameTo(packDir);
        } catch (IOException e) {
            deleteAll(tmpDir);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (ok != null && ok) {
            listener.onDownloaded(new DownloadResult(url, packDir.getAbsolutePath()));
        } else {
            listener.onFailed();
        }
    }

    static void deleteAll(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /** Copies url into file; false (and no file) when it fails. */
    static boolean download(String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = new BufferedInputStream(connection.getInputStream());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
