package com.km.cutpaste;

import com.km.inapppurchase.InAppPurchaseOptionsActivity;

/**
 * Shown again when a restore found no purchase: the purchase options screen with the same result
 * contract ("purcaseType": a product id, "cutpaste.restore" to try the restore once more, or
 * "freetrail.show.dialog" on close/back).
 */
public class RestorePurchaseActivity extends InAppPurchaseOptionsActivity {
}
