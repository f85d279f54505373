/*
 * Robolectric tests with native graphics follow the profile-frame flow. CutPhotoOptionsScreen
 * offers the profile photo tool for a cut, and ProfileActivity lists the catalogue's frames. A
 * tapped frame downloads and opens EditProfileScreen with the same cut, and Save renders a square
 * bitmap that is passed to ShareActivity. The saved picture is checked by sampling where the red
 * cut, blue backdrop and green ring fall. Further tests cover a pro frame tapped without purchase,
 * a frame whose zip can't be fetched, and the editor started with no frame.
 */
package com.km.cutpaste.profile;

import static com.km.cutpaste.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.TestSupport;
import com.km.cutpaste.cut.CutPhotoOptionsScreen;
import com.km.cutpaste.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.template.CatalogPrefs;
import segmentation.StoragePaths;

/** Profile frames from the servers' stand-in (stubs/server/data/cdn.templates.example/ProfMeme). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileFrameJobTest {
    /**
     * Application context used to write test images and to seed the stored frame catalogue.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Forces a 480x800 measure and layout so the visible rows are bound, and returns the same list
     * so the call can be chained.
     */
    private static RecyclerView lay(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * The frame catalogue loads asynchronously, so the adapter is awaited before the list is laid
     * out.
     */
    private RecyclerView openFrames(Intent start) throws InterruptedException {
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class, start).setup().get();
        RecyclerView frames = screen.findViewById(R.id.profileRv);
        waitFor(() -> frames.getAdapter() != null);
        return lay(frames);
    }

    @Test
    public void aCutPutInADownloadedFrameIsSavedAndShared() throws Exception {
        StoragePaths paths = StoragePaths.create(context);
        // Writes an original and a trimmed image under the same cut name into their separate
        // directories before the options screen opens.
        TestSupport.image(paths.advanceCutDir, "cat_original.png", 8, 8, Color.BLUE);
        File cut = TestSupport.image(paths.cutDir, "cat_trimmed.png", 20, 20, Color.RED);
        Intent options = new Intent(context, CutPhotoOptionsScreen.class).putExtra("imgPath", cut.getPath());
        CutPhotoOptionsScreen screen = Robolectric.buildActivity(CutPhotoOptionsScreen.class, options).setup().get();
        // Position 1 of the tool strip must be the profile photo tool; its label is the row's
        // second child and is checked before the tap.
        View tool = lay(screen.findViewById(R.id.recycler_more_features)).findViewHolderForAdapterPosition(1).itemView;
        assertEquals(context.getString(R.string.btn_label_profile_photo), ((TextView) ((ViewGroup) tool).getChildAt(1)).getText().toString());
        tool.performClick();
        // Idles the main looper so the start triggered by the click is queued before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(cut.getPath(), start.getStringExtra("imgPath"));

        RecyclerView frames = openFrames(start);
        ProfileActivity profile = (ProfileActivity) frames.getContext();
        assertEquals("the served catalogue's frames", 2, frames.getAdapter().getItemCount());
        // The first frame is free, so the tap downloads it and then opens the editor; hence the
        // wait below.
        frames.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(profile).getNextStartedActivity()) != null);
        assertNotNull("the downloaded frame opens in the editor", next[0]);
        assertEquals(EditProfileScreen.class.getName(), next[0].getComponent().getClassName());
        // The cut's path must pass unchanged from the options screen through the frame list to the
        // editor.
        assertEquals(cut.getPath(), next[0].getStringExtra("imgPath"));

        EditProfileScreen editor = Robolectric.buildActivity(EditProfileScreen.class, next[0]).setup().get();
        com.km.postertemplate.StickerViewEditCollage canvas = editor.findViewById(R.id.edit_collage);
        // Three layers, backdrop, photo and ring, appear once the frame's files load.
        waitFor(() -> canvas.getImageList().size() == 3);
        assertEquals("backdrop, photo and ring", 3, canvas.getImageList().size());
        Toolbar toolbar = editor.findViewById(R.id.toolbar_edit_postcard);
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        Intent[] share = new Intent[1];
        waitFor(() -> (share[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share[0].getStringExtra("imageUrl"));
        assertEquals("the frame is square", saved.getWidth(), saved.getHeight());
        int w = saved.getWidth();
        // On a square of side w, the photo is sampled at the centre, the backdrop an eighth down
        // at mid width, and the ring a fiftieth in from the left at mid height; at 800 these are
        // (400,400), (400,100) and (16,400).
        int photo = saved.getPixel(w / 2, w / 2);
        int backdrop = saved.getPixel(w / 2, w / 8);
        int ring = saved.getPixel(w / 50, w / 2);
        assertTrue("the photo in the middle", Color.red(photo) > 200 && Color.green(photo) < 60 && Color.blue(photo) < 60);
        assertTrue("the backdrop above it", Color.blue(backdrop) > 200 && Color.red(backdrop) < 60);
        assertTrue("the ring on the edge", Color.green(ring) > 200 && Color.red(ring) < 60);
    }

    @Test
    public void anUnpaidTapOnAProFrameOpensThePurchaseScreen() throws Exception {
        RecyclerView frames = openFrames(new Intent(context, ProfileActivity.class).putExtra("imgPath", "/none.png"));
        // Position 1 is the pro frame; its badge must show, and a tap without purchase starts the
        // purchase screen at once, with no wait.
        View item = frames.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, item.findViewById(R.id.iv_pro).getVisibility());
        item.performClick();
        Intent next = shadowOf((ProfileActivity) frames.getContext()).getNextStartedActivity();
        assertEquals(com.km.inapppurchase.InAppPurchaseOptionsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aFrameWhoseZipTheServerLacksShowsItsDownloadButtonAgain() throws Exception {
        // Seeds a stored one-frame catalogue whose zip the server can't provide, and stamps its
        // download time with now so the screen reads this stored copy.
        CatalogPrefs.setProfileCatalogue(context, "{\"base_url\":\"https://cdn.templates.example/ProfMeme/\",\"photos\":[{"
                + "\"forgroundImageNAme\":\"fg.png\",\"backgroundImageName\":\"bg.png\",\"zipName\":\"gone\",\"postcard_zip_url\":\"gone.zip\","
                + "\"isForProUser\":false,\"thumbnail_bg\":\"gone/bg.png\",\"thumbnail_fg\":\"gone/fg.png\"}]}");
        CatalogPrefs.setProfileCatalogueDownloadTime(context, System.currentTimeMillis());
        RecyclerView frames = openFrames(new Intent(context, ProfileActivity.class).putExtra("imgPath", "/none.png"));
        View item = frames.findViewHolderForAdapterPosition(0).itemView;
        // The failed download has to bring the download icon back, and no editor may be started.
        item.performClick();
        View download = item.findViewById(R.id.iv_download);
        waitFor(() -> download.getVisibility() == View.VISIBLE);
        assertEquals("its download button is back", View.VISIBLE, download.getVisibility());
        assertNull("no editor without the frame", shadowOf((ProfileActivity) frames.getContext()).getNextStartedActivity());
    }

    @Test
    public void theEditorClosesWhenItIsNotGivenAFrame() {
        // Only imgPath is passed, so the editor gets no frame and must finish during setup.
        Intent noFrame = new Intent(context, EditProfileScreen.class).putExtra("imgPath", "/none.png");
        EditProfileScreen editor = Robolectric.buildActivity(EditProfileScreen.class, noFrame).setup().get();
        assertTrue(editor.isFinishing());
    }
}
