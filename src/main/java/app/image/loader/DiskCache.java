/*
 * Picks a cache directory (a LazyList folder in external pictures storage when it is mounted, or
 * else the internal cache directory) and creates it. clear deletes the files directly inside it.
 */
package app.image.loader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Disk cache handler
 */
public class DiskCache {

    private File cacheDir;

    public DiskCache(Context context) {

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir=new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "LazyList");
        else
            cacheDir=context.getCacheDir();
        if(!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public void clear() {

        File[] files = cacheDir.listFiles();
        // listFiles returns null when the directory is missing or unreadable. File.delete leaves
        // non-empty subdirectories in place.
        if (files == null) return;
        for (File f : files) f.delete();
    }
}
