package com.km.inapppurchase;

/**
 * Told when a product-details query of BillingHelper has finished, whether or not the store
 * answered; the prices it got are then readable through BillingHelper.getProductLabel.
 */
public interface OnSkuLoadedListener {
    void onSkuLoaded();
}
