/*
 * Runs the cut list screen on PNG cuts written with chosen modification times, so the newest-first
 * order can be predicted. openAndTapFirst lays the window out at 480 x 800 so that the
 * RecyclerView binds its cells, checks the number of entries and taps the first one. Three tests
 * vary the intent extras. With none, the tap starts the refine screen and then loads it. With
 * isMirror, it starts the mirror screen. With isFromCrazart, it returns the path as the result and
 * finishes.
 */
package com.km.cutpaste.advanceedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.repeater.DuplicateMirrorActivityPort;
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
public class CutListJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built from the test's application, so cutDir and advanceCutDir point into this test's fresh
     * folders.
     */
    private final StoragePaths paths = StoragePaths.create(app);

    /**
     * Writes a 20 x 20 red PNG, then sets its modification time; the time has to be set after
     * writing, because writing updates it.
     */
    private static File cut(String dir, String name, long modified) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffff0000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(modified);
        return file;
    }

    /** Opens the list and taps its first (newest) cell. */
    private static CutPhotoListViewerScreen openAndTapFirst(Intent intent, int expectedCount) {
        CutPhotoListViewerScreen screen = Robolectric.buildActivity(CutPhotoListViewerScreen.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        // Without measure and layout the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Assumes the grid is the first child of the content frame, since it is found by position
        // rather than by id.
        RecyclerView grid = (RecyclerView) screen.<android.view.ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        assertEquals(expectedCount, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_photo).performClick();
        return screen;
    }

    /** The home screen's Refine route (MainActivityNewUI, case 124 with isRefineCut). */
    @Test
    public void refineListsTheCutsNewestFirstAndOpensThePickedOneForEditing() throws Exception {
        // Times 1,000,000 and 2,000,000 ms make new_trimmed the newer cut; the cropped and
        // original siblings go to advanceCutDir with the same newer time.
        cut(paths.cutDir, "old_trimmed.png", 1_000_000L);
        File newest = cut(paths.cutDir, "new_trimmed.png", 2_000_000L);
        cut(paths.advanceCutDir, "new_cropped.png", 2_000_000L);
        cut(paths.advanceCutDir, "new_original.png", 2_000_000L);
        Intent intent = new Intent(app, CutPhotoListViewerScreen.class)
                .putExtra("title", app.getString(R.string.title_cut_photo_refine));

        // Two entries are expected, and the first tapped is expected to be new_trimmed, as the
        // assertion on editimagepath below shows.
        CutPhotoListViewerScreen screen = openAndTapFirst(intent, 2);
        // The title comes from the string resource, so this checks the English text of
        // title_cut_photo_refine.
        assertEquals("Choose a cut to refine", screen.getTitle().toString());
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(AdvanceEditScreen.class.getName(), started.getComponent().getClassName());
        assertEquals(newest.getAbsolutePath(), started.getStringExtra("editimagepath"));

        // the refine screen loads the picked cut with its siblings
        AppPaths.cachedBitmap = null;
        AdvanceEditScreen edit = Robolectric.buildActivity(AdvanceEditScreen.class, started).setup().get();
        // The same polling as TestSupport.waitFor: up to 200 rounds of 25 ms, about five seconds,
        // idling the main looper each time.
        for (int i = 0; i < 200 && AppPaths.cachedBitmap == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(edit.isFinishing());
        // The restore button is visible only if the refine screen stayed open after loading the
        // picked cut.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_adder).getVisibility());
    }

    /** The home screen's Mirror route. */
    @Test
    public void mirrorOpensThePickedCutInTheMirrorScreen() throws Exception {
        File only = cut(paths.cutDir, "m_trimmed.png", 1_000_000L);
        Intent intent = new Intent(app, CutPhotoListViewerScreen.class)
                .putExtra("isMirror", true)
                .putExtra("title", app.getString(R.string.title_mirror));

        CutPhotoListViewerScreen screen = openAndTapFirst(intent, 1);
        assertEquals("Mirror", screen.getTitle().toString());
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(DuplicateMirrorActivityPort.class.getName(), started.getComponent().getClassName());
        // The mirror screen receives the cut in the extra path, not editimagepath.
        assertEquals(only.getAbsolutePath(), started.getStringExtra("path"));
        assertFalse(screen.isFinishing());
    }

    /** LayerListActivity.openCutPhotoList: the picked cut comes back as imgPath. */
    @Test
    public void fromTheSceneEditorThePickedCutIsReturned() throws Exception {
        File only = cut(paths.cutDir, "s_trimmed.png", 1_000_000L);
        // Newer than the only cut, so .nomedia would be the first entry if it were listed; a count
        // of 1 shows it is not.
        cut(paths.cutDir, ".nomedia", 3_000_000L);
        Intent intent = new Intent(app, CutPhotoListViewerScreen.class)
                .putExtra("title", app.getString(R.string.title_cut_photo_refine))
                .putExtra("isFromCrazart", true);

        CutPhotoListViewerScreen screen = openAndTapFirst(intent, 1);   // hidden files are not listed
        // In this mode the tap sets RESULT_OK with imgPath and finishes instead of starting
        // another screen.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(only.getAbsolutePath(), shadowOf(screen).getResultIntent().getStringExtra("imgPath"));
        assertTrue(screen.isFinishing());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
