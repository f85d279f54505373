/*
 * Stand-in for com.google.android.gms.ads.OnUserEarnedRewardListener of Google Mobile Ads (not
 * served by Maven Central).
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
