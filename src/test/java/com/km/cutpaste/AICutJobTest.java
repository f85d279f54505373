/*
 * Covers the AI cut from the home screen to every tool that uses its result, and the two error
 * messages. The first test picks a photo from home and lets `TestSupport.aiCut` run the cut
 * screen. It then checks the trimmed, cropped and original files the cut leaves behind. From there
 * it follows paste, smart blend, the cut options screen and colour pop through to the share
 * screen, and each step must receive the trimmed cut's path. The second test feeds photos for
 * which the service returns no cut and reads the error text from the screen. `paths` is built once
 * per test from the application and names every directory that is checked.
 */
package com.km.cutpaste;

import static com.km.cutpaste.TestSupport.aiCut;
import static com.km.cutpaste.TestSupport.photo;
import static com.km.cutpaste.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.cutpaste.colorpop.ColorPopActivity;
import com.km.cutpaste.cut.CutPhotoOptionsScreen;
import com.km.cutpaste.inpaint.AICutActivityInPaint;
import com.km.cutpaste.paste.PasteActivity;
import com.km.cutpaste.smartblend.SmartBlendScreen;
import com.km.cutpaste.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

import app.cutout.CutPhotoFragment;
import segmentation.StoragePaths;

/** The AI cut: the photo goes to the mask service (the servers' stand-in) and its subject is cut out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AICutJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StoragePaths paths = StoragePaths.create(app);

    @Test
    public void fromHomeTheSubjectIsCutForPasteBlendAndTheCutOptionsTools() throws Exception {
        File photo = photo(app, Color.BLUE, Color.RED, true);
        MainActivityNewUI home = Robolectric.buildActivity(MainActivityNewUI.class).setup().get();
        // Earlier starts are cleared so the next intent read is the picker opened by the auto
        // background remover card.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.cv_autobgremover).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        AICutActivityInPaint screen = aiCut(shadowOf(home).getNextStartedActivity());

        // Exactly one file lands in `cutDir`, named stem + "_trimmed.png". The stem then finds
        // "_cropped.png" and "_original.jpg" in `advanceCutDir`.
        File[] cuts = new File(paths.cutDir).listFiles();
        assertEquals(1, cuts.length);
        File cut = cuts[0];
        String stem = cut.getName().replace("_trimmed.png", "");
        Bitmap trimmed = BitmapFactory.decodeFile(cut.getPath());
        // The trimmed cut is narrower than 80 pixels, while the cropped one keeps the full width
        // of 80 with the subject in place.
        assertTrue("trimmed to the subject and its soft edge: " + trimmed.getWidth(), trimmed.getWidth() < 80);
        Bitmap cropped = BitmapFactory.decodeFile(new File(paths.advanceCutDir, stem + "_cropped.png").getPath());
        assertEquals(80, cropped.getWidth());
        assertEquals(Color.RED, cropped.getPixel(40, 30));
        assertEquals("transparent around the subject", 0, Color.alpha(cropped.getPixel(5, 5)));
        assertTrue(new File(paths.advanceCutDir, stem + "_original.jpg").exists());
        assertEquals("the upgrade screens show the cut", 0, Color.alpha(AICutActivityInPaint.resultBitmap.getPixel(5, 5)));

        assertFalse("the screen stays on the cut", screen.isFinishing());
        assertEquals(View.GONE, screen.findViewById(R.id.layoutProgressBar).getVisibility());
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_response)).getDrawable()).getBitmap();
        assertEquals("the cut in place of the photo", 0, Color.alpha(shown.getPixel(5, 5)));
        assertEquals(Color.RED, shown.getPixel(40, 30));
        // Paste uses request code 244 and smart blend uses 288. Both open the gallery picker and
        // pass the trimmed cut as `cutPath`.
        pickBackground(screen, R.id.btn_paste, 244, photo);
        Intent paste = shadowOf(screen).getNextStartedActivity();
        assertEquals(PasteActivity.class.getName(), paste.getComponent().getClassName());
        assertEquals(cut.getPath(), paste.getStringExtra("cutPath"));
        pickBackground(screen, R.id.btn_smart_blend, 288, photo);
        Intent blend = shadowOf(screen).getNextStartedActivity();
        assertEquals(SmartBlendScreen.class.getName(), blend.getComponent().getClassName());
        assertEquals(cut.getPath(), blend.getStringExtra("cutPath"));
        assertFalse(Robolectric.buildActivity(SmartBlendScreen.class, blend).setup().get().isFinishing());

        // The cut options screen, as the picker's recent cuts open it.
        CutPhotoFragment.saveReady = false;
        CutPhotoOptionsScreen options = Robolectric.buildActivity(CutPhotoOptionsScreen.class,
                new Intent(app, CutPhotoOptionsScreen.class).putExtra("imgPath", cut.getPath())).setup().get();
        waitFor(() -> CutPhotoFragment.saveReady);
        assertEquals("the tool strip", View.VISIBLE, options.findViewById(R.id.layout_more_options).getVisibility());
        assertEquals("Person", ((TextView) options.findViewById(R.id.tv_spinner_extract)).getText().toString());
        options.onColorPopClicked(null);
        Intent pop = shadowOf(options).getNextStartedActivity();
        assertEquals(ColorPopActivity.class.getName(), pop.getComponent().getClassName());
        ColorPopActivity effect = Robolectric.buildActivity(ColorPopActivity.class, pop).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // The colour pop's Done button is found by its text and clicked only once it is enabled.
        effect.getWindow().getDecorView().findViewsWithText(found, effect.getString(R.string.done), View.FIND_VIEWS_WITH_TEXT);
        Button save = (Button) found.get(0);
        waitFor(save::isEnabled);
        shadowOf(effect).clearNextStartedActivities();
        save.performClick();
        // The save finishes in the background, so the test polls until the share screen has been
        // started.
        waitFor(() -> shadowOf(effect).peekNextStartedActivity() != null);
        Intent share = shadowOf(effect).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("imageUrl"));
        int subject = saved.getPixel(40, 30), around = saved.getPixel(5, 5);
        // Colour pop keeps the subject's colour (red above 200, blue below 60). It turns the rest
        // grey, meaning red and blue differ by less than 8.
        assertTrue("the subject keeps its colour", Color.red(subject) > 200 && Color.blue(subject) < 60);
        assertTrue("the rest turns grey", Math.abs(Color.red(around) - Color.blue(around)) < 8);
    }

    /**
     * Clicks `control`, checks that the gallery picker was started with `request` as its code, and
     * answers it with `background` as the picked path.
     */
    private void pickBackground(AICutActivityInPaint screen, int control, int request, File background) {
        screen.findViewById(control).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CompositeGalleryScreen.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(request, picker.requestCode);
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("path", background.getPath()));
    }

    /**
     * Asserts that the error panel is shown and returns its message text.
     */
    private String error(AICutActivityInPaint screen) {
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutErrorMsgs).getVisibility());
        return ((TextView) screen.findViewById(R.id.tv_process_error)).getText().toString();
    }

    @Test
    public void aPlainPhotoHasNoSubjectAndARefusedOneShowsTheServerError() throws Exception {
        // For the plain photo, the expected message is `txt_server_error1` formatted with the
        // first background option.
        Intent plain = new Intent(app, AICutActivityInPaint.class).putExtra("url", photo(app, Color.BLUE, Color.BLUE, true).getPath());
        assertEquals(String.format(app.getString(R.string.txt_server_error1), app.getResources().getStringArray(R.array.background_options)[0]),
                error(aiCut(plain)));

        // No plain border to tell the subject from: the service answers an error.
        Intent halves = new Intent(app, AICutActivityInPaint.class).putExtra("url", photo(app, Color.BLUE, Color.RED, false).getPath());
        assertEquals(app.getString(R.string.txt_server_error_server_busy), error(aiCut(halves)));
        // Passes when `cutDir` is missing or empty, so a refused cut leaves no file behind.
        assertFalse("nothing is saved", new File(paths.cutDir).exists() && new File(paths.cutDir).list().length > 0);
    }
}
