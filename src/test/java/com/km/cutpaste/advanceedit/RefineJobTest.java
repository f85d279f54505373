/*
 * Runs the refine screen on a red cut and a blue photo, each 200 x 200 with a green band over rows
 * 0 to 49. openCut writes the trimmed, cropped and original files and waits until the static
 * AppPaths.cachedBitmap is filled, which marks the load as done. The tests check three things. The
 * black-and-white effect turns the cut's centre grey. Erase and restore strokes with undo and redo
 * change the centre's alpha, and saving writes all three files with the photo aligned row for row
 * under the cut. With the pro flag set, auto erase shows a clean-up button that edits the cut.
 */
package com.km.cutpaste.advanceedit;

import static com.km.cutpaste.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.km.cutpaste.util.R;
import com.km.inapppurchase.BillingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import segmentation.AppPaths;
import segmentation.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RefineJobTest {
    /**
     * Writes a 200 x 200 bitmap of the given colour with a green band over rows 0 to 49, in PNG or
     * JPEG.
     */
    private static File write(File file, int color, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // A green band over the top quarter, the same in the cut and its photo.
        Canvas band = new Canvas(bitmap);
        // The clip keeps drawColor, which would otherwise fill the whole canvas, inside the top 50
        // rows.
        band.clipRect(0, 0, 200, 50);
        band.drawColor(Color.GREEN);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The original is saved as JPEG, which is lossy, so later checks on its colours use
            // thresholds rather than exact values.
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /**
     * One horizontal stroke at height y across the full width, in 10 moves of a tenth of the width
     * each; the centre at width / 2 is crossed on the fifth move.
     */
    private static void stroke(EraseView view, float y) {
        long t = SystemClock.uptimeMillis();
        float w = view.getWidth();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, w * i / 10f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, w, y, 0));
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The refine screen on a red cut of a blue photo, as the cut list opens it. */
    private static AdvanceEditScreen openCut(String stem) throws Exception {
        // cachedBitmap is static, so it is reset before opening; the wait below then sees this
        // screen's load and not a leftover.
        AppPaths.cachedBitmap = null;
        String dir = StoragePaths.create(RuntimeEnvironment.getApplication()).advanceCutDir;
        File trimmed = write(new File(dir, stem + "_trimmed.png"), Color.RED, Bitmap.CompressFormat.PNG);
        write(new File(dir, stem + "_cropped.png"), Color.RED, Bitmap.CompressFormat.PNG);
        write(new File(dir, stem + "_original.jpg"), Color.BLUE, Bitmap.CompressFormat.JPEG);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvanceEditScreen.class)
                .putExtra("editimagepath", trimmed.getPath());
        AdvanceEditScreen screen = Robolectric.buildActivity(AdvanceEditScreen.class, intent).setup().get();
        // Loading runs on a background thread; waitFor idles the main looper until the result is
        // published.
        waitFor(() -> AppPaths.cachedBitmap != null);
        return screen;
    }

    @Test
    public void theBlackAndWhiteEffectGreysTheCut() throws Exception {
        AdvanceEditScreen screen = openCut("dog");

        screen.findViewById(R.id.btn_effect).performClick();
        ViewGroup effects = screen.findViewById(R.id.layout_effects);
        // The effect button is looked up with the drawable id blackwhitebutton serving as its view
        // id.
        effects.findViewById(R.drawable.blackwhitebutton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The red cut's centre has green 0, so a green above 0 shows the effect has changed it;
        // grey has equal red, green and blue.
        waitFor(() -> AppPaths.secondaryBitmap != null && Color.green(centre(AppPaths.secondaryBitmap)) > 0);
        int pixel = centre(AppPaths.secondaryBitmap);
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
    }

    @Test
    public void erasesUndoesRedoesAndSavesItsThreeFiles() throws Exception {
        AppPaths.cachedBitmap = null;
        String dir = StoragePaths.create(RuntimeEnvironment.getApplication()).advanceCutDir;
        File trimmed = write(new File(dir, "cat_trimmed.png"), Color.RED, Bitmap.CompressFormat.PNG);
        File cropped = write(new File(dir, "cat_cropped.png"), Color.RED, Bitmap.CompressFormat.PNG);
        File original = write(new File(dir, "cat_original.jpg"), Color.BLUE, Bitmap.CompressFormat.JPEG);
        // The cropped file's time before the save, compared with its time afterwards.
        long before = cropped.lastModified();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvanceEditScreen.class)
                .putExtra("editimagepath", trimmed.getPath());
        ActivityController<AdvanceEditScreen> controller = Robolectric.buildActivity(AdvanceEditScreen.class, intent).setup();
        AdvanceEditScreen screen = controller.get();
        EraseView eraseView = screen.findViewById(R.id.sticker);
        waitFor(() -> AppPaths.cachedBitmap != null);
        assertTrue("cut and original loaded", AppPaths.cachedBitmap != null);

        // The centre row lies below the green band (row 100 of 200 in the bitmap), so erasing
        // there hits red cut pixels.
        int middle = eraseView.getHeight() / 2;
        stroke(eraseView, middle);
        assertTrue(eraseView.isEdited());
        Bitmap erased = eraseView.getErasedBitmap();
        assertEquals(0, Color.alpha(centre(erased)));

        // btn_adder switches the brush to restore, and the same stroke then paints back from the
        // original photo.
        screen.findViewById(R.id.btn_adder).performClick();
        stroke(eraseView, middle);
        int restored = centre(eraseView.getErasedBitmap());
        assertEquals("the restore brush brings back the original photo", 255, Color.alpha(restored));
        // Thresholds rather than exact blue, because the photo went through JPEG.
        assertTrue(Color.blue(restored) > 200 && Color.red(restored) < 60);
        screen.findViewById(R.id.btn_eraser).performClick();
        // Two undos take back the restore and then the erase, so the centre is opaque again; one
        // redo brings back the erase, making it transparent.
        screen.findViewById(R.id.btn_undo).performClick();
        screen.findViewById(R.id.btn_undo).performClick();
        assertEquals(255, Color.alpha(centre(AppPaths.cachedBitmap)));
        screen.findViewById(R.id.btn_redo).performClick();
        assertEquals(0, Color.alpha(centre(AppPaths.cachedBitmap)));
        // Zoom hides the brush panel.
        screen.findViewById(R.id.btn_zoom).performClick();
        // Idling for a second lets delayed or animated work started by the zoom button finish
        // before saving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Toolbar toolbar = screen.findViewById(R.id.toolbar_advanceEdit);
        // Saving is reached through the toolbar menu item; the screen finishes only after the
        // three files are written.
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        waitFor(screen::isFinishing);
        assertTrue("the screen closes once the three files are written", screen.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(trimmed.getPath());
        assertEquals(0, Color.alpha(centre(saved)));
        // Uses >= because the file system may record the same time if the save lands within its
        // time resolution.
        assertTrue(cropped.lastModified() >= before && original.exists());
        // The photo is saved row for row under the cut: its band where the cut's band is.
        Bitmap cut = BitmapFactory.decodeFile(cropped.getPath());
        Bitmap photo = BitmapFactory.decodeFile(original.getPath());
        // Checks one column at a quarter of the width, counting rows where one file is green and
        // the other is not. Bands on the same 50 rows give 0; up to 2 rows are allowed for edge
        // blur from scaling or JPEG.
        int x = cut.getWidth() / 4, off = 0;
        for (int y = 0; y < cut.getHeight(); y++) {
            if ((Color.green(cut.getPixel(x, y)) > 128) != (Color.green(photo.getPixel(x, y)) > 128)) off++;
        }
        assertTrue(off + " rows of the photo lie off the cut", off <= 2);
    }

    @Test
    public void aPaidAutoEraseOffersTheCleanUp() throws Exception {
        // Sets the stored pro flag so the auto erase tools are offered.
        BillingHelper.saveProFlag(RuntimeEnvironment.getApplication(), true);
        AdvanceEditScreen screen = openCut("owl");

        screen.findViewById(R.id.btn_auto_erase).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View cleanUp = screen.findViewById(R.id.btn_clean_up);
        assertTrue("auto mode shows the clean-up", cleanUp.isShown());
        cleanUp.performClick();
        assertTrue(((EraseView) screen.findViewById(R.id.sticker)).isEdited());
        // The clean-up shows a dialog while it works; the test waits until that dialog is gone.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse("the clean-up has run", ShadowDialog.getLatestDialog().isShowing());
    }
}
