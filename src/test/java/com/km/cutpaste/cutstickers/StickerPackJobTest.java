/*
 * Drives the sticker pack flow under Robolectric with native graphics. Cut PNGs are written into
 * the cut folder, the home screen's button starts the category picker for a result, and the
 * picker's result intent is fed back to the home screen. The tests then poll the home screen's
 * pack list until the new pack appears. They check the WebP stickers, the tray PNG and the
 * contents.json index written under the sticker pack and content folders. Each test sets up its
 * folders before building the home screen, so that folder state is what the list starts from.
 */
package com.km.cutpaste.cutstickers;

import static com.km.cutpaste.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.km.cutpaste.stickers.StickerCategoryActivity;
import com.km.cutpaste.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import segmentation.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPackJobTest {
    /**
     * Resolved from the Robolectric application, so the files written here sit in the same folders
     * that the assertions later read back.
     */
    private final StoragePaths paths = StoragePaths.create(RuntimeEnvironment.getApplication());

    /**
     * Writes a 40x20 PNG of one colour into the cut folder and sets its modification time.
     * setLastModified takes milliseconds since the epoch, and the tests give the red cut a later
     * time than the blue one.
     */
    private File cut(String name, int color, long modified) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(paths.cutDir, name);
        // The cut folder may not exist yet in a fresh sandbox. Creating it first keeps
        // FileOutputStream from throwing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(modified);
        return file;
    }

    /**
     * Depth-first search that returns the first view of the given type, checking the root before
     * its children in child order, and null when nothing matches. The tests rely on this order
     * when they take the one Button or ListView of a screen.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aNewPackIsMadeFromTheTickedCuts() throws Exception {
        // Red gets the later modification time (2,000,000 ms against 1,000,000 ms).
        cut("red.png", Color.RED, 2_000_000L);
        cut("blue.png", Color.BLUE, 1_000_000L);
        StickerHomeScreen home = Robolectric.buildActivity(StickerHomeScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), StickerHomeScreen.class)).setup().get();
        // No pack folder exists yet in this test, so the list starts with zero entries.
        ListView packs = find(home.getWindow().getDecorView(), ListView.class);
        assertEquals(0, packs.getAdapter().getCount());
        // The first Button in the home screen's tree starts the cut picker for a result.
        find(home.getWindow().getDecorView(), Button.class).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(StickerCategoryActivity.class.getName(), pick.intent.getComponent().getClassName());

        StickerCategoryActivity picker = Robolectric.buildActivity(StickerCategoryActivity.class, pick.intent).setup().get();
        RecyclerView grid = find(picker.getWindow().getDecorView(), RecyclerView.class);
        // The grid is measured and laid out at 480x800 by hand so that view holders exist for
        // positions 0 and 1; without them the lookups below would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        assertEquals(2, grid.getAdapter().getItemCount());
        Button done = find(picker.getWindow().getDecorView(), Button.class);
        assertTrue("Done waits for a tick", !done.isEnabled());
        // Position 0 is ticked before position 1, and the later checks expect pack10 to be red and
        // pack11 blue.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_photo).performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_photo).performClick();
        done.performClick();
        assertTrue(picker.isFinishing());
        // Hands the picker's own result intent to the home screen as its activity result, which
        // starts the pack build.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        File contents = new File(paths.contentFileDir, "contents.json");
        // The pack is not listed at once, so waitFor polls until the list shows one entry.
        waitFor(() -> packs.getAdapter().getCount() == 1);
        // A list entry reads as the pack name followed by its sticker count in brackets.
        assertEquals("pack1 (2)", packs.getAdapter().getItem(0));
        // Sticker files are named after the pack plus a zero-based index, so pack1 holds
        // pack10.webp and pack11.webp.
        File pack = new File(paths.stickerPackDir, "pack1");
        Bitmap first = BitmapFactory.decodeFile(new File(pack, "pack10.webp").getPath());
        Bitmap second = BitmapFactory.decodeFile(new File(pack, "pack11.webp").getPath());
        assertEquals(512, first.getWidth());
        assertEquals(512, first.getHeight());
        // The centre pixel shows which cut became which sticker: red in pack10, blue in pack11.
        assertTrue("stickers keep the ticking order", Color.red(first.getPixel(256, 256)) > 200);
        assertTrue(Color.blue(second.getPixel(256, 256)) > 200);
        // A 40x20 cut has a 2:1 ratio, so when centred it cannot reach row 10. Scaled to fit 512
        // wide, it spans only rows 128 to 384.
        assertEquals("the cut is centred on a clear square", 0, Color.alpha(first.getPixel(256, 10)));
        // The tray is a 96x96 PNG named tray_ plus the pack name, and its red centre matches the
        // first ticked cut.
        Bitmap tray = BitmapFactory.decodeFile(new File(pack, "tray_pack1.png").getPath());
        assertEquals(96, tray.getWidth());
        assertEquals(96, tray.getHeight());
        assertTrue(Color.red(tray.getPixel(48, 48)) > 200);

        // contents.json lists packs under sticker_packs, each with identifier, tray_image_file and
        // an ordered stickers array of image_file names.
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(contents.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject written = json.getAsJsonArray("sticker_packs").get(0).getAsJsonObject();
        assertEquals("pack1", written.get("identifier").getAsString());
        assertEquals("tray_pack1.png", written.get("tray_image_file").getAsString());
        JsonArray stickers = written.getAsJsonArray("stickers");
        assertEquals(2, stickers.size());
        assertEquals("pack10.webp", stickers.get(0).getAsJsonObject().get("image_file").getAsString());
        assertEquals("pack11.webp", stickers.get(1).getAsJsonObject().get("image_file").getAsString());
    }

    /**
     * Seeds a pack1 folder holding one empty sticker file before the home screen is built. It then
     * checks that a new pack takes the next number and the old one stays listed.
     */
    @Test
    public void aSecondPackGetsTheNextNumberAndTheFirstIsKept() throws Exception {
        File cut = cut("red.png", Color.RED, 2_000_000L);
        File old = new File(paths.stickerPackDir, "pack1");
        old.mkdirs();
        new File(old, "pack10.webp").createNewFile();
        StickerHomeScreen home = Robolectric.buildActivity(StickerHomeScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), StickerHomeScreen.class)).setup().get();
        ListView packs = find(home.getWindow().getDecorView(), ListView.class);
        find(home.getWindow().getDecorView(), Button.class).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        // Skips the picker screen and answers with the same result shape: a StickerpathList string
        // list holding the cut's path.
        Intent picked = new Intent().putStringArrayListExtra("StickerpathList",
                new java.util.ArrayList<>(java.util.Collections.singletonList(cut.getPath())));
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        waitFor(() -> packs.getAdapter().getCount() == 2);
        // pack1 still counts the one empty file it was seeded with.
        assertEquals("pack1 (1)", packs.getAdapter().getItem(0));
        assertEquals("pack2 (1)", packs.getAdapter().getItem(1));
        // The new pack's only sticker follows the pack-name-plus-index naming, and a non-zero
        // length shows it was written.
        assertTrue(new File(paths.stickerPackDir, "pack2/pack20.webp").length() > 0);
    }
}
