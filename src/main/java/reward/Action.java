package reward;

/**
 * What a screen runs once the user has earned the reward of an ad; AdManager calls
 * onRewardEarned() through perform().
 */
public interface Action extends mb.Action {
    void onRewardEarned();

    @Override
    default void perform() {
        onRewardEarned();
    }
}
