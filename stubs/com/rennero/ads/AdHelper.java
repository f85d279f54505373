/*
 * Stand-in for com.rennero.ads.AdHelper, an old ad client library that no registry serves:
 * rewarded video is never enabled, so showRewardedVideo never shows an ad nor calls back.
 */
package com.rennero.ads;

import android.app.Activity;

public class AdHelper {
    private static boolean premium;

    private AdHelper() {
    }

    public static boolean isRewardedVideoEnabled() {
        return false;
    }

    /**
     * callback would be told of the reward; no ad is ever ready, so it is never called.
     */
    public static void showRewardedVideo(int type, Activity activity, Object callback) {
    }

    /**
     * A premium user gets no ads.
     */
    public static void setPremium(boolean isPremium) {
        premium = isPremium;
    }
}
