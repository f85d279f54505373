/*
 * Tests the postcard jobs under Robolectric with native graphics, so saved and drawn pixels can be
 * read. MoreToolsActivity gets a cut through CompositeGalleryScreen and opens
 * PostcardListingActivity with its path. Tapping a listed card downloads it and opens
 * EditPostcardsScreen, where frames and texts are added and saving starts ShareActivity. Each
 * screen is built by hand from the intent recorded by the one before. The editor also reads its
 * card from the LayerManager singleton, and the catalogue can be seeded through CatalogPrefs.
 * Other tests cover pro cards, a missing zip, a frame loading while drawn, text shadows and blank
 * canvases.
 */
package com.km.cutpaste.postcards;

import static com.km.cutpaste.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;
import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.MoreToolsActivity;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.TestSupport;
import com.km.cutpaste.util.R;
import com.km.postertemplate.StickerViewEditCollage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.sticker.TextSticker;
import app.sticker.FileEntry;
import app.template.CatalogPrefs;
import app.template.LayerManager;
import app.ui.adapters.DownloadAdapter;
import segmentation.StoragePaths;

/** Postcards from the servers' stand-in (stubs/server/data: cdn.postcards.example, cdn.cards.example, cdn3.assets.example). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostcardJobTest {
    /**
     * The application context, shared by StoragePaths, the intents and CatalogPrefs.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Lays the list out at 480 x 800, so the holders the tests look up are bound.
     */
    private static void lay(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /**
     * Waits only for an adapter and then lays the list out. The list's context is the listing
     * activity, which the tests cast back to when they read its started intents.
     */
    private RecyclerView openListing(Intent intent) throws InterruptedException {
        PostcardListingActivity list = Robolectric.buildActivity(PostcardListingActivity.class, intent).setup().get();
        RecyclerView cards = list.findViewById(R.id.recycler_postcards);
        waitFor(() -> cards.getAdapter() != null);
        lay(cards);
        return cards;
    }

    /** The listed card of that id. */
    private static DownloadAdapter.ItemViewHolder card(RecyclerView cards, String id) {
        // Every position must be laid out, or its holder is null and the cast or the item lookup
        // fails. A card matches when its item's file name equals the id.
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            DownloadAdapter.ItemViewHolder holder = (DownloadAdapter.ItemViewHolder) cards.findViewHolderForAdapterPosition(i);
            if (id.equals(holder.item.getFileName())) return holder;
        }
        // Thrown as an AssertionError, so a missing card reports as a test failure.
        throw new AssertionError("no card " + id);
    }

    @Test
    public void aCutOnADownloadedPostcardWithAFrameIsSavedAndShared() throws Exception {
        // A 20 x 20 red cut in the cut folder; the red is what the save checks look for in the
        // photo slot.
        File cut = TestSupport.image(StoragePaths.create(context).cutDir, "dog_trimmed.png", 20, 20, Color.RED);
        MoreToolsActivity tools = Robolectric.buildActivity(MoreToolsActivity.class).setup().get();
        // The tool buttons are the children of the content view's first child; the third one must
        // start the picker in RETURN_ONLY mode.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) tools.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(tools).getNextStartedActivityForResult();
        assertEquals(CompositeGalleryScreen.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("a cut comes straight back", "RETURN_ONLY", pick.intent.getStringExtra("extra_call_type"));
        // The picker's answer goes back to the tools screen, which must open the listing with the
        // cut's path as "imgPath".
        shadowOf(tools).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("path", cut.getPath()));
        Intent listing = shadowOf(tools).getNextStartedActivity();
        assertEquals(cut.getPath(), listing.getStringExtra("imgPath"));
        // Clears any other recorded starts, so none of them leak into later lookups.
        shadowOf(tools).clearNextStartedActivities();

        RecyclerView cards = openListing(listing);
        PostcardListingActivity list = (PostcardListingActivity) cards.getContext();
        assertEquals("the served catalogue's cards", 3, cards.getAdapter().getItemCount());
        card(cards, "love").itemView.performClick();
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda keep the intent, because getNextStartedActivity
        // removes it as it returns it.
        waitFor(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertNotNull("the downloaded card opens in the editor", next[0]);
        assertEquals(EditPostcardsScreen.class.getName(), next[0].getComponent().getClassName());

        EditPostcardsScreen editor = Robolectric.buildActivity(EditPostcardsScreen.class, next[0]).setup().get();
        StickerViewEditCollage canvas = editor.findViewById(R.id.edit_collage);
        // Background and photo layers; the frame tapped at position 1 must then add a third.
        waitFor(() -> canvas.getImageList().size() == 2);
        assertEquals("background and photo layers", 2, canvas.getImageList().size());
        RecyclerView frames = editor.findViewById(R.id.recycler_effect);
        lay(frames);
        frames.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_image).performClick();
        waitFor(() -> canvas.getImageList().size() == 3);
        assertEquals("the served frame over the card", 3, canvas.getImageList().size());

        Toolbar toolbar = editor.findViewById(R.id.toolbar_edit_postcard);
        // performIdentifierAction runs the save item as a menu tap would.
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        Intent[] share = new Intent[1];
        waitFor(() -> (share[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share[0].getStringExtra("imageUrl"));
        int w = saved.getWidth(), h = saved.getHeight();
        // Samples the centre, a point a tenth in from the top-left, and a point a fiftieth in from
        // the left at mid-height. For a 500 x 400 save these are (250, 200), (50, 40) and (10,
        // 200).
        int middle = saved.getPixel(w / 2, h / 2), corner = saved.getPixel(w / 10, h / 10), edge = saved.getPixel(w / 50, h / 2);
        assertTrue("the cut fills the photo slot", Color.red(middle) > 200 && Color.green(middle) < 60 && Color.blue(middle) < 60);
        assertTrue("the card's background around it", Color.blue(corner) > 200 && Color.red(corner) < 60);
        assertTrue("the frame on the edge", Color.green(edge) > 200 && Color.red(edge) < 60);
    }

    /**
     * A pro card shows its badge, and an unpaid tap starts the purchase screen. The listing needs
     * only an "imgPath" extra here, since no editor opens.
     */
    @Test
    public void anUnpaidTapOnAProCardOpensThePurchaseScreenNotTheEditor() throws Exception {
        Intent listing = new Intent(context, PostcardListingActivity.class).putExtra("imgPath", "/none.png");
        RecyclerView cards = openListing(listing);
        View item = card(cards, "stars").itemView;
        assertEquals(View.VISIBLE, item.findViewById(R.id.tv_pro).getVisibility());
        item.performClick();
        Intent next = shadowOf((Activity) cards.getContext()).getNextStartedActivity();
        assertEquals(com.km.inapppurchase.InAppPurchaseOptionsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aCardWhoseZipTheServerLacksShowsItsDownloadButtonAgain() throws Exception {
        // Stores a one-card catalogue whose zip the server does not have, along with the current
        // time as its download time; the listing must then show card "gone", so it reads this
        // stored catalogue.
        CatalogPrefs.setPostcardCatalogue(context, "{\"postcards\":{\"Love\":[{\"id\":\"gone\",\"title\":\"Gone\","
                + "\"category\":[\"Love\"],\"thumbnail_image_name\":\"gone.png\",\"postcard_zip_url\":\"Zips/gone.zip\"}]}}");
        CatalogPrefs.setPostcardDownloadTime(context, System.currentTimeMillis());
        RecyclerView cards = openListing(new Intent(context, PostcardListingActivity.class).putExtra("imgPath", "/none.png"));
        DownloadAdapter.ItemViewHolder gone = card(cards, "gone");
        gone.itemView.performClick();
        // After the failed download, the card's download icon shows again and no editor is
        // started.
        waitFor(() -> gone.downloadIcon.getVisibility() == View.VISIBLE);
        assertEquals("its download button is back", View.VISIBLE, gone.downloadIcon.getVisibility());
        assertNull("no editor without the card", shadowOf((Activity) cards.getContext()).getNextStartedActivity());
    }

    /**
     * After a first frame, a second frame's load is held back while the canvas draws, then
     * released. A new text's shadow is then reopened and applied again.
     */
    @Test
    public void aSecondFrameDrawsWhileItLoadsAndAReopenedTextKeepsItsShadowHeight() throws Exception {
        File cut = TestSupport.image(StoragePaths.create(context).cutDir, "dog_trimmed.png", 20, 20, Color.RED);
        RecyclerView cards = openListing(new Intent(context, PostcardListingActivity.class).putExtra("imgPath", cut.getPath()));
        card(cards, "love").itemView.performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf((Activity) cards.getContext()).getNextStartedActivity()) != null);
        EditPostcardsScreen editor = Robolectric.buildActivity(EditPostcardsScreen.class, next[0]).setup().get();
        StickerViewEditCollage canvas = editor.findViewById(R.id.edit_collage);
        waitFor(() -> canvas.getImageList().size() == 2);
        RecyclerView frames = editor.findViewById(R.id.recycler_effect);
        lay(frames);
        frames.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_image).performClick();
        waitFor(() -> canvas.getImageList().size() == 3);

        // A second frame over the first: the canvas draws while it loads (held back here), then shows it.
        List<Runnable> loads = new ArrayList<>();
        // From here, AsyncTask work goes into loads instead of running, so the second frame is
        // still loading when the canvas first draws.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        frames.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_image).performClick();
        Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing while the load is held must not fail; the load is then run and its result
        // delivered before the canvas draws again.
        canvas.draw(new Canvas(shown));
        loads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        canvas.draw(new Canvas(shown));
        // Sampled a fiftieth of the frame's width in from its left edge, at its vertical centre,
        // where the second frame's border lies.
        int edge = shown.getPixel((int) (canvas.getFrameRect().left + canvas.getFrameRect().width() / 50), (int) canvas.getFrameRect().centerY());
        assertTrue("the second frame's orange on the edge", Color.red(edge) > 200 && Color.blue(edge) < 60);

        // A new text given a shadow 2 across and 7 down, then tapped, reopened on its shadow tool and applied.
        editor.findViewById(R.id.btn_text).performClick();
        // The new text's editor attaches on the main looper, so the looper is idled before the
        // sliders are read.
        shadowOf(Looper.getMainLooper()).idle();
        View panel = editor.findViewById(R.id.fragment_container_edit_text);
        ((Slider) panel.findViewById(R.id.slider_height_x)).setValue(2);
        ((Slider) panel.findViewById(R.id.slider_height_y)).setValue(7);
        panel.findViewById(R.id.btn_apply_text_style).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The text sits at index 3, so the second frame took the first one's place instead of
        // adding a fourth layer before it.
        TextSticker text = (TextSticker) canvas.getImageList().get(3);
        assertEquals(7f, text.getShadowDy(), 0);
        long t = SystemClock.uptimeMillis();
        // Down and up at the text's centre select it, so the shadow tool opens on this text.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, text.getCenterX(), text.getCenterY(), 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, text.getCenterX(), text.getCenterY(), 0));
        editor.findViewById(R.id.btn_shadow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Applying again without touching the sliders must keep dy 7 and dx 2, so the reopened
        // tool showed the text's own values.
        panel.findViewById(R.id.btn_apply_text_style).performClick();
        assertEquals("the shadow keeps its height", 7f, text.getShadowDy(), 0);
        assertEquals(2f, text.getShadowDx(), 0);
    }

    @Test
    public void aBlankCanvasTakesATextSizedToItAndAFrameAcrossIt() throws Exception {
        // Clears any template left by earlier tests, so the editor opens with none.
        LayerManager.getInstance().reset();
        // As the editor reopens itself after a layout change: no template, a portrait canvas.
        Intent blank = new Intent(context, EditPostcardsScreen.class).putExtra("intent_from", 200).putExtra("extra_orientation", 1);
        EditPostcardsScreen editor = Robolectric.buildActivity(EditPostcardsScreen.class, blank).setup().get();
        StickerViewEditCollage canvas = editor.findViewById(R.id.edit_collage);
        editor.findViewById(R.id.btn_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextSticker text = (TextSticker) canvas.getImageList().get(0);
        // The new text's width must be positive and smaller than the canvas width.
        assertTrue("the text fits the canvas", text.getWidth() > 0 && text.getWidth() < canvas.getWidth());

        RecyclerView frames = editor.findViewById(R.id.recycler_effect);
        lay(frames);
        // The frame at position 1 must add a second layer over the blank canvas.
        frames.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_image).performClick();
        waitFor(() -> canvas.getImageList().size() == 2);
        assertEquals("the frame over the canvas", 2, canvas.getImageList().size());
    }

    @Test
    public void aCardWithNoPhotoOpensAndASecondNewTextReplacesTheFirstsEditor() throws Exception {
        // A card with no chunks, set as LayerManager's active tool, which the editor built from a
        // plain intent opens.
        FileEntry card = new FileEntry();
        card.setSize(600);
        card.setPosition(800);
        card.setChunks(new ArrayList<>());
        LayerManager.getInstance().setActiveTool(card);
        EditPostcardsScreen editor = Robolectric.buildActivity(EditPostcardsScreen.class,
                new Intent(context, EditPostcardsScreen.class)).setup().get();
        // Idled so the card is loaded before the text button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        StickerViewEditCollage canvas = editor.findViewById(R.id.edit_collage);
        editor.findViewById(R.id.btn_text).performClick();
        // The second tap comes before any apply; after one apply there are two texts and no
        // fragment left, so the second text's editor replaced the first's, and applying closed it.
        editor.findViewById(R.id.btn_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.fragment_container_edit_text).findViewById(R.id.btn_apply_text_style).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("two texts", 2, canvas.getImageList().size());
        assertEquals("no editor left open", 0, editor.getSupportFragmentManager().getFragments().size());
    }
}
