/*
 * Robolectric tests for three `ImageUtils` and `ImageSaveTask` rules, run against a real activity
 * with native graphics. The first is the free-cut counter: a count is stored next to a total, and
 * resetting it depends on the last-modified time of `a.txt` in the storage output directory. The
 * second is the alpha mask, which cuts the image to the set part of a segment and trims away the
 * rest. The third is saving: a plain copy is kept in `viewCreationDir`, a watermarked file goes to
 * `viewCreationOutputDir` and the gallery, and the watermark is dropped once the pro flag is set.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;

import com.km.inapppurchase.BillingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.image.loader.AppPreferences;
import segmentation.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageRulesTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets a freshly set-up
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void freeCutsRunOutAndComeBackAfterSevenDays() {
        // A total of 3 with a saved count of "3" means the count has reached the total, so usage
        // is no longer below the limit.
        AppPreferences.setTotalAiCut(activity, 3);
        ImageUtils.writeSavedValue(activity, "3");
        assertFalse(ImageUtils.isUsageBelowLimit(activity));

        // `resetIfExpired` goes by this file's modification time. Six days back keeps the count;
        // eight days back resets it to "0".
        File counter = new File(StoragePaths.create(activity).outputDir, "a.txt");
        counter.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6));
        ImageUtils.resetIfExpired(activity);
        assertFalse("still inside the week", ImageUtils.isUsageBelowLimit(activity));

        counter.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8));
        ImageUtils.resetIfExpired(activity);
        assertTrue(ImageUtils.isUsageBelowLimit(activity));
        assertEquals("0", ImageUtils.readSavedValue(activity));
    }

    @Test
    public void theAlphaMaskKeepsTheImageWhereTheSegmentIsSetAndTrimsTheRest() {
        // The segment is white only for x 10..19 and y 5..14, a 10 by 10 square. The cut is
        // trimmed to that square, so its pixel (5, 5) comes from source pixel (15, 10), which is
        // red.
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Bitmap segment = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (int x = 10; x < 20; x++) {
            for (int y = 5; y < 15; y++) {
                segment.setPixel(x, y, Color.WHITE);
            }
        }
        Bitmap cut = ImageUtils.applyAlphaMask(red, segment);
        assertEquals("trimmed to the segment's width", 10, cut.getWidth());
        assertEquals("trimmed to the segment's height", 10, cut.getHeight());
        // The actual pixel is shown in hex as the failure message.
        assertEquals(Integer.toHexString(cut.getPixel(5, 5)), Color.RED, cut.getPixel(5, 5));
    }

    /**
     * Waits up to ten seconds for the background save, then idles the main looper so the callback
     * that fills `saved[0]` runs before the check. The one-slot array lets the lambda store the
     * file.
     */
    private File save() throws Exception {
        Bitmap white = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        File[] saved = {null};
        new ImageSaveTask(activity, white, false, file -> saved[0] = file).execute().get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("saved", saved[0]);
        return saved[0];
    }

    /**
     * Samples (750, 580) near the bottom-right of the all-white 800x600 image. White has red and
     * blue at 255, so either channel under 200 means something was drawn there.
     */
    private static boolean watermarked(File file) {
        Bitmap result = BitmapFactory.decodeFile(file.getPath());
        int corner = result.getPixel(750, 580);
        return Color.red(corner) < 200 || Color.blue(corner) < 200;
    }

    @Test
    public void aFreeUsersSaveIsWatermarkedAndAPlainCopyKept() throws Exception {
        File saved = save();
        // The watermarked file and the plain copy share a file name but live in different
        // directories.
        assertTrue(saved.getPath().startsWith(StoragePaths.create(activity).viewCreationOutputDir));
        assertTrue(watermarked(saved));
        File plain = new File(StoragePaths.create(activity).viewCreationDir, saved.getName());
        assertFalse(watermarked(plain));
        // Looks up the primary external `MediaStore` volume by display name to confirm the saved
        // photo was registered there.
        try (Cursor gallery = activity.getContentResolver().query(
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                null, MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{saved.getName()}, null)) {
            assertTrue("the gallery lists the saved photo", gallery.moveToFirst());
        }
    }

    @Test
    public void aProUsersSaveHasNoWatermark() throws Exception {
        // Setting the pro flag before saving is the only difference from the free-user test, and
        // it turns the watermark off.
        BillingHelper.saveProFlag(activity, true);
        assertFalse(watermarked(save()));
    }
}
