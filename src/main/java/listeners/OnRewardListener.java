package listeners;

/**
 * Called once the user has watched an ad; AdManager calls onRewarded() through perform().
 */
public interface OnRewardListener extends mb.Action {
    void onRewarded();

    @Override
    default void perform() {
        onRewarded();
    }
}
