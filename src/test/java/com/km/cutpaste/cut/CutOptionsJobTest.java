package com.km.cutpaste.cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.km.cutpaste.view.CheckerBoardView;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListAdapter;

import androidx.appcompat.widget.Toolbar;

import com.km.cutpaste.util.R;
import com.km.inapppurchase.BillingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import segmentation.SegmentationHelper;
import segmentation.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutOptionsJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StoragePaths paths = StoragePaths.create(app);

    private static File png(File file, Bitmap bitmap) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A cut as the AI cut screen leaves it: the cut in Cut/, its cropped and original in AdvanceCut/. */
    private File cut(String stem) throws Exception {
        png(new File(paths.advanceCutDir, stem + "_cropped.png"), solid(Color.RED));
        png(new File(paths.advanceCutDir, stem + "_original.png"), solid(Color.BLUE));
        return png(new File(paths.cutDir, stem + "_trimmed.png"), solid(Color.RED));
    }

    private CutPhotoOptionsScreen open(File cut) {
        Intent intent = new Intent(app, CutPhotoOptionsScreen.class).putExtra("imgPath", cut.getAbsolutePath());
        return Robolectric.buildActivity(CutPhotoOptionsScreen.class, intent).setup().get();
    }

    private static void press(CutPhotoOptionsScreen screen, int id) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar_cut_photo);
        toolbar.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static androidx.appcompat.app.AlertDialog confirm() {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void showsSharesAndMovesTheCutToTheGallery() throws Exception {
        BillingHelper.saveProFlag(app, true);
        File cut = cut("c1");
        CutPhotoOptionsScreen screen = open(cut);
        CheckerBoardView shown = screen.findViewById(R.id.iv_cut_image);
        waitFor(() -> shown.getDrawable() != null);
        assertNotNull("the cut is shown", shown.getDrawable());
        assertEquals("no mask beside the cut, no extract list", View.GONE, screen.findViewById(R.id.spinner_extract).getVisibility());

        press(screen, R.id.action_share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.km.cutpaste.util.fileprovider", stream.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertEquals(Color.RED, BitmapFactory.decodeStream(in).getPixel(4, 4));
        }

        press(screen, R.id.action_move_to_gallery);
        confirm();
        ContentValues row = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("c1_trimmed.png", row.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("image/png", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("DCIM/" + app.getString(R.string.app_name), row.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertFalse("the cut left the app's folder", cut.exists());
        assertTrue(screen.isFinishing());
    }
}
