package ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Puts a banner AdView into a screen's ad container and loads it.
 */
public class AdBanner {
    public static void show(ViewGroup container, Activity activity) {
        AdView adView = new AdView(activity);
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
