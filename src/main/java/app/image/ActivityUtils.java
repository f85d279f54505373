package app.image;

import android.content.Context;

import com.km.cutpaste.util.R;

/**
 * Flags about the app's own setup steps, kept in the app's preferences file.
 */
public class ActivityUtils {

    /**
     * Records whether the files of the old storage folders have been moved to the new ones.
     */
    public static void setMigrated(Context context, boolean migrated) {
        context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
                .edit().putBoolean("files_migrated", migrated).apply();
    }
}
