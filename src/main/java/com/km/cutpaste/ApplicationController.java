package com.km.cutpaste;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.Tracker;

import ads.AdManager;
import ads.AdPrefs;

/**
 * The application: holds the app-wide instance, the analytics tracker and the time the photo
 * picker was last opened.
 */
public class ApplicationController extends Application {
    public static long lastPickerLaunchTime = 0;
    private static ApplicationController instance;
    private Tracker tracker;

    public static Context getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Ads start with the app: the interstitial (off while ads are switched off for an ad-free
        // user) and the rewarded/app-open controller that AdManager.showRewardAd relies on.
        AdManager.initAds(this, AdPrefs.isAdFree(this), null);
        AdManager.initAdController(this);
    }

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
