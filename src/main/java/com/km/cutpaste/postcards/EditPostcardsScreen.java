/*
 * Runs a postcard editor on a sticker canvas. onCreate picks the orientation and either a template
 * from LayerManager's active tool or a blank canvas. setupViews waits for the first layout so the
 * frame rect can be sized from the real canvas; with a template, layoutFrame then adds each chunk
 * scaled into that rect, and setupEffects builds the effect list. Frame overlays, effects and text
 * stickers are all placed relative to the frame rect, and text is scaled by frame width over
 * templateWidth. editMode holds the last edit kind for a one-step undo, and onClickDone renders,
 * saves and shares the canvas.
 */
package com.km.cutpaste.postcards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import textedit.TextEditFragment;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.crazaart.layer.LayerListActivity;
import com.km.cutpaste.util.R;
import sticker.ImageScaler;
import com.km.postertemplate.StickerViewEditCollage;
import com.km.postertemplate.TextArtView;

import app.sticker.FileEntry;
import app.sticker.StickerItem;
import app.sticker.StickerOptions;
import app.sticker.StickerState;
import app.sticker.TextSticker;

import app.databinding.EditPostcardBinding;
import app.image.FontLoader;
import app.image.ImageSaveTask;
import app.template.FrameConfig;
import app.template.LayerManager;
import app.ui.adapters.ColorAdapter;
import app.ui.adapters.TransformAdapter;

import ads.AdManager;
import dialog.ExitConfirmDialog;
import segmentation.StoragePaths;
import util.Validations;

import app.model.EditItem;
import effects.FrameItem;
import app.model.TransformType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * onTransformClick overrides the adapter callback that setupEffects registers with this activity
 * as the listener.
 */
public class EditPostcardsScreen extends AppCompatActivity implements TransformAdapter.OnTransformListener, TextEditFragment.EditorHost {
    /**
     * Template being edited, taken from LayerManager's active tool in onCreate; null means a blank
     * canvas. getSize acts as the template width and getPosition as its height, which is how
     * layoutFrame and loadStickerImage use them.
     */
    private FileEntry templateStyle;
    private EditPostcardBinding binding;

    /**
     * Value of the "intent_from" extra; 100 and 200 skip the template, and 100 also opens the
     * layer list once the canvas is laid out.
     */
    private int intentFrom;
    /**
     * Frame overlay sticker made by loadStickerImage; null while no frame is shown, and later
     * frame picks swap its bitmap instead of adding another sticker.
     */
    private StickerItem stickerImage;
    /**
     * Template units across the frame: text scale is frame width divided by this, e.g. a 1000-unit
     * template in a 500 px frame gives 0.5.
     */
    private float templateWidth;
    private TextArtView selectedTextView;
    /**
     * Bitmap of the most recent decode in addSticker; the effect thumbnail and every transform
     * start from it.
     */
    private Bitmap sourceBitmap;
    private TextEditFragment textFragment;
    private TransformAdapter effectAdapter;
    /**
     * Edit kinds for editMode; undo reverts the one recorded and resets to MODE_NONE, which
     * disables the undo menu item.
     */
    private final int MODE_NONE = -1;
    private final int MODE_IMAGE = 0;
    private final int MODE_EFFECT = 1;
    private final int MODE_TEXT = 2;
    private int editMode = MODE_NONE;
    /**
     * Set once any template chunk isOutlined, and passed to the layer list as "hasbackground".
     */
    private boolean hasBackground;
    /**
     * Text sticker the editor works on; showTextEditor, refreshTextEditor and applyTextEdit read
     * it without a null check, so it must be set before they run.
     */
    private TextSticker selectedText;
    private StickerViewEditCollage stickerCanvas;
    /**
     * Frame thumbnail adapter; undo clears its selection when it removes the frame.
     */
    private ColorAdapter frameAdapter;

    /**
     * For a frame file name, shows that frame over the canvas from a background task: the file is
     * read from the postcard frames directory or, when absent, downloaded from
     * FrameConfig.frameBaseUrl plus the name and cached there as PNG. A null name removes the
     * current frame sticker at once.
     */
    private void loadStickerImage(String item) {
        // The else branch in the task reuses this same sticker with a new bitmap.
        if (item != null) {
            // Recorded before the task starts, so undo can remove the frame even while it is
            // loading.
            editMode = MODE_IMAGE;
            invalidateOptionsMenu();
            new AsyncTask<Object, Object, Void>() {
                ProgressDialog progressDialog;

                @Override
                protected Void doInBackground(Object... params) {

                    // Creates the cache directory up front so a downloaded frame can be written
                    // into it.
                    File directory = new File(StoragePaths.create(EditPostcardsScreen.this).postcardFramesDir);
                    if (!directory.exists()) directory.mkdirs();

                    Bitmap chunk;

                    File file = new File(directory, item);
                    if (!file.exists()) {
                        URL url = null;
                        try {

                            url = new URL(FrameConfig.frameBaseUrl + item);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }

                        try {
                            // Decodes straight from the connection stream; an IOException leaves
                            // chunk null, and then nothing is added or swapped.
                            chunk = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                        } catch (IOException e) {
                            e.printStackTrace();
                            chunk = null;
                        }


                        try {
                            // Caches only a decoded bitmap, so the next pick of the same name
                            // takes the decodeFile branch instead of the network.
                            if (chunk != null) {
                                FileOutputStream outputStream = new FileOutputStream(file);
                                chunk.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                    } else {
                        chunk = BitmapFactory.decodeFile(file.getAbsolutePath());
                    }
                    // A failed download or decode skips every canvas change; onPostExecute still
                    // dismisses the dialog.
                    if (chunk != null) {
                        // A blank canvas has no template; its frame rect serves as one, at scale 1.
                        int size = templateStyle != null ? templateStyle.getSize() : (int) stickerCanvas.getFrameRect().width();
                        int position = templateStyle != null ? templateStyle.getPosition() : (int) stickerCanvas.getFrameRect().height();

                        chunk = ImageScaler.scaleBitmap(chunk, size, size,
                                ImageScaler.ScaleMode.CROP);

                        if (stickerImage == null) {
                            // Maps template units to screen pixels; a 1000-unit template in a 500
                            // px frame gives a scale of 0.5.
                            float scale = stickerCanvas.getFrameRect().width() / size;

                            // Centers the square in the template box: for size 1000, position 1500
                            // and a 1000 by 1000 chunk, dx is 0 and dy is 250, giving (0, 250,
                            // 1000, 1250); scale 0.5 maps that to (0, 125, 500, 625) before the
                            // shift by the frame's left and top.
                            float dx = (size - chunk.getWidth()) / 2f;
                            float dy = (position - chunk.getHeight()) / 2f;
                            RectF rectF = new RectF(dx, dy, chunk.getWidth() + dx, chunk.getHeight() + dy);

                            Matrix matrix = new Matrix();
                            matrix.postScale(scale, scale);
                            matrix.mapRect(rectF);

                            rectF.offset(stickerCanvas.getFrameRect().left,
                                    stickerCanvas.getFrameRect().top);

                            // A null tag keeps it apart from template stickers, which carry their
                            // file path as tag; it is not mirrored, so onTransformClick does not
                            // repaint it and the delete callback's mirrored check does not hold it
                            // back.
                            stickerImage = new StickerItem(chunk, getResources());
                            stickerImage.setTag(null);
                            stickerImage.setEditable(true);
                            stickerImage.setHidden(false);
                            stickerImage.setLocked(true);
                            stickerImage.setMirrored(false);

                            // The canvas is changed on the UI thread, before onPostExecute redraws it.
                            runOnUiThread(() -> {
                                stickerCanvas.addImage(stickerImage);
                                stickerCanvas.fitImageToFrame(EditPostcardsScreen.this, rectF, 0);
                            });

                        } else {
                            // Effectively final copy for the lambda, since chunk is reassigned
                            // above.
                            Bitmap frame = chunk;
                            runOnUiThread(() -> {
                                // Releases the previous frame bitmap before the new one replaces
                                // it.
                                stickerImage.recycle();
                                stickerImage.setBitmap(frame);
                            });

                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    progressDialog.dismiss();
                    stickerCanvas.invalidate();
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Not cancelable, so back or an outside touch cannot dismiss it before
                    // onPostExecute does.
                    progressDialog = new ProgressDialog(EditPostcardsScreen.this);
                    progressDialog.setMessage(getString(R.string.applying_effect));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }.execute();

        } else {
            // Removing the sticker from the canvas list and clearing the field lets the next frame
            // pick build a fresh sticker.
            if (stickerImage != null)
                stickerImage.recycle();
            stickerCanvas.getImageList().remove(stickerImage);
            stickerImage = null;
        }
        // Redraws now; on the async path onPostExecute redraws again once the task ends.
        stickerCanvas.invalidate();

    }

    /**
     * Adds placeholder text and opens the editor in add mode with option -1; addText must run
     * first because showTextEditor reads selectedText.
     */
    private void addDefaultText() {
        addText(getString(R.string.text_dummy));
        showTextEditor(false, -1);

    }

    /**
     * Builds a text sticker centered on the canvas and sized for the frame scale, makes it the
     * selected text, and records MODE_TEXT so undo can remove it.
     */
    private void addText(String text) {
        editMode = MODE_TEXT;
        invalidateOptionsMenu();

        final float scale = stickerCanvas.getFrameRect().width() / templateWidth;
        Typeface typeface = FontLoader.loadTypeface(this, "fonts/AlexBrush-Regular.ttf");


        float textScale = stickerCanvas.getFrameRect().width() / templateWidth;

        Rect boundsTemp = new Rect();
        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(typeface);
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Font size follows the frame: a 40 px dimension with a 500 px frame and templateWidth
        // 1000 gives 20 px.
        textPaint.setTextSize(getResources().getDimension(R.dimen.text_size_add_text) * textScale);
        textPaint.getTextBounds(text, 0, text.length(), boundsTemp);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Width comes from the glyph bounds of this string; height is bottom minus top of the font
        // metrics, which spans the full line whatever the characters.
        final int textWidth = boundsTemp.width();

        int textHeight = (int) (fm.bottom - fm.top);

        Log.e(text, "w:" + textWidth + "h:" + textHeight);
        int dx = textWidth / 2;
        float[] center = new float[]{stickerCanvas.getWidth() / 2f, stickerCanvas.getHeight() / 2f};
        // fm.top is negative, so the origin sits above the canvas center: on a 600 by 800 canvas
        // with width 200 and top -30, the origin is (200, 370).
        int[] origin = {(int) (center[0] - dx), (int) (center[1] + fm.top)};
        RectF rectF = new RectF(origin[0], origin[1], origin[0] + textWidth, origin[1] + center[1]);

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.mapRect(rectF);

        rectF.offset(stickerCanvas.getFrameRect().left, stickerCanvas.getFrameRect().top);

        center[0] *= scale;
        center[1] *= scale;

        // The origin passed to the sticker stays unscaled; only the center becomes relative to the scaled origin
        int scaledX = (int) (center[0] - dx);
        int scaledY = (int) (center[1] + fm.top);

        // Continuing the example at scale 0.5, the center becomes (150, 200), scaledX 50 and
        // scaledY 170, so the relative center ends as (100, 30): half the width and the distance
        // from the top, whatever the scale.
        center[0] -= scaledX;
        center[1] -= scaledY;


        selectedText = new TextSticker(textWidth, textHeight, getResources(), textPaint);
        // Same asset path as the typeface above, so the editor can restore the font by name.
        selectedText.setFontName("fonts/AlexBrush-Regular.ttf");
        selectedText.setText(text);
        selectedText.setBorderColor(ContextCompat.getColor(this, R.color.colorSecondarySelected));
        selectedText.setIcon(ResourcesCompat.getDrawable(getResources(), (R.drawable.ic_delete_sm), null));
        // Origin in canvas pixels, center relative to the sticker, rotation 0.
        selectedText.layout(getResources(), origin, center, 0);


        stickerCanvas.addImage(selectedText);
    }

    /**
     * Handles the layout-size result of request 1001. If LayerManager's active tool no longer
     * matches this template, a new editor starts and this one finishes. Otherwise
     * "layoutsizeselected" 0, 1 or 2 either reshapes the frame in place, when the current shape
     * allows it, or relaunches with intent_from 200 and extra_orientation 1, 2 or 3, which
     * onCreate turns into portrait, landscape and portrait.
     */
    private void handleFrameResult(Intent data) {
        if (templateStyle != LayerManager.getInstance().getActiveTool()) {
            Intent newIntent = new Intent(this, EditPostcardsScreen.class);
            startActivity(newIntent);
            finish();
        } else {
            // Choice 0, also the default for a missing extra: bounds taller than wide are replaced
            // by the full canvas; otherwise the screen relaunches in portrait.
            if (data.getIntExtra("layoutsizeselected", 0) == 0) {
                if (LayerManager.getInstance().getBounds().height() > LayerManager.getInstance().getBounds().width()) {
                    LayerManager.getInstance().setBounds(new RectF(0, 0, stickerCanvas.getWidth(), stickerCanvas.getHeight()));
                    stickerCanvas.setFrameRect(LayerManager.getInstance().getBounds());
                    stickerCanvas.invalidate();
                } else {
                    Intent newIntent = new Intent(this, EditPostcardsScreen.class);
                    newIntent.putExtra("intent_from", 200);
                    newIntent.putExtra("extra_orientation", 1);
                    startActivity(newIntent);
                    finish();
                }

            } else if (data.getIntExtra("layoutsizeselected", 0) == 1) {
                // Choice 1 checks the canvas itself: if it is already wider than tall, the frame
                // fills it; otherwise the screen relaunches in landscape.
                if (stickerCanvas.getWidth() > stickerCanvas.getHeight()) {
                    LayerManager.getInstance().setBounds(new RectF(0, 0, stickerCanvas.getWidth(), stickerCanvas.getHeight()));
                    stickerCanvas.setFrameRect(LayerManager.getInstance().getBounds());
                    stickerCanvas.invalidate();
                } else {
                    Intent newIntent = new Intent(this, EditPostcardsScreen.class);
                    newIntent.putExtra("intent_from", 200);
                    newIntent.putExtra("extra_orientation", 2);
                    startActivity(newIntent);
                    finish();
                }
            }
            // A separate if, but one value matches at most one of the three checks; choice 2 needs
            // portrait bounds to make the square in place.
            if (data.getIntExtra("layoutsizeselected", 0) == 2) {
                if (LayerManager.getInstance().getBounds().height() > LayerManager.getInstance().getBounds().width()) {
                    float dimen;
                    // Takes the shorter side: bounds (0, 0, 600, 900) give a 600 square, and
                    // offsetTo(300 - 300, 450 - 300) places it at (0, 150, 600, 750).
                    if (LayerManager.getInstance().getBounds().width() < LayerManager.getInstance().getBounds().height()) {
                        dimen = LayerManager.getInstance().getBounds().width();
                    } else {
                        dimen = LayerManager.getInstance().getBounds().height();
                    }
                    RectF rectF = new RectF(0, 0, dimen, dimen);
                    rectF.offsetTo(LayerManager.getInstance().getBounds().centerX() - rectF.centerX(),
                            LayerManager.getInstance().getBounds().centerY() - rectF.centerY());
                    LayerManager.getInstance().setBounds(rectF);
                    stickerCanvas.setFrameRect(LayerManager.getInstance().getBounds());
                    stickerCanvas.invalidate();
                } else {
                    Intent newIntent = new Intent(this, EditPostcardsScreen.class);
                    newIntent.putExtra("intent_from", 200);
                    newIntent.putExtra("extra_orientation", 3);
                    startActivity(newIntent);
                    finish();
                }
            }
        }
    }

    /**
     * Scales to the thumb dimension in width while keeping the aspect: a 1200 by 900 bitmap with a
     * 96 px thumb becomes 96 by 72.
     */
    private Bitmap createThumbnail(Bitmap sourceBitmap) {
        float height, width;
        width = sourceBitmap.getWidth();
        height = sourceBitmap.getHeight();
        float aspectRatio = height / width;

        int resizedWidth, resizedHeight;
        float thumbSize = getResources().getDimension(R.dimen.icon_size_thumb);
        resizedWidth = (int) thumbSize;
        resizedHeight = (int) (aspectRatio * thumbSize);

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, resizedWidth, resizedHeight, true);

        return sourceBitmap = scaledBitmap;
    }

    /**
     * Moves the selection to the next TextSticker in LayerManager's items, or the previous one
     * when reverse, wrapping round the list. It probes at most size minus 1 other slots, so it
     * never lands back on the current text; if none is found, or the current text is not in the
     * list, the selection stays. Example: 5 items with the text at 4, forward probes 0, 1, 2, 3.
     */
    private void editAdjacentText(boolean reverse) {

        List<Object> items = LayerManager.getInstance().getItems();
        int index = items.indexOf(selectedText);
        if (index != -1 && items.size() > 1) {
            int offset = reverse ? index - 1 : index + 1;
            for (int i = 0; i < items.size() - 1; i++) {
                // Adding size once keeps the index non-negative, as the offset falls at most to
                // index minus (size minus 1): reverse from index 0 of 5 reads 4, then 3.
                Object item = items.get((offset + items.size()) % items.size());
                if (item instanceof TextSticker) {
                    selectedText = (TextSticker) item;
                    // Needs the editor fragment open, as refreshTextEditor uses textFragment
                    // without a check.
                    refreshTextEditor();
                    break;
                }
                if (reverse) {
                    offset--;
                } else {
                    offset++;
                }
            }
        }
    }

    /**
     * Highlights one canvas item: a matching text toggles its icons, so the same text passed twice
     * hides them again, and a matching image shows its border; every other item is cleared.
     * Passing null clears them all.
     */
    private void selectItem(Object item_new) {
        for (Object item : stickerCanvas.getImageList()) {
            if (item instanceof TextSticker) {
                if (item.equals(item_new)) {
                    // Toggle the icons of the selected text
                    TextSticker text1 = (TextSticker) item_new;
                    text1.setShowIcon(!text1.isShowIcon());
                } else {
                    ((TextSticker) item).setShowIcon(false);
                }
            } else if (item instanceof StickerItem) {
                if (item.equals(item_new)) {
                    ((StickerItem) item_new).setShowBorder(true);
                } else {
                    ((StickerItem) item).setShowBorder(false);
                }
            }
        }
    }

    /**
     * One entry per TransformType, in enum declaration order.
     */
    private ArrayList<EditItem> buildEffectList() {
        ArrayList<EditItem> editItems = new ArrayList<>();

        for (TransformType editType : TransformType.values()) {
            EditItem temp = new EditItem(editType);
            editItems.add(temp);
        }
        return editItems;
    }

    /**
     * Fits the template's aspect into the canvas, centers it as the frame rect and adds each chunk
     * scaled into it. Example: a 1000 by 1500 template on a 1080 by 1500 canvas would need height
     * 1620 at full width, so height is capped at 1500 and width becomes 1000; the frame is (40, 0,
     * 1040, 1500) and the chunk scale is 1.
     */
    private void layoutFrame() {
        // ratio is height over width and ratio2 its inverse, both in template units.
        float ratio = (float) templateStyle.getPosition() / templateStyle.getSize();
        // addText and updateTextSticker divide the frame width by templateWidth; a blank canvas
        // sets it to the frame width in setupViews.
        templateWidth = templateStyle.getSize();
        float ratio2 = (float) templateStyle.getSize() / templateStyle.getPosition();

        float frameWidth, frameHeight;

        frameWidth = stickerCanvas.getWidth();
        frameHeight = frameWidth * ratio;
        // Width-limited first; a result too tall for the canvas falls back to height-limited.
        if (frameHeight > stickerCanvas.getHeight()) {
            frameHeight = stickerCanvas.getHeight();
            frameWidth = frameHeight * ratio2;
        }

        RectF frameRect = new RectF(0, 0, frameWidth, frameHeight);
        // The canvas half sizes use integer division, so an odd dimension rounds the frame offset
        // down.
        frameRect.offsetTo((stickerCanvas.getWidth() / 2) - frameRect.centerX(), ((stickerCanvas.getHeight() / 2) - frameRect.centerY()));

        stickerCanvas.setFrameRect(frameRect);

        float scale = stickerCanvas.getFrameRect().width() / templateStyle.getSize();

        // Chunks are added in list order, each with the same frame scale.
        for (int i = 0; i < templateStyle.getChunks().size(); i++) {
            addSticker(templateStyle.getChunks().get(i), scale);
        }
    }

    /**
     * Wires the canvas, its sticker callbacks, the frame list and the toolbars. Frame setup waits
     * for the first global layout because the canvas has no size before then.
     */
    private void setupViews() {

        stickerCanvas = binding.editCollage;
        stickerCanvas.invalidate();
        stickerCanvas.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the frame is set up once, not on every later layout pass.
                stickerCanvas.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                stickerCanvas.invalidate();
                if (templateStyle != null) {
                    loadTemplate();
                } else {
                    float dimen;
                    // extra_orientation 3 gives a centered square of the shorter side, stored as
                    // LayerManager's bounds; any other value, including the default 1, uses the
                    // full canvas. Items are resized to the new frame either way.
                    if (getIntent().getIntExtra("extra_orientation", 1) == 3) {
                        if (stickerCanvas.getWidth() < stickerCanvas.getHeight()) {
                            dimen = stickerCanvas.getWidth();
                        } else {
                            dimen = stickerCanvas.getHeight();
                        }
                        RectF rectF = new RectF(0, 0, dimen, dimen);
                        rectF.offsetTo((stickerCanvas.getWidth() / 2) - rectF.centerX(), ((stickerCanvas.getHeight() / 2) - rectF.centerY()));

                        LayerManager.getInstance().setBounds(rectF);
                        stickerCanvas.setFrameRect(LayerManager.getInstance().getBounds());
                        LayerManager.getInstance().resizeItems();
                    } else {
                        stickerCanvas.setFrameRect(new RectF(0, 0, stickerCanvas.getWidth(), stickerCanvas.getHeight()));
                        LayerManager.getInstance().resizeItems();
                    }
                    // Without a template, text is sized to the frame at scale 1.
                    templateWidth = stickerCanvas.getFrameRect().width();
                    // Launched with source 100, the layer list opens right away.
                    if (intentFrom == 100) {
                        layerImage(null);
                    }
                    stickerCanvas.invalidate();
                }
            }
        });
        stickerCanvas.setOnStickClickListener(new StickerViewEditCollage.StickerListener() {
            @Override
            public void onStickerSelectionChanged(Object item, boolean shouldRemove) {
                // A delete on a mirrored image is ignored, so that sticker stays; deleting a text
                // also hides the text toolbar.
                if (shouldRemove) {
                    if (item instanceof StickerItem) {
                        if (((StickerItem) item).isMirrored()) {
                            return;
                        }
                    }
                    if (item instanceof TextSticker) {
                        binding.textEditToolbar.getRoot().setVisibility(View.GONE);
                    }
                    // Dropped from LayerManager's items, then the canvas redraws.
                    LayerManager.getInstance().getItems().remove(item);
                    stickerCanvas.invalidate();
                }
            }

            @Override
            public void onStickerTouchDown(Object item) {
            }

            @Override
            public void onStickerEditModeChanged(Object item, boolean flipped) {
                // Leaving edit mode hides the border of any image except the mirrored one.
                if (flipped && item instanceof StickerItem) {
                    if (((StickerItem) item).isMirrored()) {
                        return;
                    }

                    ((StickerItem) item).setShowBorder(false);
                    stickerCanvas.invalidate();
                }
            }

            @Override
            public void onStickerTouchUp(Object item) {
                // The first tap on a text selects it, shows the toolbar and lets selectItem turn
                // its icons on; a second tap on the same text while its icons show clears the
                // selection, hides the toolbar, and selectItem turns the icons off.
                if (item instanceof TextSticker) {
                    if (selectedText != null && selectedText.equals(item) && selectedText.isShowIcon()) {
                        selectedText = null;
                        selectedTextView = null;
                        binding.textEditToolbar.getRoot().setVisibility(View.GONE);
                    } else {
                        selectedText = (TextSticker) item;
                        binding.textEditToolbar.getRoot().setVisibility(View.VISIBLE);
                    }
                    selectItem(item);
                } else if (item instanceof StickerItem) {
                }
            }
        });

        // The first entry has a null name, so picking it removes the frame through
        // loadStickerImage(null); the other names serve both as cache file names and as URL
        // suffixes.
        List<FrameItem> colorItems = new ArrayList<>();
        colorItems.add(new FrameItem(R.drawable.postcard_no_frame, null));
        colorItems.add(new FrameItem(R.drawable.frame1_thumb, "frame_001.png"));
        colorItems.add(new FrameItem(R.drawable.frame2_thumb, "frame_002.png"));
        colorItems.add(new FrameItem(R.drawable.frame3_thumb, "frame_003.png"));
        colorItems.add(new FrameItem(R.drawable.frame4_thumb, "frame_004.png"));
        colorItems.add(new FrameItem(R.drawable.frame5_thumb, "frame_005.png"));
        colorItems.add(new FrameItem(R.drawable.frame6_thumb, "frame_006.png"));
        colorItems.add(new FrameItem(R.drawable.frame7_thumb, "frame_007.png"));
        colorItems.add(new FrameItem(R.drawable.frame8_thumb, "frame_008.png"));
        colorItems.add(new FrameItem(R.drawable.frame9_thumb, "frame_009.png"));
        colorItems.add(new FrameItem(R.drawable.frame10_thumb, "frame_010.png"));

        frameAdapter = new ColorAdapter(this, colorItems, R.layout.list_item_frames, null);
        frameAdapter.setOnColorSelectedListener((color, pos) -> onFrameSelected(color, pos));

        binding.recyclerEffect.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.recyclerEffect.setAdapter(frameAdapter);

        int activeIconColor = getResources().getColor(R.color.gray_500);
        int defaultIconColor = getResources().getColor(R.color.colorSecondaryNormal);

        setSupportActionBar(binding.editPostcardToolbar);
        binding.editPostcardToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickBack(null);
            }
        });
        // The apply button ends text editing by clearing the selection.
        binding.textEditToolbar.btnApplyTextStyle.setOnClickListener(view -> onClearSelectionClick(view));
        binding.defaultToolbar.frameButton.setOnClickListener(view -> showFrameTab(activeIconColor, defaultIconColor, view));
        // Shows effectAdapter, which stays null until setupEffects builds it from a template
        // photo.
        binding.defaultToolbar.filterButton.setOnClickListener(view -> showEffectTab(defaultIconColor, activeIconColor, view));
        binding.defaultToolbar.textOptionButton.setOnClickListener(view -> onAddTextClick(view));
        // The checked button's id becomes the editor's option.
        binding.textEditToolbar.toggleGroupDefaultToolbar.addOnButtonCheckedListener((group, checkedId, isChecked) -> onTextOptionChecked(group, checkedId, isChecked));

    }

    private void onClearSelectionClick(View view) {
        binding.textEditToolbar.getRoot().setVisibility(View.GONE);
        selectedText = null;
        selectedTextView = null;
        selectItem(null);
        stickerCanvas.invalidate();
    }

    private void showFrameTab(int activeIconColor, int defaultIconColor, View view) {
        binding.recyclerEffect.setAdapter(frameAdapter);
        binding.defaultToolbar.frameOptionText.setTextColor(activeIconColor);
        binding.defaultToolbar.filterOptionText.setTextColor(defaultIconColor);
        ImageViewCompat.setImageTintList(binding.defaultToolbar.frameOptionImage, ColorStateList.valueOf(activeIconColor));
        ImageViewCompat.setImageTintList(binding.defaultToolbar.filterOptionImage, ColorStateList.valueOf(defaultIconColor));
    }

    private void showEffectTab(int defaultIconColor, int activeIconColor, View view) {
        binding.recyclerEffect.setAdapter(effectAdapter);
        binding.defaultToolbar.frameOptionText.setTextColor(defaultIconColor);
        binding.defaultToolbar.filterOptionText.setTextColor(activeIconColor);
        ImageViewCompat.setImageTintList(binding.defaultToolbar.frameOptionImage, ColorStateList.valueOf(defaultIconColor));
        ImageViewCompat.setImageTintList(binding.defaultToolbar.filterOptionImage, ColorStateList.valueOf(activeIconColor));

    }

    /**
     * Each check is undone at once, so the group acts as plain buttons and the same option can be
     * picked again; the uncheck call re-enters with isChecked false, which the guard ignores. The
     * toolbar hides while the editor is open.
     */
    private void onTextOptionChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        if (isChecked) {
            binding.textEditToolbar.getRoot().setVisibility(View.GONE);
            binding.textEditToolbar.toggleGroupDefaultToolbar.uncheck(checkedId);
            showTextEditor(true, checkedId);
        }
    }

    /**
     * Hands the saved file's path to the share screen as "imageUrl".
     */
    private void shareFile(File imageFile) {
        Intent intent = new Intent(EditPostcardsScreen.this, ShareActivity.class);
        intent.putExtra("imageUrl", imageFile.getPath());
        startActivity(intent);
    }

    private void addSticker(Object item, float scale) {

        if (item instanceof StickerOptions) {

            StickerOptions sticker = (StickerOptions) item;
            // Only ever set here, so one outlined chunk marks the whole template as having a
            // background.
            if (sticker.isOutlined() && !hasBackground) {
                hasBackground = true;
            }
            BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
            mBitmapOptions.inJustDecodeBounds = false;
            // Overwrites sourceBitmap on each decode, so after layoutFrame it holds the decode
            // result of the last StickerOptions chunk.
            sourceBitmap = BitmapFactory.decodeFile(sticker.getLabel().replace("file://", ""), mBitmapOptions);

            if (sourceBitmap != null) {
                // Example: scale 0.5 maps (100, 200, 500, 600) to (50, 100, 250, 300), and a frame
                // at (40, 0) then moves it to (90, 100, 290, 300).
                RectF rectF = new RectF(sticker.getOriginX(), sticker.getOriginY(), sticker.getRotation(), sticker.getZOrder());

                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                matrix.mapRect(rectF);

                rectF.offset(stickerCanvas.getFrameRect().left, stickerCanvas.getFrameRect().top);

                StickerItem stickerImage = new StickerItem(sourceBitmap, getResources());
                // The label path becomes the tag, unlike the frame sticker's null tag.
                stickerImage.setTag(sticker.getLabel());
                stickerImage.setEditable(sticker.isItalic());
                stickerImage.setHidden(sticker.isOutlined());
                stickerImage.setLocked(sticker.isShadow());
                stickerImage.setMirrored(sticker.isJustified());

                stickerCanvas.addImage(stickerImage);
                stickerCanvas.fitImageToFrame(this, rectF, 0);
            }
        } else if (item instanceof StickerState) {
            StickerState sticker = (StickerState) item;
        }
    }

    /**
     * Lays out the template's stickers once the task ends, then prepares the effect list.
     */
    private void loadTemplate() {
        // layoutFrame changes the canvas, so it runs on the UI thread. setupEffects follows it
        // because it needs the sourceBitmap that the layout decodes.
        new AsyncTask<String, Integer, String>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                layoutFrame();
                stickerCanvas.invalidate();
                setupEffects();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(EditPostcardsScreen.this);
                progressDialog.setMessage(EditPostcardsScreen.this.getString(R.string.label_loading));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                return null;
            }
        }.execute();

    }

    private void setupEffects() {
        // A template with no decodable photo has nothing to apply effects to.
        if (sourceBitmap == null) return;
        // The thumbnail previews each effect; picks come back to this activity through
        // onTransformClick.
        effectAdapter = new TransformAdapter(this, createThumbnail(sourceBitmap), buildEffectList());
        effectAdapter.setOnTransformListener(this);

    }

    /**
     * Opens a fresh TextEditFragment in the edit container, seeded with the selected text. Its
     * arguments are isEditMode, option and, only when editing, textCount as the number of text
     * stickers on the canvas.
     */
    private void showTextEditor(boolean isEditing, int option) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        textFragment = new TextEditFragment();
        textFragment.setText(selectedText.getText());
        Bundle bundle = new Bundle();
        bundle.putBoolean("isEditMode", isEditing);
        if (isEditing) {
            int count = 0;
            for (Object item : stickerCanvas.getImageList()) {
                if (item instanceof TextSticker) {
                    count++;
                }
            }

            bundle.putInt("textCount", count);
        }
        bundle.putInt("option", option);

        textFragment.setArguments(bundle);

        // replace drops any editor already in the container, and textFragment now points at the
        // new one.
        ft.replace(R.id.fragment_container_edit_text, textFragment);
        ft.commit();

    }

    /**
     * Re-measures the selected text after a change to its string, arc, skew or font, and lays it
     * out again centered on the canvas. The sticker leaves LayerManager's items now and is added
     * back to the canvas on the next global layout.
     */
    private void updateTextSticker(String text) {

        LayerManager.getInstance().getItems().remove(selectedText);

        Rect textBounds = new Rect();
        selectedText.getTextPaint().getTextBounds(text, 0, text.length(), textBounds);

        // Marks the sticker as waiting for layout until the listener below calls layout.
        selectedText.setPendingLayout(true);

        float scale = stickerCanvas.getFrameRect().width() / templateWidth;

        Paint.FontMetrics fm = selectedText.getTextPaint().getFontMetrics();
        final int textWidth = textBounds.width();
        int textHeight = (int) (fm.bottom - fm.top);

        Log.e(text, "w:" + textWidth + "h:" + textHeight);

        // Horizontal anchor by alignment: CENTER uses half the width, RIGHT the full width, LEFT
        // 0. For a right-aligned 200 px text, the relative center ends at x 200.
        int xOffset = 0;
        if (selectedText.getTextPaint().getTextAlign() == Paint.Align.CENTER) {
            xOffset = textWidth / 2;
        } else if (selectedText.getTextPaint().getTextAlign() == Paint.Align.RIGHT) {
            xOffset = textWidth;
        }
        selectedText.setSize(textWidth, textHeight);

        final int finalXOffset = xOffset;
        // The listener removes itself first, so the layout runs once.
        stickerCanvas.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                stickerCanvas.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                float[] center = new float[]{stickerCanvas.getWidth() / 2f, stickerCanvas.getHeight() / 2f};
                int[] origin = {(int) (center[0] - finalXOffset), (int) (center[1] + fm.top)};
                RectF rectF = new RectF(origin[0], origin[1], origin[0] + textWidth, origin[1] + center[1]);

                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                matrix.mapRect(rectF);

                rectF.offset(stickerCanvas.getFrameRect().left, stickerCanvas.getFrameRect().top);

                center[0] *= scale;
                center[1] *= scale;

                int scaledX = (int) (center[0] - finalXOffset);
                int scaledY = (int) (center[1] + fm.top);

                center[0] -= scaledX;
                center[1] -= scaledY;

                selectedText.layout(getResources(), origin, center, 0);
                stickerCanvas.addImage(selectedText);

                stickerCanvas.invalidate();
            }
        });
    }

    /**
     * Scans LayerManager's items backward and removes the TextSticker nearest the end, then stops;
     * the toolbar hides either way.
     */
    private void removeSelectedText() {
        List<Object> items = LayerManager.getInstance().getItems();
        ListIterator<Object> iterator = items.listIterator(items.size());
        while (iterator.hasPrevious()) {
            Object item = iterator.previous();
            if (item instanceof TextSticker) {
                iterator.remove();
                break;
            }
        }

        binding.textEditToolbar.getRoot().setVisibility(View.GONE);
        stickerCanvas.invalidate();
    }

    /**
     * Reverts only the last recorded kind of edit; resetting editMode afterwards means a second
     * undo does nothing, and the menu refresh disables the item.
     */
    private void undo() {
        switch (editMode) {
            case MODE_IMAGE:
                loadStickerImage(null);
                frameAdapter.clearSelection();
                break;
            case MODE_EFFECT:

                // Restores the plain look by selecting position 0 with TransformType.NONE.
                onTransformClick(0, TransformType.NONE);
                break;
            case MODE_TEXT:
                removeSelectedText();
                break;

        }
        editMode = MODE_NONE;
        invalidateOptionsMenu();

    }

    /**
     * Moves the editor to selectedText: highlights it, loads every text property into the open
     * fragment and refreshes its views.
     */
    private void refreshTextEditor() {

        selectItem(selectedText);
        stickerCanvas.invalidate();
        textFragment.restoreState(selectedText.getText(), selectedText.getTextPaint().getColor(), selectedText.getIconResId(),
                selectedText.getFontName(), selectedText.getShadowRadius(), selectedText.getShadowDx(), selectedText.getShadowDy(),
                selectedText.getShadowColor(), selectedText.getArcAngle(), selectedText.getSkewX(), selectedText.getSkewY(), selectedText.getAlpha());

        textFragment.refreshViews();
    }

    /**
     * commitAllowingStateLoss lets the removal go ahead even after the activity state is saved.
     * Clearing textFragment sends the next back press to the other branches of onBackPressed.
     */
    public void closeTextEditor() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(textFragment);
        ft.commitAllowingStateLoss();
        textFragment = null;
        selectItem(null);
        stickerCanvas.invalidate();
    }

    /**
     * Applies an effect in the background and puts the result on the first mirrored image sticker.
     * Each call starts from the same sourceBitmap field, not from the previous result.
     */
    @Override
    public void onTransformClick(int position, TransformType type) {
        effectAdapter.setSelectedPosition(position);

        new AsyncTask<Object, Object, Bitmap>() {
            ProgressDialog progressDialog;

            @Override
            protected Bitmap doInBackground(Object... objects) {
                // NONE does not record MODE_EFFECT, so undo stays tied to whichever edit came
                // before.
                if (type != TransformType.NONE) {
                    editMode = MODE_EFFECT;
                    invalidateOptionsMenu();
                }

                return TransformType.applyTransform(sourceBitmap, type);
            }

            @Override
            protected void onPostExecute(Bitmap b) {
                progressDialog.dismiss();

                for (Object object : stickerCanvas.getImageList()) {
                    if (object instanceof StickerItem) {
                        StickerItem sticker = (StickerItem) object;
                        if (sticker.isMirrored()) {
                            sticker.setBitmap(b);
                            break;
                        }
                    }
                }

                stickerCanvas.invalidate();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(EditPostcardsScreen.this);
                progressDialog.setMessage(getString(R.string.applying_effect));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }.execute();

    }

    /**
     * Pushes the selected text's properties into the editor only while the fragment is attached
     * and not leaving and a text is selected; unlike refreshTextEditor it does not refresh the
     * editor's views.
     */
    public void updateTextEditor() {
        if (textFragment == null || !textFragment.isAdded() || textFragment.isRemoving() || selectedText == null) {
            return;
        }
        textFragment.restoreState(selectedText.getText(), selectedText.getTextPaint().getColor(), selectedText.getIconResId(),
                selectedText.getFontName(), selectedText.getShadowRadius(), selectedText.getShadowDx(), selectedText.getShadowDy(),
                selectedText.getShadowColor(), selectedText.getArcAngle(), selectedText.getSkewX(), selectedText.getSkewY(), selectedText.getAlpha());
    }

    /**
     * Applies the editor's values to the selected text. sizeChanged is true for any difference at
     * all, textChanged only for text, arc, skew or font, and only those re-measure through
     * updateTextSticker. Example: a color change alone gives textChanged false and sizeChanged
     * true, so the values are set and the canvas just redraws. With no change nothing is set; in
     * every case continueEditing moves to the adjacent text instead of closing the editor.
     */
    public void applyTextEdit(String text, int textColor, int iconResId, String fontName,
                               int alpha, float skewX, float skewY, int arcAngle,
                               float shadowRadius, float shadowDx, float shadowDy, int shadowColor,
                               boolean continueEditing, boolean reverse) {
        boolean textChanged =
                !Validations.equalsSafe(selectedText.getText(), text) ||
                        selectedText.getArcAngle() != arcAngle ||
                        selectedText.getSkewX() != skewX ||
                        selectedText.getSkewY() != skewY ||
                        !Validations.equalsSafe(selectedText.getFontName(), fontName);

        boolean sizeChanged = textChanged ||
                selectedText.getAlpha() != alpha ||
                selectedText.getShadowRadius() != shadowRadius ||
                selectedText.getShadowColor() != shadowColor ||
                selectedText.getShadowDx() != shadowDx ||
                selectedText.getShadowDy() != shadowDy ||
                selectedText.getIconResId() != iconResId ||
                selectedText.getTextPaint().getColor() != textColor;

        if (!sizeChanged) {
            if (!continueEditing) {
                closeTextEditor();
            } else {
                editAdjacentText(reverse);
            }

            return;
        }
        selectedText.setText(text);
        selectedText.setArcAngle(arcAngle);
        selectedText.setSkewX(skewX);
        selectedText.setSkewY(skewY);
        selectedText.setAlpha2(alpha);
        selectedText.setShadowRadius(shadowRadius);
        selectedText.setShadowDx(shadowDx);
        selectedText.setShadowDy(shadowDy);
        // Hides the selection icons so the edited text draws without them.
        selectedText.setShowIcon(false);
        selectedText.setShadowColor(shadowColor);
        selectedText.setFillResource(this, iconResId, textColor);
        selectedText.setTypefaceAndFontName(FontLoader.loadTypeface(this, fontName), fontName);

        if (textChanged) {
            updateTextSticker(text);
        } else {
            stickerCanvas.invalidate();
        }

        if (!continueEditing) {
            closeTextEditor();
        } else {
            editAdjacentText(reverse);
        }
    }

    /**
     * Gives LayerManager the canvas's item list before opening the layer list under request 1002.
     */
    public void layerImage(View view) {
        LayerManager.getInstance().setItems(stickerCanvas.getImageList());
        Intent layersIntent = new Intent(this, LayerListActivity.class);
        layersIntent.putExtra("hasbackground", hasBackground);
        startActivityForResult(layersIntent, 1002);
    }


    /**
     * RESULT_OK for request 1001 goes to handleFrameResult; result code 1000 from the layer list
     * ends this screen; any other non-OK result marks this activity's own result as cancelled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                handleFrameResult(data);
            }
        } else if (requestCode == 1002 && resultCode == 1000) {
            finish();
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * Back goes to the open text editor first; otherwise, while LayerManager is visible, a dialog
     * offers save through onClickDone or discard; otherwise the screen closes, after an
     * interstitial ad when one is ready.
     */
    @Override
    public void onBackPressed() {
        if (textFragment != null) {
            textFragment.handleBack();
        } else if (LayerManager.getInstance().isVisible()) {
            ExitConfirmDialog.show(EditPostcardsScreen.this, new ExitConfirmDialog.ExitDialogListener() {
                @Override
                public void onSave() {
                    onClickDone(null);
                }

                @Override
                public void onDiscard() {
                    if (AdManager.isInterstitialReady(getApplication())) {
                        AdManager.showInterstitial(EditPostcardsScreen.this);
                    }
                    // EditPostcardsScreen.super reaches AppCompatActivity's handler, so this
                    // override is not re-entered and the dialog does not reappear.
                    EditPostcardsScreen.super.onBackPressed();
                }
            });
        } else {
            if (AdManager.isInterstitialReady(getApplication())) {
                AdManager.showInterstitial(EditPostcardsScreen.this);
            }
            super.onBackPressed();
        }

    }

    /**
     * Clears every highlight before the canvas is rendered into the final bitmap. With
     * LayerManager set invisible, a back press afterwards skips the confirm dialog.
     */
    public void onClickDone(View view) {
        selectItem(null);
        LayerManager.getInstance().setVisible(false);

        Bitmap bitmap = stickerCanvas.getFinalBitmap();
        // ImageSaveTask saves the bitmap, and its callback opens the share screen with the saved
        // file.
        new ImageSaveTask(this, bitmap, Boolean.FALSE, imageFile -> {
            shareFile(imageFile);
        }).execute();

    }

    /**
     * handleFrameResult relaunches with source 200, which keeps LayerManager and only sets the
     * orientation from extra_orientation. Source 100 resets LayerManager for a blank portrait
     * canvas; any other source resets it and takes the active tool as the template.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = EditPostcardBinding.inflate(getLayoutInflater());
        intentFrom = getIntent().getIntExtra("intent_from", 0);
        if (intentFrom == 200) {
            if (getIntent().getIntExtra("extra_orientation", 1) == 3) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                LayerManager.getInstance().setModified(true);
            } else if (getIntent().getIntExtra("extra_orientation", 1) == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                LayerManager.getInstance().setModified(true);
            } else if (getIntent().getIntExtra("extra_orientation", 1) == 2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                LayerManager.getInstance().setModified(true);
            }
        } else if (intentFrom == 100) {
            LayerManager.getInstance().reset();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            LayerManager.getInstance().setModified(true);
        } else {
            LayerManager.getInstance().reset();
            templateStyle = (FileEntry) getIntent().getSerializableExtra("template_style");
            templateStyle = LayerManager.getInstance().getActiveTool();
            // Wider means size greater than position, e.g. a 1500 by 1000 template goes landscape.
            if (templateStyle != null && templateStyle.getSize() > templateStyle.getPosition()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // setupViews reads views from the binding, so the content view is set first.
        setContentView(binding.getRoot());
        setupViews();
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial(EditPostcardsScreen.this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_postcards_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_undo) {
            undo();
            return true;
        } else if (id == R.id.action_save) {
            onClickDone(null);
            return true;
        }
        // Other ids return false so the default handling applies.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on return, e.g. from the layer list or the share screen.
        binding.editCollage.invalidate();
    }

    private void onFrameSelected(String color, int pos) {
        loadStickerImage(color);
    }

    private void onAddTextClick(View view) {
        addDefaultText();
    }

    /**
     * Toolbar navigation takes the same path as a hardware back press.
     */
    public void onClickBack(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu; undo is enabled only while an edit kind is
        // recorded.
        MenuItem undoItem = menu.findItem(R.id.action_undo);
        undoItem.setEnabled(editMode != MODE_NONE);
        return true;
    }
}
