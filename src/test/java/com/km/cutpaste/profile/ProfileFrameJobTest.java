package com.km.cutpaste.profile;

import static com.km.cutpaste.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.template.CatalogPrefs;
import app.template.LayerManager;
import segmentation.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileFrameJobTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void png(File file, Bitmap bitmap) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** An unzipped frame: a blue backdrop and a green ring around a clear middle, listed in the saved catalogue. */
    private void writeFrame(boolean pro) throws Exception {
        File folder = TemplateDownloader.getTemplateFile(context, "gold");
        png(new File(folder, "bg.png"), solid(Color.BLUE));
        Bitmap ring = solid(Color.GREEN);
        for (int x = 2; x < 18; x++) {
            for (int y = 2; y < 18; y++) {
                ring.setPixel(x, y, Color.TRANSPARENT);
            }
        }
        png(new File(folder, "fg.png"), ring);
        CatalogPrefs.setProfileCatalogue(context, "{\"base_url\":\"https://cdn.templates.example/ProfMeme/\",\"photos\":[{"
                + "\"titleName\":\"Gold\",\"forgroundImageNAme\":\"fg.png\",\"backgroundImageName\":\"bg.png\",\"zipName\":\"gold\","
                + "\"postcard_zip_url\":\"gold.zip\",\"isForProUser\":" + pro + ",\"thumbnail_bg\":\"bg_t.png\",\"thumbnail_fg\":\"fg_t.png\"}]}");
        CatalogPrefs.setProfileCatalogueDownloadTime(context, System.currentTimeMillis());
    }

    private RecyclerView openFrames(ProfileActivity screen) throws InterruptedException {
        RecyclerView frames = screen.findViewById(R.id.profileRv);
        waitFor(() -> frames.getAdapter() != null);
        frames.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        frames.layout(0, 0, 480, 800);
        return frames;
    }

    @Test
    public void aPhotoPutInAFrameIsSavedAndShared() throws Exception {
        writeFrame(false);
        File cut = new File(StoragePaths.create(context).cutDir, "cat_trimmed.png");
        png(cut, solid(Color.RED));

        Intent start = new Intent(context, ProfileActivity.class).putExtra("imgPath", cut.getPath());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, start).setup().get();
        RecyclerView frames = openFrames(profile);
        assertEquals(1, frames.getAdapter().getItemCount());
        frames.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent next = shadowOf(profile).getNextStartedActivity();
        assertNotNull("a tap on the frame opens the editor", next);
        assertEquals(EditProfileScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(cut.getPath(), next.getStringExtra("imgPath"));
        EditProfileScreen editor = Robolectric.buildActivity(EditProfileScreen.class, next).setup().get();
        waitFor(() -> LayerManager.getInstance().getItems().size() == 3);
        assertEquals("backdrop, photo and ring", 3, LayerManager.getInstance().getItems().size());

        Toolbar toolbar = editor.findViewById(R.id.toolbar_edit_postcard);
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        Intent[] share = new Intent[1];
        waitFor(() -> (share[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertNotNull("the framed photo goes to the share screen", share[0]);
        assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share[0].getStringExtra("imageUrl"));
        assertEquals("the frame is square", saved.getWidth(), saved.getHeight());
        int w = saved.getWidth();
        int photo = saved.getPixel(w / 2, w / 2);
        int backdrop = saved.getPixel(w / 2, w / 8);
        int ring = saved.getPixel(w / 50, w / 2);
        assertTrue("the photo in the middle", Color.red(photo) > 200 && Color.green(photo) < 60 && Color.blue(photo) < 60);
        assertTrue("the backdrop above it", Color.blue(backdrop) > 200 && Color.red(backdrop) < 60);
        assertTrue("the ring on the edge", Color.green(ring) > 200 && Color.red(ring) < 60);
    }

    @Test
    public void anUnpaidTapOnAProFrameOpensThePurchaseScreen() throws Exception {
        writeFrame(true);
        Intent start = new Intent(context, ProfileActivity.class).putExtra("imgPath", "/none.png");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, start).setup().get();
        View item = openFrames(profile).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, item.findViewById(R.id.iv_pro).getVisibility());
        item.performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(com.km.inapppurchase.InAppPurchaseOptionsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theEditorClosesWhenItIsNotGivenAFrame() {
        Intent noFrame = new Intent(context, EditProfileScreen.class).putExtra("imgPath", "/none.png");
        EditProfileScreen editor = Robolectric.buildActivity(EditProfileScreen.class, noFrame).setup().get();
        assertTrue(editor.isFinishing());
    }
}
