/*
 * Runs the face swap screens under Robolectric with native graphics and a shadowed FaceDetector,
 * answering gallery requests with generated photos. The first test goes through the selection
 * screen, which needs a face photo and a body photo before its swap button enables. The second
 * uses the older swap screen, fed a photo in url and a face picked from its row. The third sends
 * two flat photos straight to the swap screen and expects an error toast and no image. Saved
 * results are judged by the red face colour at the centre and the blue body colour near a corner.
 */
package com.km.cutpaste.facecrop;

import static com.km.cutpaste.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import segmentation.StoragePaths;

/** Face swap against the servers' stand-in, which lays the face's middle over the body's middle. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FaceSwapJobTest.ShadowFaceDetector.class)
public class FaceSwapJobTest {
    /** The host's face finder finds none in any photo; here it finds one in each. */
    @Implements(FaceDetector.class)
    public static class ShadowFaceDetector {
        /**
         * Robolectric calls this in place of the platform method. Returning 1 reports one face but
         * leaves the faces array untouched, so callers see only the count.
         */
        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
            return 1;
        }
    }

    /** A 200x200 photo of one colour with a white left edge (one flat colour holds no face). */
    private static File photo(String name, int color, boolean edge) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The edge && guard in the loop condition skips painting entirely for flat photos. When
        // painted, the strip covers x from 0 to 19, 20 pixels wide.
        for (int y = 0; edge && y < 200; y++) {
            for (int x = 0; x < 20; x++) bitmap.setPixel(x, y, Color.WHITE);
        }
        // Kept in the temp folder; only the path is handed on in the intents below.
        File file = new File(StoragePaths.create(RuntimeEnvironment.getApplication()).tempDir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Clicks the parent of the slot's image view and checks that the gallery it starts is asked
     * for FACE_SWAP. It then answers with the photo's path in a path extra.
     */
    private static void pick(FaceImageSelectionScreen screen, int slot, File photo) {
        ((View) screen.findViewById(slot).getParent()).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CompositeGalleryScreen.class.getName(), gallery.intent.getComponent().getClassName());
        assertEquals("FACE_SWAP", gallery.intent.getStringExtra("extra_feature_type"));
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
    }

    /**
     * The centre pixel, (100,100) for a 200x200 photo, tells face colour from body colour.
     */
    private static int middle(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void swapsTheFaceOntoTheBodyShowsAndSavesIt() throws Exception {
        // Built without extras, so both slots start empty.
        FaceImageSelectionScreen selection = Robolectric.buildActivity(FaceImageSelectionScreen.class).setup().get();
        View swap = selection.findViewById(R.id.btn_swap);
        assertTrue("both photos have room", selection.findViewById(R.id.image_src).getHeight() > 0
                && selection.findViewById(R.id.image_dest).getHeight() > 0);
        // getGlobalVisibleRect returns false when the view is clipped away entirely, so this
        // checks the laid-out button can be seen.
        assertTrue("the swap button is on the screen", swap.getGlobalVisibleRect(new Rect()));
        // Disabled while either slot is empty.
        assertFalse(swap.isEnabled());
        pick(selection, R.id.image_src, photo("face.png", Color.RED, true));
        pick(selection, R.id.image_dest, photo("body.png", Color.BLUE, true));
        assertTrue("both photos chosen", swap.isEnabled());
        swap.performClick();

        // The swap screen is built from the selection screen's own intent, so it receives both
        // paths exactly as they were sent.
        Intent intent = shadowOf(selection).getNextStartedActivity();
        FaceSwapScreen screen = Robolectric.buildActivity(FaceSwapScreen.class, intent).setup().get();
        ImageView result = screen.findViewById(R.id.image_view);
        // The result is not shown at once; the drawable stays null until it arrives.
        waitFor(() -> result.getDrawable() != null);
        assertNotNull("the swapped picture is shown", result.getDrawable());

        // Clears earlier intents so that the share intent is the next one read.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(R.id.button_save).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // ShareActivity gets the saved file's path in imageUrl; decoding it checks the written
        // file, not the screen.
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("imageUrl"));
        assertTrue("the face in the middle", Color.red(middle(saved)) > 200 && Color.blue(middle(saved)) < 60);
        // A pixel 5 in from the top right corner lies outside the face laid over the middle.
        int corner = saved.getPixel(saved.getWidth() - 5, 5);
        assertTrue("the body around it", Color.blue(corner) > 200 && Color.red(corner) < 60);
    }

    /** The older swap screen (a photo in "url", the face from the row): its menu's save shares the swap. */
    @Test
    public void theFaceRowSwapIsSharedFromTheMenu() throws Exception {
        // The faceswap package's FaceSwapScreen is a different class from this package's, hence
        // the full name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.km.cutpaste.faceswap.FaceSwapScreen.class)
                .putExtra("url", photo("body.png", Color.BLUE, true).getPath());
        Activity screen = Robolectric.buildActivity(com.km.cutpaste.faceswap.FaceSwapScreen.class, intent).setup().get();
        RecyclerView row = screen.findViewById(R.id.recycler_view);
        // The first row item starts the face gallery. Its answer carries the face as a file Uri in
        // the intent data, not a path extra.
        row.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo("face.png", Color.RED, true))));
        ImageView result = screen.findViewById(R.id.image_view);
        // Waits for a red centre as well as a drawable, so it passes only once the swapped
        // picture, not the plain blue body photo, is shown.
        waitFor(() -> result.getDrawable() != null && Color.red(middle(
                ((android.graphics.drawable.BitmapDrawable) result.getDrawable()).getBitmap())) > 200);

        // Save is reached through the toolbar menu's action_save item; earlier intents are cleared
        // so the share intent is read next.
        shadowOf(screen).clearNextStartedActivities();
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(Color.red(middle(BitmapFactory.decodeFile(share.getStringExtra("imageUrl")))) > 200);
    }

    @Test
    public void aServerErrorIsToldAndNothingIsShown() throws Exception {
        // Sent as the selection screen sends it; two flat photos, in which the server finds no face.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceSwapScreen.class)
                .putExtra("src", photo("face.png", Color.RED, false).getPath())
                .putExtra("destination", photo("body.png", Color.BLUE, false).getPath());
        FaceSwapScreen screen = Robolectric.buildActivity(FaceSwapScreen.class, intent).setup().get();
        // The toast is compared with the txt_error string resource.
        String error = screen.getString(R.string.txt_error);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // Idling the main looper runs any queued work before the check that the image view is
        // still empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ((ImageView) screen.findViewById(R.id.image_view)).getDrawable());
    }
}
