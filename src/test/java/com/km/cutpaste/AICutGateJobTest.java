/*
 * Checks the layer editor's route from "cut" to a cut screen, which depends on how many free AI
 * cuts are left. `used` writes the used count into `a.txt` and sets the total.
 * `cutScreenAfterPicking` drives `EditActivity` through the cut tab, the confirm dialog and the
 * gallery result, then returns the intent for the cut screen it starts. A count below the total
 * leads to `AICutActivityInPaint`; a count equal to the total leads to `CutPhotoScreen`.
 * `EditSession` is a shared singleton, so its layers are released after every test.
 */
package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.km.cutpaste.crazaart.EditActivity;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.inpaint.AICutActivityInPaint;
import com.km.cutpaste.util.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;

import app.image.loader.AppPreferences;
import app.session.EditSession;
import app.sticker2.BitmapSticker;
import segmentation.StoragePaths;

/** The AI cut is offered while free AI cuts are left (a.txt count below the remote total). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AICutGateJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void release() {
        // Without this, the layer added by one test would stay in the singleton session for the
        // next.
        EditSession.getInstance().release();
    }

    /**
     * The count is stored as plain text in `a.txt`. `mkdirs` is called because the output
     * directory may not exist yet in a fresh test environment.
     */
    private void used(int count, int total) throws Exception {
        AppPreferences.setTotalAiCut(app, total);
        File dir = new File(StoragePaths.create(app).outputDir);
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, "a.txt"))) {
            out.write(String.valueOf(count));
        }
    }

    /**
     * Kept so the first test can hand the cut screen's result back to the same editor.
     */
    private EditActivity editor;

    /** The scene editor's layer editor, as LayerListActivity opens it; cut -> add -> gallery -> cut screen. */
    private Intent cutScreenAfterPicking(String picked) {
        // A 20x20 green layer becomes the selected item in a 100x100 scene. The editor reads it
        // through the static `EditActivity.sourceBitmap`, which must be set before the activity is
        // built.
        Bitmap layerBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        layerBitmap.eraseColor(Color.GREEN);
        BitmapSticker layer = new BitmapSticker(layerBitmap, app.getResources());
        layer.fitToRect(app.getResources(), new RectF(0, 0, 20, 20));
        EditSession.getInstance().addItem(layer);
        EditSession.getInstance().setSelectedItem(layer);
        EditSession.getInstance().setBounds(new RectF(0, 0, 100, 100));
        EditActivity.sourceBitmap = layerBitmap;
        Intent intent = new Intent(app, EditActivity.class).putExtra("imageUrl", "layer").putExtra("isbackground", false);
        editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();

        ((BottomNavigationView) editor.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.action_cut);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing cut first shows a confirm dialog. Only its positive button leads on to the
        // gallery picker.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("adding an image is confirmed first", confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        assertEquals(CompositeGalleryScreen.class.getName(), gallery.getComponent().getClassName());

        // The gallery result carries `path`. The editor passes it on as `url` with `result_return`
        // set, so the cut screen returns its result instead of continuing alone.
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra("path", picked));
        shadowOf(Looper.getMainLooper()).idle();
        Intent cut = shadowOf(editor).getNextStartedActivity();
        assertNotNull(cut);
        assertEquals(picked, cut.getStringExtra("url"));
        assertTrue(cut.getBooleanExtra("result_return", false));
        return cut;
    }

    @Test
    public void withFreeAiCutsLeftThePickedPhotoIsCutByTheAiCutAndTheLayerTakesTheCut() throws Exception {
        // 2 used out of 5 leaves free AI cuts, so the AI cut screen is chosen.
        used(2, 5);
        Intent cut = cutScreenAfterPicking(TestSupport.photo(app, Color.BLUE, Color.RED, true).getPath());
        assertEquals(AICutActivityInPaint.class.getName(), cut.getComponent().getClassName());
        AICutActivityInPaint screen = TestSupport.aiCut(cut);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The cut screen's own result intent is delivered back to the editor. `onClickDone` then
        // commits it, so item 0's bitmap becomes the cut: red at the subject and clear at (5, 5).
        shadowOf(editor).receiveResult(cut, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        editor.onClickDone(null);
        Bitmap layer = ((BitmapSticker) EditSession.getInstance().getItems().get(0)).getBitmap();
        assertEquals(Color.RED, layer.getPixel(40, 30));
        assertEquals("the layer holds the cut, clear around the subject", 0, Color.alpha(layer.getPixel(5, 5)));
    }

    @Test
    public void withTheFreeAiCutsUsedUpThePickedPhotoGoesToTheManualCut() throws Exception {
        // 5 used out of 5 routes to the manual cut. The picked path does not need to exist,
        // because the cut screen is only started, never built.
        used(5, 5);
        assertEquals(CutPhotoScreen.class.getName(), cutScreenAfterPicking("/sdcard/picked.png").getComponent().getClassName());
    }
}
