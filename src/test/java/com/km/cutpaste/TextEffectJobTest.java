/*
 * Runs the text-on-photo screen on a 200 x 200 white PNG, as a photo pick would open it. The first
 * test types text and drags the preview to the photo's top edge. It then saves and follows the
 * intent to the share screen, decoding the saved file to check that dark text pixels sit near the
 * top and not the bottom. The second test gives a path with no file and expects the screen to
 * finish during setup.
 */
package com.km.cutpaste;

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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
public class TextEffectJobTest {
    /**
     * Built from the test's application, so cutDir points into that test's fresh app folders.
     */
    private final StoragePaths paths = StoragePaths.create(RuntimeEnvironment.getApplication());

    @Test
    public void textTypedOnThePhotoIsDraggedAndSaved() throws Exception {
        Bitmap white = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // cutDir may not exist yet; mkdirs creates it before the file is written.
        File photo = new File(paths.cutDir, "dog.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // As MoreToolsActivity starts it after a photo pick.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextEffectActivity.class)
                .putExtra("editimagepath", photo.getPath());
        TextEffectActivity screen = Robolectric.buildActivity(TextEffectActivity.class, intent).setup().get();
        TextView preview = screen.findViewById(R.id.textPreview);
        View image = screen.findViewById(R.id.imageView);
        ((EditText) screen.findViewById(R.id.editText)).setText("HI");
        // Idling the main looper runs any work the text change posted, so the preview holds the
        // new text when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("HI", preview.getText().toString());

        // Drag the text up to the top of the photo.
        float top = image.getHeight() / 2f - image.getWidth() / 2f;
        // The distance the preview has to rise from where it sits now to reach the photo's top.
        float lift = preview.getY() - top;
        long t = SystemClock.uptimeMillis();
        // Only the change in y between DOWN and MOVE matters to the test, so the start point 200,
        // 300 is arbitrary; moving by -lift is expected to raise the preview by exactly lift.
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 300 - lift, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 300 - lift, 0));
        // A 1-pixel tolerance allows for rounding in the drag.
        assertEquals(top, preview.getY(), 1);

        screen.findViewById(R.id.btnSave).performClick();
        // Saving runs off the main thread, so the test polls for up to five seconds; peek leaves
        // the intent in place for the next line.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the picture with the text goes to the share screen", share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen receives the saved file's path in imageUrl, the same extra
        // ShareActivity reads.
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("imageUrl"));
        assertEquals(200, saved.getWidth());
        // The text is counted as pixels whose red is under 128, since the white background has red
        // 255; rows 60 to 100 are skipped as a margin between the two bands.
        long topDark = 0, bottomDark = 0;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (Color.red(saved.getPixel(x, y)) < 128) {
                    if (y < 60) topDark++; else if (y > 100) bottomDark++;
                }
            }
        }
        assertTrue("the text is drawn at the top of the photo", topDark > 20);
        // Integer division sets the limit: with 200 dark pixels at the top, at most 49 may lie at
        // the bottom.
        assertTrue(bottomDark < topDark / 4);
    }

    @Test
    public void aMissingPhotoClosesTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextEffectActivity.class)
                .putExtra("editimagepath", new File(paths.cutDir, "gone.png").getPath());
        TextEffectActivity screen = Robolectric.buildActivity(TextEffectActivity.class, intent).setup().get();
        // isFinishing right after setup shows the screen called finish while being created,
        // because the photo could not be loaded.
        assertTrue(screen.isFinishing());
    }
}
