/*
 * Stand-in for com.google.android.gms.ads.rewarded.RewardedAdLoadCallback of Google Mobile Ads
 * (not served by Maven Central).
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
