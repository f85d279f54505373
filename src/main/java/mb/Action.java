package mb;

/**
 * What a screen runs once the user has watched an ad (AdManager.showRewardAd / showAppOpenAd).
 */
public interface Action {
    void perform();
}
