/*
 * Robolectric tests for `UpgradeForceUpgrade`, whose behaviour depends on the `isFreeCountOver`
 * extra. With the count over, the free-usage text is visible, and close first offers a trial
 * dialog without a manual option or a video; closing that dialog cancels the screen. With free
 * uses left, the text is invisible and close cancels at once. Starting the trial without a store
 * keeps the screen open. `open` idles the main looper after setup, and `shownDialog` returns the
 * first dialog still showing.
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

import com.km.cutpaste.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForceUpgradeJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private UpgradeForceUpgrade open(boolean freeCountOver) {
        Intent intent = new Intent(app, UpgradeForceUpgrade.class).putExtra("isFreeCountOver", freeCountOver);
        UpgradeForceUpgrade screen = Robolectric.buildActivity(UpgradeForceUpgrade.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static Dialog shownDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) return dialog;
        }
        return null;
    }

    @Test
    public void withTheFreeCountOverClosingOffersTheTrialThenCancels() {
        UpgradeForceUpgrade screen = open(true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_free_usage).getVisibility());

        screen.findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the count over, the first close shows the trial offer instead of finishing.
        assertFalse("the trial is offered first", screen.isFinishing());
        Dialog dialog = shownDialog();
        assertNotNull(dialog);
        assertEquals("no manual way out here", View.GONE, dialog.findViewById(R.id.btnManual).getVisibility());
        assertEquals("no video without an ad", View.GONE, dialog.findViewById(R.id.btnWatchVideo).getVisibility());

        dialog.findViewById(R.id.imageClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
        // Closing the offer finishes with `RESULT_CANCELED` and starts nothing.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void withFreeUsesLeftCloseCancelsAtOnce() {
        UpgradeForceUpgrade screen = open(false);
        // The free-usage text is `INVISIBLE` here, not `GONE`.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.txt_free_usage).getVisibility());
        screen.findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownDialog());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void startingTheTrialWithoutAStoreKeepsTheScreen() {
        UpgradeForceUpgrade screen = open(true);
        // The trial button neither finishes the screen nor starts an activity.
        screen.findViewById(R.id.btn_start_free_trial).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
