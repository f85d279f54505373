/*
 * Robolectric tests for DoubleExposureScreen. open() writes a half-red cut, starts the screen with
 * it as "imgPath" and waits until the ExposureView holds images; each test then works on that
 * screen. pixel() renders a view offscreen and samples it at a fractional position, so the checks
 * do not depend on the view's size. The tests cover saving to ShareActivity, the foreground slider
 * with cancel, and replacing the photo through the result of ExposureSelectionScreen.
 */
package com.km.cutpaste.blend;

import static com.km.cutpaste.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;

import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.exposure.ExposureSelectionScreen;
import com.km.cutpaste.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import segmentation.AppPaths;
import segmentation.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoubleExposureJobTest {
    /** A 40x40 red cut whose left half is solid and whose right half is empty. */
    private static File halfCut() throws Exception {
        // Only columns 0 to 19 are painted; the transparent right half is the area the saved
        // picture must leave empty.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 40; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        // StoragePaths is rebuilt from the application on each call, so the file goes where the
        // screen reads cuts.
        File file = new File(StoragePaths.create(RuntimeEnvironment.getApplication()).cutDir, "face.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static DoubleExposureScreen open() throws Exception {
        // Started like the blend tool: the cut as "imgPath".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoubleExposureScreen.class)
                .putExtra("imgPath", halfCut().getPath());
        DoubleExposureScreen screen = Robolectric.buildActivity(DoubleExposureScreen.class, intent).setup().get();
        ExposureView view = screen.findViewById(R.id.sticker);
        // The images are laid in asynchronously after setup.
        waitFor(view::hasImages);
        assertTrue("the first built-in photo is laid into the cut", view.hasImages());
        return screen;
    }

    /**
     * fx and fy are fractions of the view's size; for example 0.25 and 0.5 on a 320x320 view
     * sample (80, 160). A fraction of 1.0 would index one past the edge, and getPixel throws for
     * that.
     */
    private static int pixel(View view, float fx, float fy) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (bitmap.getWidth() * fx), (int) (bitmap.getHeight() * fy));
    }

    @Test
    public void exposesTheCutOverAPhotoInItsShapeAndSavesIt() throws Exception {
        DoubleExposureScreen screen = open();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the picture is handed to the share screen", share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("imageUrl"));
        int y = saved.getHeight() / 2;
        int inside = saved.getPixel(saved.getWidth() / 4, y);
        int outside = saved.getPixel(saved.getWidth() * 3 / 4, y);
        // The built-in photo is light green (c1e085) at 144/255, the red cut screened over it.
        assertTrue("the photo shows in the shape: " + Integer.toHexString(inside), Color.green(inside) > 90);
        // Red must exceed green by more than 40, so the red cut dominates over the green photo
        // inside the shape.
        assertTrue("the cut is exposed over it: " + Integer.toHexString(inside), Color.red(inside) > Color.green(inside) + 40);
        // All three channels under 40 accepts both black and transparent pixels outside the shape.
        assertTrue("nothing outside the shape: " + Integer.toHexString(outside),
                Color.red(outside) < 40 && Color.green(outside) < 40 && Color.blue(outside) < 40);
    }

    @Test
    public void theForegroundSliderFadesTheCutAndCancelRestoresIt() throws Exception {
        DoubleExposureScreen screen = open();
        View view = screen.findViewById(R.id.sticker);
        // The exposure's pixel is taken before any tool is used, so cancel can be compared against
        // it exactly.
        int before = pixel(view, 0.25f, 0.5f);
        // The paste button opens the tool panel and hides the bottom bar, as the next two asserts
        // require.
        screen.findViewById(R.id.imageButtonIcPaste).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayout_tools).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layoutBottom).getVisibility());

        ((SeekBar) screen.findViewById(R.id.seek_bar_foreground)).setProgress(0);
        int faded = pixel(view, 0.25f, 0.5f);
        assertTrue("without the cut the green photo is left: " + Integer.toHexString(faded),
                Color.green(faded) > Color.red(faded));

        screen.findViewById(R.id.btnCancel).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.linearLayout_tools).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutBottom).getVisibility());
        // An exact int comparison: cancel must restore the same pixel, not just a similar colour.
        assertEquals("cancel brings the exposure back", before, pixel(view, 0.25f, 0.5f));
    }

    @Test
    public void aBundledBackgroundFromTheChoiceReplacesThePhoto() throws Exception {
        DoubleExposureScreen screen = open();
        screen.findViewById(R.id.imageButtonAddBackground).performClick();
        // The chooser intent is recorded, not launched, and receiveResult delivers the result back
        // as if the chooser had returned.
        Intent choice = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExposureSelectionScreen.class.getName(), choice.getComponent().getClassName());
        shadowOf(screen).receiveResult(choice, Activity.RESULT_OK,
                new Intent().putExtra("exposurebg", AppPaths.exposureBackgrounds[2]));
        int inside = pixel(screen.findViewById(R.id.sticker), 0.25f, 0.5f);
        // The second built-in photo is light blue (85a2e0).
        assertTrue("the blue photo shows in the shape: " + Integer.toHexString(inside),
                Color.blue(inside) > Color.green(inside) + 20);
    }
}
