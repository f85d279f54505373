package com.km.cutpaste.aiavatars;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import com.km.cutpaste.aiavatars.model.Avatar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the result images of finished avatar jobs into each job's download folder, one job
 * after the other. Each job that got at least three images has its previews set and is reported
 * at once; the end of the whole run is reported last.
 */
public class DownloadAvatarsTask extends AsyncTask<Void, Avatar, Void> {

    public interface DownloadListener {
        void onAllDownloaded();

        void onAvatarDownloaded(Avatar avatar);
    }

    private final Activity activity;
    private final List<Avatar> avatars;
    private final DownloadListener listener;

    public DownloadAvatarsTask(Activity activity, List<Avatar> avatars, DownloadListener listener) {
        this.activity = activity;
        this.avatars = new ArrayList<>(avatars);
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        for (Avatar avatar : avatars) {
            if (avatar.results == null || avatar.results.isEmpty()) {
                continue;
            }
            File dir = AvatarFiles.getDownloadDir(activity, avatar.id);
            File tmpDir = new File(dir.getParentFile(), dir.getName() + ".part");
            AvatarFiles.deleteAll(tmpDir);
            tmpDir.mkdirs();
            int index = 0;
            for (String url : avatar.results) {
                String name = Uri.parse(url).getLastPathSegment();
                if (name == null || name.isEmpty()) {
                    name = "avatar_" + index + ".jpg";
                }
                AvatarFiles.download(url, new File(tmpDir, String.format("%03d_%s", index, name)));
                index++;
            }
            // the download folder exists only once the job's images are all fetched
            if (!tmpDir.renameTo(dir)) {
                AvatarFiles.deleteAll(tmpDir);
                continue;
            }
            File[] files = dir.listFiles(new ImageFileFilter(activity));
            if (files != null && files.length > 2) {
                java.util.Arrays.sort(files);
                avatar.previewsReady = true;
                avatar.previewPath1 = files[0].getAbsolutePath();
                avatar.previewPath2 = files[1].getAbsolutePath();
                avatar.previewPath3 = files[2].getAbsolutePath();
                publishProgress(avatar);
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Avatar... values) {
        if (!activity.isDestroyed()) {
            listener.onAvatarDownloaded(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void unused) {
        listener.onAllDownloaded();
    }
}
