/*
 * Holds storage path strings: per-context app and recently-picked folders under the app's external
 * DCIM files directory, plus a fixed output folder on shared external storage computed once at
 * class load. Nothing here creates the folders.
 */
package app.slideshow;

import android.content.Context;
import android.os.Environment;

import com.km.cutpaste.util.R;

import java.io.File;

public class StoragePaths {


    public String appDirectory;
    public String recentlyPickedDirectory;

    public final static String directory = Environment.getExternalStorageDirectory() + File.separator
            + "mediastudio" + File.separator + "MusicSlideShow" + File.separator + "Output";

    private StoragePaths(Context context) {
        appDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DCIM) + File.separator + "mediastudio" + File.separator
                + context.getString(R.string.app_name);
        recentlyPickedDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DCIM) + File.separator + "mediastudio" + File.separator
                + context.getString(R.string.app_name) + File.separator + "RECENTLY_PICKED";


    }

    /**
     * Each call builds a new instance, re-reading the context's paths.
     */
    public static StoragePaths create(Context context) {
        return new StoragePaths(context);
    }

}
