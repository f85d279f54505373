/*
 * Runs the face cutout flow under Robolectric with native graphics. The selection screen sends a
 * picked face photo to the processing screen, which returns a transparent cutout file. A body
 * photo is then picked, and the placement screen lays out both and saves to ShareActivity. The
 * second test starts the processing screen directly with a flat photo and expects an error toast
 * and no OK result.
 */
package com.km.cutpaste.facecutout;

import static com.km.cutpaste.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.util.R;
import com.km.postertemplate.StickerViewEditCollage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import permission.PermissionHelper;
import app.template.LayerManager;
import segmentation.StoragePaths;

/** Face cutout against the servers' stand-in, which keeps the photo inside a centred ellipse. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceCutoutJobTest {
    private final StoragePaths paths = StoragePaths.create(RuntimeEnvironment.getApplication());

    @Before
    public void grantMediaAccess() {
        // Runs before each test, since each test gets a fresh application with nothing granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.getPermissions());
    }

    /** A 200x200 photo of one colour, with a white left edge unless flat (one flat colour holds no face). */
    private File photo(String name, int color, boolean flat) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The !flat && guard skips the white strip entirely for flat photos, leaving one colour
        // over all 200x200 pixels.
        for (int y = 0; !flat && y < 200; y++) {
            for (int x = 0; x < 20; x++) bitmap.setPixel(x, y, Color.WHITE);
        }
        // Photos go in the background folder; the screens only receive their file Uri.
        File file = new File(paths.backgroundDir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Clicks a gallery button of the selection screen and answers the system picker with photo. */
    private void pick(SelectionActivity screen, int button, File photo) {
        // Cleared so that the chooser read next is the one this click starts.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(button).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        // Gallery buttons go through an ACTION_CHOOSER intent, and the answer is a file Uri in the
        // intent data.
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    public void cutsTheFaceOutPlacesItOnABodyAndSaves() throws Exception {
        LayerManager.getInstance().reset(); // the editors' layers are process-wide; other tests leave theirs
        SelectionActivity selection = Robolectric.buildActivity(SelectionActivity.class).setup().get();
        pick(selection, R.id.face_gallery_button, photo("face.png", Color.RED, false));
        // After the face pick, the selection screen starts processing on its own, so the test
        // polls for that intent.
        waitFor(() -> shadowOf(selection).peekNextStartedActivity() != null);
        Intent processing = shadowOf(selection).getNextStartedActivity();
        assertEquals(ProcessingActivity.class.getName(), processing.getComponent().getClassName());

        ProcessingActivity cutting = Robolectric.buildActivity(ProcessingActivity.class, processing).setup().get();
        // Polling isFinishing waits for the processing screen to finish with its result.
        waitFor(cutting::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cutting).getResultCode());
        Intent cut = shadowOf(cutting).getResultIntent();
        File head = new File(cut.getStringExtra("path"));
        // Compared as File objects, so the parent must equal faceCutOutDir exactly.
        assertEquals("the cutout is kept with the others", new File(paths.faceCutOutDir), head.getParentFile());
        Bitmap cutout = BitmapFactory.decodeFile(head.getPath());
        // (2,2) lies in the corner outside the centred face, while (100,100) is the centre of the
        // 200x200 photo.
        assertEquals("transparent outside the face", 0, Color.alpha(cutout.getPixel(2, 2)));
        assertTrue("the face inside", Color.alpha(cutout.getPixel(100, 100)) == 255 && Color.red(cutout.getPixel(100, 100)) > 200);
        // The cutout result is fed back to the selection screen under the processing intent, as
        // its activity result.
        shadowOf(selection).receiveResult(processing, Activity.RESULT_OK, cut);

        pick(selection, R.id.body_gallery_button, photo("body.png", Color.BLUE, false));
        View next = selection.findViewById(R.id.continue_button);
        // Polls until continue is enabled after the body pick.
        waitFor(next::isEnabled);
        shadowOf(selection).clearNextStartedActivities();
        next.performClick();
        Intent placement = shadowOf(selection).getNextStartedActivity();
        // The placement screen receives the cutout's path in the face extra.
        assertEquals(head.getPath(), placement.getStringExtra("face"));

        PlacementActivity placing = Robolectric.buildActivity(PlacementActivity.class, placement).setup().get();
        StickerViewEditCollage canvas = placing.findViewById(R.id.sticker_view);
        // The canvas fills after setup, so the test polls until both layers are present.
        waitFor(() -> canvas.getImageList().size() == 2);
        assertEquals("the body and the head are placed", 2, canvas.getImageList().size());
        // Cleared so the share intent started by the menu save is read next.
        shadowOf(placing).clearNextStartedActivities();
        ((Toolbar) placing.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        waitFor(() -> shadowOf(placing).peekNextStartedActivity() != null);
        Intent share = shadowOf(placing).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("imageUrl"));
        // For the saved picture, the centre should show the red head and a pixel 5 in from the top
        // right corner the blue body.
        int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        int corner = saved.getPixel(saved.getWidth() - 5, 5);
        assertTrue("the head in the middle", Color.red(middle) > 200 && Color.blue(middle) < 60);
        assertTrue("the body around it", Color.blue(corner) > 200 && Color.red(corner) < 60);
    }

    @Test
    public void aServerErrorIsToldAndNoCutoutIsReturned() throws Exception {
        // Sent as the selection screen sends it; a flat photo, in which the server finds no face.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProcessingActivity.class)
                .putExtra("path", photo("wall.png", Color.GRAY, true).getPath());
        // Started with only a path extra, pointing at a flat grey photo.
        ProcessingActivity cutting = Robolectric.buildActivity(ProcessingActivity.class, intent).setup().get();
        waitFor(cutting::isFinishing);
        assertEquals(cutting.getString(R.string.txt_error), ShadowToast.getTextOfLatestToast());
        // Only RESULT_OK is ruled out, so any other result code passes.
        assertNotEquals(Activity.RESULT_OK, shadowOf(cutting).getResultCode());
    }
}
