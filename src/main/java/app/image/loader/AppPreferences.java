/*
 * Stores app settings and counters as static get and set pairs over one private SharedPreferences
 * file named by the app_name string. Each getter names the default it returns when its key is
 * absent. Each setter writes one key with apply(), which updates the in-memory values at once and
 * saves to disk in the background. Several methods are aliases that read the same key under
 * another name, so setting that key changes what all of them return; the class itself holds no
 * state.
 */
package app.image.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.km.cutpaste.util.R;

public class AppPreferences {


    /**
     * Returns -1 when nothing is stored. As a colour int, -1 is 0xFFFFFFFF, opaque white, so an
     * unset value and a stored white read the same.
     */
    public static int getColor(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return sp.getInt("setColor", -1);
    }

    public static boolean isMagnifyEnabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Defaults to true, so the magnifier is on until the key is written false. The key
        // contains spaces and must match exactly wherever it is written.
        return sp.getBoolean("cut magnify enable", true);
    }

    // The members below share the same preferences file. They hold drawing colours, editor
    // switches, free-use counters and the values that the remote config (RemoteConfigTask)
    // hands down. A fresh install is unpaid: no free AI cut, watermark on, no offer, no forced
    // prospect, no free scene-maker upgrade.

    private static SharedPreferences prefs(Context context) {
        // Looks the file up by the app_name string resource, so every accessor here shares one
        // file, including getColor and isMagnifyEnabled above. Changing that string would point
        // them all at a new, empty file.
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /**
     * Writes the same setColor key that getColor reads.
     */
    public static void setColor(Context context, int color) {
        prefs(context).edit().putInt("setColor", color).apply();
    }

    /** Same switch as isMagnifyEnabled, under the name the erase views use. */
    public static boolean isMagnifierEnabled(Context context) {
        return isMagnifyEnabled(context);
    }

    /**
     * Reads the same key as isMagnifyEnabled, so this switch cannot differ from the erase-view
     * one.
     */
    public static boolean isAdvanceSelectorEditMagnifyEnabled(Context context) {
        return isMagnifyEnabled(context);
    }

    /** 0 means no texture colour was picked yet. */
    public static int getTextureColor(Context context) {
        return prefs(context).getInt("texture_color", 0);
    }

    public static void setTextureColor(Context context, int color) {
        prefs(context).edit().putInt("texture_color", color).apply();
    }

    public static int getShadowColor(Context context) {
        // Defaults to opaque black when no shadow colour has been stored.
        return prefs(context).getInt("shadow_color", Color.BLACK);
    }

    public static void setShadowColor(Context context, int color) {
        prefs(context).edit().putInt("shadow_color", color).apply();
    }

    /** 0 smart cut, 1 straight cut, 2 shape cut. */
    public static int getCutStyleIndex(Context context) {
        return prefs(context).getInt("cut_style_index", 0);
    }

    public static boolean isAdvanceSelectorScreenHintsEnabled(Context context) {
        // Defaults to true, so hints show until the key is written false.
        return prefs(context).getBoolean("advance_selector_hints", true);
    }

    /** Background colour behind the cut in the edit screens; 0 means none (checkerboard). */
    public static int getBgColorEdit(Context context) {
        return prefs(context).getInt("bg_color_edit", 0);
    }

    public static int getBackgroundColor(Context context) {
        // Alias of getBgColorEdit; both read bg_color_edit.
        return getBgColorEdit(context);
    }

    public static boolean isBgPreview(Context context) {
        // Defaults to false; setBgPreview writes the same key.
        return prefs(context).getBoolean("bg_preview", false);
    }

    public static void setBgPreview(Context context, boolean preview) {
        prefs(context).edit().putBoolean("bg_preview", preview).apply();
    }

    public static int getAiOptionIndex(Context context) {
        // Defaults to 0 when no option has been stored.
        return prefs(context).getInt("ai_option_index", 0);
    }

    /** Same key as slideshow.ProviderPreferences: true keeps the gallery off Google Photos. */
    public static boolean getImageProvider(Context context) {
        return prefs(context).getBoolean("key_provider", false);
    }

    public static String getRecentBackgroundImage(Context context) {
        // Returns an empty string, not null, when nothing is stored; the setter stores the string
        // exactly as given.
        return prefs(context).getString("recent_background_image", "");
    }

    public static void setRecentBackgroundImage(Context context, String paths) {
        prefs(context).edit().putString("recent_background_image", paths).apply();
    }

    public static String getRecentImage(Context context) {
        return prefs(context).getString("recent_image", "");
    }

    public static void setRecentImage(Context context, String paths) {
        // Replaces the whole stored value; unlike addViewCreation, nothing is prepended.
        prefs(context).edit().putString("recent_image", paths).apply();
    }

    public static String getRecentRetouchImage(Context context) {
        return prefs(context).getString("recent_retouch_image", "");
    }

    public static void setRecentRetouchImage(Context context, String paths) {
        prefs(context).edit().putString("recent_retouch_image", paths).apply();
    }

    /** Records a created file (newest first, "!!##" between paths). */
    public static void addViewCreation(Context context, String path) {
        String paths = prefs(context).getString("view_creation", "");
        // Prepends to the stored string: with "a.jpg" stored, adding "b.jpg" stores
        // "b.jpg!!##a.jpg". With nothing stored, the path is saved alone, so no separator comes
        // first. The same path added twice appears twice.
        prefs(context).edit().putString("view_creation", paths.isEmpty() ? path : path + "!!##" + paths).apply();
    }

    public static void savePath(Context context, String path) {
        // Alias of addViewCreation, so saved paths join the same list.
        addViewCreation(context, path);
    }

    public static String getMemeMessage1(Context context) {
        // Both meme messages default to an empty string.
        return prefs(context).getString("meme_message1", "");
    }

    public static void setMemeMessage1(Context context, String text) {
        prefs(context).edit().putString("meme_message1", text).apply();
    }

    public static String getMemeMessage2(Context context) {
        return prefs(context).getString("meme_message2", "");
    }

    public static void setMemeMessage2(Context context, String text) {
        prefs(context).edit().putString("meme_message2", text).apply();
    }

    public static void saveFcmToken(Context context, String token) {
        // Overwrites any earlier token.
        prefs(context).edit().putString("fcm_token", token).apply();
    }

    public static String getFcmToken(Context context) {
        // Returns an empty string until saveFcmToken has stored a token.
        return prefs(context).getString("fcm_token", "");
    }

    public static int getAppLaunchCount(Context context) {
        // Defaults to 0 on a fresh install.
        return prefs(context).getInt("app_launch_count", 0);
    }

    // Free-use counters of the AI cut. With no remote config yet, no free cut is granted.

    public static int getTotalAiCut(Context context) {
        // This counter and the ones below default to 0 and are replaced as a whole by their
        // setters.
        return prefs(context).getInt("total_ai_cut", 0);
    }

    public static void setTotalAiCut(Context context, int total) {
        // Stores the given total as it is, so callers compute any increment themselves.
        prefs(context).edit().putInt("total_ai_cut", total).apply();
    }

    public static int getAiScreenLaunchCount(Context context) {
        return prefs(context).getInt("ai_screen_launch_count", 0);
    }

    public static void setAiScreenLaunchCount(Context context, int count) {
        prefs(context).edit().putInt("ai_screen_launch_count", count).apply();
    }

    public static int getAiCutTotalRealFree(Context context) {
        return prefs(context).getInt("ai_cut_total_real_free", 0);
    }

    public static void setAiCutTotalRealFree(Context context, int count) {
        prefs(context).edit().putInt("ai_cut_total_real_free", count).apply();
    }

    public static int getSaiCutVideoFree(Context context) {
        return prefs(context).getInt("ai_cut_video_free", 0);
    }

    public static void setSaiCutVideoFree(Context context, int count) {
        prefs(context).edit().putInt("ai_cut_video_free", count).apply();
    }

    public static void setFaceCopyUsage(Context context, int count) {
        prefs(context).edit().putInt("face_copy_usage", count).apply();
    }

    // Values handed down by the remote config.

    /** Time of the last config fetch; 0 when never fetched. */
    public static long getLastAiCutEnableDate(Context context) {
        return prefs(context).getLong("last_ai_cut_enable_date", 0);
    }

    public static void setLastAiCutEnableDate(Context context, long time) {
        // Pairs with getLastAiCutEnableDate; the caller supplies the time value, which is stored
        // as a long.
        prefs(context).edit().putLong("last_ai_cut_enable_date", time).apply();
    }

    public static void setAiCutEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("ai_cut_enabled", enabled).apply();
    }

    public static void setUpgradeNew(Context context, int upgrade) {
        prefs(context).edit().putInt("upgrade_new", upgrade).apply();
    }

    public static void setForcedUpgradeNew(Context context, int upgrade) {
        prefs(context).edit().putInt("forced_upgrade_new", upgrade).apply();
    }

    /** Free users get a watermark unless the config turns it off. */
    public static boolean isWatermarkEnabled(Context context) {
        return prefs(context).getBoolean("watermark_enabled", true);
    }

    public static void setWatermarkEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("watermark_enabled", enabled).apply();
    }

    public static void setRatingEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("rating_enabled", enabled).apply();
    }

    public static void setRatingStyle(Context context, String style) {
        prefs(context).edit().putString("rating_style", style).apply();
    }

    /** "freeupgrade" lets pro templates open without purchase; null until the config says so. */
    public static String getSceneMaker(Context context) {
        return prefs(context).getString("scene_maker", null);
    }

    public static void setSceneMaker(Context context, String sceneMaker) {
        // Storing null removes the key in SharedPreferences, so getSceneMaker returns null again.
        prefs(context).edit().putString("scene_maker", sceneMaker).apply();
    }

    public static void setPeopleSearch(Context context, String text) {
        prefs(context).edit().putString("people_search", text).apply();
    }

    /** Price tier of the paywalls ("tier1" or another); never null. */
    public static String getIapTier(Context context) {
        // A missing key falls back to "tier2": with nothing stored this returns "tier2", and with
        // "tier1" stored it returns "tier1".
        String tier = prefs(context).getString("iap_tier", null);
        return tier != null ? tier : "tier2";
    }

    public static void setIapTier(Context context, String tier) {
        // Storing null also clears the key, which makes getIapTier fall back to "tier2" again.
        prefs(context).edit().putString("iap_tier", tier).apply();
    }

    public static String getSegment(Context context) {
        // getSegment and getUserTier both read iap_tier through getIapTier, not the separate tier
        // key.
        return getIapTier(context);
    }

    public static String getUserTier(Context context) {
        return getIapTier(context);
    }

    /** User tier for the reward/app-open ad offers ("tier1" or "tier2"); never null. */
    public static String getSetTier(Context context) {
        // Reads the key tier, which is separate from iap_tier, so this method and getIapTier can
        // return different tiers. It also falls back to "tier2".
        String tier = prefs(context).getString("tier", null);
        return tier != null ? tier : "tier2";
    }

    public static void setTier(Context context, String tier) {
        prefs(context).edit().putString("tier", tier).apply();
    }

    public static String getActiveTier(Context context) {
        // Alias of getSetTier.
        return getSetTier(context);
    }

    public static boolean isForceProspect(Context context) {
        return prefs(context).getBoolean("force_prospect", false);
    }

    public static void setForceProspect(Context context, boolean force) {
        // Reads back as false through isForceProspect until written.
        prefs(context).edit().putBoolean("force_prospect", force).apply();
    }

    public static void setForceAiProspect(Context context, boolean force) {
        prefs(context).edit().putBoolean("force_ai_prospect", force).apply();
    }

    /** Product id the upgrade buttons buy instead of the tier's weekly one; null when none. */
    public static String getUpgradeSku(Context context) {
        return prefs(context).getString("upgrade_sku", null);
    }

    public static void setUpgradeSku(Context context, String sku) {
        // Passing null clears the key, so getUpgradeSku returns null again.
        prefs(context).edit().putString("upgrade_sku", sku).apply();
    }

    public static String getOfferSku(Context context) {
        // Alias of getUpgradeSku, so both return the same stored product id.
        return getUpgradeSku(context);
    }

    /** Paywall variant "A", "B" or "C". */
    public static String getAbcValue(Context context) {
        // Falls back to "A" when no variant has been stored.
        return prefs(context).getString("abc", "A");
    }

    public static void setAbc(Context context, String value) {
        prefs(context).edit().putString("abc", value).apply();
    }

    /** Time left of the running offer; 0 or less when no offer runs (none stored on install). */
    public static long getOfferRemainingMillis(Context context) {
        long end = prefs(context).getLong("offer_end_time", 0);
        // Subtracts the current time from the stored end time. An end 60000 ms ahead gives 60000,
        // an end 5000 ms past gives -5000, and a missing key gives 0.
        return end > 0 ? end - System.currentTimeMillis() : 0;
    }

    /** Collections URL that replaces the built-in one; null when none. */
    public static String getSetUnsplash(Context context) {
        return prefs(context).getString("unsplash", null);
    }

    public static void setUnsplash(Context context, String url) {
        // Passing null clears the key, so getSetUnsplash returns null again.
        prefs(context).edit().putString("unsplash", url).apply();
    }

    public static void setCountry(Context context, String country) {
        prefs(context).edit().putString("country", country).apply();
    }

    public static long getLastCollectionsDate(Context context) {
        // Defaults to 0 when no time has been stored.
        return prefs(context).getLong("last_collections_date", 0);
    }

    public static void setLastCollectionsDate(Context context, long time) {
        prefs(context).edit().putLong("last_collections_date", time).apply();
    }

}
