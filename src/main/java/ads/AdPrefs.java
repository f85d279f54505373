/*
 * Keeps ad display counters, a purchase flag, usage counts and a last-fetch time in one
 * SharedPreferences file named by an app-name string resource, opened in private mode (0) on every
 * call. The counter increments write with commit, so the new value is stored when they return,
 * while the usage setters use apply, which returns before the write finishes. Methods that catch
 * Throwable never fail and fall back to a default; the others let lookup errors propagate.
 */
package ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.cutpaste.util.R;

import app.image.loader.AppPreferences;

public class AdPrefs {
    /**
     * Builds i_<display>_<click>_n_<display>_<click>_r_<display>, each count 0 when its key is
     * absent: 2 interstitial displays and 1 reward display give i_2_0_n_0_0_r_1. If anything
     * throws midway, the part built so far is returned, which is empty if the file could not be
     * opened.
     */
    public static String getAdStats(Context mContext) {
        String adPro = "";
        try {
            SharedPreferences shPref = mContext.getSharedPreferences(mContext.getString(R.string.app_name), 0);
            int indisplay = shPref.getInt("indisplay", 0);
            int inclick = shPref.getInt("inclick", 0);
            adPro = adPro + "i_" + indisplay + "_" + inclick + "_";
            int nadisplay = shPref.getInt("nadisplay", 0);
            int naclick = shPref.getInt("naclick", 0);
            adPro = adPro + "n_" + nadisplay + "_" + naclick + "_";
            int redisplay = shPref.getInt("redisplay", 0);
            adPro = adPro + "r_" + redisplay;
        } catch (Throwable th) {
        }
        return adPro;
    }

    public static boolean hasPurchased(Context mContext) {
        return mContext.getSharedPreferences(mContext.getString(R.string.app_name), 0).getBoolean("purchaseSignal", false);
    }

    /**
     * Reads, adds one and writes back, so the first display stores 1.
     */
    public static void incrementInterstitialDisplay(Context mContext) {
        try {
            SharedPreferences shPref = mContext.getSharedPreferences(mContext.getString(R.string.app_name), 0);
            int disCount = shPref.getInt("indisplay", 0);
            disCount++;
            shPref.edit().putInt("indisplay", disCount).commit();
        } catch (Throwable th) {
        }
    }

    public static void incrementRewardDisplay(Context mContext) {
        try {
            SharedPreferences shPref = mContext.getSharedPreferences(mContext.getString(R.string.app_name), 0);
            int disCount = shPref.getInt("redisplay", 0);
            disCount++;
            shPref.edit().putInt("redisplay", disCount).commit();
        } catch (Throwable th) {
        }
    }

    /**
     * Number of face cutouts made, kept in the same file as the ad counters.
     */
    public static int getCutoutCount(Context mContext) {
        return mContext.getSharedPreferences(mContext.getString(R.string.app_name), 0).getInt("cutoutCount", 0);
    }

    public static void setCutoutCount(Context mContext, int count) {
        mContext.getSharedPreferences(mContext.getString(R.string.app_name), 0).edit().putInt("cutoutCount", count).apply();
    }

    /**
     * Number of face swaps made.
     */
    public static int getFaceSwapCount(Context mContext) {
        return mContext.getSharedPreferences(mContext.getString(R.string.app_name), 0).getInt("faceSwapCount", 0);
    }

    public static void setFaceSwapCount(Context mContext, int count) {
        mContext.getSharedPreferences(mContext.getString(R.string.app_name), 0).edit().putInt("faceSwapCount", count).apply();
    }

    /**
     * Time in ms of the last fetch from the ad server; 0 when nothing was fetched yet.
     */
    public static long getLastAdTime(Context mContext) {
        return mContext.getSharedPreferences(mContext.getString(R.string.app_name), 0).getLong("lastAdTime", 0L);
    }

    /**
     * True when either the stored purchase flag is set or AppPreferences.isForceProspect returns
     * true.
     */
    public static boolean isAdFree(Context context) {
        return hasPurchased(context) || AppPreferences.isForceProspect(context);
    }
}
