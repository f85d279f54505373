/*
 * Stand-in for com.google.android.gms.ads.nativead.NativeAdOptions of Google Mobile Ads (not
 * served by Maven Central): default options only.
 */
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static final class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
