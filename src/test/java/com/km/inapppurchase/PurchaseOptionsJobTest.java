/*
 * Follows the paywall round trip from the home screen. Launching home as the launcher does makes
 * it start InAppPurchaseOptionsActivity for a result. The test runs that paywall, presses a
 * control and hands the result back to home through returnTo. Each choice is reported in the
 * purcaseType extra of a RESULT_OK intent. Without a store, home starts nothing after a purchase
 * or close, and a restore reopens RestorePurchaseActivity with the same request code, while the
 * pro state stays off.
 */
package com.km.inapppurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.km.cutpaste.MainActivityNewUI;
import com.km.cutpaste.RestorePurchaseActivity;
import com.km.cutpaste.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PurchaseOptionsJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A launcher intent gives home a fresh start, after which the tests expect it to have started
     * the paywall for a result.
     */
    private MainActivityNewUI home() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivityNewUI.class);
        return Robolectric.buildActivity(MainActivityNewUI.class, launcher).setup().get();
    }

    /**
     * Idles the main looper after setup so work the screen posts has run before its texts are
     * read.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T paywall = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return paywall;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Hands the paywall's result back to home the way the system does; returns what home started. */
    private static Intent returnTo(MainActivityNewUI home, ShadowActivity.IntentForResult call, Activity paywall) {
        // Requires the paywall to have finished; clearing home's recorded starts first leaves only
        // what handling the result itself starts.
        assertTrue(paywall.isFinishing());
        shadowOf(home).clearNextStartedActivities();
        // Delivers the paywall's result code and data to home's onActivityResult, matched by the
        // original request intent.
        shadowOf(home).receiveResult(call.intent, shadowOf(paywall).getResultCode(), shadowOf(paywall).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void anUnpaidUserSeesThePlansWithoutPricesAndAPriceButtonBuysNothingWithoutAStore() {
        MainActivityNewUI home = home();
        ShadowActivity.IntentForResult call = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(InAppPurchaseOptionsActivity.class.getName(), call.intent.getComponent().getClassName());
        InAppPurchaseOptionsActivity paywall = open(InAppPurchaseOptionsActivity.class, call.intent);

        // With no store prices, each rate string is formatted with an empty argument. By the ids
        // as they stand, btn_monthly_purchase shows the weekly rate and btn_yearly_purchase the
        // monthly rate.
        assertEquals(app.getString(R.string.txt_iap_weeklyrate, ""), text(paywall, R.id.btn_monthly_purchase));
        assertEquals(app.getString(R.string.txt_iap_monthly_rate, ""), text(paywall, R.id.btn_yearly_purchase));
        assertEquals(app.getString(R.string.txt_iap_onetime_rate, ""), text(paywall, R.id.btn_one_time_purchase));
        assertEquals(app.getString(R.string.week_subscription_tier2_info), text(paywall, R.id.tv_subscription_info));
        assertEquals("no offer runs", View.GONE, paywall.findViewById(R.id.layoutTimer).getVisibility());
        assertTrue(paywall.findViewById(R.id.txtRestore).isShown());

        // Privacy and terms open as ACTION_VIEW intents carrying the URLs from the string
        // resources.
        paywall.findViewById(R.id.txt_privacy).performClick();
        Intent privacy = shadowOf(paywall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(app.getString(R.string.privacy_url), privacy.getDataString());
        paywall.findViewById(R.id.txt_terms).performClick();
        assertEquals(app.getString(R.string.terms_url), shadowOf(paywall).getNextStartedActivity().getDataString());

        // Cleared so the null check below sees only what the price button starts.
        shadowOf(paywall).clearNextStartedActivities();
        paywall.findViewById(R.id.btn_monthly_purchase).performClick();
        assertNull("the paywall starts no store dialog", shadowOf(paywall).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(paywall).getResultCode());
        // The weekly product id goes back to home in the result, and without a store home starts
        // nothing for it.
        assertEquals("cutpaste.subscription.weekly04", shadowOf(paywall).getResultIntent().getStringExtra("purcaseType"));
        assertNull("home starts no purchase without a store", returnTo(home, call, paywall));
        assertFalse(home.isFinishing());
        assertFalse(BillingHelper.isProUser(app));
    }

    @Test
    public void closingReportsTheFreeTrialMarkerAndHomeStartsNothing() {
        MainActivityNewUI home = home();
        ShadowActivity.IntentForResult call = shadowOf(home).getNextStartedActivityForResult();
        InAppPurchaseOptionsActivity paywall = open(InAppPurchaseOptionsActivity.class, call.intent);

        View close = null;
        // Finds the close control among the touchables by its content description; if none
        // matched, close stays null and the click below throws.
        for (View v : paywall.getWindow().getDecorView().getTouchables()) {
            if ("Close".contentEquals(String.valueOf(v.getContentDescription()))) close = v;
        }
        close.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(paywall).getResultCode());
        // Closing reports the free-trial marker with RESULT_OK rather than cancelling.
        assertEquals("freetrail.show.dialog", shadowOf(paywall).getResultIntent().getStringExtra("purcaseType"));
        assertNull(returnTo(home, call, paywall));
        assertFalse(home.isFinishing());
        assertFalse(BillingHelper.isProUser(app));
    }

    @Test
    public void aRestoreWithoutAStoreReopensTheRestoreScreenWhoseBackReportsTheMarker() {
        MainActivityNewUI home = home();
        ShadowActivity.IntentForResult call = shadowOf(home).getNextStartedActivityForResult();
        InAppPurchaseOptionsActivity paywall = open(InAppPurchaseOptionsActivity.class, call.intent);

        paywall.findViewById(R.id.txtRestore).performClick();
        assertEquals("cutpaste.restore", shadowOf(paywall).getResultIntent().getStringExtra("purcaseType"));
        returnTo(home, call, paywall);
        assertFalse("nothing was restored", BillingHelper.isProUser(app));
        // With nothing restored, home answers the restore marker by starting the restore screen
        // for a result under the first call's request code, so the same result handling applies.
        ShadowActivity.IntentForResult again = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(RestorePurchaseActivity.class.getName(), again.intent.getComponent().getClassName());
        assertEquals(call.requestCode, again.requestCode);

        RestorePurchaseActivity restore = open(RestorePurchaseActivity.class, again.intent);
        assertEquals(app.getString(R.string.txt_iap_weeklyrate, ""), text(restore, R.id.btn_monthly_purchase));
        // Back on the restore screen reports the same free-trial marker as the paywall's close,
        // and home again starts nothing.
        restore.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(restore).getResultCode());
        assertEquals("freetrail.show.dialog", shadowOf(restore).getResultIntent().getStringExtra("purcaseType"));
        assertNull(returnTo(home, again, restore));
        assertFalse(BillingHelper.isProUser(app));
    }
}
