/*
 * Stand-in for com.google.android.gms.ads.AdError of Google Mobile Ads (not served by Maven
 * Central): a failed ad operation and its message.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public String getMessage() {
        return message;
    }
}
