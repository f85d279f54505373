package mb;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Keeps one rewarded ad (unit from the string resource "reward_video") loaded for the whole app
 * and shows it over the activity in front. AdManager uses it for both its rewarded and its
 * app-open paths. Until an ad has loaded, isAdAvailable() is false and the show calls do nothing.
 */
public class RewardedAdManager implements Application.ActivityLifecycleCallbacks {
    private static RewardedAdManager instance;
    private final Application application;
    private RewardedAd rewardedAd;
    private boolean loading;
    private Activity currentActivity;

    private RewardedAdManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public static synchronized RewardedAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new RewardedAdManager((Application) context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Starts loading an ad unless one is loaded or loading, or the unit id does not resolve.
     */
    public void loadAd(Context context) {
        if (loading || rewardedAd != null) return;
        int unitResId = application.getResources().getIdentifier("reward_video", "string", application.getPackageName());
        if (unitResId == 0) return;
        String adUnitId = application.getString(unitResId);
        loading = true;
        RewardedAd.load(context, adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                loading = false;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("KM", "Rewarded ad failed to load: " + loadAdError.getMessage());
                rewardedAd = null;
                loading = false;
            }
        });
    }

    public boolean isAdAvailable() {
        return rewardedAd != null;
    }

    /**
     * Shows the loaded ad over the activity in front; callback runs when the reward is earned.
     * The ad is used once, and the next one is loaded when it closes.
     */
    public void showRewardedAd(final RewardCallback callback) {
        if (rewardedAd == null || currentActivity == null) return;
        RewardedAd ad = rewardedAd;
        rewardedAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                loadAd(application);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                loadAd(application);
            }
        });
        ad.show(currentActivity, rewardItem -> {
            if (callback != null) callback.onComplete();
        });
    }

    /**
     * Shows the loaded ad like showRewardedAd and runs action once the ad has been watched.
     */
    public void showAd(final Action action) {
        showRewardedAd(() -> {
            if (action != null) action.perform();
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) currentActivity = null;
    }
}
