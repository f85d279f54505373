/*
 * Checks the paid-state gates in a fresh Robolectric app. With no saved purchase, every pro check
 * and the ad-free check read false, no product label is known and no ad is ready. Saving the pro
 * flag must turn the pro and ad-free checks on together.
 */
package com.km.inapppurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ads.AdManager;
import ads.AdPrefs;
import app.image.loader.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class PaidGatesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void freshInstallIsUnpaidAndNoAdIsEverReady() {
        assertFalse(BillingHelper.isProUser(app));
        assertFalse(BillingHelper.isPurchased(app));
        assertFalse(AdPrefs.isAdFree(app));
        // An unknown product price comes back as an empty string, not null.
        assertEquals("", BillingHelper.getProductLabel(app, "cutpaste.subscription.yearly03"));
        assertNotNull(AppPreferences.getIapTier(app));
        assertNotNull(AppPreferences.getSetTier(app));

        assertFalse(AdManager.isInterstitialReady(app));
        assertFalse(AdManager.isRewardReady());
        boolean[] rewarded = {false};
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback runs only when a reward is earned, so with no ad loaded it must not run.
        AdManager.showRewardAd(1, activity, () -> rewarded[0] = true);
        assertFalse("no reward without an ad", rewarded[0]);
    }

    @Test
    public void aPurchaseOpensEveryProNameAndTurnsAdsOff() {
        // A single flag write is expected to flip all four checks below.
        BillingHelper.saveProFlag(app, true);
        assertTrue(BillingHelper.isProUser(app));
        assertTrue(BillingHelper.isSubscribed(app));
        assertTrue(AdPrefs.hasPurchased(app));
        assertTrue(AdPrefs.isAdFree(app));
    }
}
