/*
 * Tests the photo picker screen (CompositeGalleryScreen) and the online photo screen
 * (UnsplashSearchActivity) under Robolectric, checking what each returns or starts when a photo is
 * tapped. The tests put small PNGs in the app folders given by StoragePaths. They open the picker
 * through open, which waits for the recents adapter and then lays the list out so that view
 * holders exist, and they tap items by adapter position. Background work runs on real AsyncTask
 * threads, so steps poll with TestSupport.waitFor. The leave-early test instead sends paused
 * AsyncTasks to a held list, so it can run their work and deliver their results as separate steps.
 */
package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.cut.CutPhotoOptionsScreen;
import com.km.cutpaste.gallerywithflicker.UnsplashSearchActivity;
import com.km.cutpaste.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.image.loader.AppPreferences;
import model.Photo;
import segmentation.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class PickPhotoJobTest {
    /**
     * Built from the Robolectric application, so the folders are the app's own. JUnit makes a new
     * instance for each test, so each test gets its own paths object.
     */
    private final StoragePaths paths = StoragePaths.create(RuntimeEnvironment.getApplication());

    /**
     * Writes a blank 8 x 8 PNG, creating missing parent folders, and gives it the modified time it
     * is passed. The pixels never matter; the tests use the times to rank photos.
     */
    static File photo(String dir, String name, long modified) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This is set only after the stream has closed, because writing the file would move its
        // modified time again.
        file.setLastModified(modified);
        return file;
    }

    /**
     * Waits only for an adapter, not for items, so an empty folder does not spend the full
     * five-second wait. The two-argument laidOut would wait that long for an item that never
     * comes.
     */
    private static CompositeGalleryScreen open(Intent intent) throws InterruptedException {
        CompositeGalleryScreen screen = Robolectric.buildActivity(CompositeGalleryScreen.class, intent).setup().get();
        laidOut(screen, R.id.recycler_view_recents, list -> list.getAdapter() != null);
        return screen;
    }

    /** Waits (five seconds at most) until the list is ready, then lays it out at 480 x 800. */
    private static RecyclerView laidOut(Activity screen, int id, java.util.function.Predicate<RecyclerView> ready)
            throws InterruptedException {
        // The list is found before the wait, so the predicate tests the same view on each poll.
        RecyclerView list = screen.findViewById(id);
        // waitFor gives up after five seconds without failing, so a list that never gets ready
        // fails later, at the test's own assertion.
        TestSupport.waitFor(() -> ready.test(list));
        // Measured and laid out by hand so that holders get bound, because
        // findViewHolderForAdapterPosition returns null for a position that has no laid-out
        // holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * For lists filled from the network: waits until the adapter holds at least one item.
     */
    private static RecyclerView laidOut(Activity screen, int id) throws InterruptedException {
        return laidOut(screen, id, list -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    }

    /**
     * Two photos dated 1,000,000 and 2,000,000 ms; new.png is the newer one, so asserting its path
     * for position 0 also checks that recents are listed newest first.
     */
    @Test
    public void aBackgroundPickReturnsTheNewestPhotosPath() throws Exception {
        photo(paths.backgroundDir, "old.jpg", 1_000_000L);
        File newest = photo(paths.backgroundDir, "new.png", 2_000_000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompositeGalleryScreen.class)
                .putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
        CompositeGalleryScreen screen = open(intent);
        RecyclerView recents = screen.findViewById(R.id.recycler_view_recents);
        assertEquals(2, recents.getAdapter().getItemCount());
        // The tap goes to the image_template child inside the item, and the result must come back
        // as RESULT_OK with a "path" extra while the screen finishes.
        recents.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_template).performClick();

        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(newest.getAbsolutePath(), shadow.getResultIntent().getStringExtra("path"));
        assertTrue(screen.isFinishing());
    }

    /**
     * Robolectric records the activities a screen starts but does not launch them, so the test
     * builds the search screen from the recorded intent and then hands its result back to the
     * gallery.
     */
    @Test
    public void anOnlinePhotoPickedFromACollectionComesBackAsTheBackground() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompositeGalleryScreen.class)
                .putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
        CompositeGalleryScreen screen = open(intent);
        RecyclerView collections = laidOut(screen, R.id.recycler_view_categories);
        // Two collections are expected from the served list; position 0 is then tapped on its
        // cover image.
        assertEquals("the server's collections", 2, collections.getAdapter().getItemCount());
        collections.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_cover_recent).performClick();
        // getNextStartedActivity removes the intent from Robolectric's record, so it is read once
        // and kept.
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(UnsplashSearchActivity.class.getName(), search.getComponent().getClassName());

        UnsplashSearchActivity photos = Robolectric.buildActivity(UnsplashSearchActivity.class, search).setup().get();
        RecyclerView list = laidOut(photos, R.id.list);
        assertEquals("the collection's photos", 2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_photo).performClick();
        // The photo downloads on a background task, and the screen finishes only once its result
        // is set, so the test polls for that.
        TestSupport.waitFor(photos::isFinishing);
        String path = shadowOf(photos).getResultIntent().getStringExtra("path");
        Bitmap picked = BitmapFactory.decodeFile(path);
        // The file is decoded and its first pixel must have green 160, which tells the first photo
        // apart from the second.
        assertEquals("the collection's first photo (green)", 160, Color.green(picked.getPixel(0, 0)));

        // receiveResult feeds the search screen's result into the gallery as the answer to that
        // same started intent. The gallery must pass on the same path and finish.
        shadowOf(screen).receiveResult(search, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
        assertEquals(path, shadowOf(screen).getResultIntent().getStringExtra("path"));
        assertTrue(screen.isFinishing());
    }

    /** Opens the served "nature" collection as the gallery does and taps its first photo, holding the tasks that this starts. */
    private static UnsplashSearchActivity tapFirstNaturePhoto(List<Runnable> held) throws InterruptedException {
        // Clears any executor left by an earlier call, since the test calls this helper twice, so
        // the listing loads as it does in the other tests.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Opens the "nature" collection directly from a Photo extra, without going through the
        // gallery.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnsplashSearchActivity.class)
                .putExtra("data", new Photo("nature", "", ""));
        UnsplashSearchActivity photos = Robolectric.buildActivity(UnsplashSearchActivity.class, intent).setup().get();
        RecyclerView list = laidOut(photos, R.id.list);
        // Set only after setup, so held catches just the tasks that the tap starts; their results
        // wait on the main looper until it is idled.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_photo).performClick();
        return photos;
    }

    /** Runs the held tasks' work, without delivering their results. */
    private static void runHeld(List<Runnable> held) {
        // Copied and cleared before running, so a task started during a run lands in held for a
        // later round and is not run now or added while the list is being iterated.
        List<Runnable> tasks = new ArrayList<>(held);
        held.clear();
        tasks.forEach(Runnable::run);
    }

    /**
     * Two leaves are tested. In the first, the page goes away before the download link's result is
     * delivered. In the second, it goes away after a download has run and failed. The page must
     * stay quiet in both.
     */
    @Test
    public void aPhotoPageLeftBeforeItsDownloadEndsEndsQuietly() throws Exception {
        // Left while the download link loads: no download starts.
        List<Runnable> held = new ArrayList<>();
        UnsplashSearchActivity photos = tapFirstNaturePhoto(held);
        // Runs only the link lookup's work; its result stays queued on the main looper.
        runHeld(held);
        // leave delivers that queued result only after the page has been removed.
        leave(photos);
        // An empty held list shows that the late result started no download task.
        assertTrue("no download task", held.isEmpty());

        // Left while a download that fails (the background folder is a file) runs: no toast.
        File folder = new File(paths.backgroundDir);
        // delete() removes only a file or an empty folder, and createNewFile must then succeed, so
        // the assertion confirms the background path is now a plain file, which makes the download
        // fail.
        folder.getParentFile().mkdirs();
        folder.delete();
        assertTrue(folder.createNewFile());
        UnsplashSearchActivity again = tapFirstNaturePhoto(held);
        runHeld(held);
        // Idling here, with the page still shown, delivers the link result, which starts the
        // download; the next line checks that exactly that one task is held.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the download", 1, held.size());
        // Runs the failing download's work; leave then delivers its failure after the page is
        // gone.
        runHeld(held);
        leave(again);
        // The late failure must neither close the screen nor show a toast.
        assertFalse(again.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    /** Removes the photos' page, as leaving the screen does, then delivers the results. */
    private static void leave(UnsplashSearchActivity photos) {
        // commitNow removes the page before the idle, so every queued result arrives after the
        // removal. The first fragment is taken to be the photos' page.
        photos.getSupportFragmentManager().beginTransaction()
                .remove(photos.getSupportFragmentManager().getFragments().get(0)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opening the picker fetches a launch config and stores it in AppPreferences. A positive
     * last-AI-cut-enable date is the sign that the config has been stored, and the three values
     * after it are the served ones.
     */
    @Test
    public void openingThePickerStoresTheLaunchConfig() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompositeGalleryScreen.class)
                .putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
        CompositeGalleryScreen screen = open(intent);
        TestSupport.waitFor(() -> AppPreferences.getLastAiCutEnableDate(screen) > 0);
        assertEquals("the server's free AI cuts", 3, AppPreferences.getTotalAiCut(screen));
        assertTrue(AppPreferences.isWatermarkEnabled(screen));
        assertEquals("default", AppPreferences.getSceneMaker(screen));
    }

    /**
     * Both cases rely on open waiting only for an adapter. With an empty cut folder the recents
     * list and its title stay invisible, while the gallery and camera controls still show their
     * labels.
     */
    @Test
    public void aManualCutPickOpensTheCutsOptionsAndAnEmptyFolderShowsNothing() throws Exception {
        Intent manual = new Intent(RuntimeEnvironment.getApplication(), CompositeGalleryScreen.class)
                .putExtra("extra_feature_type", CompositeGalleryScreen.FeatureType.MANUAL_CUT.toString());
        CompositeGalleryScreen empty = open(manual);
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.recycler_view_recents).getVisibility());
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.txt_title_recent).getVisibility());
        // Each control must be shown, and its second child must be a TextView with some text; the
        // cast fails if that child is of another type.
        for (int id : new int[] {R.id.layout_gallery_view, R.id.layout_camera_view}) {
            ViewGroup control = empty.findViewById(id);
            assertTrue(control.isShown() && ((TextView) control.getChildAt(1)).getText().length() > 0);
        }

        File cut = photo(paths.cutDir, "cut.png", 3_000_000L);
        // Opened again as a new activity, so the cut folder is read again, now holding cut.png.
        CompositeGalleryScreen screen = open(manual);
        assertFalse(screen.findViewById(R.id.btn_manage_cut).isShown());
        RecyclerView recents = screen.findViewById(R.id.recycler_view_recents);
        // Tapping the only cut starts CutPhotoOptionsScreen with the cut's absolute path in
        // "imgPath", while the manage-cut button stays hidden.
        recents.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_template).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CutPhotoOptionsScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(cut.getAbsolutePath(), next.getStringExtra("imgPath"));
    }
}
