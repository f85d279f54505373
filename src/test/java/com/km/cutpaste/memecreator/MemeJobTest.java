/*
 * Exercises the older meme maker screen under Robolectric with native graphics. On start it asks
 * the gallery for a photo, opens a text dialog once the photo loads, and saves through its toolbar
 * menu to ShareActivity. The helpers answer the gallery with a 60x40 blue photo, fill and confirm
 * the dialog, save and decode the shared file, and count near-white or near-black pixels in bands
 * of rows. The tests check where captions land, that cancelling the photo pick closes the screen,
 * and that style three moves the bottom caption below the photo.
 */
package com.km.cutpaste.memecreator;

import static com.km.cutpaste.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;

import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import segmentation.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemeJobTest {
    private final StoragePaths paths = StoragePaths.create(RuntimeEnvironment.getApplication());

    /**
     * A 60x40 blue PNG saved as cat.png in the background folder. Pure blue counts as neither
     * white nor black in count(), so caption pixels stand out.
     */
    private File photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(paths.backgroundDir, "cat.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the meme maker, answers its gallery with a blue photo and its text dialog. */
    private MemeCreatorActivityOld memeOnPhoto(String top, String bottom) throws Exception {
        // Built with no extras; the gallery request is expected as soon as setup is done.
        MemeCreatorActivityOld screen = Robolectric.buildActivity(MemeCreatorActivityOld.class).setup().get();
        // Idling runs work queued on the main looper during setup, after which the gallery request
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("the screen first asks the gallery for a photo", gallery);
        assertEquals(CompositeGalleryScreen.class.getName(), gallery.intent.getComponent().getClassName());
        // The gallery answers with the photo path in a path extra.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().putExtra("path", photo().getPath()));
        // The dialog follows the photo load, so the test polls for it.
        waitFor(() -> textDialog() != null);
        Dialog dialog = textDialog();
        assertNotNull("the text dialog opens once the photo is loaded", dialog);
        ((EditText) dialog.findViewById(R.id.editTextTop)).setText(top);
        ((EditText) dialog.findViewById(R.id.editTextBottom)).setText(bottom);
        // btnYes confirms the two captions typed above.
        dialog.findViewById(R.id.btnYes).performClick();
        return screen;
    }

    /**
     * Returns the first shown dialog that is still showing and holds the editTextTop field, or
     * null when there is none. The waitFor above keeps polling on null.
     */
    private static Dialog textDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.editTextTop) != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * Clears earlier intents and triggers action_save on the meme toolbar. It then polls for the
     * share intent and decodes the file named in its imageUrl extra.
     */
    private static Bitmap save(MemeCreatorActivityOld screen) throws InterruptedException {
        Toolbar toolbar = screen.findViewById(R.id.memeMakerAction_bar);
        shadowOf(screen).clearNextStartedActivities();
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the saved meme is handed to the share screen", share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        return BitmapFactory.decodeFile(share.getStringExtra("imageUrl"));
    }

    /** Counts pixels of the given grey level (white or black) in a band of rows. */
    private static int count(Bitmap bitmap, int fromRow, int toRow, boolean white) {
        // A pixel counts as white when its lowest channel exceeds 200, and as black when its
        // highest channel is below 60. Rows run from fromRow inclusive to toRow exclusive. Pure
        // blue (0,0,255) counts as neither.
        int n = 0;
        for (int y = fromRow; y < toRow; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                int lo = Math.min(Color.red(p), Math.min(Color.green(p), Color.blue(p)));
                int hi = Math.max(Color.red(p), Math.max(Color.green(p), Color.blue(p)));
                if (white ? lo > 200 : hi < 60) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void writesTheCaptionsOnThePhotoAndSavesIt() throws Exception {
        MemeCreatorActivityOld screen = memeOnPhoto("TOP LINE", "BOTTOM LINE");
        Bitmap saved = save(screen);
        // Bands scale with the saved height h: the middle band is rows 2h/5 to 3h/5, and the
        // caption bands are the top and bottom sixths. For h = 60 that is rows 24 to 36, rows 0 to
        // 10 and rows 50 to 60.
        int h = saved.getHeight();
        int middle = saved.getPixel(saved.getWidth() / 2, h / 2);
        assertTrue("the photo fills the meme", Color.blue(middle) > 200 && Color.red(middle) < 60);
        assertEquals("no caption in the middle", 0, count(saved, h * 2 / 5, h * 3 / 5, true));
        assertTrue("white caption along the top", count(saved, 0, h / 6, true) > 30);
        assertTrue("white caption along the bottom", count(saved, h * 5 / 6, h, true) > 30);
    }

    @Test
    public void backingOutOfThePhotoPickClosesTheScreen() {
        MemeCreatorActivityOld screen = Robolectric.buildActivity(MemeCreatorActivityOld.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        // A cancelled result with no data intent.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }

    /**
     * True when any pixel in row y is near pure blue, that is, when the photo reaches that row.
     */
    private static boolean blueInRow(Bitmap bitmap, int y) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            int p = bitmap.getPixel(x, y);
            if (Color.blue(p) > 200 && Color.red(p) < 60 && Color.green(p) < 60) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theThirdStylePutsTheBottomCaptionUnderThePhoto() throws Exception {
        MemeCreatorActivityOld screen = memeOnPhoto("TOP LINE", "BOTTOM LINE");
        Bitmap first = save(screen);
        // With style 1 the blue photo reaches the second-to-last row, so the bottom caption is
        // drawn over it.
        assertTrue("style 1 writes inside the photo", blueInRow(first, first.getHeight() - 2));

        // Cleared so that the styles request below is the next one read.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(R.id.txt_meme_gallery).performClick();
        ShadowActivity.IntentForResult styles = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MemeStylesActivity.class.getName(), styles.intent.getComponent().getClassName());
        // The styles screen is told the current style in the value extra, and style 1 is what the
        // screen sends here.
        assertEquals(1, styles.intent.getIntExtra("value", 0));

        MemeStylesActivity picker = Robolectric.buildActivity(MemeStylesActivity.class, styles.intent).setup().get();
        RadioButton one = picker.findViewById(R.id.radioStyle1);
        RadioButton three = picker.findViewById(R.id.radioStyle3);
        assertTrue("the current style is preselected", one.isChecked());
        // Clicking the style three row checks its radio button and unchecks style one.
        picker.findViewById(R.id.linearStyleThree).performClick();
        assertTrue(three.isChecked());
        assertFalse(one.isChecked());
        // Called directly with a null view. It finishes the picker with RESULT_OK and the chosen
        // style, 3, in value.
        picker.saveMemeStyles(null);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(3, result.getIntExtra("value", 0));

        // The style result is fed back under the original request before saving again.
        shadowOf(screen).receiveResult(styles.intent, Activity.RESULT_OK, result);
        Bitmap saved = save(screen);
        int h = saved.getHeight();
        assertTrue("the photo is still there", blueInRow(saved, h / 2));
        // Row h - 2 is searched for blue; finding none means the picture extends below the photo.
        assertFalse("the bottom caption hangs below the photo", blueInRow(saved, h - 2));
        // The band is the bottom tenth, rows h - h/10 to h.
        assertTrue("black letters outlined in white are written there", count(saved, h - h / 10, h, true) > 30);
    }
}
