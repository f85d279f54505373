package mb;

/**
 * Called by RewardedAdManager when the user has earned the reward of a rewarded ad.
 */
public interface RewardCallback {
    void onComplete();
}
