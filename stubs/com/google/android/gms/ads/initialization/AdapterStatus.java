/*
 * Stand-in for com.google.android.gms.ads.initialization.AdapterStatus of Google Mobile Ads (not
 * served by Maven Central).
 */
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
