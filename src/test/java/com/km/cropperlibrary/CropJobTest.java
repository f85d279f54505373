/*
 * Robolectric tests that open `CropperLibMainActivityLandscape` with the extras its callers send,
 * press Done, and read the crop back from the static `CropperFragment.croppedBitmap`. Each test
 * first sets that static to null, so a crop left over from another test cannot satisfy the
 * asserts. The photo is a 200x100 PNG with a red left half and a blue right half, so the colours
 * at a crop's edges show which part of the photo was kept. Each test waits until the crop view has
 * a crop rectangle before clicking.
 */
package com.km.cropperlibrary;

import static com.km.cutpaste.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.km.cropperlibrary.cropper.CropImageView;
import com.km.cutpaste.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropJobTest {

    private static File photo() throws Exception {
        // Left half red, right half blue.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int y = 0; y < 100; y++) for (int x = 100; x < 200; x++) photo.setPixel(x, y, Color.BLUE);
        // Every call rewrites the same cache file. PNG at quality 100 is lossless, so the exact
        // red and blue survive for the pixel checks.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "slot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void withNoFixedRatioTheUserPicksOneOneFromTheRatioRow() throws Exception {
        CropperFragment.croppedBitmap = null;
        // As TextureOptionFragment sends it when the texture has no shape of its own (1 by 1).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropperLibMainActivityLandscape.class)
                .setData(Uri.fromFile(photo()))
                .putExtra("IS_LANDSCAPE", false)
                .putExtra("ASPECT_WIDTH", 1)
                .putExtra("ASPECT_HEIGHT", 1)
                .putExtra("extra_cropper_rect", true)
                .putExtra("background color for shape", R.drawable.selector_cropper_button)
                .putExtra("top bar background", Color.BLUE);
        CropperLibMainActivityLandscape screen = Robolectric.buildActivity(CropperLibMainActivityLandscape.class, intent).setup().get();
        // With a 1 by 1 aspect, the ratio row stays visible so the user can choose a ratio.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_ratio).getVisibility());
        CropImageView cropView = screen.findViewById(R.id.cropImageView);
        // `waitFor` polls until the crop view has a crop rectangle.
        waitFor(() -> cropView.getCropRect() != null);
        screen.findViewById(R.id.textview_onebyone).performClick();
        screen.findViewById(R.id.btn_done).performClick();
        waitFor(screen::isFinishing);
        Bitmap cropped = CropperFragment.croppedBitmap;
        // On the 200x100 photo, the one-by-one crop comes out about 80 pixels wide, within 2, and
        // square to within 1 pixel.
        assertEquals(80, cropped.getWidth(), 2);
        assertEquals(cropped.getWidth(), cropped.getHeight(), 1);
    }

    @Test
    public void aPosterSlotCropKeepsTheSlotsRatioAndReturnsIt() throws Exception {
        File file = photo();
        CropperFragment.croppedBitmap = null;
        // As PosterEditScreen sends it for a 300x100 slot.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropperLibMainActivityLandscape.class)
                .setData(Uri.fromFile(file))
                .putExtra("ASPECT_WIDTH", 300)
                .putExtra("ASPECT_HEIGHT", 100)
                .putExtra("extra_cropper_rect", true)
                .putExtra("show_rotation_button", false)
                .putExtra("background color for shape", R.drawable.selector_cropper_button)
                .putExtra("top bar background", Color.BLUE);
        CropperLibMainActivityLandscape screen = Robolectric.buildActivity(CropperLibMainActivityLandscape.class, intent).setup().get();
        // A 300 by 100 aspect hides the ratio row, and `show_rotation_button` false hides the
        // rotate control, while the rectangle shape stays available.
        assertEquals("the slot fixes the ratio", View.GONE, screen.findViewById(R.id.layout_ratio).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.imgView_rotate).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgView_shape_rectangle).getVisibility());
        CropImageView cropView = screen.findViewById(R.id.cropImageView);
        waitFor(() -> cropView.getCropRect() != null);

        screen.findViewById(R.id.btn_done).performClick();
        waitFor(screen::isFinishing);
        assertTrue("the screen closes with the crop", screen.isFinishing());
        // Done finishes the screen with `RESULT_OK`.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Bitmap cropped = CropperFragment.croppedBitmap;
        // 300 / 100 gives a ratio of 3. The width is about 160 (80% of 200), so the height is
        // about 53. The crop spans both halves, so 2 pixels from the left on the middle row is red
        // and 3 from the right is blue.
        assertEquals(3f, cropped.getWidth() / (float) cropped.getHeight(), 0.1f);
        assertEquals("80% of the photo's width", 160, cropped.getWidth(), 2);
        assertEquals(Color.RED, cropped.getPixel(2, cropped.getHeight() / 2));
        assertEquals(Color.BLUE, cropped.getPixel(cropped.getWidth() - 3, cropped.getHeight() / 2));
    }
}
