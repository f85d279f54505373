/*
 * Robolectric tests for the manual cut screen and the photo licence page. open writes a 300 by 300
 * red photo and starts CutPhotoScreen on it. It then waits until CutPhotoView has placed the
 * photo, recorded in imageRect. One test picks the circle shape and confirms it in the dialog;
 * another traces a square by touch. Both check the saved _trimmed.png for a red centre and a
 * transparent corner, and the traced cut also opens the options screen with the cut's paths. The
 * last test closes the licence page with its Close button.
 */
package com.km.cutpaste.cut;

import static com.km.cutpaste.TestSupport.waitFor;
import static com.km.cutpaste.TestSupport.waitForSaves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.km.cutpaste.util.R;
import com.km.cutpaste.util.flicker.PhotoLicenseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import segmentation.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManualCutJobTest {

    /**
     * Sends one single-pointer event in view coordinates, with the down and event times both set
     * to now.
     */
    private static void touch(CutPhotoView view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static CutPhotoScreen open() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap red = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutPhotoScreen.class)
                .putExtra("url", photo.getPath()).putExtra("iscut", true);
        CutPhotoScreen screen = Robolectric.buildActivity(CutPhotoScreen.class, intent).setup().get();
        CutPhotoView cutView = screen.findViewById(R.id.sticker);
        // imageRect stays empty until the view has placed the photo, and the touch tests take
        // their coordinates from it.
        waitFor(() -> !cutView.imageRect.isEmpty());
        assertTrue("photo shown", !cutView.imageRect.isEmpty());
        return screen;
    }

    /**
     * Returns the first showing dialog that holds the cut-done button, or null if none is shown
     * yet, which the waitFor below relies on.
     */
    private static Dialog confirmation() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.btn_cut_done) != null) return dialog;
        }
        return null;
    }

    @Test
    public void aCircleShapeCutIsConfirmedAndSaved() throws Exception {
        CutPhotoScreen screen = open();
        screen.findViewById(R.id.linear_layout_shape_cut).performClick();
        // Idling lets the shape picker's fragment transaction commit so findFragmentByTag can find
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("shape_dialog");
        picker.getView().findViewById(R.id.ll_circle_cut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.linearLayout_button_cut).performClick();
        waitFor(() -> confirmation() != null);
        confirmation().findViewById(R.id.btn_cut_done).performClick();
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());

        File[] cuts = new File(StoragePaths.create(screen).cutDir).listFiles((dir, name) -> name.endsWith("_trimmed.png"));
        // The count of 1 relies on the cut folder holding no other trimmed cut, so each test must
        // see an empty folder.
        assertEquals(1, cuts.length);
        Bitmap cut = BitmapFactory.decodeFile(cuts[0].getPath());
        assertEquals(Color.RED, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
        // A circle fitted to the image leaves the pixel (1, 1) outside it, so that pixel's alpha
        // is 0.
        assertEquals("a circle leaves the corners transparent", 0, Color.alpha(cut.getPixel(1, 1)));
    }

    @Test
    public void aTracedShapeIsCutOutWithATransparentOutsideAndOpensTheOptions() throws Exception {
        CutPhotoScreen screen = open();
        CutPhotoView cutView = screen.findViewById(R.id.sticker);
        float cx = cutView.imageRect.exactCenterX(), cy = cutView.imageRect.exactCenterY();
        // The trace is a square centred on the photo with half-side r, a quarter of the image
        // width. For an image 300px wide, r is 75 and the corners lie 75px from the centre.
        float r = cutView.imageRect.width() / 4f;
        touch(cutView, MotionEvent.ACTION_DOWN, cx - r, cy - r);
        touch(cutView, MotionEvent.ACTION_MOVE, cx + r, cy - r);
        touch(cutView, MotionEvent.ACTION_MOVE, cx + r, cy + r);
        touch(cutView, MotionEvent.ACTION_MOVE, cx - r, cy + r);
        // Lifting at the starting corner closes the traced outline.
        touch(cutView, MotionEvent.ACTION_UP, cx - r, cy - r);
        screen.findViewById(R.id.linearLayout_button_cut).performClick();
        waitFor(screen::isFinishing);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the options screen opens", next);
        assertEquals(CutPhotoOptionsScreen.class.getName(), next.getComponent().getClassName());
        String cutPath = next.getStringExtra("imgPath");
        assertTrue(cutPath.endsWith("_trimmed.png"));
        // The screen finishes on the trimmed save; the cropped copy's save may still be writing.
        waitForSaves();
        Bitmap cut = BitmapFactory.decodeFile(cutPath);
        assertEquals(Color.RED, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
        // The options screen also gets the cropped copy's path, and that copy must exist once the
        // saves have finished.
        assertTrue(new File(next.getStringExtra(com.km.cutpaste.advanceedit.AdvanceEditScreen.EXTRA_CROPPED_IMAGE_PATH)).exists());
        Bitmap edited = BitmapFactory.decodeFile(next.getStringExtra(com.km.cutpaste.advanceedit.AdvanceEditScreen.EXTRA_CROPPED_IMAGE_PATH));
        // (1, 1) lies outside the traced square, so the cropped copy is transparent there.
        assertEquals("outside the trace is transparent", 0, Color.alpha(edited.getPixel(1, 1)));
    }

    @Test
    public void thePhotosLicencePageCloses() {
        // As the cut screen's licence icon starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoLicenseActivity.class)
                .putExtra("license", "about:blank");
        PhotoLicenseActivity page = Robolectric.buildActivity(PhotoLicenseActivity.class, intent).setup().get();
        // The Close button is found by its text among the window's touchable views and clicked,
        // which must finish the page.
        for (View v : page.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button && page.getString(R.string.txt_close).contentEquals(((Button) v).getText())) v.performClick();
        }
        assertTrue(page.isFinishing());
    }
}
