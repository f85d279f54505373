/*
 * Drives the home screen MainActivityNewUI under Robolectric, started with the intent a launcher
 * sends, and checks which screen each button opens and with which extras. The helpers launcher,
 * click and assertStarts are shared by all four tests. click empties the queue of started
 * activities before it clicks, so the intent it returns belongs to that click alone. The tests
 * cover a first launch, which opens the purchase screen for result, a launch with a cut already
 * saved, the fourth launch, and a wide screen that is forwarded to MainActivity.
 */
package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.km.cutpaste.advanceedit.CutPhotoListViewerScreen;
import com.km.cutpaste.createcollage.CreateCollageScreen;
import com.km.cutpaste.crazaart.CrazaartHomeActivity;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.util.R;
import com.km.cutpaste.util.StartScreen;
import com.km.cutpaste.utility.UiUtils;
import com.km.cutpaste.videointro.intro.AppIntroScreen;
import com.km.inapppurchase.InAppPurchaseOptionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import segmentation.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The explicit class lets Robolectric resolve the intent to MainActivityNewUI, while the
     * launcher category stays on it; the tablet test checks that this category survives the
     * forwarding.
     */
    private Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).setClass(app, MainActivityNewUI.class);
    }

    /**
     * Without the clear, getNextStartedActivity could return an intent queued by onCreate or by an
     * earlier click. The method returns null when the click starts nothing.
     */
    private static Intent click(Activity home, int id) {
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Only the component's class name is compared; a null intent fails with a NullPointerException
     * rather than an assertion message.
     */
    private static void assertStarts(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aFreshInstallOpensOnThePurchaseScreenAndEachHomeButtonStartsItsScreen() throws Exception {
        // setup() runs the activity through create, start, resume and visible, so the purchase
        // screen started during launch is already queued when it returns.
        MainActivityNewUI home = Robolectric.buildActivity(MainActivityNewUI.class, launcher()).setup().get();
        ShadowActivity shadow = shadowOf(home);
        // A first launch must start InAppPurchaseOptionsActivity for result with request code 104,
        // while the home itself stays open.
        ShadowActivity.IntentForResult first = shadow.getNextStartedActivityForResult();
        assertStarts(InAppPurchaseOptionsActivity.class, first.intent);
        assertEquals(104, first.requestCode);
        assertFalse(home.isFinishing());
        // isShown needs the view and all its ancestors to be visible. layoutStickers, by contrast,
        // must be gone.
        for (int id : new int[]{R.id.btn_cut_photo, R.id.btn_paste_photo, R.id.btn_create_collage,
                R.id.moretools, R.id.btn_setting, R.id.button_go_pro, R.id.adViewBottom, R.id.layoutMirror}) {
            assertTrue(home.findViewById(id).isShown());
        }
        assertEquals(View.GONE, home.findViewById(R.id.layoutStickers).getVisibility());

        // The cut button opens the gallery for result with code 200, and its extras ask for a
        // photo to cut by hand, not with the AI cut.
        home.findViewById(R.id.btn_cut_photo).performClick();
        ShadowActivity.IntentForResult cut = shadow.getNextStartedActivityForResult();
        assertStarts(CompositeGalleryScreen.class, cut.intent);
        assertEquals(200, cut.requestCode);
        assertTrue(cut.intent.getBooleanExtra("isCutSelected", false));
        assertFalse(cut.intent.getBooleanExtra("isAiCutSelected", true));
        assertEquals("Choose photo to cut", cut.intent.getStringExtra("title"));
        // Feeding RESULT_OK and a path back into the home must make it start CutPhotoScreen with
        // that path under "url" and "iscut" set to true.
        shadow.receiveResult(cut.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/p/photo.jpg"));
        Intent cutScreen = shadow.getNextStartedActivity();
        assertStarts(CutPhotoScreen.class, cutScreen);
        assertEquals("/p/photo.jpg", cutScreen.getStringExtra("url"));
        assertTrue(cutScreen.getBooleanExtra("iscut", false));

        // The automatic background remover goes through the same gallery, but with code 222 and
        // isAiCutSelected set to true.
        home.findViewById(R.id.cv_autobgremover).performClick();
        ShadowActivity.IntentForResult ai = shadow.getNextStartedActivityForResult();
        assertEquals(222, ai.requestCode);
        assertTrue(ai.intent.getBooleanExtra("isAiCutSelected", false));

        // With no cut file, paste and advance edit both fall back to StartScreen; the second test
        // saves a cut first and sees paste open the gallery instead.
        assertStarts(StartScreen.class, click(home, R.id.tv_paste_photo));    // no cut saved yet
        assertStarts(StartScreen.class, click(home, R.id.btn_advance_edit));
        assertStarts(CreateCollageScreen.class, click(home, R.id.btn_create_collage));
        assertStarts(CrazaartHomeActivity.class, click(home, R.id.cv_scenemaker));
        assertStarts(MoreToolsActivity.class, click(home, R.id.moretools));
        assertStarts(SettingScreen.class, click(home, R.id.tv_setting));
        // The help button must mark the intro with "fromInner" true.
        Intent help = click(home, R.id.fab_help);
        assertStarts(AppIntroScreen.class, help);
        assertTrue(help.getBooleanExtra("fromInner", false));
        assertStarts(InAppPurchaseOptionsActivity.class, click(home, R.id.tv_enable_go_pro));

        // Go pro starts nothing here; the home shows the retry_tobuy toast instead.
        assertNull(click(home, R.id.button_go_pro));    // no billing service in the host
        assertEquals(home.getString(R.string.retry_tobuy), ShadowToast.getTextOfLatestToast());

        // The ad check started at launch is answered asynchronously, so this polls until UiUtils
        // has stored a non-zero fetch time. The assertion after it gives a readable message if the
        // wait ended without one.
        TestSupport.waitFor(() -> UiUtils.getLastAdFetchTime(home) > 0);
        assertTrue("the launch's ad check was answered", UiUtils.getLastAdFetchTime(home) > 0);
    }

    @Test
    public void withACutSavedPasteOpensTheGalleryAndMirrorListsTheCuts() throws Exception {
        // An 8x8 PNG in the cut folder, written before launch, is the saved cut that switches
        // paste over to the gallery.
        PickPhotoJobTest.photo(StoragePaths.create(app).cutDir, "cut.png", 1_000_000L);
        MainActivityNewUI home = Robolectric.buildActivity(MainActivityNewUI.class, launcher()).setup().get();
        shadowOf(home).getNextStartedActivity();    // the purchase screen

        // Paste opens the gallery to choose a background (isCutSelected false), and mirror opens
        // the cut list with isMirror true.
        Intent paste = click(home, R.id.btn_paste_photo);
        assertStarts(CompositeGalleryScreen.class, paste);
        assertFalse(paste.getBooleanExtra("isCutSelected", true));
        assertEquals("Choose a background", paste.getStringExtra("title"));
        Intent mirror = click(home, R.id.tv_replicate_mirror);
        assertStarts(CutPhotoListViewerScreen.class, mirror);
        assertTrue(mirror.getBooleanExtra("isMirror", false));
        assertEquals("Mirror", mirror.getStringExtra("title"));
    }

    @Test
    public void theFourthLaunchShowsTheHomeWithoutThePurchaseScreen() {
        // Three full launch and destroy cycles raise MainActivityNewUI.launchNumber, so the next
        // launch reads 4 and must start nothing.
        for (int launch = 1; launch <= 3; launch++) {
            Robolectric.buildActivity(MainActivityNewUI.class, launcher()).setup().destroy();
        }
        // Clears the intents the first three launches queued on the application, so they cannot be
        // taken for the fourth launch's.
        shadowOf(app).clearNextStartedActivities();
        MainActivityNewUI home = Robolectric.buildActivity(MainActivityNewUI.class, launcher()).setup().get();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(4, MainActivityNewUI.launchNumber);
    }

    /**
     * An 800dp by 1200dp screen is one that MainActivityNewUI forwards to MainActivity.
     */
    @Test
    @Config(qualifiers = "w800dp-h1200dp")
    public void aTabletIsForwardedToMainActivityWhichShowsTheHome() {
        // finish() in onCreate: Android goes on to onDestroy without starting the screen
        MainActivityNewUI phoneHome = Robolectric.buildActivity(MainActivityNewUI.class, launcher()).create().get();
        assertTrue(phoneHome.isFinishing());
        Intent forwarded = shadowOf(phoneHome).getNextStartedActivity();
        assertStarts(MainActivity.class, forwarded);
        assertTrue(forwarded.hasCategory(Intent.CATEGORY_LAUNCHER));

        // MainActivity is built from the forwarded intent as if it had been launched directly; it
        // shows the home and also starts the purchase screen.
        MainActivity tabletHome = Robolectric.buildActivity(MainActivity.class, forwarded).setup().get();
        assertFalse(tabletHome.isFinishing());
        assertTrue(tabletHome.findViewById(R.id.btn_cut_photo).isShown());
        assertStarts(InAppPurchaseOptionsActivity.class, shadowOf(tabletHome).getNextStartedActivity());
    }
}
