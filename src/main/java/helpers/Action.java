package helpers;

/**
 * Called by RewardedAdManager once the user has earned the reward; it calls onRewarded() through
 * onComplete().
 */
public interface Action extends mb.RewardCallback {
    void onRewarded();

    @Override
    default void onComplete() {
        onRewarded();
    }
}
