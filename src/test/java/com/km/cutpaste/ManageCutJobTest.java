/*
 * Exercises ManageCutActivity, which lists saved cuts and deletes the selected ones, in both its
 * normal mode and its inPaint mode. Files are written into the StoragePaths folders with
 * PickPhotoJobTest.photo before the screen opens. open builds the screen and lays it out;
 * deleteAndConfirm presses delete, accepts the dialog and waits for the result. The fixed 480 by
 * 800 layout pass is what makes RecyclerView bind cells, so they can be found and clicked.
 */
package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.image.loader.AppPreferences;
import segmentation.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class ManageCutJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The paths are derived from the application, so the test and the screen use the same cut,
     * advance cut and inPaint folders.
     */
    private final StoragePaths paths = StoragePaths.create(app);

    /** Started as CompositeGalleryScreen.openManageCut does. */
    private ManageCutActivity open(boolean inPaint) {
        Intent intent = new Intent(app, ManageCutActivity.class).putExtra("inPaint", inPaint);
        ManageCutActivity screen = Robolectric.buildActivity(ManageCutActivity.class, intent).setup().get();
        // A null support action bar means the screen shows only its own Toolbar.
        assertNull("one title bar: the screen's own toolbar", screen.getSupportActionBar());
        layOut(screen);
        return screen;
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.recycler_cuts);
    }

    /**
     * Without a measure and layout pass, findViewHolderForAdapterPosition returns null, because no
     * cell has been bound.
     */
    private static void layOut(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    private static void deleteAndConfirm(Activity screen) throws InterruptedException {
        screen.findViewById(R.id.btn_delete_selected).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must show msg_delete_file before its positive button is pressed.
        assertEquals(screen.getString(R.string.msg_delete_file), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion completes asynchronously. The loop idles the main looper every 20 ms, up to
        // 100 times (about two seconds), until the screen has set RESULT_OK.
        for (int i = 0; i < 100 && shadowOf(screen).getResultCode() != Activity.RESULT_OK; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A new layout pass makes the list show the cells left after deletion.
        layOut(screen);
    }

    @Test
    public void selectingACutAndDeletingItRemovesItsFilesAndItsCell() throws Exception {
        // The list is ordered newest first, so b (modified at 2,000,000 ms) comes before a
        // (1,000,000 ms). b's mask and original share its b_ prefix in the advance cut folder and
        // must be deleted with it, while a_mask must stay.
        File older = PickPhotoJobTest.photo(paths.cutDir, "a_trimmed.png", 1_000_000L);
        File newest = PickPhotoJobTest.photo(paths.cutDir, "b_trimmed.png", 2_000_000L);
        File mask = PickPhotoJobTest.photo(paths.advanceCutDir, "b_mask.png", 2_000_000L);
        File original = PickPhotoJobTest.photo(paths.advanceCutDir, "b_original.jpg", 2_000_000L);
        File otherMask = PickPhotoJobTest.photo(paths.advanceCutDir, "a_mask.png", 1_000_000L);

        ManageCutActivity screen = open(false);
        View bottom = screen.findViewById(R.id.layout_bottom);
        assertEquals(2, list(screen).getAdapter().getItemCount());
        // The bottom bar stays gone until a cell is selected.
        assertEquals(View.GONE, bottom.getVisibility());

        // newest first: the first cell is b
        list(screen).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_photo).performClick();
        assertTrue(screen.findViewById(R.id.btn_delete_selected).isShown());
        deleteAndConfirm(screen);

        assertFalse(newest.exists());
        assertFalse(mask.exists());
        assertFalse(original.exists());
        assertTrue(older.exists());
        assertTrue(otherMask.exists());
        assertEquals(1, list(screen).getAdapter().getItemCount());
        // After the delete nothing is selected, so the bottom bar is gone again, and the screen
        // has set RESULT_OK.
        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void inPaintModeListsTheRetouchHistoryAndSelectAllEmptiesIt() throws Exception {
        File one = PickPhotoJobTest.photo(paths.cutInPaintDir, "one.png", 1_000_000L);
        File two = PickPhotoJobTest.photo(paths.cutInPaintDir, "two.png", 2_000_000L);
        File cut = PickPhotoJobTest.photo(paths.cutDir, "c_trimmed.png", 1_000_000L);
        // The recent retouch preference joins paths with "@--@". This one lists two, one of them
        // twice, and a file that does not exist; the screen must show only the two distinct
        // existing files.
        AppPreferences.setRecentRetouchImage(app, two.getPath() + "@--@" + one.getPath()
                + "@--@" + one.getPath() + "@--@" + new File(paths.cutInPaintDir, "gone.png").getPath());

        ManageCutActivity screen = open(true);
        assertEquals(2, list(screen).getAdapter().getItemCount());    // no duplicate, no missing file
        Toolbar toolbar = screen.findViewById(R.id.toolbar_manage_cut);
        // Runs the toolbar's select all item as if it were tapped, which selects every listed
        // file.
        toolbar.getMenu().performIdentifierAction(android.R.id.selectAll, 0);
        deleteAndConfirm(screen);

        assertFalse(one.exists());
        assertFalse(two.exists());
        // In inPaint mode the cut folder is left alone, and the retouch preference is emptied.
        assertTrue(cut.exists());
        assertEquals("", AppPreferences.getRecentRetouchImage(app));
        assertEquals(0, list(screen).getAdapter().getItemCount());
    }
}
