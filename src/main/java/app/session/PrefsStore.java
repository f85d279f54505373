/*
 * Reads and writes the catalogue download time and the JSON text in the SharedPreferences file
 * named by the app_name string, opened in mode 0. When unset, the time reads as 0 and the text as
 * an empty string. Saves use commit, which writes before returning.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.cutpaste.util.R;

public class PrefsStore {

    public static long getDownloadTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        return prefs.getLong("DOWNLOAD_TIME", 0);
    }

    public static String getJsonFile(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        return prefs.getString("JSON_FILE", "");
    }

    public static void saveDownloadTime(Context context, long downloadTime) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), 0).edit();
        editor.putLong("DOWNLOAD_TIME", downloadTime).commit();
    }

    public static void saveJsonFile(Context context, String jsonFile) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), 0).edit();
        editor.putString("JSON_FILE", jsonFile).commit();
    }
}
