/*
 * Exercises the blend screen end to end. Each test writes solid-colour PNGs with TestSupport.image
 * and starts SmartBlendScreen with a background path under url and, optionally, a cut path under
 * cutPath. open() then waits until the sticker canvas holds images or the screen finishes. The
 * main test sets the cut's opacity through the vertical slider with raw touch events and selects
 * the cut. It then saves through the toolbar menu and checks the written PNG's blended colours,
 * and that no selection frame was captured. Other tests cover saving with nothing placed, Back
 * with an unsaved cut, and saving after the activity is recreated.
 */
package com.km.cutpaste.smartblend;

import static com.km.cutpaste.TestSupport.image;
import static com.km.cutpaste.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import segmentation.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartBlendJobTest {
    private final StoragePaths paths = StoragePaths.create(RuntimeEnvironment.getApplication());

    /**
     * setup runs create, start and resume; the wait then covers loading that completes afterwards,
     * ending either when images appear or when the screen gives up.
     */
    private static SmartBlendScreen open(Intent intent) throws InterruptedException {
        SmartBlendScreen screen = Robolectric.buildActivity(SmartBlendScreen.class, intent).setup().get();
        StickerView canvas = screen.findViewById(R.id.sticker);
        waitFor(() -> canvas.hasImages() || screen.isFinishing());
        return screen;
    }

    /**
     * Plays a down, move, up gesture at the slider's horizontal centre: down one pixel above the
     * bottom edge, a move to mid-height, and the up at y, which sets the final progress. All three
     * events share one timestamp.
     */
    private static void drag(View bar, float y) {
        long t = SystemClock.uptimeMillis();
        float x = bar.getWidth() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() - 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Allows 8 levels either way, covering rounding between slider progress, alpha and the blended
     * channel values.
     */
    private static void near(String what, int expected, int actual) {
        assertTrue(what + ": expected about " + expected + " but was " + actual, Math.abs(expected - actual) <= 8);
    }

    @Test
    public void blendsTheCutOverTheBackgroundAtTheChosenOpacityAndSavesIt() throws Exception {
        File background = image(paths.backgroundDir, "sky.png", 40, 30, Color.BLUE);
        File cut = image(paths.cutDir, "cut.png", 60, 60, Color.RED);
        // As MoreToolsActivity sends it: the background picked first, then the cut.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartBlendScreen.class)
                .putExtra("url", background.getPath())
                .putExtra("cutPath", cut.getPath());
        SmartBlendScreen screen = open(intent);
        StickerView canvas = screen.findViewById(R.id.sticker);
        // Unlike the hasImages wait in open(), which the no-cut test shows can hold with nothing
        // placed, hasStickers asks for the cut itself.
        assertTrue("the cut is placed on the background", canvas.hasStickers());

        View sliderLayout = screen.findViewById(R.id.layout_seekbar);
        VerticalSeekBar slider = screen.findViewById(R.id.seekBarOpacity);
        // The drag below is expected to read about 191 at three quarters of the height, which is
        // 255 x 0.75 rounded down, so the slider spans 0 at the bottom to 255 at the top.
        assertEquals(100, slider.getProgress());
        screen.findViewById(R.id.layoutBlend).performClick();
        // isShown checks that the slider's whole parent chain is visible, not just its own flag.
        assertTrue("the blend button shows the opacity slider", sliderLayout.isShown());
        // From the bottom (transparent) up to three quarters of the height.
        drag(slider, slider.getHeight() / 4f);
        int opacity = slider.getProgress();
        near("slider at three quarters", 191, opacity);
        // A touch on the cut selects it: the frame and its handles show on the canvas.
        long t = SystemClock.uptimeMillis();
        float x = canvas.getWidth() / 2f, y = canvas.getHeight() / 2f;
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));

        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        // Saving finishes later, so the share screen's start is polled for.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the saved picture is handed to the share screen", share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("imageUrl"));
        // Canonical paths keep links or relative segments in the sandbox from making the same
        // folder compare unequal.
        assertEquals(new File(paths.viewCreationOutputDir).getCanonicalPath(), saved.getParentFile().getCanonicalPath());
        assertTrue(saved.exists());

        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        // The capture is trimmed to the background, which fills the canvas width.
        assertEquals(canvas.getWidth(), result.getWidth());
        // Worked example at opacity 191 over opaque blue: at the centre, where the cut lies, red
        // comes to about 191 and blue to about 255 - 191 = 64.
        int middle = result.getPixel(result.getWidth() / 2, result.getHeight() / 2);
        near("red of the cut at its opacity", opacity, Color.red(middle));
        near("blue of the background showing through", 255 - opacity, Color.blue(middle));
        // (5, 5) is taken as outside the cut, so pure background blue and no red are expected
        // there.
        int corner = result.getPixel(5, 5);
        near("background alone outside the cut", 255, Color.blue(corner));
        near("no cut outside the cut", 0, Color.red(corner));
        // Around the cut, where its frame and handles would lie (the saved image's watermark
        // sits in the corner), only the red cut on the blue background.
        for (int i = result.getWidth() / 4; i < result.getWidth() * 3 / 4; i++) {
            for (int j = result.getHeight() / 4; j < result.getHeight() * 3 / 4; j++) {
                assertTrue("no white frame or grey handle at " + i + "," + j, Color.green(result.getPixel(i, j)) < 40);
            }
        }
    }

    @Test
    public void withNoCutThereIsNothingToSave() throws Exception {
        // Only url is set below, so the canvas starts with no cut on it.
        File background = image(paths.backgroundDir, "sea.png", 40, 30, Color.BLUE);
        // As the home screen's blend tool sends it: a background only, the cut is pasted later.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartBlendScreen.class)
                .putExtra("url", background.getPath());
        SmartBlendScreen screen = open(intent);
        StickerView canvas = screen.findViewById(R.id.sticker);
        assertFalse(screen.isFinishing());
        assertFalse(canvas.hasStickers());

        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        // Drains the main looper so the posted toast is shown before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.msg_pls_add_sticker), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // list() returns null when the folder was never created, which also counts as nothing
        // written.
        String[] written = new File(paths.viewCreationOutputDir).list();
        assertTrue(written == null || written.length == 0);

        screen.onBackPressed();
        assertTrue("with nothing placed Back leaves", screen.isFinishing());
    }

    @Test
    public void backWithAPlacedUnsavedCutAsksBeforeLeaving() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartBlendScreen.class)
                .putExtra("url", image(paths.backgroundDir, "sky.png", 40, 30, Color.BLUE).getPath())
                .putExtra("cutPath", image(paths.cutDir, "cut.png", 60, 60, Color.RED).getPath());
        SmartBlendScreen screen = open(intent);
        // With a placed cut not yet saved, Back only shows a dialog, and the screen stays open
        // until a button is chosen.
        screen.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertFalse(screen.isFinishing());
        // The negative button is the exit choice; the finish it causes runs once the looper
        // drains.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("Exit leaves without saving", screen.isFinishing());
    }

    @Test
    public void afterTheScreenIsRecreatedSaveStillSaves() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartBlendScreen.class)
                .putExtra("url", image(paths.backgroundDir, "sky.png", 40, 30, Color.BLUE).getPath())
                .putExtra("cutPath", image(paths.cutDir, "cut.png", 60, 60, Color.RED).getPath());
        // recreate() destroys and rebuilds the activity as a configuration change would, and get()
        // then returns the new instance, whose canvas must receive the cut again before save can
        // reach the share screen.
        SmartBlendScreen screen = Robolectric.buildActivity(SmartBlendScreen.class, intent).setup().recreate().get();
        StickerView canvas = screen.findViewById(R.id.sticker);
        waitFor(canvas::hasStickers);
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(ShareActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
