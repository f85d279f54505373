/*
 * Robolectric tests that drive BlendScreen from start to finish with native graphics, so the drawn
 * and decoded pixels are real. Helpers write PNG cuts into the app's cut directory and set their
 * modification times. The screen is started with one cut as "imgPath". The tests reach its
 * BlendView and add button through the blend fragment's view tree. One test adds a photo from the
 * cut list and checks the picture handed to ShareActivity. Another draws a ShapeItem directly, and
 * the last saves with no layer and expects a toast.
 */
package com.km.cutpaste.blend;

import static com.km.cutpaste.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.ShareActivity;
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
public class BlendJobTest {
    /**
     * Built from the test application, so files written here land in the directory the screen's
     * cut list reads.
     */
    private final StoragePaths paths = StoragePaths.create(RuntimeEnvironment.getApplication());

    /**
     * PNG ignores the quality of 100, so the stored pixels are exact. mkdirs is needed because the
     * cut directory may not exist yet in a fresh test sandbox.
     */
    private File write(String name, Bitmap bitmap, long modified) throws Exception {
        File file = new File(paths.cutDir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The timestamps order the cut list: the shape gets 1,000,000 ms and the photo 2,000,000
        // ms, so the photo is at position 0 when newest comes first.
        file.setLastModified(modified);
        return file;
    }

    /** A 40x40 cut whose left half is solid and whose right half is empty. */
    private File halfCut() throws Exception {
        // A new ARGB_8888 bitmap starts fully transparent, so only columns 0 to 19 become opaque
        // red and columns 20 to 39 stay empty.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 40; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        return write("shape.png", bitmap, 1_000_000L);
    }

    /** A screen-sized photo: it is laid over the shape at its own size. */
    private File greenPhoto() throws Exception {
        // The photo is 320x320, larger than the 40x40 shape, and opaque green throughout.
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        return write("meadow.png", bitmap, 2_000_000L);
    }

    /**
     * Finds the fragment by its tag string and takes child 0 of its root. This relies on the
     * layout putting the BlendView first and the add button second; reordering them makes the
     * casts fail.
     */
    private static BlendView blendView(BlendScreen screen) {
        return (BlendView) ((ViewGroup) screen.getSupportFragmentManager()
                .findFragmentByTag(screen.getString(R.string.text_frag_blend_activity)).getView()).getChildAt(0);
    }

    private static Button addButton(BlendScreen screen) {
        return (Button) ((ViewGroup) blendView(screen).getParent()).getChildAt(1);
    }

    @Test
    public void blendsAPhotoThroughTheCutsShapeAndSavesIt() throws Exception {
        File shape = halfCut();
        File photo = greenPhoto();
        // As CutPhotoViewerScreen_New's blend tool sends it: the cut as "imgPath".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlendScreen.class)
                .putExtra("imgPath", shape.getPath());
        // setup() runs create, start and resume, so the views exist. Loading the cut is
        // asynchronous, which is why waitFor follows.
        BlendScreen screen = Robolectric.buildActivity(BlendScreen.class, intent).setup().get();
        BlendView canvas = blendView(screen);
        waitFor(() -> canvas.getBitmap() != null);
        assertNotNull("the cut is loaded as the shape", canvas.getBitmap());

        Button add = addButton(screen);
        add.performClick();
        // Idling the main looper runs the posted work that hides the add button.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, add.getVisibility());
        RecyclerView list = screen.findViewById(R.id.list);
        // The list holds exactly the two files written to the cut directory, shape.png and
        // meadow.png.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("the cut list shows both cuts", 2, list.getAdapter().getItemCount());
        // Newest first: the green photo.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_photo).performClick();
        // The photo is added to the canvas asynchronously after the tap.
        waitFor(canvas::hasItems);
        assertTrue("the photo is added as a layer", canvas.hasItems());
        screen.findViewById(R.id.textViewOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("closing the list brings the add button back", View.VISIBLE, add.getVisibility());

        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        // peek does not consume the intent, so waiting cannot lose it; getNextStartedActivity
        // takes it on the next line.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the blend is handed to the share screen", share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("imageUrl"));
        // Only the shape's area is kept: a square, the photo in its left half only.
        assertEquals(saved.getWidth(), saved.getHeight(), 2);
        int y = saved.getHeight() / 2;
        // Sampling at a quarter and three quarters of the width lands in the solid and empty
        // halves at any output size, for example x=10 and x=30 for a 40-wide image.
        int inside = saved.getPixel(saved.getWidth() / 4, y);
        int outside = saved.getPixel(saved.getWidth() * 3 / 4, y);
        assertTrue("the photo shows through the shape: " + Integer.toHexString(inside),
                Color.green(inside) > 200 && Color.red(inside) < 60);
        assertTrue("nothing of it outside the shape: " + Integer.toHexString(outside),
                Color.green(outside) < 60 && Color.red(outside) < 60);
    }

    @Test
    public void aShapeLayerIsDrawnWhereItSits() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlendScreen.class)
                .putExtra("imgPath", halfCut().getPath());
        BlendScreen screen = Robolectric.buildActivity(BlendScreen.class, intent).setup().get();
        BlendView canvas = blendView(screen);
        waitFor(() -> canvas.getBitmap() != null);
        // A solid blue 40x40 placed in the rect 80,80 to 120,120, whose centre 100,100 is sampled
        // below.
        Bitmap blue = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        ShapeItem shape = new ShapeItem(blue, screen.getResources());
        shape.placeInRect(screen.getResources(), new RectF(80, 80, 120, 120));
        canvas.addItem(shape);

        // Renders the whole view offscreen; this needs setup to have given the view a non-zero
        // size, because createBitmap rejects zero dimensions.
        Bitmap drawn = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(drawn));
        int at = drawn.getPixel(100, 100);
        assertTrue("the shape shows where it sits: " + Integer.toHexString(at),
                Color.blue(at) > 200 && Color.red(at) < 60 && Color.green(at) < 60);
    }

    @Test
    public void withNoPhotoThereIsNothingToSave() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlendScreen.class)
                .putExtra("imgPath", halfCut().getPath());
        BlendScreen screen = Robolectric.buildActivity(BlendScreen.class, intent).setup().get();
        waitFor(() -> blendView(screen).getBitmap() != null);
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        // Idling lets the toast be shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.msg_pls_add_sticker), ShadowToast.getTextOfLatestToast());
        // A null here means the save started no activity at all.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
