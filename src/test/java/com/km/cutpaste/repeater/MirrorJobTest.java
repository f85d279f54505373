/*
 * Robolectric tests that open the mirror screen as another screen would, with only the path of a
 * generated cut in the intent, and check what it composes and where it goes next. Each test writes
 * its own cut PNG and then drives the activity through clicks and menu actions. Composition runs
 * in the background, so the tests poll until the view holds a bitmap or the expected number of
 * copies. They cover the saved picture's pixels, the third effect, the second background, closing
 * the screen while a task is held, and a missing cut.
 */
package com.km.cutpaste.repeater;

import static com.km.cutpaste.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import android.view.View;

import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.repeater.view.DuplicateMirrorViewPort;
import com.km.cutpaste.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import layers.DrawableItem;
import java.io.FileOutputStream;

import segmentation.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A phone-sized screen: the copies are kept 100 px inside the display, too much for 320 px.
@Config(qualifiers = "xhdpi")
public class MirrorJobTest {
    /**
     * Built from the test application; cutDir is where every cut is written, and the missing-cut
     * test points into it too.
     */
    private final StoragePaths paths = StoragePaths.create(RuntimeEnvironment.getApplication());

    /** A 20x40 cut, red on its left half and green on its right half. */
    private File cut(String name) throws Exception {
        // The left columns 0 to 9 are red and columns 10 to 19 are green, so a flipped copy shows
        // green where an unflipped one shows red.
        Bitmap bitmap = Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 40; y++) {
                bitmap.setPixel(x, y, x < 10 ? Color.RED : Color.GREEN);
            }
        }
        File file = new File(paths.cutDir, name);
        // The cut directory may not exist yet in a fresh test application, and FileOutputStream
        // would fail without it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so the pixel colours are kept
            // exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void assertColour(String what, int expected, int actual) {
        // Each of red, green and blue may differ by up to 12, and alpha is not compared. For
        // 0xFF85B9E0, red 0x85 is 133, so any red from 121 to 145 passes.
        boolean near = Math.abs(Color.red(expected) - Color.red(actual)) <= 12
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 12;
        assertTrue(what + ": expected " + Integer.toHexString(expected) + " but was "
                + Integer.toHexString(actual), near);
    }

    @Test
    public void mirrorsTheCutOnTheBackgroundAndSavesIt() throws Exception {
        File cut = cut("man.png");
        // As CutPhotoOptionsScreen's mirror tool sends it: the cut's path only.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DuplicateMirrorActivityPort.class)
                .putExtra("path", cut.getPath());
        DuplicateMirrorActivityPort screen = Robolectric.buildActivity(DuplicateMirrorActivityPort.class, intent)
                .setup().get();
        DuplicateMirrorViewPort mirrorView = screen.findViewById(R.id.duplicate_mirror_view);
        // Stops waiting on finishing as well, so a failed load does not hang the test; the next
        // assertion then reports the missing background.
        waitFor(() -> mirrorView.getBitmap() != null || screen.isFinishing());
        Bitmap background = mirrorView.getBitmap();
        assertNotNull("the built-in background is composed", background);
        assertEquals("the default two-sided effect places five copies", 5, mirrorView.getImages().size());

        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // Fires the save item as a menu tap would, without needing the overflow to be shown.
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        // Saving ends by starting another activity, so the test waits for that intent to be
        // recorded.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the saved picture is handed to the share screen", share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("imageUrl"));
        // The empty margins of the view are trimmed: the background alone is kept.
        assertEquals(background.getWidth(), saved.getWidth());
        assertEquals(background.getHeight(), saved.getHeight());

        // The largest pair stands on the bottom edge, centred at 15% (as cut) and 85%
        // (mirrored) of the width, 35% of the height up.
        int left = 0;
        int top = 0;
        // 65% down is 35% up from the bottom. With a height of 1000, y is 650; with a width of
        // 720, asCut is 108 and mirrored is 612. The checks read 12 px to either side of those
        // centres.
        int y = top + Math.round(background.getHeight() * 0.65f);
        int asCut = left + Math.round(background.getWidth() * 0.15f);
        int mirrored = left + Math.round(background.getWidth() * 0.85f);
        // Samples the horizontal centre, 3 px below the top edge, where no copy is expected.
        assertColour("background above the copies", 0xFF85B9E0, saved.getPixel(left + background.getWidth() / 2, top + 3));
        assertColour("the cut's left half on the left copy", Color.RED, saved.getPixel(asCut - 12, y));
        assertColour("the cut's right half on the left copy", Color.GREEN, saved.getPixel(asCut + 12, y));
        assertColour("the mirrored copy shows the right half on its left", Color.GREEN, saved.getPixel(mirrored - 12, y));
        assertColour("the mirrored copy shows the left half on its right", Color.RED, saved.getPixel(mirrored + 12, y));
        // Checks every pixel of the saved picture. A pixel fails when red exceeds green by more
        // than 50 and blue exceeds green by more than 80. For example, 0xFF8040C0 gives 64 and 128
        // and fails, while pure red gives a blue excess of 0 and passes.
        for (int px = 0; px < saved.getWidth(); px++) {
            for (int py = 0; py < saved.getHeight(); py++) {
                int c = saved.getPixel(px, py);
                assertFalse("no purple border of a copy at " + px + "," + py,
                        Color.red(c) - Color.green(c) > 50 && Color.blue(c) - Color.green(c) > 80);
            }
        }
    }

    @Test
    public void theThirdEffectLinesUpSixUnmirroredCopies() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DuplicateMirrorActivityPort.class)
                .putExtra("path", cut("woman.png").getPath());
        DuplicateMirrorActivityPort screen = Robolectric.buildActivity(DuplicateMirrorActivityPort.class, intent)
                .setup().get();
        DuplicateMirrorViewPort mirrorView = screen.findViewById(R.id.duplicate_mirror_view);
        waitFor(() -> mirrorView.getBitmap() != null);
        View effects = screen.findViewById(R.id.layout_mirror_effect);
        // The mirror button shows the effects panel, and effect3 lives inside that panel.
        screen.findViewById(R.id.fabMirror).performClick();
        assertEquals(View.VISIBLE, effects.getVisibility());

        screen.findViewById(R.id.effect3).performClick();
        assertEquals("choosing an effect closes the panel", View.GONE, effects.getVisibility());
        // The new effect is composed in the background, so the count only reaches six some time
        // after the click.
        waitFor(() -> mirrorView.getImages().size() == 6);
        assertEquals(6, mirrorView.getImages().size());
        for (Object item : mirrorView.getImages()) {
            // Column 1 at mid-height lies in the cut's red half unless the copy has been flipped.
            Bitmap copy = ((DrawableItem) item).getBitmap();
            assertColour("every copy keeps the cut's left half on the left", Color.RED,
                    copy.getPixel(1, copy.getHeight() / 2));
        }
    }

    @Test
    public void theSecondBackgroundReopensTheMirrorOnIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DuplicateMirrorActivityPort.class)
                .putExtra("path", cut("boy.png").getPath());
        DuplicateMirrorActivityPort screen = Robolectric.buildActivity(DuplicateMirrorActivityPort.class, intent)
                .setup().get();
        // Choosing a background starts a new mirror screen rather than changing this one, so the
        // test builds an activity from the recorded intent.
        screen.findViewById(R.id.bg2).performClick();
        DuplicateMirrorActivityPort reopened = Robolectric.buildActivity(DuplicateMirrorActivityPort.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        DuplicateMirrorViewPort mirrorView = reopened.findViewById(R.id.duplicate_mirror_view);
        waitFor(() -> mirrorView.getBitmap() != null);
        Bitmap background = mirrorView.getBitmap();
        assertColour("the second background", 0xFF85E0C4, background.getPixel(background.getWidth() / 2, 3));
    }

    @Test
    public void leavingWhileTheMirrorIsComposedEndsItsTaskQuietly() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is collected into held instead of being run, so the composition cannot
        // finish before the screen is closed.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DuplicateMirrorActivityPort.class)
                .putExtra("path", cut("girl.png").getPath());
        ActivityController<DuplicateMirrorActivityPort> screen = Robolectric.buildActivity(DuplicateMirrorActivityPort.class, intent).setup();
        // Waits until the screen has queued at least one task.
        waitFor(() -> !held.isEmpty());
        // Takes the screen through its whole teardown before any held task runs.
        screen.pause().stop().destroy();
        // Runs the held work only now, after the screen is destroyed.
        held.forEach(Runnable::run);
        // Drains the main looper so any results the tasks posted are delivered before the toast
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no error toast from a closed screen", ShadowToast.getLatestToast());
    }

    @Test
    public void aMissingCutClosesTheScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DuplicateMirrorActivityPort.class)
                .putExtra("path", new File(paths.cutDir, "gone.png").getPath());
        DuplicateMirrorActivityPort screen = Robolectric.buildActivity(DuplicateMirrorActivityPort.class, intent)
                .setup().get();
        // A cut that cannot be read is expected to finish the screen, which may happen only after
        // the background load fails.
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.msg_unable_to_load_photos), ShadowToast.getTextOfLatestToast());
        // Confirms that no further screen is started for the missing cut.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
