/*
 * Robolectric tests with native graphics drive PasteActivity from a picked photo: the photo loads,
 * a saved cut goes on the canvas and is dragged, and Done saves a file that is handed to
 * ShareActivity. They also cover Done with no cut, a wide photo following a tall one, and a photo
 * that can't be decoded. Photos and cuts are written as small solid-colour PNGs into the
 * StoragePaths directories, so the saved result can be judged by pixel colour. Helpers find the
 * StickerView and the Done button in the view tree, synthesise a drag, and locate the pasted cut
 * by its red pixels.
 */
package com.km.cutpaste.paste;

import static com.km.cutpaste.TestSupport.image;
import static com.km.cutpaste.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.stickerview.StickerItem;
import com.km.cutpaste.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import segmentation.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasteJobTest {
    /**
     * Built from the same application the activity runs in, so the directories the tests write to
     * are the ones the screen reads from and saves into.
     */
    private final StoragePaths paths = StoragePaths.create(RuntimeEnvironment.getApplication());

    /**
     * Sends a horizontal drag of dx pixels from (x, y): a down, then six moves 20 ms apart each
     * adding a sixth of dx, then an up at x + dx 200 ms after the down; for dx = 60 the moves land
     * at x+10, x+20 up to x+60, and y never changes.
     */
    private static void drag(View view, float x, float y, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 6; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 6f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** Opens the paste screen on a photo with no cut, as the photo pick does. */
    private static PasteActivity open(File photo) {
        // The extras mark the photo as a plain picture, neither a cut nor a collage.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasteActivity.class)
                .putExtra("url", photo.getPath())
                .putExtra("iscut", false)
                .putExtra("iscollage", false);
        return Robolectric.buildActivity(PasteActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search of the view tree that returns the first StickerView met, or null when the
     * subtree has none.
     */
    private static StickerView stickerView(View root) {
        if (root instanceof StickerView) return (StickerView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                StickerView found = stickerView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Button doneButton(PasteActivity screen) {
        // Only touchable views are searched, and the match is on the localised Done text; the test
        // fails outright if no button carries it.
        for (View v : screen.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button && screen.getString(R.string.done).contentEquals(((Button) v).getText())) {
                return (Button) v;
            }
        }
        throw new AssertionError("no Done button");
    }

    /** Centre x, centre y of the red pixels. */
    private static float[] redCentre(Bitmap bitmap) {
        // Counts pixels that are strongly red and weakly blue, which keeps the blue photo and
        // blended edge pixels out; long sums avoid int overflow on large bitmaps.
        long sx = 0, sy = 0, n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                if (Color.red(c) > 200 && Color.blue(c) < 60) {
                    sx += x;
                    sy += y;
                    n++;
                }
            }
        }
        assertTrue("the cut shows in the saved picture", n > 0);
        // Mean position of the matched pixels, e.g. a red block spanning x 100 to 139 gives a
        // centre x of 119.5.
        return new float[]{(float) sx / n, (float) sy / n};
    }

    @Test
    public void aSavedCutIsPastedOnThePhotoMovedAndSaved() throws Exception {
        // An 80x60 blue photo, so a 4:3 frame, and a 40x40 red cut in the cut directory.
        File photo = image(paths.backgroundDir, "beach.png", 80, 60, Color.BLUE);
        File cut = image(paths.cutDir, "cat_trimmed.png", 40, 40, Color.RED);
        // As MainActivityNewUI sends it after a photo pick in the paste flow.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasteActivity.class)
                .putExtra("url", photo.getPath())
                .putExtra("iscut", false)
                .putExtra("licence", (String) null)
                .putExtra("iscollage", false);
        PasteActivity screen = Robolectric.buildActivity(PasteActivity.class, intent).setup().get();
        StickerView canvas = stickerView(screen.getWindow().getDecorView());
        // The strip of cuts and its adapter appear asynchronously, so the test polls until both
        // exist.
        waitFor(() -> screen.findViewById(R.id.list) != null
                && ((RecyclerView) screen.findViewById(R.id.list)).getAdapter() != null);
        RecyclerView cuts = screen.findViewById(R.id.list);
        assertNotNull("the strip of saved cuts is shown", cuts);
        assertEquals(1, cuts.getAdapter().getItemCount());
        // Idling the main looper lets the adapter bind its first row, so the view holder lookup
        // below finds it.
        shadowOf(Looper.getMainLooper()).idle();
        cuts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_photo).performClick();
        assertEquals(1, canvas.getImages().size());

        StickerItem sticker = (StickerItem) canvas.getImages().get(0);
        float startX = sticker.getCenterX();
        float startY = sticker.getCenterY();
        // The drag starts on the sticker's centre so the touch lands on it, and the centre must
        // then follow the 60 px move within 2 px.
        drag(canvas, startX, startY, 60);
        assertEquals(startX + 60, sticker.getCenterX(), 2);

        screen.findViewById(R.id.textViewOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After Ok the list must be gone from the hierarchy, not just hidden, since findViewById
        // returns null.
        assertEquals("Ok closes the strip of cuts", null, screen.findViewById(R.id.list));
        doneButton(screen).performClick();
        // Saving finishes asynchronously, so the test waits until an activity has been started
        // before taking it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the saved picture is handed to the share screen", share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("imageUrl"));
        // Canonical paths make the two directories compare equal even when one is reached through
        // a relative part or a link.
        assertEquals(new File(paths.viewCreationOutputDir).getCanonicalPath(), saved.getParentFile().getCanonicalPath());
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(result);
        // Trimmed to the photo's frame (4:3 across the canvas width).
        assertEquals(canvas.getWidth(), result.getWidth());
        // An 80x60 photo fitted to the canvas width w is w*3/4 tall, e.g. 480 wide gives 360; the
        // 2 px tolerance absorbs rounding.
        assertEquals(canvas.getWidth() * 3 / 4, result.getHeight(), 2);
        assertEquals(255, Color.blue(result.getPixel(3, 3)), 8);
        float[] red = redCentre(result);
        // The saved image is as wide as the canvas, so the 60 px drag shows as the red centre
        // sitting 60 px right of the image centre while staying centred vertically.
        assertEquals(result.getWidth() / 2f + 60, red[0], 3);
        assertEquals(result.getHeight() / 2f, red[1], 3);
    }

    @Test
    public void doneWithNoCutAsksForOneAndSavesNothing() throws Exception {
        File photo = image(paths.backgroundDir, "park.png", 80, 60, Color.BLUE);
        PasteActivity screen = open(photo);
        // Waits for the photo to reach the canvas so Done is judged on a loaded photo that has no
        // cut on it.
        waitFor(() -> stickerView(screen.getWindow().getDecorView()).getBitmap() != null);
        doneButton(screen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.msg_pls_add_sticker), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // list() gives null when the directory doesn't exist, which also counts as nothing
        // written.
        String[] written = new File(paths.viewCreationOutputDir).list();
        assertTrue(written == null || written.length == 0);
    }

    @Test
    public void aWidePhotoAfterATallOneStartsAtTheLeftEdge() throws Exception {
        File tall = image(paths.backgroundDir, "tower.png", 40, 120, Color.BLUE);
        PasteActivity screen = open(tall);
        StickerView canvas = stickerView(screen.getWindow().getDecorView());
        waitFor(() -> canvas.getBitmap() != null);
        // The canvas is laid out at 1000x1500 by hand; fitting the 40x120 photo inside scales it
        // by 12.5 to 500x1500, leaving a left margin of 250.
        canvas.layout(0, 0, 1000, 1500);
        assertTrue("the tall photo is centred across", canvas.getDestRect().left > 0);

        canvas.setBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // Fitting 200x100 inside 1000x1500 scales it by 5 to 1000x500, centred vertically at top
        // 500, so the left edge must be 0 and not the tall photo's leftover margin.
        assertEquals(new Rect(0, 500, 1000, 1000), canvas.getDestRect());
    }

    @Test
    public void anUnreadablePhotoClosesTheScreen() throws Exception {
        // Text bytes under an image name, so decoding fails when the screen loads it.
        File broken = new File(paths.backgroundDir, "broken.jpg");
        broken.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not an image".getBytes());
        }
        PasteActivity screen = open(broken);
        // The failure is handled asynchronously, so the test waits for the screen to finish before
        // reading the toast.
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.msg_unable_to_load_photo), ShadowToast.getTextOfLatestToast());
    }
}
