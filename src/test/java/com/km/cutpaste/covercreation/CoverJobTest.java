/*
 * Runs the social cover flow end to end under Robolectric with native graphics, so saved bitmaps
 * carry real pixels. CoverCreationScreen lists covers in one tab per platform, and tapping a cover
 * starts TemplateDownloaderScreen, which opens PosterEditScreen on the download. Saving in the
 * editor starts ShareActivity with the written file. Each screen is built by hand from the intent
 * the previous one recorded. LayerManager.getInstance() is a shared singleton that carries the
 * chosen template and the editor's layer list between screens, so tests reset it or replace its
 * items when they need a known state. Further tests cover a missing zip, a blank poster, and the
 * thread on which layers are added.
 */
package com.km.cutpaste.covercreation;

import static com.km.cutpaste.TestSupport.deleteWithItsIcon;
import static com.km.cutpaste.TestSupport.image;
import static com.km.cutpaste.TestSupport.layout;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.sticker.DownloadTask;
import app.sticker.FileEntry;
import app.sticker.StickerItem;
import app.sticker.StickerOptions;
import app.sticker.TextSticker;
import app.template.LayerManager;
import textedit.TextEditFragment;

/** Social covers from the servers' stand-in (stubs/server/data/cdn.templates.example/SocialCovers). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverJobTest {

    @Test
    public void aCoverIsListedDownloadedEditedAndSaved() throws Exception {
        // The listing loads in the background, so the test waits for the pager's adapter before
        // using it.
        CoverCreationScreen covers = Robolectric.buildActivity(CoverCreationScreen.class).setup().get();
        ViewPager pager = covers.findViewById(R.id.vp_template);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals("one tab per platform", "Facebook", pager.getAdapter().getPageTitle(0));
        // ViewPager adds its page views while it measures, so this first layout is needed before
        // getChildAt(0) returns the grid. The second layout binds the grid's holders.
        layout(covers);
        RecyclerView grid = (RecyclerView) pager.getChildAt(0);
        layout(covers);
        // Position 0 is the blank tile and positions 1 and 2 are the covers; tapping position 2,
        // the pro cover, starts the purchase screen instead of the downloader.
        assertEquals("the blank tile and two covers", 3, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("the pro cover asks for an upgrade", InAppPurchaseOptionsActivity.class.getName(),
                shadowOf(covers).getNextStartedActivity().getComponent().getClassName());

        // The free cover starts the downloader and stores itself as LayerManager's current
        // template, here with directory "Blue"; the downloader reads that template, as the
        // missing-zip test shows by building it with no intent.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent download = shadowOf(covers).getNextStartedActivity();
        assertEquals(TemplateDownloaderScreen.class.getName(), download.getComponent().getClassName());
        assertEquals("Blue", LayerManager.getInstance().getCurrentTemplate().getDirectory());

        TemplateDownloaderScreen downloader = Robolectric.buildActivity(TemplateDownloaderScreen.class, download).setup().get();
        // peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity on the
        // next line still gets it.
        waitFor(() -> shadowOf(downloader).peekNextStartedActivity() != null);
        Intent edit = shadowOf(downloader).getNextStartedActivity();
        assertNotNull("the downloaded cover opens in the poster editor", edit);
        assertEquals(PosterEditScreen.class.getName(), edit.getComponent().getClassName());

        PosterEditScreen editor = Robolectric.buildActivity(PosterEditScreen.class, edit).setup().get();
        StickerViewEditCollage canvas = editor.findViewById(R.id.sticker);
        // The downloaded template gives two layers; the height check confirms the canvas has been
        // laid out.
        waitFor(() -> canvas.getImageList().size() == 2);
        assertTrue("the canvas has room", canvas.getHeight() > 100);

        // Text tool: a new text, changed in the text editor's Change tool.
        editor.findViewById(R.id.btn_text).performClick();
        // The text layer is added at once, as the third item, before the text editor shows.
        assertEquals(3, canvas.getImageList().size());
        // The text editor's views attach later, so the test waits for the input field to exist.
        waitFor(() -> editor.findViewById(R.id.input_text_content) != null);
        editor.findViewById(R.id.btn_change_text).performClick();
        EditText input = ((TextInputLayout) editor.findViewById(R.id.input_text_content)).getEditText();
        assertTrue(input.isShown());
        input.setText("Hello");
        editor.findViewById(R.id.btn_apply_text_style).performClick();
        // idleFor runs the delayed main-thread work that applying posts; only after that does
        // layer 2 read "Hello".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Hello", ((TextSticker) canvas.getImageList().get(2)).getText());

        // The editor reopened on the text: a shadow from its style callbacks lands on the text and shows when reopened.
        TextSticker hello = (TextSticker) canvas.getImageList().get(2);
        // Opens the text editor on the new text, then calls the editor's style callback directly.
        // Of the four arguments, the first comes back as the radius and the third as dy.
        editor.findViewById(R.id.btn_all_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextEditFragment.StyleListener) editor).setShadow(3f, 2f, 7f, Color.RED);
        assertEquals("the shadow's colour", Color.RED, hello.getShadowColor());
        assertEquals(3f, hello.getShadowRadius(), 0);
        assertEquals(7f, hello.getShadowDy(), 0);
        // The editor is closed and opened again, so the dy slider's 7 shows it was read back from
        // the text and not left over from before.
        editor.findViewById(R.id.action_close_text_edit).performClick();
        editor.findViewById(R.id.btn_all_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the editor shows the shadow's dy", 7f, ((Slider) editor.findViewById(R.id.slider_height_y)).getValue(), 0);
        editor.findViewById(R.id.action_close_text_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Saving runs in the background; the share intent carries the written file in "imageUrl".
        editor.findViewById(R.id.action_save).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap cover = BitmapFactory.decodeFile(share.getStringExtra("imageUrl"));
        // The saved width over height must be within 0.05 of 820 / 312, about 2.628.
        assertEquals("the cover's 820x312 frame", 820 / 312f, cover.getWidth() / (float) cover.getHeight(), 0.05f);
        // Sampled 2 px in from the left at mid-height: red must be within 8 of 0x30 and blue
        // within 8 of 0xc0; the hex value in the message shows the pixel when the check fails.
        int corner = cover.getPixel(2, cover.getHeight() / 2);
        assertEquals("the cover's blue background: " + Integer.toHexString(corner), 0x30, Color.red(corner), 8);
        assertEquals(0xc0, Color.blue(corner), 8);
    }

    /**
     * Builds a template by hand whose zip the server does not have and makes it LayerManager's
     * current template. The downloader is built with no intent, so it must take its template from
     * there.
     */
    @Test
    public void aCoverTheServerLacksLeavesTheDownloadButtonToRetry() throws Exception {
        DownloadTask missing = new DownloadTask();
        missing.setUrl("https://cdn.templates.example/SocialCovers");
        missing.setTitle("cover_missing.zip");
        missing.setDirectory("Missing");
        missing.setCompleted(true);
        // reset clears state left by earlier tests in the same JVM, since LayerManager is a
        // singleton.
        LayerManager.getInstance().reset();
        LayerManager.getInstance().setCurrentTemplate(missing);
        TemplateDownloaderScreen downloader = Robolectric.buildActivity(TemplateDownloaderScreen.class).setup().get();
        View retry = downloader.findViewById(R.id.imgStartDownloading);
        // waitFor does not fail on timeout, so the assertion after it is what catches a retry
        // button that never shows.
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertNull("no editor opens", shadowOf(downloader).getNextStartedActivity());
    }

    /**
     * On a blank poster there is no background to replace. The overlay guide is deleted by tapping
     * its own icon and leaves nothing behind; a text is then sized to the canvas, and the guide,
     * added again, spans the frame and is removed by a second tap.
     */
    @Test
    public void aBlankPosterTakesATextAndTheGuide() throws Exception {
        // intent_from 100: the editor on a blank poster, with no template.
        Intent blank = new Intent(RuntimeEnvironment.getApplication(), PosterEditScreen.class)
                .putExtra("intent_from", 100);
        PosterEditScreen editor = Robolectric.buildActivity(PosterEditScreen.class, blank).setup().get();
        StickerViewEditCollage canvas = editor.findViewById(R.id.sticker);
        // A frame with non-zero width means the canvas has been laid out; deleteWithItsIcon taps
        // the frame's centre, so it needs this.
        waitFor(() -> canvas.getFrameRect().width() > 0);
        assertEquals("no background to replace", View.GONE, editor.findViewById(R.id.btn_bg).getVisibility());

        // The guide, tapped and deleted with its icon before the tools close, takes nothing else with it.
        editor.findViewById(R.id.btn_tools).performClick();
        editor.findViewById(R.id.btn_overlay).performClick();
        // The guide is the only layer here, so a count of 0 afterwards shows the delete removed it
        // and nothing else.
        deleteWithItsIcon(canvas, (StickerItem) canvas.getImageList().get(0));
        assertEquals("the guide is deleted", 0, canvas.getImageList().size());
        editor.findViewById(R.id.btn_done_tools).performClick();

        editor.findViewById(R.id.btn_text).performClick();
        // The text is added while the tools are closed, as the canvas's single layer.
        assertEquals(1, canvas.getImageList().size());
        waitFor(() -> editor.findViewById(R.id.input_text_content) != null);
        editor.findViewById(R.id.btn_change_text).performClick();
        ((TextInputLayout) editor.findViewById(R.id.input_text_content)).getEditText().setText("Hello");
        editor.findViewById(R.id.btn_apply_text_style).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextSticker hello = (TextSticker) canvas.getImageList().get(0);
        assertEquals("Hello", hello.getText());
        // The text size must lie between 1 and the canvas height, so a zero or runaway size fails.
        assertTrue("the text has its size", hello.getTextPaint().getTextSize() > 1
                && hello.getTextPaint().getTextSize() < canvas.getHeight());

        editor.findViewById(R.id.btn_tools).performClick();
        editor.findViewById(R.id.btn_overlay).performClick();
        StickerItem guide = (StickerItem) canvas.getImageList().get(1);
        // The guide's drawn width, its bitmap width times scaleX, must be within 1 px of the
        // frame's width.
        assertEquals("the guide covers the frame", canvas.getFrameRect().width(),
                guide.getBitmap().getWidth() * guide.getScaleX(), 1);
        // A second overlay tap removes the guide again, leaving only the text.
        editor.findViewById(R.id.btn_overlay).performClick();
        assertEquals("the guide is gone again", 1, canvas.getImageList().size());
    }

    @Test
    public void aPortraitPosterPlacesPhotosAndStickersOnTheMainThread() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String dir = app.getCacheDir().getPath();
        StickerOptions background = new StickerOptions();
        background.setLabel("file://" + image(dir, "back.png", 60, 80, Color.BLUE).getPath());
        background.setRotation(600);
        background.setZOrder(800);
        FileEntry poster = new FileEntry();
        poster.setSize(600);
        poster.setPosition(800);
        poster.setChunks(new ArrayList<>(Arrays.asList(background)));
        DownloadTask template = new DownloadTask();
        template.setReferrer("Facebook");
        template.addEntry(poster);
        // The editor's layers, noting each one added off the main thread.
        List<Object> addedOffMain = new ArrayList<>();
        // Looper.myLooper() returns null on a thread without a looper, so adds from plain worker
        // threads are recorded too.
        LayerManager.getInstance().setItems(new ArrayList<Object>() {
            @Override
            public boolean add(Object item) {
                if (Looper.myLooper() != Looper.getMainLooper()) addedOffMain.add(item);
                return super.add(item);
            }
        });

        CoverCreationScreen covers = Robolectric.buildActivity(CoverCreationScreen.class).setup().get();
        // Hands the template straight to the screen, skipping the listing and download, and then
        // builds the editor from the intent it starts.
        covers.onDownloadSelected(template);
        Intent edit = shadowOf(covers).getNextStartedActivity();
        PosterEditScreen editor = Robolectric.buildActivity(PosterEditScreen.class, edit).setup().get();
        StickerViewEditCollage canvas = editor.findViewById(R.id.sticker);
        // One layer, the background; the recording list must still be empty.
        waitFor(() -> canvas.getImageList().size() == 1);
        assertEquals("the template's layer is added on the main thread", 0, addedOffMain.size());

        // A text file named .jpg goes back through the gallery result, and the canvas must stay at
        // one layer.
        File notAPhoto = new File(dir, "notes.jpg");
        Files.write(notAPhoto.toPath(), "not a photo".getBytes());
        editor.findViewById(R.id.btn_add_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
        // receiveResult answers the intent that the gallery button recorded, as if the picker had
        // returned this path.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("path", notAPhoto.getPath()));
        assertEquals("a file that is no photo adds nothing", 1, canvas.getImageList().size());

        editor.findViewById(R.id.btn_add_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
        // A 300 x 200 red image is picked; its drawn width over height must stay within 0.05 of
        // 1.5, so it is scaled the same way on both axes.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("path", image(dir, "wide.png", 300, 200, Color.RED).getPath()));
        StickerItem photo = (StickerItem) canvas.getImageList().get(1);
        assertEquals("the photo keeps its 3:2 shape", 1.5f, photo.getBitmap().getWidth() * photo.getScaleX()
                / (photo.getBitmap().getHeight() * photo.getScaleY()), 0.05f);

        editor.findViewById(R.id.btn_add_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sticker).performClick();
        // Two sticker paths come back in one list, and both must be placed, for four layers, with
        // none added off the main thread.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("StickerpathList", new ArrayList<>(Arrays.asList(
                        image(dir, "star.png", 40, 40, Color.YELLOW).getPath(),
                        image(dir, "moon.png", 40, 40, Color.WHITE).getPath()))));
        waitFor(() -> canvas.getImageList().size() == 4);
        assertEquals("both stickers are placed", 4, canvas.getImageList().size());
        assertEquals("the stickers are added on the main thread", 0, addedOffMain.size());
        // Puts back a plain list so the recording list does not carry over into later tests
        // through the singleton.
        LayerManager.getInstance().setItems(new ArrayList<>());
    }
}
