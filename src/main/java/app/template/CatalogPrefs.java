/*
 * Reads and writes catalogue strings and download timestamps in one SharedPreferences file, named
 * by the app_name string resource and opened in mode 0. Each method opens that file again, so
 * callers need no shared instance. A getter and a setter meet only when they use the same key
 * literal. Setters save with commit(), which writes synchronously before returning.
 */
package app.template;

import android.content.Context;

import com.km.cutpaste.util.R;

public class CatalogPrefs {

    /**
     * Returns 0 until setSocialCoverDownloadTime has stored a value.
     */
    public static long getSocialCoverDownloadTime(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), 0).getLong("social_cover_download_time", 0);
    }

    /**
     * Returns an empty string, not null, until setPostcardCatalogue has stored a value.
     */
    public static String getPostcardCatalogue(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), 0).getString("postcard_catalogue", "");
    }
    public static long getPostcardDownloadTime(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), 0).getLong("postcard_download_time", 0);
    }

    /**
     * Like the other catalogue getters, falls back to an empty string when the key is absent.
     */
    public static String getProfileCatalogue(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), 0).getString("profile_catalogue", "");
    }

    /**
     * Returns 0 until setProfileCatalogueDownloadTime has stored a value.
     */
    public static long getProfileCatalogueDownloadTime(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), 0).getLong("profile_catalogue_download_time", 0);
    }

    public static String getTemplateCatalogue(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), 0).getString("template_catalogue", "");
    }

    /**
     * commit() blocks until the write finishes and returns a success boolean, which this method
     * discards.
     */
    public static void setPostcardCatalogue(Context context, String str) {
        context.getSharedPreferences(context.getString(R.string.app_name), 0).edit().putString("postcard_catalogue", str).commit();
    }

    public static void setProfileCatalogue(Context context, String str) {
        context.getSharedPreferences(context.getString(R.string.app_name), 0).edit().putString("profile_catalogue", str).commit();
    }

    public static void setTemplateCatalogue(Context context, String str) {
        context.getSharedPreferences(context.getString(R.string.app_name), 0).edit().putString("template_catalogue", str).commit();
    }

    /**
     * The stored long is returned unchanged by getSocialCoverDownloadTime; no unit or conversion
     * is applied here.
     */
    public static void setSocialCoverDownloadTime(Context context, long j) {
        context.getSharedPreferences(context.getString(R.string.app_name), 0).edit().putLong("social_cover_download_time", j).commit();
    }
    public static void setPostcardDownloadTime(Context context, long j) {
        context.getSharedPreferences(context.getString(R.string.app_name), 0).edit().putLong("postcard_download_time", j).commit();
    }

    public static void setProfileCatalogueDownloadTime(Context context, long j) {
        context.getSharedPreferences(context.getString(R.string.app_name), 0).edit().putLong("profile_catalogue_download_time", j).commit();
    }
}
