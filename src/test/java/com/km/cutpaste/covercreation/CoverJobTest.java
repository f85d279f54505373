/*
 * A Robolectric test walks the social cover flow. CoverCreationScreen lists covers in a ViewPager
 * grid, a free cover goes through TemplateDownloaderScreen, and PosterEditScreen adds a text,
 * styles it with a shadow and saves it to ShareActivity. Robolectric records started activities
 * rather than launching them, so each screen is built from the intent captured from the one
 * before. The LayerManager singleton carries the chosen template between screens. The second test
 * resets it and points it at an archive the server lacks, then checks that the downloader shows
 * its retry button.
 */
package com.km.cutpaste.covercreation;

import static com.km.cutpaste.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputLayout;

import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.util.R;
import com.km.inapppurchase.InAppPurchaseOptionsActivity;
import com.km.postertemplate.PosterEditScreen;
import com.km.postertemplate.StickerViewEditCollage;
import com.km.postertemplate.TemplateDownloaderScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import app.sticker.DownloadTask;
import app.sticker.TextSticker;
import app.template.LayerManager;
import textedit.TextEditFragment;

/** Social covers from the servers' stand-in (stubs/server/data/cdn.templates.example/SocialCovers). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverJobTest {

    /**
     * Measures and lays out the whole window at exactly 480x800. Without this the RecyclerView has
     * bound no rows, and findViewHolderForAdapterPosition returns null.
     */
    private static void layout(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    @Test
    public void aCoverIsListedDownloadedEditedAndSaved() throws Exception {
        CoverCreationScreen covers = Robolectric.buildActivity(CoverCreationScreen.class).setup().get();
        ViewPager pager = covers.findViewById(R.id.vp_template);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals("one tab per platform", "Facebook", pager.getAdapter().getPageTitle(0));
        // Laid out again after the grid is fetched from the pager, so the grid's rows are bound
        // before view holders are looked up.
        layout(covers);
        RecyclerView grid = (RecyclerView) pager.getChildAt(0);
        layout(covers);
        // Position 0 is the blank tile, so the two covers sit at positions 1 and 2.
        assertEquals("the blank tile and two covers", 3, grid.getAdapter().getItemCount());
        // The cover at position 2 is the pro one and opens the purchase options instead of a
        // download.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("the pro cover asks for an upgrade", InAppPurchaseOptionsActivity.class.getName(),
                shadowOf(covers).getNextStartedActivity().getComponent().getClassName());

        // The free cover at position 1 starts the downloader and stores its template, directory
        // "Blue", in LayerManager.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent download = shadowOf(covers).getNextStartedActivity();
        assertEquals(TemplateDownloaderScreen.class.getName(), download.getComponent().getClassName());
        assertEquals("Blue", LayerManager.getInstance().getCurrentTemplate().getDirectory());

        // Built from the captured intent; the download completes asynchronously before the editor
        // intent appears.
        TemplateDownloaderScreen downloader = Robolectric.buildActivity(TemplateDownloaderScreen.class, download).setup().get();
        waitFor(() -> shadowOf(downloader).peekNextStartedActivity() != null);
        Intent edit = shadowOf(downloader).getNextStartedActivity();
        assertNotNull("the downloaded cover opens in the poster editor", edit);
        assertEquals(PosterEditScreen.class.getName(), edit.getComponent().getClassName());

        PosterEditScreen editor = Robolectric.buildActivity(PosterEditScreen.class, edit).setup().get();
        StickerViewEditCollage canvas = editor.findViewById(R.id.sticker);
        // The downloaded cover provides two layers on the canvas.
        waitFor(() -> canvas.getImageList().size() == 2);
        assertTrue("the canvas has room", canvas.getHeight() > 100);

        // Text tool: a new text, changed in the text editor's Change tool.
        editor.findViewById(R.id.btn_text).performClick();
        // The text button adds a third item, at index 2.
        assertEquals(3, canvas.getImageList().size());
        waitFor(() -> editor.findViewById(R.id.input_text_content) != null);
        editor.findViewById(R.id.btn_change_text).performClick();
        EditText input = ((TextInputLayout) editor.findViewById(R.id.input_text_content)).getEditText();
        assertTrue(input.isShown());
        input.setText("Hello");
        editor.findViewById(R.id.btn_apply_text_style).performClick();
        // idleFor runs main-looper work scheduled up to 100 ms ahead, so the applied style reaches
        // the sticker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Hello", ((TextSticker) canvas.getImageList().get(2)).getText());

        // The editor reopened on the text: a shadow from its style callbacks lands on the text and shows when reopened.
        TextSticker hello = (TextSticker) canvas.getImageList().get(2);
        editor.findViewById(R.id.btn_all_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextEditFragment.StyleListener) editor).setShadow(3f, 2f, 7f, Color.RED);
        assertEquals("the shadow's colour", Color.RED, hello.getShadowColor());
        assertEquals(3f, hello.getShadowRadius(), 0);
        assertEquals(7f, hello.getShadowDy(), 0);
        editor.findViewById(R.id.action_close_text_edit).performClick();
        editor.findViewById(R.id.btn_all_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reopening the text editor must load the sticker's dy of 7 into the slider.
        assertEquals("the editor shows the shadow's dy", 7f, ((Slider) editor.findViewById(R.id.slider_height_y)).getValue(), 0);
        editor.findViewById(R.id.action_close_text_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        editor.findViewById(R.id.action_save).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap cover = BitmapFactory.decodeFile(share.getStringExtra("imageUrl"));
        // 820/312 is about 2.63; the tolerance of 0.05 allows for rounding the saved size.
        assertEquals("the cover's 820x312 frame", 820 / 312f, cover.getWidth() / (float) cover.getHeight(), 0.05f);
        int corner = cover.getPixel(2, cover.getHeight() / 2);
        // Sampled at x=2, mid height; red must be about 0x30 and blue about 0xc0, each within 8.
        assertEquals("the cover's blue background: " + Integer.toHexString(corner), 0x30, Color.red(corner), 8);
        assertEquals(0xc0, Color.blue(corner), 8);
    }

    @Test
    public void aCoverTheServerLacksLeavesTheDownloadButtonToRetry() throws Exception {
        // A download task whose title names an archive the server does not have.
        DownloadTask missing = new DownloadTask();
        missing.setUrl("https://cdn.templates.example/SocialCovers");
        missing.setTitle("cover_missing.zip");
        missing.setDirectory("Missing");
        missing.setCompleted(true);
        // The singleton still holds the first test's template, so it is reset before the missing
        // one is set.
        LayerManager.getInstance().reset();
        LayerManager.getInstance().setCurrentTemplate(missing);
        // Started without extras, so the downloader works on the template set in LayerManager.
        TemplateDownloaderScreen downloader = Robolectric.buildActivity(TemplateDownloaderScreen.class).setup().get();
        View retry = downloader.findViewById(R.id.imgStartDownloading);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertNull("no editor opens", shadowOf(downloader).getNextStartedActivity());
    }
}
