/*
 * Loads and shows full-screen interstitial ads through the Google Mobile Ads library and forwards
 * rewarded and app-open requests to a RewardedAdManager, keeping all state in static fields shared
 * by every caller. initAds reads the ad unit ids from string resources and, unless ads are
 * disabled, initializes the SDK and loads one ad from the first-time unit. Once that ad is
 * dismissed, loadLaterInterstitial loads from the later unit, and each later dismissal loads the
 * next one. isInterstitialReady gates showing by load state and by time since the last later-unit
 * load, and it reloads when no ad is held. initAdController must run before showRewardAd.
 */
package ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

import mb.Action;
import mb.RewardCallback;
import mb.RewardedAdManager;

public class AdManager {
    public static boolean firstAdShown = false;
    /**
     * Minimum gap, in ms, between the start of the last later-unit load and the next time
     * isInterstitialReady reports ready; 60000 is one minute.
     */
    public static int adIntervalMs = 60000;
    /**
     * Set by loadLaterInterstitial when a load starts. While it is 0, the elapsed time is the
     * whole epoch clock, so the interval check passes at once.
     */
    public static long lastAdTimeMs = 0;
    public static int maxLoadRetries = 3;
    /**
     * Launch counts from which banners show; callers use maxLoadRetries for the same threshold.
     */
    public static int minLaunchCount = maxLoadRetries;
    /**
     * Copies the value of maxLoadRetries once, at class initialization (3); a later change to
     * maxLoadRetries does not carry over, and the same holds for minLaunchCount above.
     */
    public static int bannerMinOpenCount = maxLoadRetries;
    /**
     * Set when the first-unit ad is dismissed; showInterstitial clears it when it uses it to skip
     * one call.
     */
    public static boolean skipNextAd = false;
    /**
     * The one loaded interstitial, or null while none is loaded or once it has been shown; both
     * load paths overwrite it.
     */
    private static InterstitialAd interstitialAd = null;
    private static RewardedAdManager adController = null;
    private static Activity currentActivity = null;
    private static int adType = 0;
    /**
     * Listener stored by the show calls; each call replaces the previous one.
     */
    private static Action adListener;
    private static String appId = null;
    private static String firstAdUnitId = null;
    private static String laterAdUnitId = null;
    private static String rewardAdUnitId = null;
    private static Application application = null;
    private static int loadCount = 0;
    /**
     * Set by initAds and setAdsDisabled; only isInterstitialReady, showInterstitial and initAds
     * check it, so the reward and app-open paths ignore it.
     */
    private static boolean adsDisabled = false;

    public interface AdReadyCallback {
        void onAdReady();
    }

    /**
     * Calls adController without a null check, so initAdController must have run first. On
     * completion it runs the stored listener, then counts a reward display in preferences against
     * the given activity.
     */
    public static void showRewardAd(final int aType, final Activity activity, final Action adListener) {
        AdManager.adListener = adListener;
        adType = aType;
        currentActivity = activity;
        adController.showRewardedAd(new RewardCallback() {
            @Override
            public void onComplete() {
                // Reads the static field, not the adListener parameter, so a later show call made
                // before completion swaps in its own listener.
                if (AdManager.adListener != null)
                    AdManager.adListener.perform();
                AdPrefs.incrementRewardDisplay(activity);
            }
        });
    }

    /**
     * Stores the same shared state as showRewardAd; when there is no controller or no ad is
     * available, nothing is shown and the listener is not run here.
     */
    public static void showAppOpenAd(final int aType, final Activity activity, final Action adListener) {
        AdManager.adListener = adListener;
        adType = aType;
        currentActivity = activity;
        if (adController != null) {
            if (adController.isAdAvailable()) adController.showAd(adListener);
        }
    }

    /**
     * Looks up a string resource by name in the app's own package. getIdentifier returns 0 for an
     * unknown name and getString(0) throws, so a missing resource is recorded to Crashlytics and
     * yields null.
     */
    public static String getStringResourceByName(Application application, String aString) {
        String packageName = application.getPackageName();
        Resources resources = application.getResources();
        String result = null;
        try {
            int resId = resources.getIdentifier(aString, "string", packageName);
            result = application.getString(resId);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }

    /**
     * Can run more than once: isInterstitialReady calls it again whenever no ad is held, which
     * re-reads the ids, initializes the SDK again and starts a new first-unit load. When the
     * first-time id is missing or ads are disabled, it only stores the fields and loads nothing.
     */
    public static void initAds(final Application application, boolean adsDisabled, AdReadyCallback callback) {
        AdManager.adsDisabled = adsDisabled;
        appId = getStringResourceByName(application, "appid");
        firstAdUnitId = getStringResourceByName(application, "firsttimeadmobad");
        laterAdUnitId = getStringResourceByName(application, "lateradmobad");
        rewardAdUnitId = getStringResourceByName(application, "reward_video");
        AdManager.application = application;
        if (AdManager.firstAdUnitId != null && !AdManager.adsDisabled) {
            MobileAds.initialize(application, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                    for (String adapterClass : statusMap.keySet()) {
                        AdapterStatus status = statusMap.get(adapterClass);
                        // Logs each adapter's description and latency once initialization
                        // finishes.
                        Log.e("KM", String.format("Adapter name: %s, Description: %s, Latency: %d", adapterClass, status.getDescription(),
                                status.getLatency()));
                    }

                    AdRequest adRequest = new AdRequest.Builder().build();
                    // The first load waits for SDK initialization to finish, so it is started
                    // inside this callback rather than after initialize returns.
                    InterstitialAd.load(application, firstAdUnitId, adRequest,
                            new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    Log.i("KM", loadAdError.getMessage());
                                    // With the held ad cleared, the next isInterstitialReady call
                                    // starts initAds again.
                                    interstitialAd = null;
                                }

                                @Override
                                public void onAdLoaded(InterstitialAd ad) {
                                    interstitialAd = ad;
                                    // Notifies the callback given to this initAds call; reloads
                                    // started from isInterstitialReady pass null and notify no
                                    // one.
                                    if (callback != null) callback.onAdReady();
                                    // When this ad is dismissed, a later-unit ad is loaded and
                                    // the next showInterstitial call is skipped once. Showing it
                                    // counts a display and drops the ad.
                                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            loadLaterInterstitial();
                                            skipNextAd = true;
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            AdPrefs.incrementInterstitialDisplay(application);
                                            // Clearing the ad as soon as it shows keeps
                                            // showInterstitial from showing it twice; until the
                                            // later-unit load completes, isInterstitialReady sees
                                            // null and calls initAds.
                                            interstitialAd = null;
                                        }
                                    });
                                }
                            });
                }
            });
            // Runs as soon as initialize is called and before any ad loads, because the listener
            // above runs asynchronously.
            loadCount = 0;
        }
    }

    public static void initAdController(Context context) {
        adController = RewardedAdManager.getInstance(context);
        adController.loadAd(context);
    }

    /**
     * Returns false and starts a reload when no ad is held. With an ad, it is ready only when more
     * than adIntervalMs has passed since lastAdTimeMs: a later load started at 1,000,000 ms is not
     * ready at 1,050,000 (50,000 elapsed) but is ready at 1,060,001.
     */
    public static boolean isInterstitialReady(Application application) {
        if (adsDisabled) return false;
        if (interstitialAd == null) {
            initAds(application, adsDisabled, null);
            return false;
        }
        return interstitialAd != null && (System.currentTimeMillis() - lastAdTimeMs) > adIntervalMs;
    }

    /**
     * Without a controller from initAdController this reports false instead of throwing.
     */
    public static boolean isRewardReady() {
        if (adController == null) return false;
        return adController.isAdAvailable();
    }

    /**
     * Gives the same answer as isRewardReady, since both ask the one shared controller.
     */
    public static boolean isAppOpenReady() {
        if (adController == null) return false;
        return adController != null && adController.isAdAvailable();
    }

    /**
     * Records the start time before the request, so the interval in isInterstitialReady counts
     * from the request, not from arrival or display. A failed load changes nothing and schedules
     * no further load, so the chain resumes only when isInterstitialReady sees null and calls
     * initAds.
     */
    public static void loadLaterInterstitial() {
        lastAdTimeMs = System.currentTimeMillis();
        loadCount++;

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(application, laterAdUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Each dismissal starts the next load, so later-unit ads chain
                                // one after another.
                                loadLaterInterstitial();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {

                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                                // Dropped once shown so it cannot be shown again; unlike the
                                // first-unit ad, no display is counted for later-unit ads.
                                interstitialAd = null;
                            }
                        });
                    }
                });
    }

    /**
     * Shows only when an ad is held and ads are enabled; adIntervalMs is not checked here, as that
     * gate is in isInterstitialReady.
     */
    public static void showInterstitial(Activity activity) {
        if (interstitialAd != null && !adsDisabled) {
            // Skip once after the first interstitial has been dismissed.
            if (firstAdShown && skipNextAd) {
                // Clearing the flag limits the skip to one call; firstAdShown must also be true,
                // so skipNextAd alone never skips.
                skipNextAd = false;
                return;
            }
            if (interstitialAd != null) interstitialAd.show(activity);
        }
    }

    /**
     * Only future checks see the new value: an ad already loaded stays held and can be shown once
     * ads are enabled again.
     */
    public static void setAdsDisabled(boolean prospectMode) {
        adsDisabled = prospectMode;
    }

    /**
     * Same as setAdsDisabled: called after a purchase.
     */
    public static void setProAccessGranted(boolean granted) {
        setAdsDisabled(granted);
    }

    /**
     * Same as isInterstitialReady: callers use these as the gate before showInterstitial/showAd.
     */
    public static boolean shouldShowInterstitial(Application application) {
        return isInterstitialReady(application);
    }

    /**
     * Returns isInterstitialReady's result, including its reload when no ad is held.
     */
    public static boolean shouldShowAd(Application application) {
        return isInterstitialReady(application);
    }

    /**
     * Answers the interstitial readiness check, with the same reload side effect; the stored
     * purchase flag is read by AdPrefs.hasPurchased.
     */
    public static boolean hasPurchased(Application application) {
        return isInterstitialReady(application);
    }

    /**
     * Same as showInterstitial.
     */
    public static void showAd(Activity activity) {
        showInterstitial(activity);
    }

    /**
     * Same as isRewardReady.
     */
    public static boolean isVideoAdAvailable() {
        return isRewardReady();
    }

    public static boolean isRewardedVideoAvailable() {
        return isRewardReady();
    }

    /**
     * Same as isAppOpenReady.
     */
    public static boolean isPremiumRewardAvailable() {
        return isAppOpenReady();
    }

    /**
     * Same as showRewardAd.
     */
    public static void showRewardedAd(int aType, Activity activity, Action adListener) {
        showRewardAd(aType, activity, adListener);
    }

    /**
     * Same as showAppOpenAd.
     */
    public static void showPremiumRewardedAd(int aType, Activity activity, Action adListener) {
        showAppOpenAd(aType, activity, adListener);
    }
}
