package com.km.cutpaste.postcards;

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
import java.io.FileWriter;

import app.template.CatalogPrefs;
import app.template.CoverDownloadTask;
import app.template.LayerManager;
import segmentation.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostcardJobTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void png(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String image(String path, String position, boolean background) {
        return "{\"type\":\"image\",\"imagepath\":\"" + path + "\",\"position\":\"" + position + "\",\"scale\":\"1\","
                + "\"rotation\":0,\"opacity\":255,\"lock\":true,\"editable\":false,\"isBackground\":" + background + "}";
    }

    /** An unzipped 100x100 card (blue background, a photo slot in the middle half) and a catalogue listing it. */
    private void writeCard(boolean pro) throws Exception {
        File card = CoverDownloadTask.zipCacheFile(context, "Zips/card1.zip");
        png(new File(card, "portrait/bg.png"), Color.BLUE);
        png(new File(card, "portrait/slot.png"), Color.GREEN);
        try (FileWriter out = new FileWriter(new File(card, "metadata.txt"))) {
            out.write("{\"preview_img\":\"preview.png\",\"templatesstyle\":[{\"type\":\"portrait\",\"width\":100,\"height\":100,"
                    + "\"preview_img_url\":\"preview.png\",\"imageObject\":[" + image("portrait/bg.png", "0 0 100 100", true) + ","
                    + image("portrait/slot.png", "25 25 50 50", false) + "]}]}");
        }
        CatalogPrefs.setPostcardCatalogue(context, "{\"postcards\":{\"Love\":[{\"id\":\"card1\",\"title\":\"Card\","
                + "\"search_term\":\"love\",\"category\":[\"Love\"],\"thumbnail_image_name\":\"card1.png\","
                + "\"postcard_zip_url\":\"Zips/card1.zip\",\"is_pro_template\":" + pro + ",\"is_server_template\":true}]}}");
        CatalogPrefs.setPostcardDownloadTime(context, System.currentTimeMillis());
    }

    private RecyclerView openListing(Intent intent) throws InterruptedException {
        PostcardListingActivity list = Robolectric.buildActivity(PostcardListingActivity.class, intent).setup().get();
        RecyclerView cards = list.findViewById(R.id.recycler_postcards);
        waitFor(() -> cards.getAdapter() != null);
        cards.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 480, 800);
        return cards;
    }

    @Test
    public void anUnpaidTapOnAProCardOpensThePurchaseScreenNotTheEditor() throws Exception {
        writeCard(true);
        Intent listing = new Intent(context, PostcardListingActivity.class).putExtra("imgPath", "/none.png");
        RecyclerView cards = openListing(listing);
        View item = cards.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, item.findViewById(R.id.tv_pro).getVisibility());
        item.performClick();
        Intent next = shadowOf((android.app.Activity) cards.getContext()).getNextStartedActivity();
        assertEquals(com.km.inapppurchase.InAppPurchaseOptionsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aCutPlacedOnAPostcardIsSavedAndShared() throws Exception {
        writeCard(false);
        File cut = new File(StoragePaths.create(context).cutDir, "dog_trimmed.png");
        png(cut, Color.RED);

        Intent listing = new Intent(context, PostcardListingActivity.class).putExtra("imgPath", cut.getPath());
        RecyclerView cards = openListing(listing);
        PostcardListingActivity list = (PostcardListingActivity) cards.getContext();
        assertEquals(1, cards.getAdapter().getItemCount());
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent next = shadowOf(list).getNextStartedActivity();
        assertNotNull("a tap on the card opens the editor", next);
        assertEquals(EditPostcardsScreen.class.getName(), next.getComponent().getClassName());
        EditPostcardsScreen editor = Robolectric.buildActivity(EditPostcardsScreen.class, next).setup().get();
        waitFor(() -> LayerManager.getInstance().getItems().size() == 2);
        assertEquals("background and photo layers", 2, LayerManager.getInstance().getItems().size());

        Toolbar toolbar = editor.findViewById(R.id.toolbar_edit_postcard);
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        Intent[] share = new Intent[1];
        waitFor(() -> (share[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertNotNull("the saved card goes to the share screen", share[0]);
        assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share[0].getStringExtra("imageUrl"));
        assertNotNull(saved);
        int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        int corner = saved.getPixel(saved.getWidth() / 10, saved.getHeight() / 10);
        assertTrue("the cut fills the photo slot", Color.red(middle) > 200 && Color.green(middle) < 60 && Color.blue(middle) < 60);
        assertTrue("the card's background around it", Color.blue(corner) > 200 && Color.red(corner) < 60);
    }
}
