/*
 * Runs a poster editor in which a sticker view holds photo, sticker and text layers inside a frame
 * fitted to a template's aspect ratio, with toolbars that swap between default, text, background
 * and tools panels. onCreate picks the LayerManager state from the intent_from extra, and the
 * first global layout then either builds each template chunk on a worker thread or derives the
 * frame from the view itself. Picked, cut and cropped images come back through activity-result
 * launchers chained one after another: gallery, then cropper, then a background decode.
 * TextEditFragment drives the style setters, which change both the selected TextSticker and the
 * preview TextArtView, and applyTextEdit commits the edit. Saving flattens the view with
 * getFinalBitmap and hands the saved file to ShareActivity.
 */
package com.km.postertemplate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import textedit.TextEditFragment;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.km.cropperlibrary.CropperFragment;
import com.km.cropperlibrary.CropperLibMainActivityLandscape;
import com.km.cutpaste.inpaint.AICutActivityInPaint;
import com.km.cutpaste.CompositeGalleryScreenLandscape;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.stickers.StickerCategoryActivity;
import com.km.cutpaste.util.R;

import app.sticker.FileEntry;
import app.sticker.StickerItem;
import sticker.ImageScaler;
import app.sticker.StickerOptions;
import app.sticker.StickerState;
import app.sticker.TextSticker;

import app.databinding.EditPosterBinding;
import app.databinding.AddImageDialogBinding;

import app.image.ImageSaveTask;
import app.image.FontLoader;

import app.template.FrameConfig;
import app.template.LayerManager;

import app.cutout.CutListFragment;
import app.bitmap.BitmapUtils;
import sticker.ImageScaler;
import app.exposure.BitmapLoader;
import ads.AdManager;
import util.StoragePaths;
import util.Validations;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import dialog.ExitConfirmDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * Implements the text editor's style and host callbacks and the cut-list listener, so both
 * fragments shown here call straight back into this activity.
 */
public class PosterEditScreen extends AppCompatActivity implements TextEditFragment.StyleListener, TextEditFragment.EditorHost, CutListFragment.CutListListener {
    /**
     * Template size and chunks. getSize() is used as the width and getPosition() as the height, in
     * template units, and frame width divided by getSize() gives the template-to-view scale that
     * every placement uses. It must be set before any placement method runs.
     */
    private FileEntry canvas;
    /**
     * Referrer of the loaded template. getGuideDrawable picks the guide overlay from it.
     */
    private String platform;
    private StickerViewEditCollage stickerView;
    private TextEditFragment textEditFragment;
    /**
     * Background layer being replaced. onCompositeGalleryClick sets it to a mirrored item, and the
     * gallery, crop and loadBackground steps then read its layer index and tag in turn.
     */
    private StickerItem selectedSticker;
    /**
     * Text layer that the style setters, applyTextEdit and the editor refresh act on. These read
     * it without a check, so it must be non-null whenever the text editor can call back.
     */
    private TextSticker selectedText;
    /**
     * Display size in pixels, used as the decode bound for photos and backgrounds.
     */
    private Point screenSize;
    /**
     * Last preset chosen through setShadowPreset. setShadowColor reapplies this preset with the
     * new colour.
     */
    private int shadowStyle;
    private int shadowColor;
    /**
     * Value of the intent_from extra, read once in onCreate.
     */
    private int intentSource;
    /**
     * Set by addCollageItem once any image chunk is outlined.
     */
    private boolean hasEffects;
    private CutListFragment pasteListFragment;
    /**
     * Preview view inside the text editor fragment, looked up by updateTextEditor. The style
     * setters mirror each change onto it, so it must be set while the editor is open.
     */
    private TextArtView textArtView;
    /**
     * Guide overlay item added by onGuideToggled. It is kept so the overlay is removed only while
     * it is still the last item in the list.
     */
    private Object guideSticker;
    private EditPosterBinding binding;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extra the value is 0, which falls through to the template branch below.
        intentSource = getIntent().getIntExtra("intent_from", 0);

        // 200 keeps LayerManager's current items and only marks them modified. 100 resets them
        // first.
        if (intentSource == 200) {
            LayerManager manager = LayerManager.getInstance();
            manager.setModified(true);
        } else if (intentSource == 100) {
            LayerManager manager = LayerManager.getInstance();
            manager.reset();
            manager.setModified(true);
        } else {
            // Only this branch loads a template into canvas and sets platform. Without one, the
            // layout callback makes canvas from the frame. Every scale computation depends on
            // canvas.
            canvas = LayerManager.getInstance().getActiveTool();
            platform = LayerManager.getInstance().getCurrentTemplate().getReferrer();
        }

        // The binding must exist before the listeners below and before setupStickerView, which
        // reads binding.sticker.
        binding = EditPosterBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.actionBack.setOnClickListener(this::onBackClick);
        binding.actionSave.setOnClickListener(this::onClickDone);

        binding.defaultToolbar.btnAllText.setOnClickListener(this::onEditTextClick);
        binding.textEditToolbar.toggleGroupDefaultToolbar.addOnButtonCheckedListener(this::onTextOptionChecked);
        binding.textEditToolbar.btnApplyTextStyle.setOnClickListener(this::onTextPanelClose);
        binding.subjectToolbar.applyButton.setOnClickListener(this::onBackgroundPanelClose);
        binding.toolsEditToolbar.doneToolsButton.setOnClickListener(this::onToolsPanelClose);
        binding.toolsEditToolbar.overlayButton.addOnCheckedChangeListener(this::onGuideToggled);
        binding.toolsEditToolbar.previewButton.setOnClickListener(this::onPreviewClick);

        binding.defaultToolbar.btnAllText.setOnClickListener(buttonClickListener);
        binding.defaultToolbar.btnBg.setOnClickListener(buttonClickListener);
        binding.defaultToolbar.btnAddImage.setOnClickListener(buttonClickListener);
        binding.defaultToolbar.btnText.setOnClickListener(buttonClickListener);
        binding.defaultToolbar.btnTools.setOnClickListener(buttonClickListener);

        // Replacing the subject starts the gallery, crop and reload chain through
        // cutGalleryLauncher.
        binding.subjectToolbar.replaceSubjectButton.setOnClickListener(this::onCompositeGalleryClick);
        // Checking reposition calls setStickersEditable(false), and unchecking calls it with true.
        // See that method for how each kind of item reacts.
        binding.subjectToolbar.repositionSubjectButton.addOnCheckedChangeListener(this::onToolsToggled);

        // Registers the one-shot layout listener, so template chunks are placed only once the view
        // has a measured size.
        setupStickerView();

        // An interstitial is shown on entry only when the ad manager reports one ready.
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial(PosterEditScreen.this);
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Reacts only to a check. The button is unchecked again at once, and that uncheck calls back
     * here with isChecked false and returns, so the group acts as plain buttons. checkedId is
     * passed to the fragment as its option.
     */
    private void onTextOptionChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        if (!isChecked) return;

        binding.textEditToolbar.getRoot().setVisibility(View.GONE);
        binding.defaultToolbar.getRoot().setVisibility(View.VISIBLE);
        binding.textEditToolbar.toggleGroupDefaultToolbar.uncheck(checkedId);
        showTextEditFragment(true, checkedId);
    }

    /**
     * Clears the text selection and the preview. selectItem(null) hides every text icon and every
     * sticker border.
     */
    private void onTextPanelClose(View view) {
        binding.textEditToolbar.getRoot().setVisibility(View.GONE);
        binding.defaultToolbar.getRoot().setVisibility(View.VISIBLE);
        selectedText = null;
        textArtView = null;
        selectItem(null);
        stickerView.invalidate();
    }

    /**
     * Unchecking reposition first restores the editable flags through onToolsToggled before the
     * panel is hidden.
     */
    private void onBackgroundPanelClose(View view) {
        binding.subjectToolbar.repositionSubjectButton.setChecked(false);
        binding.defaultToolbar.getRoot().setVisibility(View.VISIBLE);
        binding.subjectToolbar.getRoot().setVisibility(View.GONE);
    }

    /**
     * Unchecking the overlay fires onGuideToggled(false), which removes the guide if it is still
     * the last item. setStickersEditable(true) then undoes the reposition mode.
     */
    private void onToolsPanelClose(View view) {
        binding.defaultToolbar.getRoot().setVisibility(View.VISIBLE);
        binding.toolsEditToolbar.getRoot().setVisibility(View.GONE);
        binding.toolsEditToolbar.overlayButton.setChecked(false);
        setStickersEditable(true);
    }

    private void onToolsToggled(com.google.android.material.button.MaterialButton button, boolean checked) {
        setStickersEditable(!checked);
    }

    /**
     * The guide is added through addResourceSticker, and the item now last in the view's image
     * list is remembered as the guide.
     */
    private void onGuideToggled(com.google.android.material.button.MaterialButton button, boolean checked) {
        if (checked) {
            addResourceSticker(getGuideDrawable());
            guideSticker = stickerView.getImageList().get(stickerView.getImageList().size() - 1);
        } else if (!stickerView.getImageList().isEmpty()
                && stickerView.getImageList().get(stickerView.getImageList().size() - 1) == guideSticker) {
            // removeLastSticker drops whatever item is last, so it runs only while that is the
            // guide; the user may have deleted the guide with its icon.
            removeLastSticker();
        }
    }

    /**
     * Unchecking the overlay first takes the guide off the canvas, so the exported preview image
     * does not contain it.
     */
    private void onPreviewClick(View view) {
        binding.toolsEditToolbar.overlayButton.setChecked(false);
        Intent previewIntent = new Intent(this, PreviewActivity.class);
        previewIntent.setData(exportTempImage());
        startActivity(previewIntent);
    }

    /**
     * Scans every item, and the last mirrored StickerItem in list order becomes selectedSticker.
     * The gallery result then continues in cutGalleryLauncher.
     */
    private void onCompositeGalleryClick(View view) {
        for (int index = 0; index < stickerView.getImageList().size(); index++) {
            Object imageItem = stickerView.getImageList().get(index);
            if (imageItem instanceof StickerItem) {
                StickerItem sticker = (StickerItem) imageItem;
                if (sticker.isMirrored()) {
                    selectedSticker = sticker;
                }
            }
        }
        Intent galleryIntent = new Intent(PosterEditScreen.this, CompositeGalleryScreenLandscape.class);
        cutGalleryLauncher.launch(galleryIntent);
    }

    /**
     * Adds a gallery photo as a new sticker. The scale is frame width over template width; for
     * example, a 540-pixel frame on a 1080-wide template gives 0.5.
     */
    private final ActivityResultLauncher<Intent> photoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult activityResult) {
                    if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null
                            && activityResult.getData().hasExtra("path")) {
                        String filePath = activityResult.getData().getStringExtra("path");
                        float scaleFactor = stickerView.getFrameRect().width() /
                                (float) canvas.getSize();
                        addImageSticker(filePath, scaleFactor);
                    }
                }
            });

    /**
     * Takes the picked photo for the background layer and opens the cropper with that layer's
     * aspect. The width is getRotation() minus getOriginX() and the height is getZOrder() minus
     * getOriginY(); a chunk of 100,200,700,600 gives a 600 by 400 crop. The path is stored as the
     * sticker's tag for loadBackground.
     */
    private final ActivityResultLauncher<Intent> cutGalleryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult activityResult) {
                    if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null
                            && activityResult.getData().hasExtra("path")) {
                        // A layer index of -1 marks a sticker that did not come from a template
                        // chunk, so there is no slot to crop for.
                        if (selectedSticker.getLayerIndex() == -1) return;
                        if (canvas.getChunks().get(selectedSticker.getLayerIndex()) instanceof StickerOptions) {
                            StickerOptions options = (StickerOptions)
                                    canvas.getChunks().get(selectedSticker.getLayerIndex());
                            int aspectWidth = options.getRotation() - options.getOriginX();
                            int aspectHeight = options.getZOrder() - options.getOriginY();
                            String filePath = activityResult.getData().getStringExtra("path");
                            selectedSticker.setTag(filePath);
                            Intent cropIntent = new Intent(PosterEditScreen.this, CropperLibMainActivityLandscape.class);
                            cropIntent.setData(Uri.fromFile(new File(filePath)));
                            cropIntent.putExtra("ASPECT_WIDTH", aspectWidth);
                            cropIntent.putExtra("ASPECT_HEIGHT", aspectHeight);
                            cropIntent.putExtra("ASPECT_HEIGHT", aspectHeight);
                            cropIntent.putExtra("extra_cropper_rect", true);
                            cropIntent.putExtra("show_rotation_button", false);
                            cropIntent.putExtra("background color for shape", R.drawable.selector_cropper_button);
                            cropIntent.putExtra("top bar background", getResources().getColor(R.color.colorPrimary));
                            cropResultLauncher.launch(cropIntent);
                        }
                    }
                }
            });

    /**
     * Only the crop rectangle in CropperFragment's static fields is used. The cropped bitmap is
     * recycled, and loadBackground decodes the picture again from the stored tag.
     */
    private final ActivityResultLauncher<Intent> cropResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult activityResult) {
                    if (activityResult.getResultCode() == Activity.RESULT_OK && CropperFragment.croppedBitmap != null) {
                        CropperFragment.croppedBitmap.recycle();
                        if (selectedSticker.getLayerIndex() == -1) return;
                        if (canvas.getChunks().get(selectedSticker.getLayerIndex()) instanceof StickerOptions) {
                            StickerOptions options = (StickerOptions)
                                    canvas.getChunks().get(selectedSticker.getLayerIndex());
                            // The chunk's placement in template units, built from getOriginX,
                            // getOriginY, getRotation and getZOrder as left, top, right and
                            // bottom.
                            RectF placement = new RectF(options.getOriginX(),
                                    options.getOriginY(),
                                    options.getRotation(),
                                    options.getZOrder());
                            RectF boundsRect = new RectF(CropperFragment.cropRect.left,
                                    CropperFragment.cropRect.top,
                                    CropperFragment.cropRect.right,
                                    CropperFragment.cropRect.bottom);
                            float ratio = stickerView.getFrameRect().width() /
                                    (float) canvas.getSize();
                            // Template units per source pixel of the crop. A 600-wide placement
                            // over a 1200-wide crop gives 0.5.
                            float scale = placement.width() / boundsRect.width();

                            loadBackground(boundsRect, scale, ratio, placement);
                        }
                    }
                }
            });

    private final ActivityResultLauncher<Intent> stickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onStickerResult);

    /**
     * A photo picked for cutting goes to AICutActivityInPaint with its path as url. The cut result
     * arrives in pasteResultLauncher.
     */
    private final ActivityResultLauncher<Intent> aiCutLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult activityResult) {
                    if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null
                            && activityResult.getData().hasExtra("path")) {
                        String filePath = activityResult.getData().getStringExtra("path");
                        Intent cutIntent = new Intent(PosterEditScreen.this, AICutActivityInPaint.class);
                        cutIntent.putExtra("result_return", true);
                        cutIntent.putExtra("isCutForPaste", true);
                        cutIntent.putExtra("url", filePath);
                        pasteResultLauncher.launch(cutIntent);
                    }
                }
            });

    /**
     * A finished cut only refreshes the cut list when that fragment exists.
     */
    private final ActivityResultLauncher<Intent> pasteResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult activityResult) {
                    if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null
                            && activityResult.getData().hasExtra("path")
                            && pasteListFragment != null) {
                        pasteListFragment.reloadImages();
                    }
                }
            });

    /**
     * Back is handled in this order: an open text editor, then a visible cut list, then the exit
     * dialog while LayerManager is flagged visible, and otherwise an optional ad and finish.
     */
    @Override
    public void onBackPressed() {
        if (textEditFragment != null) {
            textEditFragment.handleBack();
        } else if (pasteListFragment != null && pasteListFragment.isVisible()) {
            removeFragment(pasteListFragment,
                    R.anim.paste_cut_list_slide_in_from_left,
                    R.anim.paste_cut_list_slide_out_to_right);
        } else if (LayerManager.getInstance().isVisible()) {
            // Save runs the normal save path. Discard calls the superclass back handler directly,
            // so the activity closes without returning to this method.
            ExitConfirmDialog.show(this, new ExitConfirmDialog.ExitDialogListener() {
                @Override
                public void onSave() {
                    onClickDone(null);
                }

                @Override
                public void onDiscard() {
                    PosterEditScreen.super.onBackPressed();
                }
            });
        } else {
            if (AdManager.isInterstitialReady(getApplication())) {
                AdManager.showInterstitial(PosterEditScreen.this);
            }
            finish();
        }
    }

    /**
     * Called by CutListFragment to cut a new photo. The gallery is opened in background mode with
     * its own title.
     */
    @Override
    public void onAddCut() {
        Intent galleryIntent = new Intent(this, CompositeGalleryScreenLandscape.class);
        galleryIntent.putExtra("title", getString(R.string.title_choose_photo_to_cut));
        galleryIntent.putExtra("extra_call_type",
                CompositeGalleryScreenLandscape.GalleryCallType.BACKGROUND.toString());
        aiCutLauncher.launch(galleryIntent);
    }

    /**
     * Adds a cut photo from the list. It is decoded within screen bounds and shrunk when either
     * side exceeds the frame, fitting within 80% of the frame. Its placement is the bitmap
     * rectangle mapped to the frame with CENTER fit. For example, a 400 by 200 bitmap in a 1000 by
     * 800 frame at 0,0 scales by min(2.5, 4) to 1000 by 500, offset 150 from the top.
     */
    @Override
    public void onPhotoPicked(String path) {
        BitmapLoader bitmapLoader = new BitmapLoader(this, screenSize.x, screenSize.y);
        if (!TextUtils.isEmpty(path)) {
            Bitmap cutBitmap = bitmapLoader.loadBitmap(path, true);
            getResources();
            if (cutBitmap != null) {
                if (cutBitmap.getWidth() > stickerView.getFrameRect().width()
                        || cutBitmap.getHeight() > stickerView.getFrameRect().height()) {
                    cutBitmap = ImageScaler.scaleBitmap(cutBitmap,
                            (int) ((int) stickerView.getFrameRect().width() * 0.8f),
                            (int) ((int) stickerView.getFrameRect().height() * 0.8f),
                            ImageScaler.ScaleMode.FIT);
                }
                // Same flags as photos from the gallery: not editable, locked, with a border in
                // the selection colour.
                StickerItem item = new StickerItem(cutBitmap, getResources());
                item.setTag(path);
                item.setEditable(false);
                item.setHidden(false);
                item.setLocked(true);
                item.setMirrored(false);
                item.setShowBorder(true);
                item.setBorderColor(ContextCompat.getColor(this, R.color.colorSecondarySelected));
                item.setDeleteIcon(ContextCompat.getDrawable(this, R.drawable.ic_delete_sm));
                item.setRotateIcon(ContextCompat.getDrawable(this, R.drawable.ic_done_sm));
                stickerView.addImage(item);
                RectF bitmapRect = new RectF(0, 0, cutBitmap.getWidth(), cutBitmap.getHeight());
                Matrix mtx = new Matrix();
                mtx.setRectToRect(bitmapRect, stickerView.getFrameRect(), Matrix.ScaleToFit.CENTER);
                RectF placement = new RectF(bitmapRect);
                mtx.mapRect(placement);
                stickerView.fitImageToFrame(getBaseContext(), placement, 0);
                stickerView.invalidate();
            }
        }
    }

    /**
     * Confirm and cancel both just close the cut list when it is shown.
     */
    @Override
    public void onConfirm() {
        if (pasteListFragment != null && pasteListFragment.isVisible()) {
            removeFragment(pasteListFragment,
                    R.anim.paste_cut_list_slide_in_from_left,
                    R.anim.paste_cut_list_slide_out_to_right);
        }
    }

    @Override
    public void onCancel() {
        if (pasteListFragment != null && pasteListFragment.isVisible()) {
            removeFragment(pasteListFragment,
                    R.anim.paste_cut_list_slide_in_from_left,
                    R.anim.paste_cut_list_slide_out_to_right);
        }
    }

    /**
     * Applies the shadow to the sticker's paint and to the preview. The values are also stored on
     * the sticker, so applyTextEdit's comparisons and restoreState see them.
     */
    @Override
    public void setShadow(float radius, float dx, float dy, int color) {
        selectedText.getTextPaint().setShadowLayer(radius, dx, dy, color);
        textArtView.setShadowLayer(radius, dx, dy, color);
        textArtView.getPaint().setShadowLayer(radius, dx, dy, color);
        textArtView.invalidate();
        selectedText.getTextPaint().setShadowLayer(radius, dx, dy, color);
        selectedText.setShadowRadius(radius);
        selectedText.setShadowDx(dx);
        selectedText.setShadowDy(dy);
        selectedText.setShadowColor(color);
        stickerView.invalidate();
    }

    /**
     * Stores the preset and colour before applying them, because applyTextEdit reads shadowColor
     * from the field.
     */
    @Override
    public void setShadowPreset(int presetType, int color) {
        shadowColor = color;
        shadowStyle = presetType;
        refreshShadow(presetType);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    /**
     * Reapplies the last preset, so the shadow geometry stays the same and only the colour
     * changes.
     */
    @Override
    public void setShadowColor(int color) {
        shadowColor = color;
        refreshShadow(shadowStyle);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    /**
     * Alpha is on the 0 to 255 scale that Paint uses. It is stored through setAlpha2 as well as on
     * both paints.
     */
    @Override
    public void setOpacity(int alpha) {
        selectedText.setAlpha2(alpha);
        selectedText.getTextPaint().setAlpha(alpha);
        textArtView.getPaint().setAlpha(alpha);
        textArtView.invalidate();

        stickerView.invalidate();
    }

    /**
     * Only the preview is skewed. The sticker's skew is written later by applyTextEdit.
     */
    @Override
    public void setSkew(float skewX, float skewY) {
        textArtView.setSkew(skewX, skewY);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    /**
     * Changes the sticker's arc angle as well as the preview's curve.
     */
    @Override
    public void setCurve(int angle) {
        selectedText.setArcAngle(angle);
        textArtView.setCurvingAngle(angle);
        textArtView.invalidate();

        stickerView.invalidate();
    }

    /**
     * Only the preview shows the typed text. The sticker's text changes when applyTextEdit runs.
     */
    @Override
    public void setPreviewText(String text) {
        textArtView.setText(text);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    /**
     * The shader is cleared first, because a Paint with a shader draws from the shader rather than
     * from its colour.
     */
    @Override
    public void setColor2(int color) {
        selectedText.getTextPaint().setShader(null);
        selectedText.getTextPaint().setColor(color);
        textArtView.getPaint().setShader(null);
        textArtView.setTextColor(color);
        textArtView.getPaint().setColor(color);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void setShader2(Shader shader) {
        selectedText.getTextPaint().setShader(shader);
        textArtView.getPaint().setShader(shader);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    /**
     * The font name is not stored here; applyTextEdit records it with setTypefaceAndFontName.
     */
    @Override
    public void setTypeface(Typeface typeface) {
        selectedText.getTextPaint().setTypeface(typeface);
        textArtView.setTypeface(typeface);
        textArtView.getPaint().setTypeface(typeface);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    protected void refreshShadow(int presetType) {
        applyShadowStyle(presetType);
    }

    /**
     * Maps a preset number to a blur radius and offset, applied to the sticker and to both layers
     * of the preview. For example, 1 gives radius 1.5 and offset 3,-3, while 0 or any unknown
     * number gives radius 1.5 and offset 3,3. The shadowColor field must be set before this runs.
     * The sticker's stored shadow fields are not updated here.
     */
    private void applyShadowStyle(int presetType) {
        switch (presetType) {
            case 1:
                selectedText.getTextPaint().setShadowLayer(1.5f, 3, -3, shadowColor);
                textArtView.setShadowLayer(1.5f, 3, -3, shadowColor);
                textArtView.getPaint().setShadowLayer(1.5f, 3, -3, shadowColor);
                break;
            case 2:
                selectedText.getTextPaint().setShadowLayer(10f, 0, 0, shadowColor);
                textArtView.setShadowLayer(10f, 0, 0, shadowColor);
                textArtView.getPaint().setShadowLayer(10f, 0, 0, shadowColor);
                break;
            case 3:
                selectedText.getTextPaint().setShadowLayer(15.0f, 0, 0, shadowColor);
                textArtView.setShadowLayer(15.0f, 0, 0, shadowColor);
                textArtView.getPaint().setShadowLayer(15.0f, 0, 0, shadowColor);
                break;
            case 4:
                selectedText.getTextPaint().setShadowLayer(4f, 1, 1, shadowColor);
                textArtView.setShadowLayer(4f, 1, 1, shadowColor);
                textArtView.getPaint().setShadowLayer(4f, 1, 1, shadowColor);
                break;
            case 5:
                selectedText.getTextPaint().setShadowLayer(7.0f, 5, 9, shadowColor);
                textArtView.setShadowLayer(7.0f, 5, 9, shadowColor);
                textArtView.getPaint().setShadowLayer(7.0f, 5, 9, shadowColor);
                break;
            case 6:
                selectedText.getTextPaint().setShadowLayer(20f, 0, 0, shadowColor);
                textArtView.setShadowLayer(20f, 0, 0, shadowColor);
                textArtView.getPaint().setShadowLayer(20f, 0, 0, shadowColor);
                break;
            default:
                selectedText.getTextPaint().setShadowLayer(1.5f, 3, 3, shadowColor);
                textArtView.setShadowLayer(1.5f, 3, 3, shadowColor);
                textArtView.getPaint().setShadowLayer(1.5f, 3, 3, shadowColor);
                break;
        }
    }

    /**
     * Offers gallery, sticker and cut-photo sources. Each button dismisses the dialog as it starts
     * its flow.
     */
    private void showAddDialog() {
        AddImageDialogBinding addImageBinding = AddImageDialogBinding.inflate(getLayoutInflater());
        final AlertDialog addImageDialog = new MaterialAlertDialogBuilder(this,
                R.style.ThemeOverlay_CutPastePhotos_MaterialAlertDialog)
                .setView(addImageBinding.getRoot())
                .show();

        addImageBinding.btnGallery.setOnClickListener(view -> onPickPhotoFromGallery(addImageDialog, view));
        addImageBinding.btnSticker.setOnClickListener(view -> onPickSticker(addImageDialog, view));
        addImageBinding.btnCutPhotos.setOnClickListener(view -> onPasteListClick(addImageDialog, view));
        addImageBinding.ivCloseDialog.setOnClickListener(view -> dismissDialog(addImageDialog, view));
    }

    private void onPickPhotoFromGallery(AlertDialog dialog, View view) {
        Intent galleryIntent = new Intent(this, CompositeGalleryScreenLandscape.class);
        photoLauncher.launch(galleryIntent);
        dialog.dismiss();
    }

    private void onPickSticker(AlertDialog dialog, View view) {
        Intent stickerIntent = new Intent(this, StickerCategoryActivity.class);
        stickerLauncher.launch(stickerIntent);
        dialog.dismiss();
    }

    /**
     * The sticker picker returns its choices under StickerpathList, and they are loaded off the
     * main thread.
     */
    private void onStickerResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null
                && activityResult.getData().hasExtra("StickerpathList")) {

            ArrayList<String> stickerList = activityResult.getData().getStringArrayListExtra("StickerpathList");
            loadStickerImages(stickerList);
        }
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * A new list fragment is made when none exists or the old one is no longer added. It is added
     * only if it is not already attached, so repeated taps do not stack copies.
     */
    private void onPasteListClick(AlertDialog dialog, View view) {
        dialog.dismiss();
        if (pasteListFragment == null || !pasteListFragment.isAdded()) {
            pasteListFragment = CutListFragment.newInstance();
        }
        if (!pasteListFragment.isAdded()) {
            addFragment(R.id.layout_paste_list,
                    pasteListFragment,
                    null,
                    R.anim.paste_cut_list_slide_in_from_left,
                    R.anim.paste_cut_list_slide_out_to_right);
        }
    }

    /**
     * commit() schedules the transaction; the fragment is attached on a later pass of the main
     * thread, not during this call.
     */
    private void addFragment(int containerId, Fragment fragment, String tag, int animIn, int animOut) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(animIn, animOut);
        transaction.add(containerId, fragment, tag);
        transaction.commit();
    }

    private void removeFragment(Fragment fragment, int animIn, int animOut) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
    }

    /**
     * Adds a gallery photo, decoded within a third of the screen and shrunk when even its smaller
     * side exceeds the larger template side. Its size is then set to 80% of the template height on
     * a wide template, or 80% of the width otherwise, keeping the photo's aspect. For example, on
     * a 1080 by 1920 template a 400 by 300 photo becomes 864 by 648 at 108,636. With a scale of
     * 0.5 that becomes 54,318 to 486,642 before the frame offset.
     */
    private void addImageSticker(String filePath, float scaleFactor) {
        Bitmap sticker = BitmapUtils.decodeSampledBitmap(this, screenSize.x / 3, screenSize.y / 3, true, null, filePath);
        int imgRatio = Math.max(canvas.getSize(), canvas.getPosition());
        // The photo is only shrunk when even its smaller side is bigger than the larger template
        // dimension. A file that does not decode gives null and adds nothing.
        if (sticker != null && Math.min(sticker.getWidth(), sticker.getHeight()) > imgRatio) {
            // A wide photo is scaled to the template height and a tall one to the template width,
            // each keeping its aspect.
            if (sticker.getWidth() > sticker.getHeight()) {
                sticker = ImageScaler.scaleBitmap(sticker,
                        (int) (canvas.getPosition() * (sticker.getWidth() / (float) sticker.getHeight())),
                        (canvas.getPosition()),
                        ImageScaler.ScaleMode.FIT);
            } else {
                sticker = ImageScaler.scaleBitmap(sticker,
                        canvas.getSize(),
                        (int) ((canvas.getSize() * sticker.getHeight()) / (float) sticker.getWidth()),
                        ImageScaler.ScaleMode.FIT);
            }
        }

        if (sticker != null) {
            int stickerWidth;
            int stickerHeight;
            if (canvas.getSize() > canvas.getPosition()) {
                stickerHeight = (int) (canvas.getPosition() * 0.8f);
                stickerWidth = (int) (stickerHeight * (sticker.getWidth() / (float) sticker.getHeight()));
            } else {
                stickerWidth = (int) (canvas.getSize() * 0.8f);
                stickerHeight = (int) (stickerWidth * (sticker.getHeight() / (float) sticker.getWidth()));
            }
            // The photo is centred in template units first, then scaled into view pixels and moved
            // to the frame's top-left corner.
            float offsetX = (canvas.getSize() - stickerWidth) / 2.0f;
            float offsetY = (canvas.getPosition() - stickerHeight) / 2.0f;
            RectF placement = new RectF(offsetX, offsetY, offsetX + stickerWidth, offsetY + stickerHeight);
            Matrix mtx = new Matrix();
            mtx.postScale(scaleFactor, scaleFactor);
            mtx.mapRect(placement);
            placement.offset(stickerView.getFrameRect().left, stickerView.getFrameRect().top);
            StickerItem item = new StickerItem(sticker, getResources());
            item.setTag(filePath);
            item.setEditable(false);
            item.setHidden(false);
            item.setLocked(true);
            item.setMirrored(false);
            item.setShowBorder(true);
            item.setBorderColor(ContextCompat.getColor(this, R.color.colorSecondarySelected));
            item.setDeleteIcon(ContextCompat.getDrawable(this, R.drawable.ic_delete_sm));
            item.setRotateIcon(ContextCompat.getDrawable(this, R.drawable.ic_done_sm));
            stickerView.addImage(item);
            stickerView.fitImageToFrame(this, placement, 0);
        }
    }

    /**
     * The resource must be a BitmapDrawable for the cast to work. It is scaled with CROP to
     * exactly the template size, so the centring offsets in addBitmapSticker come out at zero and
     * the guide covers the whole template.
     */
    private void addResourceSticker(int stickerDrawableId) {
        Drawable stickerDrawable = ResourcesCompat.getDrawable(getResources(), stickerDrawableId, null);
        Bitmap sticker = ((BitmapDrawable) stickerDrawable).getBitmap();

        sticker = ImageScaler.scaleBitmap(sticker, canvas.getSize(), (canvas.getPosition()), ImageScaler.ScaleMode.CROP);

        addBitmapSticker(sticker, stickerView.getFrameRect().width() / (float) canvas.getSize());
        stickerView.invalidate();
    }

    /**
     * Called here only for the guide overlay. It is drawn at alpha 153 of 255, about 60%, is
     * editable and unlocked, has no border and has an empty tag.
     */
    private void addBitmapSticker(Bitmap sticker, float scaleFactor) {
        if (sticker != null) {
            float offsetX = (canvas.getSize() - sticker.getWidth()) / 2.0f;
            float offsetY = (canvas.getPosition() - sticker.getHeight()) / 2.0f;
            RectF placement = new RectF(offsetX, offsetY, offsetX + sticker.getWidth(), offsetY + sticker.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(scaleFactor, scaleFactor);
            matrix.mapRect(placement);
            placement.offset(stickerView.getFrameRect().left, stickerView.getFrameRect().top);
            StickerItem item = new StickerItem(sticker, getResources());
            item.setTag("");
            item.setEditable(true);
            item.setHidden(false);
            item.setLocked(false);
            item.setAlpha(153);

            item.setMirrored(false);
            item.setShowBorder(false);
            item.setBorderColor(ContextCompat.getColor(this, R.color.colorSecondarySelected));
            item.setDeleteIcon(ContextCompat.getDrawable(this, R.drawable.ic_delete_sm));
            item.setRotateIcon(ContextCompat.getDrawable(this, R.drawable.ic_done_sm));
            stickerView.addImage(item);
            stickerView.fitImageToFrame(this, placement, 0);
        }
    }

    /**
     * Places a picked sticker at its natural size, centred in the template and then shifted by the
     * given offsets in template units before scaling. It is called from a worker thread, so adding
     * to the view is posted to the UI thread while the item is built here.
     */
    private void addBitmapStickerAt(Bitmap sticker, float scaleFactor, int offsetXParam, int offsetYParam) {
        if (sticker != null) {
            float offsetX = (canvas.getSize() - sticker.getWidth()) / 2.0f + offsetXParam;
            float offsetY = (canvas.getPosition() - sticker.getHeight()) / 2.0f + offsetYParam;
            RectF placement = new RectF(offsetX, offsetY, offsetX + sticker.getWidth(), offsetY + sticker.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(scaleFactor, scaleFactor);
            matrix.mapRect(placement);
            placement.offset(stickerView.getFrameRect().left, stickerView.getFrameRect().top);
            StickerItem item = new StickerItem(sticker, getResources());
            item.setTag("");
            item.setEditable(false);
            item.setHidden(false);
            item.setLocked(true);
            item.setMirrored(false);
            item.setShowBorder(true);
            item.setBorderColor(ContextCompat.getColor(this, R.color.colorSecondarySelected));
            item.setDeleteIcon(ContextCompat.getDrawable(this, R.drawable.ic_delete_sm));
            item.setRotateIcon(ContextCompat.getDrawable(this, R.drawable.ic_done_sm));
            runOnUiThread(() -> {
                stickerView.addImage(item);
                stickerView.fitImageToFrame(this, placement, 0);
            });
        }
    }

    /**
     * Loads the picked stickers one by one in the background. Glide's get() blocks, so this must
     * not run on the main thread. A sticker that fails to load is skipped, and the next one keeps
     * the same offset. addBitmapStickerAt adds each one to the view on the UI thread, in order and
     * before onPostExecute.
     */
    private void loadStickerImages(List<String> paths) {
        new AsyncTask<Void, Void, Void>() {
            float offsetX = 0f;
            float offsetY = 0f;
            int viewWidth = 0;
            int viewHeight = 0;
            // Cascade step between stickers in one batch. It is added to the offset in template
            // units, before the placement is scaled into the view.
            private final float gap = getResources().getDimension(R.dimen.margin_tiny);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                viewWidth = stickerView.getWidth();
                viewHeight = stickerView.getHeight();
                // Reset the starting position for each new sticker batch
                offsetX = offsetY = 0f;
            }

            @Override
            protected Void doInBackground(Void... params) {
                for (int i = 0; i < paths.size(); i++) {
                    try {
                        Bitmap stickerBitmap = Glide.with(PosterEditScreen.this)
                                .asBitmap()
                                .load(paths.get(i))
                                .submit()
                                .get();
                        placeBitmap(stickerBitmap);
                    } catch (InterruptedException | ExecutionException e) {
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                stickerView.invalidate();
                super.onPostExecute(result);
            }

            // Each sticker that loads moves the next one by one gap on both axes. With a gap of 4,
            // the third sticker sits at 8,8 template units from centre.
            private void placeBitmap(Bitmap sticker) {
                if (sticker != null) {
                    float scaleFactor = stickerView.getFrameRect().width() /
                            (float) canvas.getSize();
                    addBitmapStickerAt(sticker, scaleFactor, (int) offsetX, (int) offsetY);
                    offsetX += gap;
                    offsetY += gap;
                }
            }
        }.execute();
    }

    /**
     * Swaps the background layer's bitmap after a crop. The picture is decoded from the tag and
     * scaled off the main thread. The bitmap rectangle is placed at the chunk's corner, then moved
     * back by the crop's top-left corner in template units, then scaled into view pixels. For
     * example, with placement at 100,200, a scale of 0.5, a crop corner of 400,300 and a 1000 by
     * 800 result, the rectangle goes 100,200 to 1100,1000, then -100,50 to 900,850, and with a
     * ratio of 0.5 becomes -50,25 to 450,425.
     */
    private void loadBackground(RectF boundsRect, float scale, float ratio, RectF placement) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap sticker = BitmapUtils.decodeSampledBitmap(PosterEditScreen.this,
                        screenSize.x,
                        screenSize.y,
                        true,
                        null,
                        selectedSticker.getTag());
                return BitmapUtils.scaleBitmapFromFile(sticker, selectedSticker.getTag(), scale);
            }

            @Override
            protected void onPostExecute(Bitmap sticker) {
                super.onPostExecute(sticker);
                if (sticker != null) {
                    RectF tempRect = new RectF(0,
                            0,
                            sticker.getWidth(),
                            sticker.getHeight());
                    tempRect.offset(placement.left, placement.top);
                    Matrix mtx = new Matrix();
                    mtx.postScale(scale, scale);
                    // mapRect changes boundsRect in place, so the caller's rectangle ends up
                    // holding the crop corner in template units.
                    mtx.mapRect(boundsRect);
                    tempRect.offset(-boundsRect.left, -boundsRect.top);
                    mtx.reset();
                    mtx.postScale(ratio, ratio);
                    mtx.mapRect(tempRect);
                    tempRect.offset(stickerView.getFrameRect().left, stickerView.getFrameRect().top);
                    // The existing item is updated in place, so it keeps its layer index and its
                    // position in the image list.
                    selectedSticker.setBitmap(sticker);
                    selectedSticker.setInitialPlacement(true);
                    selectedSticker.fitToRect(getResources(), tempRect);
                    stickerView.invalidate();
                }
            }
        }.execute();
    }

    private void setupStickerView() {
        screenSize = getScreenSize();
        stickerView = binding.sticker;
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        stickerView.invalidate();
        ViewTreeObserver observer = stickerView.getViewTreeObserver();
        // Waits for the view's first layout so its width and height are known. The listener
        // removes itself, so this runs only once.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                stickerView.invalidate();
                // canvas is set here only when onCreate loaded a template. Otherwise the frame is
                // built for the items LayerManager already holds.
                if (canvas != null) {
                    layoutInBackground();
                } else {
                    int templateOrientation = getIntent().getIntExtra("extra_orientation", 1);
                    // For extra_orientation 3 the frame is a square with the view's shorter side,
                    // centred. A 1080 by 1500 view gives a 1080 square starting 210 pixels down.
                    // Any other value makes the frame the whole view.
                    if (templateOrientation == 3) {
                        float boundsRatioDimension = Math.min(stickerView.getWidth(), stickerView.getHeight());
                        RectF bounds = new RectF(0, 0, boundsRatioDimension, boundsRatioDimension);
                        bounds.offsetTo(stickerView.getWidth() / 2.0f - bounds.centerX(),
                                stickerView.getHeight() / 2.0f - bounds.centerY());
                        LayerManager.getInstance().setBounds(bounds);
                        stickerView.setFrameRect(LayerManager.getInstance().getBounds());
                        LayerManager.getInstance().resizeItems();
                    } else {
                        stickerView.setFrameRect(new RectF(0,
                                0,
                                stickerView.getWidth(),
                                stickerView.getHeight()));
                        LayerManager.getInstance().resizeItems();
                    }
                    // With no template the frame stands in for one, in view pixels (a scale of 1),
                    // so new texts, photos, stickers and the guide are placed in it.
                    canvas = new FileEntry();
                    canvas.setSize((int) stickerView.getFrameRect().width());
                    canvas.setPosition((int) stickerView.getFrameRect().height());
                    canvas.setChunks(new ArrayList<>());
                    // There is no background layer to replace either; layoutInBackground hides the
                    // button the same way for a template without one.
                    binding.defaultToolbar.btnBg.setVisibility(View.GONE);
                    stickerView.invalidate();
                }
            }
        });

        stickerView.setOnStickClickListener(new StickerViewEditCollage.StickerListener() {
            @Override
            public void onStickerSelectionChanged(Object object, boolean fromEditMode) {
                if (fromEditMode) {
                    if (object instanceof StickerItem) {
                        StickerItem sticker = (StickerItem) object;
                        if (sticker.isMirrored()) return;
                    }
                    if (object instanceof TextSticker) {
                        binding.textEditToolbar.getRoot().setVisibility(View.GONE);
                        binding.defaultToolbar.getRoot().setVisibility(View.VISIBLE);
                    }
                    LayerManager.getInstance().getItems().remove(object);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerEditModeChanged(Object object, boolean fromEditMode) {
                if (fromEditMode && object instanceof StickerItem) {
                    StickerItem sticker = (StickerItem) object;
                    if (sticker.isMirrored()) return;
                    sticker.setShowBorder(false);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerTouchDown(Object object) {
            }

            @Override
            public void onStickerTouchUp(Object object) {
                if (object instanceof TextSticker) {
                    if (selectedText != null && (selectedText.equals(object))
                            && selectedText.isShowIcon()) {
                        selectedText = null;
                        textArtView = null;
                        binding.textEditToolbar.getRoot().setVisibility(View.GONE);
                        binding.defaultToolbar.getRoot().setVisibility(View.VISIBLE);
                    } else {
                        selectedText = (TextSticker) object;
                        binding.textEditToolbar.getRoot().setVisibility(View.VISIBLE);
                        binding.subjectToolbar.getRoot().setVisibility(View.GONE);
                        binding.defaultToolbar.getRoot().setVisibility(View.GONE);
                        binding.toolsEditToolbar.getRoot().setVisibility(View.GONE);
                    }
                    selectItem(object);
                } else if (object instanceof StickerItem) {
                    StickerItem sticker = (StickerItem) object;
                    if (sticker.isMirrored()) {
                        selectItem(null);
                    } else {
                        selectItem(object);
                    }
                }
            }
        });
    }

    /**
     * Opens the editor on the first text in LayerManager's items. Without any text, nothing
     * happens.
     */
    private void onEditTextClick(View view) {
        List<Object> items = LayerManager.getInstance().getItems();
        for (Object object : items) {
            if (object instanceof TextSticker) {
                selectedText = (TextSticker) object;
                selectItem(object);
                showTextEditFragment(true, -1);
                break;
            }
        }
    }

    /**
     * Needs selectedText, whose text seeds the fragment. isEditMode records whether a button
     * opened it, and only then is textCount, the number of texts in the view, included. option is
     * -1 or the checked toolbar id.
     */
    private void showTextEditFragment(boolean fromButton, int index) {
        binding.defaultToolbar.getRoot().setVisibility(View.GONE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        textEditFragment = new TextEditFragment();
        textEditFragment.setText(selectedText.getText());
        Bundle bundle = new Bundle();
        bundle.putBoolean("isEditMode", fromButton);
        if (fromButton) {
            int numberText = 0;
            for (Object itemObj : stickerView.getImageList()) {
                if (itemObj instanceof TextSticker) {
                    numberText++;
                }
            }
            bundle.putInt("textCount", numberText);
        }
        bundle.putInt("option", index);
        textEditFragment.setArguments(bundle);
        transaction.add(R.id.fragment_container_edit_text, textEditFragment);
        transaction.commit();
    }

    /**
     * Commits the editor's values in two tiers. noChanges covers content, curve, skew and font,
     * which change the text's measured size. noStyleChanges adds opacity, shadow, fill index and
     * colour. When nothing differs, the editor only closes or moves on. When only style differs, a
     * redraw is enough; otherwise rebuildText measures and places the text again. navigatePrevious
     * true moves to the lower list index.
     */
    public void applyTextEdit(String content, int textColor, int shaderIndex, String typefaceName,
                              int opacity, float skewX, float skewY, int curve,
                              float shadowRadius, float shadowDx, float shadowDy, int shadowColor,
                              boolean navigateNext, boolean navigatePrevious) {
        boolean noChanges = Validations.equalsSafe(selectedText.getText(), content)
                && selectedText.getArcAngle() == curve && selectedText.getSkewX() == skewX && selectedText.getSkewY() == skewY
                && Validations.equalsSafe(selectedText.getFontName(), typefaceName);
        boolean noStyleChanges = noChanges
                && selectedText.getAlpha() == opacity && selectedText.getShadowRadius() == shadowRadius && selectedText.getShadowColor() == shadowColor
                && selectedText.getShadowDx() == shadowDx && selectedText.getShadowDy() == shadowDy
                && selectedText.getIconResId() == shaderIndex && selectedText.getTextPaint().getColor() == textColor;
        if (noStyleChanges) {
            if (!navigateNext) {
                closeTextEditor();
            } else {
                editAdjacentText(navigatePrevious);
            }
            return;
        }
        selectedText.setText(content);
        selectedText.setArcAngle(curve);
        selectedText.setSkewX(skewX);
        selectedText.setSkewY(skewY);
        selectedText.setAlpha2(opacity);
        selectedText.setShadowRadius(shadowRadius);
        selectedText.setShadowDx(shadowDx);
        selectedText.setShadowDy(shadowDy);
        // The selection icon is hidden so it does not stay on the committed text.
        selectedText.setShowIcon(false);
        selectedText.setShadowColor(shadowColor);
        selectedText.setFillResource(this, shaderIndex, textColor);
        selectedText.setTypefaceAndFontName(FontLoader.loadTypeface(this, typefaceName), typefaceName);
        if (noChanges) {
            stickerView.invalidate();
        } else {
            rebuildText(content);
        }
        if (!navigateNext) {
            closeTextEditor();
        } else {
            editAdjacentText(navigatePrevious);
        }
    }

    /**
     * Finds the preview view even when no text is selected, then fills the fragment from the
     * selected sticker. It stops when the fragment is not attached or is being removed, because
     * getView() is needed.
     */
    public void updateTextEditor() {
        if (textEditFragment == null || !textEditFragment.isAdded()) return;
        if (textEditFragment.isRemoving()) return;
        textArtView = textEditFragment.getView().findViewById(R.id.preview_text_art_view);
        if (selectedText == null) return;
        textEditFragment.restoreState(
                selectedText.getText(),
                selectedText.getTextPaint().getColor(),
                selectedText.getIconResId(),
                selectedText.getFontName(),
                selectedText.getShadowRadius(),
                selectedText.getShadowDx(),
                selectedText.getShadowDy(),
                selectedText.getShadowColor(),
                selectedText.getArcAngle(),
                selectedText.getSkewX(),
                selectedText.getSkewY(),
                selectedText.getAlpha());

    }

    /**
     * Used after switching to another text. selectItem flips the new text's icon on and clears the
     * others, and the fragment is then reloaded with that sticker's stored values.
     */
    private void refreshTextEditor() {
        selectItem(selectedText);
        stickerView.invalidate();
        textEditFragment.restoreState(
                selectedText.getText(),
                selectedText.getTextPaint().getColor(),
                selectedText.getIconResId(),
                selectedText.getFontName(),
                selectedText.getShadowRadius(),
                selectedText.getShadowDx(),
                selectedText.getShadowDy(),
                selectedText.getShadowColor(),
                selectedText.getArcAngle(),
                selectedText.getSkewX(),
                selectedText.getSkewY(),
                selectedText.getAlpha());
        textEditFragment.refreshViews();
    }

    /**
     * Measures the new text and places it again, then adds it through stickerView.addImage after
     * taking it out of LayerManager's items. The pivot follows the paint's alignment: half the
     * width for CENTER, the full width for RIGHT, and 0 otherwise. For example, a width of 200
     * with CENTER gives 100.
     */
    private void rebuildText(String content) {
        LayerManager.getInstance().getItems().remove(selectedText);
        Rect textBounds = new Rect();
        selectedText.getTextPaint().getTextBounds(content, 0, content.length(), textBounds);
        selectedText.setPendingLayout(true);
        float scale = stickerView.getFrameRect().width() /
                (float) canvas.getSize();
        Paint.FontMetrics fm = selectedText.getTextPaint().getFontMetrics();
        int w = textBounds.width();
        int h = (int) (fm.bottom - fm.top);
        Log.e(content, "w:" + w + "h:" + h);
        int pivotX = 0;
        if (selectedText.getTextPaint().getTextAlign() == Paint.Align.CENTER) {
            pivotX = (w) / 2;
        } else if (selectedText.getTextPaint().getTextAlign() == Paint.Align.RIGHT) {
            pivotX = w;
        }
        int[] position = new int[2];
        selectedText.setSize(w, h);
        // getOutlineColor() holds the chunk index stored by addCollageItem. When that chunk is a
        // StickerState, the text is anchored to its point again. For example, point 540,300 at
        // scale 0.5 in a frame at 0,100 gives anchor 270,250; with pivot 100 and fm.top of -40,
        // position is 170,210 and the anchor inside the sticker is 100,40.
        if (selectedText.getOutlineColor() != -1 && canvas.getChunks().get(selectedText.getOutlineColor()) instanceof StickerState) {
            StickerState bounds = (StickerState) canvas.getChunks().get(selectedText.getOutlineColor());
            float[] scaleXY = new float[]{bounds.getPoints()[0],
                    bounds.getPoints()[1]};
            scaleXY[0] *= scale;
            scaleXY[1] *= scale;
            scaleXY[0] += stickerView.getFrameRect().left;
            scaleXY[1] += stickerView.getFrameRect().top;

            position[0] = (int) (scaleXY[0] - pivotX);
            position[1] = (int) (scaleXY[1] + fm.top);
            scaleXY[0] -= position[0];
            scaleXY[1] -= position[1];
            selectedText.layout(getResources(), position, scaleXY, toRadians(bounds.getScale()));
            stickerView.addImage(selectedText);
            stickerView.invalidate();
            return;
        } else {
            final int finalString = pivotX;
            // With no template anchor, placement waits for the next layout pass and then centres
            // the text in the view.
            stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    stickerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    float[] scaleXY = new float[]{stickerView.getWidth() / 2f,
                            stickerView.getHeight() / 2f};
                    int[] center = new int[]{(int) (scaleXY[0] - finalString),
                            (int) (scaleXY[1] + fm.top)};
                    RectF rect = new RectF(center[0], center[1], center[0] + w, center[1] + scaleXY[1]);
                    Matrix mtx = new Matrix();
                    mtx.postScale(scale, scale);
                    mtx.mapRect(rect);
                    rect.offset(stickerView.getFrameRect().left, stickerView.getFrameRect().top);
                    scaleXY[0] *= scale;
                    scaleXY[1] *= scale;
                    // Offsets are taken from the scaled center; the layout position stays unscaled
                    int scaledX = (int) (scaleXY[0] - finalString);
                    int scaledY = (int) (fm.top + scaleXY[1]);
                    scaleXY[0] -= scaledX;
                    scaleXY[1] -= scaledY;
                    selectedText.layout(getResources(), center, scaleXY, 0);
                    stickerView.addImage(selectedText);
                    stickerView.invalidate();
                }
            });
        }
    }

    /**
     * commitAllowingStateLoss lets the removal go through even after the activity's state has been
     * saved. The reference is cleared so onBackPressed stops routing to the editor.
     */
    public void closeTextEditor() {
        getSupportFragmentManager().beginTransaction().remove(textEditFragment).commitAllowingStateLoss();
        textEditFragment = null;
        binding.defaultToolbar.getRoot().setVisibility(View.VISIBLE);
        selectItem(null);
    }

    /**
     * Walks LayerManager's items in a circle from the selected text and opens the first other text
     * it finds. With 5 items, the selection at 0 and forward true, it checks 4, 3, 2 and 1. The
     * loop stops after size minus 1 steps, so the selection itself is never revisited and the
     * index sum never goes negative. A missing selection or a single item does nothing.
     */
    private void editAdjacentText(boolean forward) {
        List<Object> items = LayerManager.getInstance().getItems();
        int index = items.indexOf(selectedText);
        if (index == -1 || items.size() <= 1) return;
        int direction = forward ? (index - 1) : (index + 1);

        for (int i = 0; i < items.size() - 1; i++) {
            int checkingIndex = (items.size() + direction) % items.size();
            Object item = items.get(checkingIndex);
            if (item instanceof TextSticker) {
                selectedText = (TextSticker) item;
                refreshTextEditor();
                break;
            }
            if (forward) {
                direction -= 1;
            } else {
                direction += 1;
            }
        }
    }

    /**
     * The image list must not be empty. Only a StickerItem is removed, and its bitmap is recycled
     * before it leaves the list.
     */
    private void removeLastSticker() {
        int lastIndex = stickerView.getImageList().size() - 1;
        if (stickerView.getImageList().get(lastIndex) instanceof StickerItem) {
            StickerItem lastSticker = (StickerItem) stickerView.getImageList().get(lastIndex);
            lastSticker.recycle();
            stickerView.getImageList().remove(lastIndex);
            stickerView.invalidate();
        }
    }

    /**
     * The matching text has its icon toggled, so tapping it twice hides the icon again. The
     * matching sticker always gets a border. Every other item is cleared, so null clears
     * everything.
     */
    private void selectItem(Object selected) {
        for (Object object : stickerView.getImageList()) {
            if (object instanceof TextSticker) {
                if (object.equals(selected)) {
                    TextSticker sticker = (TextSticker) selected;
                    sticker.setShowIcon(!sticker.isShowIcon());
                } else {
                    TextSticker sticker = (TextSticker) object;
                    sticker.setShowIcon(false);
                }
            } else if (object instanceof StickerItem) {
                if (object.equals(selected)) {
                    StickerItem sticker = (StickerItem) selected;
                    sticker.setShowBorder(true);
                } else {
                    StickerItem sticker = (StickerItem) object;
                    sticker.setShowBorder(false);
                }
            }
        }
    }

    private Point getScreenSize() {
        Point screenSize = new Point();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenSize.x = displayMetrics.widthPixels;
        screenSize.y = displayMetrics.heightPixels;

        return screenSize;
    }

    /**
     * Writes the flattened canvas to temp.jpg in the app's cache directory, replacing any earlier
     * file. The quality of 90 is ignored because PNG is lossless. It also clears the LayerManager
     * flag that onBackPressed checks before showing the exit dialog.
     */
    public Uri exportTempImage() {
        File tmpDirectory = new File(StoragePaths.create(PosterEditScreen.this).cacheDir);

        if (!tmpDirectory.exists()) {
            tmpDirectory.mkdirs();
        }

        File tmpFile = new File(tmpDirectory, "temp.jpg");

        if (tmpFile.exists()) {
            tmpFile.delete();
        }

        FileOutputStream tmpFileStream = null;
        try {
            tmpFileStream = new FileOutputStream(tmpFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Clearing the selection first means no item is flagged with a border or icon when the
        // view is flattened.
        selectItem(null);
        LayerManager.getInstance().setVisible(false);
        stickerView.getFinalBitmap().compress(Bitmap.CompressFormat.PNG, 90, tmpFileStream);

        final Uri imageUri = Uri.fromFile(tmpFile);

        return imageUri;
    }

    /**
     * Degrees to radians; 90 gives about 1.5708.
     */
    private float toRadians(float angle) {
        return angle * 3.1415927f / 180.0f;
    }

    /**
     * Trims and lowercases the value, so " Center " gives CENTER. Null, empty or unknown values
     * give LEFT.
     */
    private Paint.Align parseTextAlign(String alignValue) {
        if (TextUtils.isEmpty(alignValue)) {
            return Paint.Align.LEFT;
        }
        String normalized = alignValue.trim().toLowerCase();
        switch (normalized) {
            case "center":
                return Paint.Align.CENTER;
            case "right":
                return Paint.Align.RIGHT;
            default:
                return Paint.Align.LEFT;
        }
    }

    /**
     * Turns one template chunk into a sticker. index is stored as the layer index so that later
     * lookups through canvas.getChunks().get(layerIndex) find this chunk again. layoutFrame calls
     * this on its worker with the frame it hands the view, so the sticker is placed in frameRect and
     * added to the view on the UI thread, in call order and before onPostExecute.
     */
    private void addCollageItem(Object entry, float measuredScale, int index, RectF frameRect) {
        if (entry instanceof StickerOptions) {
            StickerOptions options = (StickerOptions) entry;
            // Only ever turns the flag on; it is never reset here.
            if (options.isOutlined() && !hasEffects) {
                hasEffects = true;
            }
            Bitmap image = null;

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = false;

            if (options.getLabel() != null && options.getLabel().contains("file://")) {
                String path = options.getLabel();
                if (options.isJustified()) {
                    FrameConfig.frameUrl = path;
                }
                image = BitmapUtils.decodeSampledBitmap(this, screenSize.x / 3,
                        screenSize.y / 3, true, null, path.replace("file://", ""));
            } else if (options.getLabel() != null) {
                try {
                    image = BitmapFactory.decodeStream(getAssets().open(options.getLabel()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (image != null) {
                // For example, a chunk of 100,200,700,600 at a scale of 0.5 in a frame at 0,100 is
                // placed at 50,200 to 350,400.
                RectF placement = new RectF(options.getOriginX(),
                        options.getOriginY(),
                        options.getRotation(),
                        options.getZOrder());
                Matrix mtx = new Matrix();
                mtx.postScale(measuredScale, measuredScale);
                mtx.mapRect(placement);
                placement.offset(frameRect.left, frameRect.top);
                StickerItem item = new StickerItem(image, getResources());
                item.setLayerIndex(index);
                item.setTag(options.getLabel());
                // Chunk flags map across as outlined to hidden, shadow to locked and justified to
                // mirrored. Mirrored is what the background-replace and tools code look for.
                item.setHidden(options.isOutlined());
                item.setLocked(options.isShadow());
                item.setMirrored(options.isJustified());
                item.setEditable(true);
                item.setDeleteIcon(ContextCompat.getDrawable(this, R.drawable.ic_delete_sm));
                item.setRotateIcon(ContextCompat.getDrawable(this, R.drawable.ic_done_sm));
                // The chunk's rotation comes from getTextSize() in degrees.
                float rotation = toRadians(options.getTextSize());
                runOnUiThread(() -> {
                    stickerView.addImage(item);
                    stickerView.fitImageToFrame(this, placement, rotation);
                });
            }
        } else if (entry instanceof StickerState) {
            // Builds a text layer from its chunk. Font, colour and alignment come from the chunk,
            // and the text size is scaled from template units into view pixels. The sticker is
            // then anchored at the chunk's point with the same pivot and position arithmetic that
            // rebuildText uses.
            StickerState sticker = (StickerState) entry;
            float scale = frameRect.width() /
                    (float) canvas.getSize();
            String text = sticker.getText();
            Rect textBounds = new Rect();
            TextPaint textPaint = new TextPaint();
            textPaint.setTypeface(FontLoader.loadTypeface(this, sticker.getLabel()));

            textPaint.setColor(sticker.getColor());
            textPaint.setTextAlign(parseTextAlign(sticker.getFontName()));
            textPaint.setTextSize(sticker.getTextSize() * scale);
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            int w = textBounds.width();
            int h = (int) ((int) fm.bottom - fm.top);
            Log.e(text, "w:" + w + "h:" + h);
            RectF rect = new RectF(0,
                    0,
                    w,
                    h);
            Matrix mtx = new Matrix();

            mtx.postScale(measuredScale, measuredScale);
            mtx.mapRect(rect);
            int pivotX = 0;
            if (textPaint.getTextAlign() == Paint.Align.CENTER) {
                pivotX = (w) / 2;
            } else if (textPaint.getTextAlign() == Paint.Align.RIGHT) {
                pivotX = w;
            }
            rect.offset(pivotX,
                    -fm.top);
            rect.offset(frameRect.left, frameRect.top);
            int[] position = new int[2];

            float[] scaleXY = new float[]{sticker.getPoints()[0],
                    sticker.getPoints()[1]};

            scaleXY[0] *= scale;
            scaleXY[1] *= scale;
            scaleXY[0] += frameRect.left;
            scaleXY[1] += frameRect.top;

            position[0] = (int) (scaleXY[0] - pivotX);
            position[1] = (int) (scaleXY[1] + fm.top);
            scaleXY[0] -= position[0];
            scaleXY[1] -= position[1];
            TextSticker tSticker = new TextSticker(w, h, getResources(), textPaint);

            // The chunk index is kept here so rebuildText can find this text's anchor again after
            // an edit.
            tSticker.setOutlineColor(index);
            tSticker.setFontName(sticker.getLabel());
            tSticker.setText(sticker.getText());
            tSticker.setBorderColor(ContextCompat.getColor(this, R.color.colorSecondarySelected));
            tSticker.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_delete_sm, null));
            tSticker.layout(getResources(), position, scaleXY, toRadians(sticker.getScale()));

            // Only the add is posted; the sticker was laid out on this worker thread.
            runOnUiThread(() -> stickerView.addImage(tSticker));
        }
    }

    private int getGuideDrawable() {
        // platform is set only when onCreate loaded a template. Any other name, or none, falls
        // back to the facebook guide.
        switch (String.valueOf(platform).toLowerCase(Locale.ROOT)) {
            case "youtube":
                return R.drawable.youtube_guide;
            case "twitter":
                return R.drawable.twitter_guide;
            case "linkedin":
                return R.drawable.linkedin_guide;
            default:
                return R.drawable.facebook_guide;
        }
    }

    /**
     * Adds a white, centred text in the default font, sized from a dimension resource times the
     * frame scale. The layout position uses the unscaled view centre and the anchor uses the
     * scaled centre. For example, in a 1080 by 1500 view with width 300, fm.top of -50 and a ratio
     * of 0.5, position is 390,700 and the anchor offset is 150,50.
     */
    private void addTextObject(String text) {
        float measuredRatio = stickerView.getFrameRect().width() /
                (float) canvas.getSize();
        Typeface typefaceIn = FontLoader.loadTypeface(this, PosterEditScreen.DEFAULT_FONT);
        float measuredScale = stickerView.getFrameRect().width() /
                (float) canvas.getSize();
        Rect textBounds = new Rect();
        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(typefaceIn);

        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDimension(R.dimen.text_size_add_text) * measuredScale);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int w = textBounds.width();
        int h = (int) (fm.bottom - fm.top);
        Log.e(text, "w:" + w + "h:" + h);

        int pivotX = (w) / 2;

        float[] scaleXY = new float[]{stickerView.getWidth() / 2f,
                stickerView.getHeight() / 2f};
        int[] position = new int[]{(int) (scaleXY[0] - pivotX),
                (int) (scaleXY[1] + fm.top)};
        RectF rect = new RectF(position[0], position[1], position[0] + w, position[1] + scaleXY[1]);
        Matrix mtx = new Matrix();
        mtx.postScale(measuredRatio, measuredRatio);
        mtx.mapRect(rect);
        rect.offset(stickerView.getFrameRect().left, stickerView.getFrameRect().top);
        scaleXY[0] *= measuredRatio;
        scaleXY[1] *= measuredRatio;
        // Offsets are taken from the scaled center; the layout position stays unscaled
        int scaledY = (int) (fm.top + scaleXY[1]);
        scaleXY[0] -= (int) (scaleXY[0] - pivotX);
        scaleXY[1] -= scaledY;
        // The new text becomes the selection, so the editor opened by addTextSticker acts on it.
        selectedText = new TextSticker(w, h, getResources(), textPaint);

        selectedText.setFontName(DEFAULT_FONT);
        selectedText.setText(text);

        selectedText.setBorderColor(ContextCompat.getColor(this, R.color.colorSecondarySelected));
        selectedText.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_delete_sm, null));
        selectedText.layout(getResources(), position, scaleXY, 0);

        stickerView.addImage(selectedText);
    }

    /**
     * Fits the template's aspect ratio inside the sticker view and centres it, then builds every
     * chunk in list order. getPosition() / getSize() is used as the height-to-width ratio. This runs
     * on layoutInBackground's worker, so the view takes the frame on the UI thread.
     */
    private void layoutFrame() {
        // For example, a 1080 by 1920 template in a 1080 by 1500 view is too tall at full width.
        // The height is capped at 1500, giving a width of 843.75 and a left edge at 118.125, and a
        // measuredRatio of 0.78125.
        float pos = (float) canvas.getPosition() / canvas.getSize();
        float w = stickerView.getWidth();
        float h = pos * w;
        if (h > stickerView.getHeight()) {
            float inv = (float) canvas.getSize() / canvas.getPosition();
            h = stickerView.getHeight();
            w = inv * h;
        }
        RectF frameRect = new RectF(0, 0, w, h);
        frameRect.offsetTo(stickerView.getWidth() / 2.0f - frameRect.centerX(),
                stickerView.getHeight() / 2.0f - frameRect.centerY());
        // The frame is posted to the view, while the chunks below use the local frameRect
        // directly, so they do not depend on when the post runs.
        runOnUiThread(() -> stickerView.setFrameRect(frameRect));
        float measuredRatio = frameRect.width() /
                (float) canvas.getSize();
        int i;
        // The chunk index passed in becomes each item's layer index, which later lookups by index
        // rely on.
        for (i = 0; i < canvas.getChunks().size(); i++) {
            addCollageItem(canvas.getChunks().get(i), measuredRatio, i, frameRect);
        }
    }

    /**
     * Shows a non-cancellable progress dialog while layoutFrame builds the chunks. onPreExecute
     * clears FrameConfig.frameUrl so that only a justified chunk of this template can set it. The
     * background button shows afterwards only when the URL is usable text.
     */
    private void layoutInBackground() {
        new AsyncTask<String, Integer, String>() {

            ProgressDialog progressDialog;

            @Override
            protected void onPostExecute(String string) {
                super.onPostExecute(string);
                if (progressDialog != null
                        && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                stickerView.invalidate();
                binding.defaultToolbar.btnBg.setVisibility(Validations.isUsableText(FrameConfig.frameUrl) ? View.VISIBLE : View.GONE);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                FrameConfig.frameUrl = null;
                progressDialog = new ProgressDialog(PosterEditScreen.this);
                progressDialog.setMessage(getString(R.string.msg_loading));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                layoutFrame();
                return null;
            }
        }.execute();
    }

    /**
     * Asset path of the font used for newly added texts.
     */
    private static final String DEFAULT_FONT = "fonts/AlexBrush-Regular.ttf";

    /**
     * Routes the default toolbar buttons by view id to text editing, the background panel, the add
     * dialog, a new text or the tools panel.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Same behaviour as onEditTextClick: the first text in LayerManager's items is opened
            // in the editor.
            if (id == R.id.btn_all_text) {
                List<Object> items = LayerManager.getInstance().getItems();
                for (Object object : items) {
                    if (object instanceof TextSticker) {
                        selectedText = (TextSticker) object;
                        selectItem(selectedText);
                        showTextEditFragment(true, -1);
                        break;
                    }
                }
            } else if (id == R.id.btn_bg) {
                binding.subjectToolbar.getRoot().setVisibility(View.VISIBLE);
                binding.defaultToolbar.getRoot().setVisibility(View.GONE);
            } else if (id == R.id.btn_add_image) {
                showAddDialog();
            } else if (id == R.id.btn_text) {
                addTextSticker();
            } else if (id == R.id.btn_tools) {
                binding.toolsEditToolbar.getRoot().setVisibility(View.VISIBLE);
                binding.defaultToolbar.getRoot().setVisibility(View.GONE);
            }
        }
    };

    /**
     * Mirrored stickers get the given flag, locked non-mirrored stickers and all texts get its
     * opposite, and other stickers are left unchanged. True therefore restores normal editing, and
     * false hands control to the background layer.
     */
    private void setStickersEditable(boolean editable) {
        for (int index = 0; index < stickerView.getImageList().size(); index++) {
            Object imageItem = stickerView.getImageList().get(index);
            if (imageItem instanceof StickerItem) {
                StickerItem sticker = (StickerItem) imageItem;
                if (sticker.isMirrored()) {
                    sticker.setEditable(editable);
                } else if (sticker.isLocked()) {
                    sticker.setEditable(!editable);
                }
            } else if (imageItem instanceof TextSticker) {
                TextSticker selectedText = (TextSticker) imageItem;
                selectedText.setEditable(!editable);
            }
            stickerView.invalidate();
        }
    }

    /**
     * Adds a placeholder text and opens the editor with isEditMode false, so no textCount is sent.
     */
    private void addTextSticker() {
        addTextObject(getString(R.string.text_dummy));
        showTextEditFragment(false, -1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_template_edit_screen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Releases the stickers held by the view before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        stickerView.releaseStickers();
        super.onDestroy();
    }

    /**
     * Can be called with a null view from the exit dialog. The selection is cleared so no border
     * or icon is flagged in the flattened bitmap. After saving, the file path goes to
     * ShareActivity as imageUrl and this screen finishes.
     */
    public void onClickDone(View view) {
        selectItem(null);
        LayerManager.getInstance().setVisible(false);
        Bitmap finalImage = stickerView.getFinalBitmap();
        ImageSaveTask saveTask = new ImageSaveTask(PosterEditScreen.this, finalImage, true, new ImageSaveTask.ImageSavedListener() {
            @Override
            public void onSaved(File savedFile) {
                Intent shareIntent = new Intent(PosterEditScreen.this, ShareActivity.class);
                shareIntent.putExtra("imageUrl", savedFile.getAbsolutePath());
                startActivity(shareIntent);
                finish();
            }
        });
        saveTask.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guards against a resume before stickerView has been assigned from the binding.
        if (stickerView != null) {
            stickerView.invalidate();
        }
    }

}
