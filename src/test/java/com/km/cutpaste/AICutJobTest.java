package com.km.cutpaste;

import static com.km.cutpaste.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.km.cutpaste.cut.CutPhotoScreen;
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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AICutJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private File photo() throws Exception {
        File file = new File(app.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** As the scene editor sends it (EditActivity, request for a cut of a picked photo). */
    @Test
    public void withNoSubjectFoundThePhotoGoesToTheManualCutWhichAnswersTheCaller() throws Exception {
        File photo = photo();
        Intent intent = new Intent(app, AICutActivity.class)
                .putExtra("result_return", true).putExtra("iscut", true)
                .putExtra("url", photo.getPath()).putExtra("licence", "cc-by");
        AICutActivity screen = Robolectric.buildActivity(AICutActivity.class, intent).setup().get();
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());

        assertEquals(app.getString(R.string.txt_effect_notavaible), ShadowToast.getTextOfLatestToast());
        Intent manual = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the manual cut opens", manual);
        assertEquals(CutPhotoScreen.class.getName(), manual.getComponent().getClassName());
        assertEquals(photo.getPath(), manual.getStringExtra("url"));
        assertTrue(manual.getBooleanExtra("iscut", false));
        assertTrue(manual.getBooleanExtra("result_return", false));
        assertEquals("cc-by", manual.getStringExtra("licence"));
        assertTrue("the manual cut's result goes to this screen's caller",
                (manual.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertEquals("the upgrade screens preview the photo", 40, AICutActivity.outputBitmap.getWidth());
    }

    @Test
    public void aMissingPhotoIsReportedAndNothingOpens() throws Exception {
        Intent intent = new Intent(app, AICutActivity.class)
                .putExtra("iscut", true).putExtra("url", new File(app.getCacheDir(), "gone.png").getPath());
        AICutActivity screen = Robolectric.buildActivity(AICutActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(app.getString(R.string.msg_unable_to_load_photo), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void anUnreadablePhotoIsReportedAndNothingOpens() throws Exception {
        File junk = new File(app.getCacheDir(), "junk.png");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write("not an image".getBytes());
        }
        Intent intent = new Intent(app, AICutActivity.class).putExtra("iscut", true).putExtra("url", junk.getPath());
        AICutActivity screen = Robolectric.buildActivity(AICutActivity.class, intent).setup().get();
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(app.getString(R.string.msg_unable_to_load_photo), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
