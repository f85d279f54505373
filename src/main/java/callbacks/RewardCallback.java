package callbacks;

/**
 * Called once the user has earned the reward of an ad (AdManager.showRewardedAd /
 * showPremiumRewardedAd); AdManager calls onRewardEarned() through perform().
 */
public interface RewardCallback extends mb.Action {
    void onRewardEarned();

    @Override
    default void perform() {
        onRewardEarned();
    }
}
