package remover;

import static com.km.cutpaste.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;

/**
 * The server eraser (no screen of the app starts it): the photo and a mask of the area to erase go
 * to the eraser's stand-in, which fills the area from around it and answers where the result is.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserJobTest {
    /** A 60x60 bitmap of one colour with a square of another from 'from' to 'to'. */
    private static Bitmap square(int ground, int color, int from, int to) {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(ground);
        for (int y = from; y < to; y++) {
            for (int x = from; x < to; x++) bitmap.setPixel(x, y, color);
        }
        return bitmap;
    }

    /** Runs the removal task; its outcome is the answered URL or "error <code>". */
    private static String erase(Bitmap photo, Bitmap mask) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] outcome = new String[1];
        new BackgroundRemovalTask(activity, photo, mask, new BackgroundRemovalTask.TaskListener() {
            @Override
            public void onComplete(String resultUrl) {
                outcome[0] = resultUrl;
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onError(int errorEvent) {
                outcome[0] = "error " + errorEvent;
            }
        }, 0).execute();
        waitFor(() -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void theMarkedAreaIsFilledFromAroundIt() throws Exception {
        String url = erase(square(Color.GREEN, Color.RED, 20, 40), square(Color.BLACK, Color.WHITE, 15, 45));
        assertTrue(url, url.startsWith("https://mlservices.example/"));
        Bitmap result;
        try (InputStream in = new URL(url).openStream()) {
            result = BitmapFactory.decodeStream(in);
        }
        int middle = result.getPixel(30, 30);
        assertTrue("the red square is gone: " + Integer.toHexString(middle), Color.green(middle) > 180 && Color.red(middle) < 60);
        assertTrue(Color.green(result.getPixel(5, 5)) > 180);
    }

    @Test
    public void aMaskThatMarksNothingIsAServerError() throws Exception {
        assertEquals("error 111", erase(square(Color.GREEN, Color.RED, 20, 40), square(Color.BLACK, Color.BLACK, 0, 0)));
    }
}
