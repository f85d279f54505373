/*
 * Stand-in for com.rennero.adclient.AdManager, an old ad client library that no registry serves:
 * no interstitial is ever available, so showAd() has nothing to show.
 */
package com.rennero.adclient;

import android.app.Application;

public class AdManager {
    private AdManager() {
    }

    public static boolean isAdAvailable(Application application) {
        return false;
    }

    public static boolean isAdReady(Application application) {
        return false;
    }

    public static void showAd() {
        // No ad is ever loaded.
    }
}
