/*
 * Stand-in for com.google.android.gms.ads.initialization.InitializationStatus of Google Mobile Ads
 * (not served by Maven Central): the status of each mediation adapter by class name.
 */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
