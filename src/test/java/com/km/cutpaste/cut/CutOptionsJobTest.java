/*
 * Robolectric tests for the screen shown after a cut is made. Each test writes the cut's files
 * (trimmed, cropped, original and sometimes a mask) as PNGs and opens CutPhotoOptionsScreen with
 * the cut's path. It then presses toolbar menu items, confirms dialogs, and checks the files,
 * intents, content-resolver inserts, toasts and views the screen leaves. The pro flag and the AI
 * cut counters in preferences decide whether actions go straight through or lead to the purchase
 * screen.
 */
package com.km.cutpaste.cut;

import static com.km.cutpaste.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.km.cutpaste.view.CheckerBoardView;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.Toolbar;

import com.km.cutpaste.util.R;
import com.km.inapppurchase.BillingHelper;
import com.km.inapppurchase.InAppPurchaseOptionsActivity;

import app.cutout.CutPhotoFragment;
import app.image.loader.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import segmentation.SegmentationHelper;
import segmentation.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutOptionsJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StoragePaths paths = StoragePaths.create(app);

    /**
     * Writes the bitmap as a lossless PNG, creating the parent folders first, and returns the file
     * so calls can be chained.
     */
    private static File png(File file, Bitmap bitmap) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Bitmap solid(int color) {
        return solid(8, color);
    }

    private static Bitmap solid(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A cut as the AI cut screen leaves it: the cut in Cut/, its cropped and original in AdvanceCut/. */
    private File cut(String stem) throws Exception {
        // The cropped copy and the cut are red while the original is blue, so a pixel read later
        // shows which source it came from.
        png(new File(paths.advanceCutDir, stem + "_cropped.png"), solid(Color.RED));
        png(new File(paths.advanceCutDir, stem + "_original.png"), solid(Color.BLUE));
        return png(new File(paths.cutDir, stem + "_trimmed.png"), solid(Color.RED));
    }

    private CutPhotoOptionsScreen open(File cut) {
        Intent intent = new Intent(app, CutPhotoOptionsScreen.class).putExtra("imgPath", cut.getAbsolutePath());
        return Robolectric.buildActivity(CutPhotoOptionsScreen.class, intent).setup().get();
    }

    private static void press(CutPhotoOptionsScreen screen, int id) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar_cut_photo);
        // performIdentifierAction runs the item's handler as if it were tapped. Idling the main
        // looper then runs the posted work, such as showing a dialog or starting an activity.
        toolbar.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static androidx.appcompat.app.AlertDialog confirm() {
        // Assumes the latest dialog is an appcompat AlertDialog, otherwise the cast fails; the
        // positive button is the confirming one.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void showsSharesAndMovesTheCutToTheGallery() throws Exception {
        // With the pro flag set, share builds a send intent directly. The unpaid test below shows
        // share leading to the purchase screen instead.
        BillingHelper.saveProFlag(app, true);
        File cut = cut("c1");
        CutPhotoOptionsScreen screen = open(cut);
        CheckerBoardView shown = screen.findViewById(R.id.iv_cut_image);
        waitFor(() -> shown.getDrawable() != null);
        assertNotNull("the cut is shown", shown.getDrawable());
        // Only the trimmed, cropped and original files exist here, with no _mask.png, so the
        // extract list stays hidden.
        assertEquals("no mask beside the cut, no extract list", View.GONE, screen.findViewById(R.id.spinner_extract).getVisibility());

        press(screen, R.id.action_share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared image is a content URI from the app's FileProvider authority, read back
        // through the content resolver to check its pixel.
        assertEquals("com.km.cutpaste.util.fileprovider", stream.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertEquals(Color.RED, BitmapFactory.decodeStream(in).getPixel(4, 4));
        }

        press(screen, R.id.action_move_to_gallery);
        confirm();
        // The gallery move is recorded as the first insert the shadow content resolver saw, with
        // the file name, PNG type and DCIM subfolder.
        ContentValues row = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("c1_trimmed.png", row.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("image/png", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("DCIM/" + app.getString(R.string.app_name), row.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertFalse("the cut left the app's folder", cut.exists());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deletingTheCutRemovesItAndTheFilesItWasMadeFrom() throws Exception {
        File cut = cut("c2");
        CutPhotoOptionsScreen screen = open(cut);
        press(screen, R.id.action_delete);
        confirm();
        assertFalse(cut.exists());
        assertFalse(new File(paths.advanceCutDir, "c2_cropped.png").exists());
        assertFalse(new File(paths.advanceCutDir, "c2_original.png").exists());
        assertEquals(app.getString(R.string.msg_previously_cut_photo_deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /**
     * Returns -1 when the file is missing or cannot be decoded, so the height assertions fail with
     * their message instead of a null pointer.
     */
    private static int savedHeight(File file) {
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        return saved == null ? -1 : saved.getHeight();
    }

    @Test
    public void theExtractListOffersTheSubjectsFoundInTheCutsMask() throws Exception {
        File cut = cut("c3");
        // Replaces the 8px original with a 64px one so it matches the 64px mask pixel for pixel.
        png(new File(paths.advanceCutDir, "c3_original.png"), solid(64, Color.BLUE));
        Bitmap mask = solid(64, Color.BLACK);
        int person = SegmentationHelper.colorOf("person");
        int dog = SegmentationHelper.colorOf("dog");
        // Rows 0 to 15 get the person colour and rows 48 to 63 the dog colour, leaving the 32
        // middle rows black. With both subjects the cut spans rows 0 to 63, more than 48 rows.
        // With only the person it spans about rows 0 to 15, fewer than 32, which the two height
        // checks rely on.
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 16; y++) {
                mask.setPixel(x, y, person);
                mask.setPixel(x, 63 - y, dog);
            }
        }
        png(new File(paths.advanceCutDir, "c3_mask.png"), mask);
        // saveReady is a static flag set once a save ends; clearing it before each step makes
        // waitFor wait for that step's save and not an earlier one.
        CutPhotoFragment.saveReady = false;

        CutPhotoOptionsScreen screen = open(cut);
        waitFor(() -> CutPhotoFragment.saveReady);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.spinner_extract).getVisibility());
        AutoCompleteTextView list = screen.findViewById(R.id.tv_spinner_extract);
        // The field lists the selected subjects, joined by a comma and a space, in the order the
        // mask produced them.
        assertEquals("Person, Dog", list.getText().toString());
        assertTrue("both subjects kept", savedHeight(cut) > 48);

        ArrayAdapter<?> adapter = (ArrayAdapter<?>) list.getAdapter();
        CheckBox dogRow = adapter.getDropDownView(1, null, (ViewGroup) list.getParent()).findViewById(R.id.ctv_name);
        assertEquals("Dog", dogRow.getText().toString());
        // The adapter also holds subjects absent from the mask. Row 4 is Bird, and that row is
        // disabled.
        CheckBox birdRow = adapter.getDropDownView(4, null, (ViewGroup) list.getParent()).findViewById(R.id.ctv_name);
        assertEquals("Bird", birdRow.getText().toString());
        assertFalse("a subject not in the mask can't be picked", birdRow.isEnabled());
        CutPhotoFragment.saveReady = false;
        // Unchecking Dog leaves only Person selected and starts a new save.
        dogRow.performClick();
        waitFor(() -> CutPhotoFragment.saveReady);
        assertEquals("Person", list.getText().toString());
        int height = savedHeight(cut);
        assertTrue("only the person is kept: " + height, height > 0 && height < 32);
        // (32, 4) lies in the person band. It must now hold the blue of the original photo rather
        // than the red of the first cut. Alpha is only required to exceed 200 because the mask's
        // edge is soft.
        int kept = BitmapFactory.decodeFile(cut.getPath()).getPixel(32, 4);
        assertEquals("the photo shows through the person (the mask's edge is soft)",
                0x0000FF, kept & 0xFFFFFF);
        assertTrue(Color.alpha(kept) > 200);
    }

    @Test
    public void theUnpaidUsersShareAndUpgradeBannerLeadToThePurchaseScreen() throws Exception {
        CutPhotoOptionsScreen screen = open(cut("c4"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.upgrade_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_get_premium).getVisibility());
        // For a user without the pro flag, the upgrade banner and premium label show and the
        // postcard list is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.recycler_postcards).getVisibility());

        press(screen, R.id.action_share);
        ShadowActivity.IntentForResult share = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(InAppPurchaseOptionsActivity.class.getName(), share.intent.getComponent().getClassName());
        // Share is started for a result with request code 204 rather than as a plain send intent.
        assertEquals(204, share.requestCode);

        screen.findViewById(R.id.upgrade_layout).performClick();
        assertEquals(InAppPurchaseOptionsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theCutsLeftCounterShowsWhatIsLeftAndLeadsToThePurchaseScreen() throws Exception {
        AppPreferences.setForceProspect(app, true);
        // A total of 5 AI cuts and 2 screen launches give 5 - 2 = 3 cutouts left.
        AppPreferences.setTotalAiCut(app, 5);
        AppPreferences.setAiScreenLaunchCount(app, 2);
        CutPhotoOptionsScreen screen = open(cut("c5"));
        View card = screen.findViewById(R.id.card_cut_left);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("3 cutouts left", ((TextView) screen.findViewById(R.id.tv_cuts_left)).getText().toString());
        card.performClick();
        assertEquals(InAppPurchaseOptionsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // With 9 launches against a total of 5, the count would go below zero, and the counter
        // shows the "No cutouts left" text instead of a number.
        AppPreferences.setAiScreenLaunchCount(app, 9);
        screen = open(cut("c6"));
        assertEquals("No cutouts left", ((TextView) screen.findViewById(R.id.tv_cuts_left)).getText().toString());
    }
}
