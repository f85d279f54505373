/*
 * Stand-in for com.google.android.gms.ads.nativead.NativeAd of Google Mobile Ads (not served by
 * Maven Central): no native ad is ever loaded, so no instance exists.
 */
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
