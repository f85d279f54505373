/*
 * Tests SettingScreen, finding each control by its visible label among the direct children of the
 * content view's root. Each switch writes a preference through AppPreferences, which the test
 * reads back, and a newly opened screen shows the switch restored from that preference. The
 * privacy entry opens the policy URL with ACTION_VIEW.
 */
package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.km.cutpaste.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.image.loader.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Started as the home's setting button does. */
    private SettingScreen open() {
        return Robolectric.buildActivity(SettingScreen.class, new Intent(app, SettingScreen.class)).setup().get();
    }

    /**
     * Only direct children of the root are searched, so a more deeply nested control is not found
     * and the AssertionError names its label. The cast to TextView also holds for SwitchCompat,
     * which extends it.
     */
    private static <T extends View> T labelled(Activity screen, Class<T> type, CharSequence label) {
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (type.isInstance(child) && label.toString().equals(((TextView) child).getText().toString())) {
                return type.cast(child);
            }
        }
        throw new AssertionError("no " + label);
    }

    @Test
    public void turningTheMagnifierOffIsWhatTheEraseViewReadsAndTheSwitchRemembersIt() {
        // The magnifier switch starts on. Turning it off clears both the advance selector magnify
        // flag and the magnifier flag, and a new SettingScreen then shows it off.
        SwitchCompat magnifier = labelled(open(), SwitchCompat.class, "Magnifier while cutting");
        assertTrue(magnifier.isChecked());
        assertTrue(AppPreferences.isAdvanceSelectorEditMagnifyEnabled(app));

        magnifier.performClick();
        assertFalse(AppPreferences.isAdvanceSelectorEditMagnifyEnabled(app));
        assertFalse(AppPreferences.isMagnifierEnabled(app));
        assertFalse(labelled(open(), SwitchCompat.class, "Magnifier while cutting").isChecked());

        magnifier.performClick();
        assertTrue(AppPreferences.isAdvanceSelectorEditMagnifyEnabled(app));
    }

    @Test
    public void thePickerSwitchSetsTheImageProviderAndPrivacyOpensThePolicy() {
        SettingScreen screen = open();
        SwitchCompat picker = labelled(screen, SwitchCompat.class, "Pick photos with any gallery app");
        assertFalse(picker.isChecked());
        picker.performClick();
        // The picker switch turns the image provider preference on and must leave the magnify
        // preference unchanged.
        assertTrue(AppPreferences.getImageProvider(app));
        assertTrue(AppPreferences.isMagnifyEnabled(app));    // the other switch is untouched

        labelled(screen, TextView.class, screen.getString(R.string.privacy_policy)).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(screen.getString(R.string.privacy_url), view.getDataString());
    }
}
