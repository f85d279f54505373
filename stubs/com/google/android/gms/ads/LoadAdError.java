/*
 * Stand-in for com.google.android.gms.ads.LoadAdError of Google Mobile Ads (not served by Maven
 * Central). Every load here fails with AdRequest.ERROR_CODE_NO_FILL.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
