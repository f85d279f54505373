/*
 * Robolectric tests of the scene maker. CrazaartHomeActivity lists the bundled and remote
 * templates, and a tap hands a TemplateStyle to ImageSelectionScreen. That screen asks
 * CompositeGalleryScreen for a photo, fills the template's slot, saves the scene under
 * viewCreationOutputDir and starts ShareActivity. The helpers chain: openBundledScene returns the
 * intent for the scene maker, and fillAndSave and pickFor build from it and feed back a gallery
 * result. Further tests cover failed downloads, a cancelled pick, an unreadable photo, the text
 * tool's options and deleting layers. The last two tests read their layers from the EditSession
 * singleton.
 */
package com.km.cutpaste.crazaart;

import static com.km.cutpaste.TestSupport.image;
import static com.km.cutpaste.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.crazaart.addText.EditTextScreen;
import com.km.cutpaste.TemplateDownloaderScreen;
import com.km.cutpaste.crazaart.jsonutil.Template;
import com.km.cutpaste.crazaart.jsonutil.TemplateStyle;
import com.km.cutpaste.crazaart.layer.LayerListActivity;
import com.km.cutpaste.textart.TextArtView;
import com.km.cutpaste.util.R;
import com.km.inapppurchase.InAppPurchaseOptionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import app.session.EditSession;
import app.sticker2.BitmapSticker;
import segmentation.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneJobTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final StoragePaths paths = StoragePaths.create(app);

    /**
     * Matches by label among the views getTouchables reports; contentEquals is used because a
     * button's text is a CharSequence. If nothing matches, the test fails with an AssertionError.
     */
    private static Button button(Activity screen, int text) {
        for (View v : screen.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button && screen.getString(text).contentEquals(((Button) v).getText())) {
                return (Button) v;
            }
        }
        throw new AssertionError("no button " + screen.getString(text));
    }

    /** The home screen lists the bundled scene; tapping it opens the scene maker with its style. */
    private Intent openBundledScene() throws Exception {
        // Offline only the bundled templates are listed; nothing is fetched.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CrazaartHomeActivity home = Robolectric.buildActivity(CrazaartHomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals("the one bundled scene", 1, list.getAdapter().getItemCount());
        // Lays out the list at 480x800 so that row 0 has a view holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull("a tap on the scene opens the scene maker", next);
        assertEquals(ImageSelectionScreen.class.getName(), next.getComponent().getClassName());
        TemplateStyle style = next.getParcelableExtra("template_style");
        assertNotNull(style);
        // The style holds two entries, the background and the replaceable slot.
        assertEquals(2, style.getEntries().size());
        return next;
    }

    /** Fills the scene's photo slot with a red photo, saves it and returns the saved scene. */
    private Bitmap fillAndSave(Intent intent) throws Exception {
        // A 60x80 solid red photo written into the background directory.
        File photo = image(paths.backgroundDir, "me.png", 60, 80, Color.RED);
        ImageSelectionScreen screen = Robolectric.buildActivity(ImageSelectionScreen.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        // The scene maker asks for the slot's photo as soon as it is set up, so the gallery intent
        // is already recorded.
        Intent pick = shadow.getNextStartedActivity();
        assertNotNull("the photo for the slot is asked for", pick);
        assertEquals(CompositeGalleryScreen.class.getName(), pick.getComponent().getClassName());
        // The gallery result returns the picked file under "path".
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        shadowOf(Looper.getMainLooper()).idle();

        button(screen, R.string.save).performClick();
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent share = shadow.getNextStartedActivity();
        assertNotNull("the saved scene is handed to the share screen", share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("imageUrl"));
        // Canonical paths are compared so that relative or linked forms of the same directory
        // still match.
        assertEquals(new File(paths.viewCreationOutputDir).getCanonicalPath(), saved.getParentFile().getCanonicalPath());
        Bitmap scene = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(scene);
        // The template's 300x400 frame; its slot (75,100 150x200) holds the photo, the rest is the background.
        assertEquals(scene.getWidth() * 4 / 3f, scene.getHeight(), 2);
        // The centre, (150, 200) at 300x400, lies inside the slot spanning 75 to 225 across and
        // 100 to 300 down.
        int slot = scene.getPixel(scene.getWidth() / 2, scene.getHeight() / 2);
        assertTrue("photo in the slot: " + Integer.toHexString(slot), Color.red(slot) > 220 && Color.green(slot) < 40);
        return scene;
    }

    @Test
    public void aBundledSceneGetsThePickedPhotoInItsSlotAndIsSaved() throws Exception {
        Bitmap scene = fillAndSave(openBundledScene());
        // A tenth of each side, (30, 40) at 300x400, is outside the slot. Green must be within 12
        // of 0xAA, and red must stay below 0x50.
        int corner = scene.getPixel(scene.getWidth() / 10, scene.getHeight() / 10);
        assertTrue("background outside: " + Integer.toHexString(corner), Math.abs(Color.green(corner) - 0xAA) < 12 && Color.red(corner) < 0x50);
    }

    /** Remote scenes come from the servers' stand-in (stubs/server/data/cdn.templates.example/Crazaart). */
    @Test
    public void aRemoteSceneIsDownloadedFilledAndSaved() throws Exception {
        // The network is left on here, so the remote templates are fetched and the list grows to
        // three.
        CrazaartHomeActivity home = Robolectric.buildActivity(CrazaartHomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals("the bundled scene beside the two remote ones", 3, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The pro scene sits at position 2 and the free remote scene at position 1.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("the pro scene asks for an upgrade", InAppPurchaseOptionsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent download = shadowOf(home).getNextStartedActivity();
        assertEquals(TemplateDownloaderScreen.class.getName(), download.getComponent().getClassName());

        TemplateDownloaderScreen downloader = Robolectric.buildActivity(TemplateDownloaderScreen.class, download).setup().get();
        waitFor(() -> shadowOf(downloader).peekNextStartedActivity() != null);
        Intent scene = shadowOf(downloader).getNextStartedActivity();
        assertNotNull("the downloaded scene opens the scene maker", scene);
        assertEquals(ImageSelectionScreen.class.getName(), scene.getComponent().getClassName());
        Bitmap saved = fillAndSave(scene);
        int corner = saved.getPixel(saved.getWidth() / 10, saved.getHeight() / 10);
        // The remote scene's background must have blue within 12 of 0xd0.
        assertEquals("the beach's background: " + Integer.toHexString(corner), 0xd0, Color.blue(corner), 12);
    }

    @Test
    public void aSceneTheServerLacksLeavesTheDownloadButtonToRetry() throws Exception {
        // A template pointing at an archive the server does not serve.
        Template missing = new Template();
        missing.setTitle("Missing");
        missing.setImageUrl("https://cdn.templates.example/Crazaart/Zips/missing.zip");
        TemplateDownloaderScreen downloader = Robolectric.buildActivity(TemplateDownloaderScreen.class,
                new Intent(app, TemplateDownloaderScreen.class).putExtra("tempInfo", missing)).setup().get();
        View retry = downloader.findViewById(R.id.imgStartDownloading);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertNull("the scene maker does not open", shadowOf(downloader).getNextStartedActivity());
    }

    /**
     * Feeds the given result code and data to the first activity the scene maker started, which is
     * the photo request.
     */
    private ImageSelectionScreen pickFor(Intent intent, int resultCode, Intent result) {
        ImageSelectionScreen screen = Robolectric.buildActivity(ImageSelectionScreen.class, intent).setup().get();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), resultCode, result);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void leavingThePhotoPickLeavesTheSceneMaker() throws Exception {
        ImageSelectionScreen screen = pickFor(openBundledScene(), Activity.RESULT_CANCELED, null);
        // Cancelling the pick finishes the scene maker and starts nothing else.
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void anUnreadablePhotoLeavesTheTemplatesOwnImageInTheSlot() throws Exception {
        // A file with a .jpg name but text bytes, so decoding it as an image fails.
        File broken = new File(paths.backgroundDir, "broken.jpg");
        broken.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not an image".getBytes());
        }
        pickFor(openBundledScene(), Activity.RESULT_OK, new Intent().putExtra("path", broken.getPath()));
        // The session keeps its two items, and item 1 is still the template's own photo,
        // replaceable as before.
        assertEquals(2, EditSession.getInstance().getItems().size());
        BitmapSticker slot = (BitmapSticker) EditSession.getInstance().getItems().get(1);
        assertEquals("templates/scene_one/photo.png", slot.getTag());
        assertTrue(slot.isReplaceable());
    }

    /** Taps the labelled option of the text tool and returns its panel, laid out on a 480x800 screen. */
    private static View option(Activity screen, int option, int label, int panel) {
        // Child 1 of each option is its label, and it is checked before the click. The window is
        // laid out afterwards so the opened panel has a height.
        ViewGroup button = screen.findViewById(option);
        assertEquals(screen.getString(label), ((TextView) button.getChildAt(1)).getText().toString());
        button.performClick();
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        View shown = screen.findViewById(panel);
        assertTrue(shown.isShown() && shown.getHeight() > 0);
        return shown;
    }

    @Test
    public void theTextToolSetsFontColourSizeShadowAndTexture() throws Exception {
        // As the layer list's text button starts it.
        EditTextScreen screen = Robolectric.buildActivity(EditTextScreen.class).setup().get();
        TextArtView preview = screen.findViewById(R.id.textPreview);
        LinearLayout fonts = option(screen, R.id.ll_font, R.string.textart_font, R.id.view_fonts).findViewById(R.id.layout_items);
        // The fonts are added to the panel asynchronously.
        waitFor(() -> fonts.getChildCount() > 0);
        Typeface before = preview.getTypeface();
        fonts.getChildAt(0).performClick();
        // assertNotSame compares identity: the preview must hold a different Typeface object.
        assertNotSame(before, preview.getTypeface());

        View colors = option(screen, R.id.ll_text_color, R.string.textart_color_option, R.id.view_colors);
        View slider = colors.findViewById(R.id.colorSlider);
        // A touch down at half the slider's width and 5 px from its top, dispatched before a
        // swatch is tapped.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, 5, 0));
        View swatch = ((ViewGroup) colors.findViewById(R.id.layout_items)).getChildAt(0);
        swatch.performClick();
        // The text colour must equal the colour of the tapped swatch's GradientDrawable.
        assertEquals(((GradientDrawable) swatch.getBackground()).getColor().getDefaultColor(), preview.getCurrentTextColor());

        View size = option(screen, R.id.ll_size_option, R.string.textart_size, R.id.view_text_font_size);
        ((SeekBar) size.findViewById(R.id.seekbar_font_size)).setProgress(80);
        // Progress 80 must give a text size of 80 within 1, so the bar's progress is used directly
        // as the size.
        assertEquals(80f, preview.getTextSize(), 1);
        View shadow = option(screen, R.id.ll_shadow, R.string.textart_shadow, R.id.view_shadow);
        ((SeekBar) shadow.findViewById(R.id.seekbar_blur)).setProgress(10);
        assertEquals(10f, preview.getShadowRadius(), 0);

        GridView textures = option(screen, R.id.ll_shader_option, R.string.textart_texture, R.id.view_shader)
                .findViewById(R.id.gridview_color);
        // Clicks grid item 1, passing its view, position 1 and id 1.
        textures.performItemClick(textures.getChildAt(1), 1, 1);
        assertNotNull("a texture fills the text", preview.getPaint().getShader());
    }

    /** The layer list: deleting the top layer leaves the photo slot where it was, over the background. */
    @Test
    public void deletingALayerLeavesThePhotoSlotInItsPlace() throws Exception {
        // The four stickers share one 4x4 bitmap; only their identity in the list matters.
        Bitmap pixels = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        BitmapSticker background = new BitmapSticker(pixels, app.getResources()), slot = new BitmapSticker(pixels, app.getResources());
        BitmapSticker middle = new BitmapSticker(pixels, app.getResources()), top = new BitmapSticker(pixels, app.getResources());
        slot.setReplaceable(true);
        List<Object> items = EditSession.getInstance().getItems();
        items.clear();
        // Listed from bottom to top: background, slot, middle, top.
        items.addAll(Arrays.asList(background, slot, middle, top));
        LayerListActivity layers = Robolectric.buildActivity(LayerListActivity.class).setup().get();
        // Layer-list index 0 is the topmost item, so deleting it removes top and leaves the other
        // three in order.
        layers.onLayerDelete(0);
        assertEquals(Arrays.asList(background, slot, middle), EditSession.getInstance().getItems());
    }
}
