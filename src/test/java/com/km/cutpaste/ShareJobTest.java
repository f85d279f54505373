/*
 * Runs the share screen under Robolectric with native graphics, so bitmaps are really encoded,
 * decoded and read pixel by pixel. The first test writes a 30 x 20 green PNG into the creation
 * output folder and opens the screen with that path. It then checks the picture shown and the send
 * intent that the Share button wraps in a chooser. The second test points the screen at a path
 * with no file and expects no picture and no started activity. FileProvider's root cache is
 * cleared before each test so that roots from an earlier test's folders do not linger.
 */
package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;


import com.km.cutpaste.util.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import segmentation.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareJobTest {
    /**
     * JUnit makes a new instance for each test method, so this reads the application Robolectric
     * set up for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetFileProviderRoots() throws Exception {
        TestSupport.forgetFileProviderRoots();
    }

    /** Started as CutEffectScreen / EditProfileScreen start it after a save: imageUrl = the saved file. */
    @Test
    public void showsTheSavedImageAndSharesItThroughTheFileProvider() throws Exception {
        // The parent folder may not exist in a fresh test environment, and FileOutputStream cannot
        // create a file under a missing folder.
        File saved = new File(StoragePaths.create(app).viewCreationOutputDir, "creation.png");
        saved.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        // Opaque green in ARGB. The pixel read back at (15, 10), the centre of 30 x 20, must match
        // exactly, which holds because PNG is lossless whatever quality is passed.
        bitmap.eraseColor(0xff00ff00);
        try (FileOutputStream out = new FileOutputStream(saved)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, ShareActivity.class).putExtra("imageUrl", saved.getPath());
        // setup() takes the activity through create, start and resume and makes its window
        // visible, so the image is in place when get() returns.
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        // The casts assume the screen put a BitmapDrawable into the ImageView; a width of 30 shows
        // the bitmap was not scaled on load.
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());
        assertEquals(0xff00ff00, shown.getPixel(15, 10));

        screen.findViewById(R.id.btnShare).performClick();
        // getNextStartedActivity removes the intent it returns, so each started intent can be read
        // only once.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // Without the read grant, the app picked in the chooser could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.km.cutpaste.util.fileprovider", uri.getAuthority());
        // Reading the URI through the content resolver and comparing byte counts proves the
        // provider maps it back to the saved file.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals(saved.length(), in.readAllBytes().length);   // the uri resolves to the file
        }
    }

    @Test
    public void aMissingFileShowsNothingAndSharesNothing() {
        Intent intent = new Intent(app, ShareActivity.class)
                .putExtra("imageUrl", new File(app.getFilesDir(), "gone.png").getPath());
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // A null drawable shows the screen set no image for the missing path; the click below must
        // then start nothing.
        assertNull(((ImageView) screen.findViewById(R.id.imageView)).getDrawable());
        screen.findViewById(R.id.btnShare).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
