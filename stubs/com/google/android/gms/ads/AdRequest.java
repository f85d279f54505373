/*
 * Stand-in for com.google.android.gms.ads.AdRequest of Google Mobile Ads (not served by Maven
 * Central): a request carries nothing, since no ad is ever served.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest(Builder builder) {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
