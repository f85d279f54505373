package com.km.postertemplate;

import static com.km.cutpaste.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.km.cutpaste.TestSupport;
import com.km.cutpaste.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.sticker.StickerItem;
import app.template.LayerManager;

/** The free collage, opened as the cover grid's blank tile opens it, here on a square design. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeCollageJobTest {

    /** Taps Add image and the dialog's button, and answers the picker it starts with result. */
    private static void addImage(PosterEditFreeCollageScreen editor, int button, Intent result) {
        editor.findViewById(R.id.btn_add_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photosAndStickersAreAddedAndAPhotoBackgroundOutlastsTheTexturePanel() throws Exception {
        String dir = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        File wide = TestSupport.image(dir, "wide.png", 200, 100, Color.BLUE);
        File red = TestSupport.image(dir, "red.png", 60, 60, Color.RED);
        File broken = new File(dir, "broken.jpg");
        try (FileWriter out = new FileWriter(broken)) {
            out.write("not a picture");
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PosterEditFreeCollageScreen.class)
                .putExtra("title", "Facebook").putExtra("width", 1080).putExtra("height", 1080);
        PosterEditFreeCollageScreen editor = Robolectric.buildActivity(PosterEditFreeCollageScreen.class, open).setup().get();
        TestSupport.layout(editor);
        shadowOf(Looper.getMainLooper()).idle();
        StickerViewEditCollage canvas = editor.findViewById(R.id.sticker);

        // A wide photo on the square design keeps its shape; a photo that cannot be read adds nothing.
        addImage(editor, R.id.btn_gallery, new Intent().putExtra("path", wide.getPath()));
        assertEquals(1, canvas.getImageList().size());
        StickerItem photo = (StickerItem) canvas.getImageList().get(0);
        assertEquals("not stretched", photo.getScaleX(), photo.getScaleY(), 0.02f);
        addImage(editor, R.id.btn_gallery, new Intent().putExtra("path", broken.getPath()));
        assertEquals(1, canvas.getImageList().size());

        // Two stickers from the sticker gallery are both placed, and put into the layers on the UI thread.
        List<Thread> adders = new CopyOnWriteArrayList<>();
        List<Object> layers = canvas.getImageList();
        LayerManager.getInstance().setItems(new ArrayList<Object>(layers) {
            @Override
            public boolean add(Object layer) {
                adders.add(Thread.currentThread());
                return super.add(layer);
            }
        });
        try {
            addImage(editor, R.id.btn_sticker, new Intent().putStringArrayListExtra("StickerpathList",
                    new ArrayList<>(Arrays.asList(red.getPath(), wide.getPath()))));
            waitFor(() -> canvas.getImageList().size() == 3 && ((StickerItem) canvas.getImageList().get(2)).getScaleX() > 0);
            assertEquals(3, canvas.getImageList().size());
            assertEquals(Arrays.asList(Looper.getMainLooper().getThread(), Looper.getMainLooper().getThread()), adders);
        } finally {
            layers.clear();
            layers.addAll(canvas.getImageList());
            LayerManager.getInstance().setItems(layers);
        }

        // The guide, tapped and deleted with its icon before the tools close, takes no layer with it.
        editor.findViewById(R.id.btn_tools).performClick();
        editor.findViewById(R.id.btn_overlay).performClick();
        TestSupport.deleteWithItsIcon(canvas, (StickerItem) canvas.getImageList().get(3));
        editor.findViewById(R.id.btn_done_tools).performClick();
        assertEquals("the photo and both stickers stay", 3, canvas.getImageList().size());

        // The texture panel: a photo as background stays when the panel closes; one that cannot be read is skipped.
        editor.findViewById(R.id.btn_texture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The panel's photo tile reports ic_camera; the screen then asks the gallery for the photo.
        editor.onCategorySelected(R.drawable.ic_camera);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("path", red.getPath()));
        editor.onCategorySelected(R.drawable.ic_camera);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("path", broken.getPath()));
        editor.findViewById(R.id.textViewOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the panel closed", View.VISIBLE, editor.findViewById(R.id.toolbar_default).getVisibility());
        int corner = canvas.getFinalBitmap().getPixel(1, 1);
        assertEquals("the photo background: " + Integer.toHexString(corner), Color.RED, corner);
    }
}
