/*
 * Loads native ads in batches through the Mobile Ads AdLoader and either renders them into a
 * template view or parks them in a static queue. The shared canShowNative flag lets only the first
 * ad of a load fill the given view; the rest, and every ad of a load with no view, go to the
 * queue. showPooledNativeAd takes ads from the queue and refills it when it runs dry.
 */
package ads;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.rennero.adclient.TemplateSmallView;
import com.rennero.adclient.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.km.cutpaste.util.R;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.NoSuchElementException;

public class NativeAdHelper {
    /**
     * Reset to true at the start of every load and cleared by the first ad placed into a view;
     * shared by all loads in progress.
     */
    private static boolean canShowNative = true;
    /**
     * Ads loaded ahead of need, taken from the head by showPooledNativeAd.
     */
    static Deque<NativeAd> nativeAdQueue = new ArrayDeque<>();

    /**
     * count is passed to loadAds, asking for that many ads in one request. With a view and count
     * 3, the first ad to arrive fills the view and the next two are queued; with a null view all
     * three are queued. A missing native ad unit resource makes this do nothing.
     */
    public static void loadNativeAd(final Activity activity, final ViewGroup group, int count) {
        String adUnitId = AdManager.getStringResourceByName(activity.getApplication(), "native_advanced");
        canShowNative = true;
        if (adUnitId == null) return;
        AdLoader.Builder adLoader = new AdLoader.Builder(activity, adUnitId);
        adLoader.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // Show the ad.
                if (group == null || !canShowNative) {
                    nativeAdQueue.add(nativeAd);
                } else {
                    canShowNative = false;
                    populateNativeAd(group, activity, nativeAd);
                }
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build().loadAds(new AdRequest.Builder().build(), count);
    }

    /**
     * Any group that is not a TemplateView is cast to TemplateSmallView, so other view types throw
     * ClassCastException. Only the main background is styled, using a color resource.
     */
    public static void populateNativeAd(ViewGroup group, Activity activity, NativeAd nativeAd) {

        NativeAdStyle styles = new NativeAdStyle.Builder().setMainBackground(new ColorDrawable(activity.getResources().getColor(R.color.gnt_white))).build();
        if (group instanceof TemplateView) {
            TemplateView myTemplate = (TemplateView) group;
            myTemplate.setStyles(styles);
            myTemplate.setNativeAd(nativeAd);
        } else {
            TemplateSmallView myTemplate = (TemplateSmallView) group;
            myTemplate.setStyles(styles);
            myTemplate.setNativeAd(nativeAd);
        }
    }

    /**
     * An empty queue makes pop throw, which switches to a direct load of 3 into the view.
     * Otherwise the head ad is shown, and if that empties the queue a batch of 3 is requested with
     * no view: a queue holding one ad shows it and starts a refill.
     */
    public static void showPooledNativeAd(ViewGroup group, Activity activity) {
        NativeAd nativeAdPooled = null;
        try {
            nativeAdPooled = nativeAdQueue.pop();
        } catch (NoSuchElementException e) {
            loadNativeAd(activity, group, 3);
            return;
        }
        populateNativeAd(group, activity, nativeAdPooled);
        if (nativeAdQueue.size() <= 0) requestNativeAd(activity, null);
    }

    public static void requestNativeAd(Activity activity, final ViewGroup group) {
        // Always asks for 3 ads.
        loadNativeAd(activity, group, 3);
    }
}
