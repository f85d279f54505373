/*
 * Opens the colour pop screen on a red cut, passed the way the cut options screen passes it, and
 * waits for its done button to enable. It then saves twice, checking that each save opens
 * ShareActivity and redrawing the screen's view tree between the saves. Watermarking is switched
 * off first, so the second draw and save run after the first save has used up its bitmap.
 */
package com.km.cutpaste.effects;

import static com.km.cutpaste.TestSupport.image;
import static com.km.cutpaste.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.colorpop.ColorPopActivity;
import com.km.cutpaste.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import app.image.loader.AppPreferences;
import segmentation.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutEffectJobTest {

    @Test
    public void anEffectIsSavedThenRedrawnAndSavedAgain() throws Exception {
        // Without a watermark ImageSaveTask recycles the bitmap it is given.
        AppPreferences.setWatermarkEnabled(RuntimeEnvironment.getApplication(), false);
        // A 30x20 red PNG in the cut folder; only its path travels, in the editimagepath extra.
        String cut = image(StoragePaths.create(RuntimeEnvironment.getApplication()).cutDir, "cut.png", 30, 20, Color.RED).getPath();
        // As the cut options screen's colour pop tool sends it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorPopActivity.class).putExtra("editimagepath", cut);
        ColorPopActivity screen = Robolectric.buildActivity(ColorPopActivity.class, intent).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // The done button is found by its label, matched against the done string resource.
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(R.string.done), View.FIND_VIEWS_WITH_TEXT);
        Button done = (Button) found.get(0);
        // waitFor polls until done is enabled before any click is made.
        waitFor(done::isEnabled);
        // The root view is read once and redrawn after each save.
        View root = screen.getWindow().getDecorView();
        // Two rounds: each clicks done and polls for the share intent. getNextStartedActivity
        // consumes that intent, so the second round waits for a new one. Each round then draws the
        // root onto a bitmap of the laid-out window size, which runs every view's drawing again
        // before the next save.
        for (int save = 0; save < 2; save++) {
            done.performClick();
            waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            assertEquals(ShareActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            // Back from the share screen: the effect is drawn again.
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }
}
