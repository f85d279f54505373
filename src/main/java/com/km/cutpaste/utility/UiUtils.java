package com.km.cutpaste.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.cutpaste.util.R;

import app.image.loader.AppPreferences;

/**
 * Home-screen settings kept in the app's preferences file (the one AppPreferences uses): the
 * launch counter, the time of the last ad-server fetch, the intro flag and the paywall model.
 * A fresh install has no launches, no fetch and no intro shown.
 */
public class UiUtils {

    private static final String KEY_LAUNCH_COUNT = "app_launch_count";
    private static final String KEY_LAST_AD_FETCH = "last_ad_fetch_time";
    private static final String KEY_INTRO_SHOWN = "intro_shown";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /**
     * Counts this launch and returns the new count (1 on the first launch). The home screen calls
     * it once per start; AppPreferences.getAppLaunchCount reads the same value.
     */
    public static int getLaunchCount(Context context) {
        int count = prefs(context).getInt(KEY_LAUNCH_COUNT, 0) + 1;
        prefs(context).edit().putInt(KEY_LAUNCH_COUNT, count).apply();
        return count;
    }

    /** Time of the last ad-server fetch; 0 when never fetched. */
    public static long getLastAdFetchTime(Context context) {
        return prefs(context).getLong(KEY_LAST_AD_FETCH, 0);
    }

    public static void setLastAdFetchTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_AD_FETCH, time).apply();
    }

    /**
     * Paywall model reported with each purchase: 1 for the first three launches (the purchase
     * screen opens on every launch), 2 afterwards (it opens on every third launch).
     */
    public static int getIapModel(Context context, int launchNumber) {
        return launchNumber <= 3 ? 1 : 2;
    }

    /** The purchase screen opens on its own during the first three launches. */
    public static boolean shouldShowPurchaseScreen(Context context, int launchNumber) {
        return getIapModel(context, launchNumber) == 1;
    }

    /** Price tier of the user ("tier1" or "tier2"), as the remote config set it. */
    public static String getUserType(Context context) {
        return AppPreferences.getIapTier(context);
    }

    public static void setIntroShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(KEY_INTRO_SHOWN, shown).apply();
    }
}
