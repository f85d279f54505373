/*
 * Checks the gallery of saved creations. creation() writes tiny PNGs into the creations folder,
 * named by a yyyyMMddHHmmss stamp. open() starts GalleryActivity as the home screen does. The
 * tests expect only decodable PNG files to be listed, each cell labelled from its stamp or else by
 * its bare name, and a click on a cell to hand the file's absolute path to ShareActivity. The
 * warning text must also give way to the grid after a resume once a file appears.
 */
package com.km.cutpaste.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.km.cutpaste.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationsJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Where StickerActivity saves a creation: external storage + image_path + yyyyMMddHHmmss.png. */
    private File creation(String stamp) throws Exception {
        // Built by plain concatenation, so image_path must begin and end with a separator for the
        // file to land inside the folder.
        File file = new File(Environment.getExternalStorageDirectory() + app.getString(R.string.image_path) + stamp + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8x8 blank bitmap is enough to decode; its content is never checked.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Started as MainActivityNewUI.startYourCreations does. */
    private static ActivityController<GalleryActivity> open() {
        return Robolectric.buildActivity(GalleryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)).setup();
    }

    @Test
    public void theSavedCreationsAreListedAndOpeningOneShowsIt() throws Exception {
        File saved = creation("20261216101530");
        // Three bytes are not a PNG, so this file must be left out even though its name ends in
        // .png; the empty .jpg below must likewise be left out.
        File broken = new File(saved.getParentFile(), "image_20261216101531.png");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(new byte[]{1, 2, 3});
        }
        new File(saved.getParentFile(), "image_20261216101532.jpg").createNewFile();

        GalleryActivity screen = open().get();
        GridView grid = screen.findViewById(R.id.gridView);
        assertEquals(View.GONE, screen.findViewById(R.id.textWarn).getVisibility());
        // A count of one proves both the broken PNG and the empty jpg dropped out.
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        // The label is read back from the stamp in the file name, as month, day and time, not
        // shown as the name itself.
        assertEquals("Dec 16 10:15 AM", ((TextView) cell.findViewById(R.id.text)).getText().toString());

        // performItemClick calls the grid's item listener directly, so the started intent can be
        // read at once.
        grid.performItemClick(cell, 0, 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(saved.getAbsolutePath(), started.getStringExtra("imageUrl"));
    }

    @Test
    public void withNoCreationsTheWarningShowsAndACreationSavedMeanwhileAppearsOnReturn() throws Exception {
        ActivityController<GalleryActivity> controller = open();
        GalleryActivity screen = controller.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textWarn).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.gridView).getVisibility());

        creation("20261216230000");
        // Pausing and resuming is expected to make the screen list the folder again, picking up
        // the new file without a restart.
        controller.pause().resume();
        GridView grid = screen.findViewById(R.id.gridView);
        assertEquals(View.GONE, screen.findViewById(R.id.textWarn).getVisibility());
        assertTrue(grid.isShown());
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void aPictureWithAShortNameIsListedUnderItsName() throws Exception {
        File saved = creation("20261216101530");
        // With no stamp in the name, the label is expected to be the name without .png.
        assertTrue(saved.renameTo(new File(saved.getParentFile(), "a.png")));
        GridView grid = open().get().findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("a", ((TextView) cell.findViewById(R.id.text)).getText().toString());
    }
}
