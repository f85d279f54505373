/*
 * Stand-in for com.google.android.gms.ads.rewarded.RewardItem of Google Mobile Ads (not served by
 * Maven Central): the reward of a watched ad (none is ever earned here).
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
