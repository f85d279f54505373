/*
 * Robolectric tests for `UpgradeAICutScreen`, the AI cut paywall, with no billing store and no ad.
 * The purchase and trial buttons do nothing, and no reward video is offered. "Cut by hand" opens a
 * trial dialog. The dialog's manual link closes the paywall and starts the manual cut with the
 * screen's `url` and `licence`, while its close icon leaves the paywall open. Buttons are found by
 * their label text and dialogs by being shown, and the main looper is idled after every action so
 * posted work has run.
 */
package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class AICutPaywallJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Finds a touchable `Button` whose text matches exactly, or returns null, which is how hidden
     * buttons are asserted.
     */
    private static Button button(Activity screen, String text) {
        for (View v : screen.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
        }
        return null;
    }

    /**
     * `getShownDialogs` can include dismissed dialogs, so only one still showing counts.
     */
    private static Dialog shownDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) return dialog;
        }
        return null;
    }

    private UpgradeAICutScreen open() {
        Intent intent = new Intent(app, UpgradeAICutScreen.class)
                .putExtra("url", "/sdcard/photo.png").putExtra("licence", "cc-by");
        UpgradeAICutScreen screen = Robolectric.buildActivity(UpgradeAICutScreen.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void unpaidThePurchaseButtonsStartNoPurchaseWithoutAStoreAndNoVideoIsOffered() {
        UpgradeAICutScreen screen = open();
        assertEquals("no reward video is ready", View.GONE, screen.findViewById(R.id.layout_rewardvideo).getVisibility());
        assertNull("the reward button is hidden", button(screen, "Watch a video"));
        // With no store price, both the one-time price and the `after_that` text are built from an
        // empty value.
        assertEquals("no store price", "", ((TextView) screen.findViewById(R.id.txt_onetime)).getText().toString());
        assertEquals(app.getString(R.string.after_that, ""),
                ((TextView) screen.findViewById(R.id.txt_weekly_free)).getText().toString());

        // Every purchase label leaves the screen open, starts nothing and shows no dialog.
        for (String label : new String[]{"Buy once", "Subscribe monthly",
                "Subscribe weekly", "Subscribe yearly", "Free trial"}) {
            button(screen, label).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(label + " keeps the paywall open", screen.isFinishing());
            assertNull(label + " opens nothing", shadowOf(screen).getNextStartedActivity());
            assertNull(label + " shows no dialog", shownDialog());
        }
    }

    @Test
    public void manualOffersTheTrialAndItsManualLinkOpensTheManualCut() {
        UpgradeAICutScreen screen = open();
        button(screen, "Cut by hand").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = shownDialog();
        assertNotNull("the trial offer is shown", dialog);
        assertEquals("no video without an ad", View.GONE, dialog.findViewById(R.id.btnWatchVideo).getVisibility());
        assertEquals(app.getString(R.string.after_that, ""),
                ((TextView) dialog.findViewById(R.id.txt_weekly)).getText().toString());

        // The manual link dismisses the dialog, finishes the paywall and forwards `url` and
        // `licence`. It sets `iscut` true and `iscollage` false; the `true` default used in the
        // check proves `iscollage` is set explicitly.
        dialog.findViewById(R.id.btnManual).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
        Intent manual = shadowOf(screen).getNextStartedActivity();
        assertEquals(CutPhotoScreen.class.getName(), manual.getComponent().getClassName());
        assertEquals("/sdcard/photo.png", manual.getStringExtra("url"));
        assertEquals("cc-by", manual.getStringExtra("licence"));
        assertTrue(manual.getBooleanExtra("iscut", false));
        assertFalse(manual.getBooleanExtra("iscollage", true));
    }

    @Test
    public void closingTheTrialOfferLeavesThePaywallOpen() {
        UpgradeAICutScreen screen = open();
        button(screen, "Cut by hand").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = shownDialog();
        // Closing the trial offer only dismisses it: the paywall stays and nothing is started.
        dialog.findViewById(R.id.imageClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
