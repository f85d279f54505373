package model;

import java.io.Serializable;

/**
 * The user's reward counters (stored under FileStorage.PROFILE_KEY): rewarded videos watched,
 * free-use credits, and the credits one rewarded video gives.
 */
public class UserProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    private int videoAdCount;
    private int creditCount;
    private int creditsPerAd = 1;

    public int getVideoAdCount() {
        return videoAdCount;
    }

    public void setVideoAdCount(int videoAdCount) {
        this.videoAdCount = videoAdCount;
    }

    public int getCreditCount() {
        return creditCount;
    }

    public void setCreditCount(int creditCount) {
        this.creditCount = creditCount;
    }

    public int getCreditsPerAd() {
        return creditsPerAd;
    }
}
