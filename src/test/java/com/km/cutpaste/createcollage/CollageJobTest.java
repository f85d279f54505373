/*
 * Robolectric end-to-end test of building a collage from a saved cut. It writes a red cut into the
 * cut folder and opens CreateCollageScreen as the main screen would. It then checks that this
 * screen finishes and hands a white square blank to PasteActivity. It places the cut through the
 * paste screen's list and presses Done. Finally it decodes the image handed to ShareActivity and
 * checks its size and its corner and centre pixels.
 */
package com.km.cutpaste.createcollage;

import static com.km.cutpaste.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.paste.PasteActivity;
import com.km.cutpaste.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import segmentation.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageJobTest {
    /**
     * Paths are resolved from the application context; cutDir is the folder the paste screen lists
     * cuts from.
     */
    private final StoragePaths paths = StoragePaths.create(RuntimeEnvironment.getApplication());

    /**
     * Finds the Done button by its visible text among the window's touchable views. If nothing
     * matches, it throws an AssertionError so the test fails with a plain message instead of a
     * null pointer.
     */
    private static Button doneButton(PasteActivity screen) {
        for (View v : screen.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button && screen.getString(R.string.done).contentEquals(((Button) v).getText())) {
                return (Button) v;
            }
        }
        throw new AssertionError("no Done button");
    }

    @Test
    public void cutsArePlacedOnABlankSquareAndSaved() throws Exception {
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The _trimmed.png suffix matches how the cut screens name their saved cuts.
        File cut = new File(paths.cutDir, "cat_trimmed.png");
        cut.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cut)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // As MainActivityNewUI starts it.
        CreateCollageScreen collage = Robolectric.buildActivity(CreateCollageScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateCollageScreen.class)).setup().get();
        // Robolectric's peek leaves the started intent queued, so the getNextStartedActivity call
        // below still returns it.
        waitFor(() -> shadowOf(collage).peekNextStartedActivity() != null);
        Intent next = shadowOf(collage).getNextStartedActivity();
        assertNotNull("the paste screen is opened on the blank", next);
        assertTrue(collage.isFinishing());
        assertEquals(PasteActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("iscollage", false));
        // The blank is a white square with sides equal to the display width: on a 320px wide
        // display it is 320 by 320, and its centre (160, 160) is white.
        int width = collage.getResources().getDisplayMetrics().widthPixels;
        Bitmap blank = BitmapFactory.decodeFile(next.getStringExtra("url"));
        assertEquals(width, blank.getWidth());
        assertEquals(width, blank.getHeight());
        assertEquals(Color.WHITE, blank.getPixel(width / 2, width / 2));

        PasteActivity paste = Robolectric.buildActivity(PasteActivity.class, next).setup().get();
        // The list and its adapter are only checked once waitFor has returned, since the adapter
        // is not set when the activity is created.
        waitFor(() -> paste.findViewById(R.id.list) != null
                && ((RecyclerView) paste.findViewById(R.id.list)).getAdapter() != null);
        RecyclerView cuts = paste.findViewById(R.id.list);
        // Running queued main-thread work lets the RecyclerView lay out its first row; otherwise
        // findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idle();
        cuts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_photo).performClick();
        doneButton(paste).performClick();
        waitFor(() -> shadowOf(paste).peekNextStartedActivity() != null);
        Intent share = shadowOf(paste).getNextStartedActivity();
        assertNotNull("the collage is saved and shared", share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("imageUrl"));
        assertEquals(width, saved.getWidth());
        assertEquals(width, saved.getHeight());
        // The thresholds allow for edge smoothing. The 40px red cut sits in the middle, far from
        // the corner at (3, 3), so the corner keeps the white of the blank.
        int corner = saved.getPixel(3, 3);
        assertTrue("the blank stays white", Color.red(corner) > 240 && Color.blue(corner) > 240);
        int middle = saved.getPixel(width / 2, width / 2);
        assertTrue("the cut sits in the middle", Color.red(middle) > 200 && Color.blue(middle) < 60);
    }
}
