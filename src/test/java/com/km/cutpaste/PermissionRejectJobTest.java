/*
 * Tests PermissionRejectActivity, which offers a button that asks again for PermissionHelper's
 * permissions. Once they are granted, it returns RESULT_OK carrying the feature number it was
 * started with. answer takes the request the button made and passes it back to
 * onRequestPermissionsResult with every permission granted or every one denied. If the second ask
 * is denied, the screen opens the app's settings page and finishes when it resumes with the
 * permissions granted there.
 */
package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.km.cutpaste.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import permission.PermissionHelper;

@RunWith(RobolectricTestRunner.class)
public class PermissionRejectJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Started as CrazaartHomeActivity.showPermissionRejectScreen does (for result, code 310). */
    private ActivityController<PermissionRejectActivity> open() {
        // The test checks that this feature number, 7, comes back unchanged in the result intent.
        Intent intent = new Intent(app, PermissionRejectActivity.class).putExtra("permission_request_for_feature", 7);
        return Robolectric.buildActivity(PermissionRejectActivity.class, intent).setup();
    }

    private static Button grantButton(Activity screen) {
        // The views have no ids, so they are found by position: child 0 holds the message and
        // child 1 the button.
        ViewGroup root = (ViewGroup) screen.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        assertEquals(screen.getString(R.string.all_permissions_not_granted), ((TextView) root.getChildAt(0)).getText().toString());
        Button grant = (Button) root.getChildAt(1);
        assertEquals(screen.getString(R.string.grantPermission), grant.getText().toString());
        return grant;
    }

    private static void answer(PermissionRejectActivity screen, int grantResult) {
        // Answers every permission of the screen's last request with the same result, as the
        // system dialog would.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grantResult);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void grantingOnTheSecondAskReturnsOkWithTheFeature() {
        PermissionRejectActivity screen = open().get();
        // The result stays RESULT_CANCELED until the permissions are granted.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        grantButton(screen).performClick();
        assertFalse(screen.isFinishing());

        // Granting the permissions in the shadow application as well means any later check by the
        // screen also sees them granted.
        shadowOf(app).grantPermissions(PermissionHelper.getPermissions());
        answer(screen, PackageManager.PERMISSION_GRANTED);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(7, shadowOf(screen).getResultIntent().getIntExtra("permission_request_for_feature", 0));
    }

    @Test
    public void refusedForGoodItOpensTheAppSettingsAndFinishesOnceAllowedThere() {
        ActivityController<PermissionRejectActivity> controller = open();
        PermissionRejectActivity screen = controller.get();
        grantButton(screen).performClick();
        answer(screen, PackageManager.PERMISSION_DENIED);

        // Denied again, the screen starts ACTION_APPLICATION_DETAILS_SETTINGS for "package:" plus
        // its own package name, and stays open.
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertFalse(screen.isFinishing());

        shadowOf(app).grantPermissions(PermissionHelper.getPermissions());
        // pause and resume play the return from the settings page; with the permissions now
        // granted, the screen finishes with RESULT_OK.
        controller.pause().resume();   // back from the settings page
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
