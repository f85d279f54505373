/*
 * Static helpers used by the template code: repairing a URL whose scheme has a single slash,
 * opening this app's system settings page, checking for a file in the templates asset folder,
 * null-safe emptiness checks, and three one-day expiry checks. Each expiry check compares the
 * current time with a different download timestamp kept in CatalogPrefs, so its answer depends on
 * that timestamp having been written, as TemplateLoader does after a catalogue download.
 */
package app.template;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class AppUtils {
    /**
     * On Android the separator is '/', so this is a file URI for the preview folder inside the
     * bundled assets.
     */
    public static final String PREVIEW_ASSET_DIR = "file:///android_asset" + File.separatorChar + "preview";

    public static String fixHttpScheme(String u) {
        return  !(u.contains("https://") || u.contains("http://")) && (u.contains("https:/") || u.contains("http:/"))
                ? u.replace("https:/", "https://").replace("http:/", "http://") : u;
    }

    public static void openAppSettings(Activity a) {
        // The "package" URI makes the system open the details page for this app; NEW_TASK lets
        // that page start in its own task.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", a.getPackageName(), null));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        a.startActivity(intent);
    }


    /**
     * Exact, case-sensitive match of the name against the files listed in the templates asset
     * folder; a listing failure is logged and gives false.
     */
    public static boolean isTemplateInAssets(Context context, String json) {
        boolean contains = false;
        try {
            List<String> items = Arrays.asList(context.getAssets().list("templates"));
            contains = items.contains(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contains;
    }

    // The caches below expire after one day (in milliseconds).
    public static boolean isTemplateCacheExpired(Context context) {
        // The comparison is strict, so exactly 86400000 ms (24 × 60 × 60 × 1000) after the stored
        // time still counts as fresh.
        return (System.currentTimeMillis() - CatalogPrefs.getSocialCoverDownloadTime(context))
                > 86400000L;
    }

    public static boolean isCollectionNotEmpty(Collection<?> items) {
        return (items != null && !items.isEmpty());
    }

    public static boolean isMapNotEmpty(Map<?, ?> items) {
        return (items != null && !items.isEmpty());
    }

    public static boolean isPreviewCacheExpired(Context context) {
        // Same rule, measured from the postcard download time.
        return (System.currentTimeMillis() - CatalogPrefs.getPostcardDownloadTime(context))
                > 86400000L;
    }

    public static boolean isResourceCacheExpired(Context context) {
        // Same rule, measured from the profile catalogue download time.
        return (System.currentTimeMillis() - CatalogPrefs.getProfileCatalogueDownloadTime(context))
                > 86400000L;
    }

    public static boolean isNotBlank(String path) {
        return (path != null && !path.trim().isEmpty());
    }
}
