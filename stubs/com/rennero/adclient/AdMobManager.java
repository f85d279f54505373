/*
 * Stand-in for com.rennero.adclient.AdMobManager, an old ad client library that no registry
 * serves: no ad is ever ready, so show() has nothing to show.
 */
package com.rennero.adclient;

import android.app.Application;

public class AdMobManager {
    private AdMobManager() {
    }

    public static boolean isReady(Application application) {
        return false;
    }

    public static void show() {
        // No ad is ever loaded.
    }
}
