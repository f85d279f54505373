/*
 * Stand-in for com.google.android.gms.ads.FullScreenContentCallback of Google Mobile Ads (not
 * served by Maven Central). Never called here, since no full-screen ad is ever shown.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
