/*
 * Builds a free-form poster at a fixed design size, taken from the width and height extras, on a
 * StickerViewEditCollage that shows a texture or photo background plus image and text layers.
 * Toolbar buttons, dialog choices and activity-result launchers all lead into helpers that size a
 * StickerItem or TextSticker in design units. The helpers then map it into the view's frame rect
 * with the factor frame width / design width and add it to the view. While the text editor is
 * open, each style callback writes to both selectedText and the fragment's preview textArtView, so
 * both must be set first. The shared LayerManager singleton is reset on create and its visible
 * flag is cleared before the final bitmap is rendered for saving or preview.
 */
package com.km.postertemplate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.bitmap.BitmapUtils;
import sticker.ImageScaler;
import app.cutout.CutListFragment;
import app.cutout.TextureOptionFragment;
import app.databinding.AddImageDialogBinding;
import app.databinding.EditPosterFreeCollageBinding;
import app.exposure.BitmapLoader;
import app.image.FontLoader;
import app.image.ImageSaveTask;
import app.sticker.StickerItem;
import app.sticker.TextSticker;
import app.template.LayerManager;
import ads.AdManager;
import dialog.ExitConfirmDialog;
import segmentation.AppPaths;
import textedit.TextEditFragment;
import util.StoragePaths;
import util.Validations;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.km.cutpaste.inpaint.AICutActivityInPaint;
import com.km.cutpaste.CompositeGalleryScreenLandscape;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.stickers.StickerCategoryActivity;
import com.km.cutpaste.util.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutionException;

/**
 * Acts as host and listener for three fragments: the text editor (style and host callbacks), the
 * texture panel and the cut list; each one calls back into the methods below.
 */
public class PosterEditFreeCollageScreen extends AppCompatActivity implements TextEditFragment.StyleListener, TextEditFragment.EditorHost,
        TextureOptionFragment.TextureListener, CutListFragment.CutListListener {
    private EditPosterFreeCollageBinding binding;
    private StickerViewEditCollage stickerView;
    /**
     * The text layer that the editor callbacks restyle; it is null when no text is being edited,
     * as onTextEditClose and a second tap on the same text reset it.
     */
    private TextSticker selectedText;
    private TextureOptionFragment textureFragment;
    private TextEditFragment textEditFragment;
    private CutListFragment cutListFragment;
    /**
     * Texture drawable id to restore when the texture panel closes; 0 means a photo or
     * fragment-supplied background is in use, so onBackPressed leaves the background alone.
     */
    private int selectedTextureId = 0;
    private String title;
    /**
     * Texture id carried across recreation through textureIdKey; a value of 0 or a first launch
     * makes the layout listener pick a random texture instead.
     */
    private int savedTextureId = 0;
    private final String textureIdKey = "keyTextureId";
    /**
     * Display size in pixels, used to bound photo decoding to a third of each side and to size the
     * BitmapLoader.
     */
    private Point screenSize;
    /**
     * Preview view inside the open TextEditFragment, looked up in updateTextEditor and cleared
     * when text editing ends; the style callbacks dereference it.
     */
    private TextArtView textArtView;
    /**
     * Reference to the layer added by onGuideToggle, compared by identity before removing the
     * topmost layer.
     */
    private Object guideSticker;
    /**
     * Last shadow preset index and colour, kept so that a later colour-only change can reapply the
     * same preset.
     */
    private int shadowStyle;
    private int shadowColor;
    /**
     * Output size in design units from the intent, 0 when an extra is missing; the scale factors
     * and aspect ratios below divide by these values.
     */
    private int designWidth, designHeight;

    /**
     * Single listener for the default toolbar, dispatched by view id; each branch either opens a
     * panel or dialog or adds a layer.
     */
    private final View.OnClickListener toolClickListener = v -> {
        int id = v.getId();
        if (id == R.id.btn_all_text) {
            // Opens the editor on the first TextSticker in LayerManager order; with no text layer,
            // nothing happens.
            for (Object object : LayerManager.getInstance().getItems()) {
                if (object instanceof TextSticker) {
                    selectedText = (TextSticker) object;
                    clearSelectionExcept(selectedText);
                    // Edit mode, with -1 as the option instead of a toolbar button id, as passed
                    // from onTextureToggle.
                    showTextEditor(true, -1);
                    break;
                }
            }
        } else if (id == R.id.btn_texture) {
            binding.toolbarDefault.getRoot().setVisibility(View.GONE);
            // Passes the design size so the texture panel can work to the poster's aspect.
            textureFragment.setCropAspect(designWidth, designHeight, false);
            addFragment(R.id.fragment_container_edit_text, textureFragment, null,
                    android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (id == R.id.btn_add_image) {
            showAddImageDialog();
        } else if (id == R.id.btn_text) {
            addDefaultText();
        } else if (id == R.id.btn_tools) {
            // Swaps the default toolbar for the tools toolbar, which onToolsClose swaps back.
            binding.toolbarToolsEdit.getRoot().setVisibility(View.VISIBLE);
            binding.toolbarDefault.getRoot().setVisibility(View.GONE);
        }
    };

    private final ActivityResultLauncher<Intent> galleryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().hasExtra("path")) {
            String path = result.getData().getStringExtra("path");
            // Converts design units to view pixels; for example, a 540 px wide frame for a 1080
            // wide design gives 0.5.
            float scaleFactor = stickerView.getFrameRect().width() / designWidth;
            addStickerFromPath(path, scaleFactor);
        }
    });
    /**
     * Photos picked here replace the background rather than becoming stickers.
     */
    private final ActivityResultLauncher<Intent> textureGalleryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onBackgroundResult);
    /**
     * The sticker pack screen returns a list of paths under the StickerpathList key.
     */
    private final ActivityResultLauncher<Intent> stickerGalleryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onStickerResult);
    private final ActivityResultLauncher<Intent> aiCutLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().hasExtra("path")) {
            // Receives the photo chosen in the gallery that onAddCut opened and forwards its path
            // as the url extra, together with two boolean flags.
            String photoUrl = result.getData().getStringExtra("path");

            Intent intent = new Intent(PosterEditFreeCollageScreen.this, AICutActivityInPaint.class);
            intent.putExtra("result_return", true);
            intent.putExtra("isCutForPaste", true);
            intent.putExtra("url", photoUrl);
            // Second step of adding a cut: the picked photo goes to AICutActivityInPaint, and its result
            // reloads the cut list.
            this.cutListLauncher.launch(intent);
        }
    });
    /**
     * Only refreshes the cut list fragment, if one exists; the returned path is not placed on the
     * poster here.
     */
    private final ActivityResultLauncher<Intent> cutListLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().hasExtra("path")) {
            if (cutListFragment != null) {
                cutListFragment.reloadImages();
            }
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the title and design size first, because the guide choice, the texture bitmap and
        // every scale factor depend on them.
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        designWidth = getIntent().getIntExtra("width", 0);
        designHeight = getIntent().getIntExtra("height", 0);
        // Clears layers that an earlier screen left in the shared singleton before this screen
        // starts adding its own.
        LayerManager.getInstance().reset();
        LayerManager.getInstance().setModified(true);

        binding = EditPosterFreeCollageBinding.inflate(getLayoutInflater());
        // The content view must be set before setupCollageView, which takes the sticker view from
        // the binding.
        setContentView(binding.getRoot());

        binding.actionBack.setOnClickListener(this::onBackClick);
        binding.actionSave.setOnClickListener(this::onClickDone);

        binding.toolbarTextEdit.toggleGroupDefaultToolbar.addOnButtonCheckedListener(this::onTextureToggle);
        binding.toolbarTextEdit.btnApplyTextStyle.setOnClickListener(this::onTextEditClose);
        binding.toolbarToolsEdit.doneToolsButton.setOnClickListener(this::onToolsClose);
        binding.toolbarToolsEdit.overlayButton.addOnCheckedChangeListener(this::onGuideToggle);
        binding.toolbarToolsEdit.previewButton.setOnClickListener(this::onPreviewClick);

        binding.toolbarDefault.textureButton.setOnClickListener(toolClickListener);
        binding.toolbarDefault.addImageButton.setOnClickListener(toolClickListener);
        binding.toolbarDefault.textButton.setOnClickListener(toolClickListener);
        binding.toolbarDefault.toolsButton.setOnClickListener(toolClickListener);

        // True only on a fresh start, which forces a random texture. On recreation the layout
        // listener runs after onRestoreInstanceState has restored savedTextureId, so the same
        // texture comes back.
        setupCollageView(savedInstanceState == null);

        // Shows an interstitial on entry only when one is already loaded; otherwise nothing is
        // shown.
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial(this);
        }
    }

    private void onBackgroundResult(ActivityResult result) {
        // Ignores cancelled results and results without a path extra.
        if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().hasExtra("path")) {
            String path = result.getData().getStringExtra("path");
            setBackgroundFromPath(path);
        }
    }

    private void onStickerResult(ActivityResult result) {
        // Loads the whole list off the UI thread, since each path is fetched and decoded through
        // Glide.
        if (result.getResultCode() == RESULT_OK && result.getData() != null
                && result.getData().hasExtra("StickerpathList")) {
            ArrayList<String> stickerPathList = result.getData().getStringArrayListExtra("StickerpathList");
            loadStickersAsync(stickerPathList);
        }
    }

    /**
     * Runs when a button in the text toolbar's toggle group is checked: it returns to the default
     * toolbar and opens the editor with that button's id as the option.
     */
    private void onTextureToggle(MaterialButtonToggleGroup group, int code,
                                 boolean checked) {
        if (checked) {
            binding.toolbarTextEdit.getRoot().setVisibility(View.GONE);
            binding.toolbarDefault.getRoot().setVisibility(View.VISIBLE);
            // Unchecking at once lets the same button be tapped again; the resulting unchecked
            // event is ignored by the guard above.
            binding.toolbarTextEdit.toggleGroupDefaultToolbar.uncheck(code);
            showTextEditor(true, code);
        }
    }

    /**
     * Ends text editing from the text toolbar; clearing textArtView and selectedText means the
     * style callbacks must not run until a new text is selected.
     */
    private void onTextEditClose(View v) {
        binding.toolbarTextEdit.getRoot().setVisibility(View.GONE);
        binding.toolbarDefault.getRoot().setVisibility(View.VISIBLE);
        selectedText = null;
        textArtView = null;
        // With null as the target, every text icon and image border is hidden.
        clearSelectionExcept(null);
        stickerView.invalidate();
    }

    private void onToolsClose(View v) {
        binding.toolbarDefault.getRoot().setVisibility(View.VISIBLE);
        binding.toolbarToolsEdit.getRoot().setVisibility(View.GONE);
        // Unchecking fires onGuideToggle, which removes the guide layer if it is still the topmost
        // layer.
        binding.toolbarToolsEdit.overlayButton.setChecked(false);
    }

    /**
     * The guide is added as the newest layer and removed as the last one, only while it still is:
     * the user may have deleted it with its icon. This relies on no other layer being added while
     * the guide is shown.
     */
    private void onGuideToggle(MaterialButton button, boolean checked) {
        if (checked) {
            // The guide is cropped to the design size and added as an editable, unlocked layer at
            // alpha 153 of 255, which is 60% opacity.
            addDrawableSticker(guideDrawableForTitle());
            guideSticker = stickerView.getImageList().get(stickerView.getImageList().size() - 1);
        } else if (!stickerView.getImageList().isEmpty()
                && stickerView.getImageList().get(stickerView.getImageList().size() - 1) == guideSticker) {
            removeLastSticker();
        }
    }

    /**
     * Unchecks the overlay first so that the guide layer is removed before createPreviewUri
     * renders the poster.
     */
    private void onPreviewClick(View v) {
        binding.toolbarToolsEdit.overlayButton.setChecked(false);
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.setData(createPreviewUri());
        startActivity(intent);
    }

    /**
     * Maps the title to one of several guide drawables. Lower-casing with Locale.ROOT keeps the
     * match independent of the device language. The title extra must be present.
     */
    private int guideDrawableForTitle() {
        String normalizedTitle = title.toLowerCase(Locale.ROOT);
        switch (normalizedTitle) {
            case "linkedin":
                return R.drawable.linkedin_guide;
            case "twitter":
                return R.drawable.twitter_guide;
            case "youtube":
                return R.drawable.youtube_guide;
            // Any title not listed above, including an empty one, gets this guide.
            default:
                return R.drawable.facebook_guide;
        }
    }

    /**
     * Routes the toolbar back button through onBackPressed so that it closes panels or asks to
     * save exactly like the system back key.
     */
    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Offers three sources for a new image plus a close icon; every choice dismisses the dialog.
     */
    private void showAddImageDialog() {
        AddImageDialogBinding dialogBinding = AddImageDialogBinding.inflate(getLayoutInflater());
        AlertDialog dialog = new MaterialAlertDialogBuilder(this,
                R.style.ThemeOverlay_CutPastePhotos_MaterialAlertDialog).setView(dialogBinding.getRoot()).show();
        dialogBinding.btnGallery.setOnClickListener(v -> onGalleryChosen(dialog, v));
        dialogBinding.btnSticker.setOnClickListener(v -> onStickerChosen(dialog, v));
        dialogBinding.btnCutPhotos.setOnClickListener(v -> onCutChosen(dialog, v));
        dialogBinding.ivCloseDialog.setOnClickListener(v -> dismissDialog(dialog, v));
    }

    private void onGalleryChosen(@NonNull AlertDialog dialog, View v) {
        galleryLauncher.launch(new Intent(this, CompositeGalleryScreenLandscape.class));
        dialog.dismiss();
    }

    private void onStickerChosen(@NonNull AlertDialog dialog, View v) {
        stickerGalleryLauncher.launch(new Intent(this, StickerCategoryActivity.class));
        dialog.dismiss();
    }

    private void onCutChosen(@NonNull AlertDialog dialog, View v) {
        dialog.dismiss();
        // A fresh fragment is made whenever the old one is missing or detached, so the add below
        // only runs for a fragment not yet attached.
        if (cutListFragment == null || !cutListFragment.isAdded()) {
            cutListFragment = CutListFragment.newInstance();
        }
        if (!cutListFragment.isAdded()) {
            addFragment(R.id.layout_paste_list, cutListFragment, null,
                    R.anim.paste_cut_list_slide_in_from_left, R.anim.paste_cut_list_slide_out_to_right);
        }
    }

    private static void dismissDialog(@NonNull AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Requires selectedText to be non-null, since its text seeds the editor. A new fragment is
     * created each time, and textEditFragment is repointed to it.
     */
    private void showTextEditor(boolean editMode, int position) {
        binding.toolbarDefault.getRoot().setVisibility(View.GONE);
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        textEditFragment = new TextEditFragment();
        textEditFragment.setText(selectedText.getText());

        Bundle bundle = new Bundle();
        bundle.putBoolean("isEditMode", editMode);
        if (editMode) {
            // Counts the text layers in the view's list; for example, three texts give textCount
            // 3. The count is sent only in edit mode.
            int count = 0;
            for (Object object : stickerView.getImageList()) {
                if (object instanceof TextSticker) {
                    count++;
                }
            }
            bundle.putInt("textCount", count);
        }
        bundle.putInt("option", position);

        textEditFragment.setArguments(bundle);
        // The fragment is added, not replaced, on top of whatever the container holds.
        ft.add(R.id.fragment_container_edit_text, textEditFragment);
        ft.commit();
    }

    /**
     * Removes the given fragment with a plain commit; both cut list callbacks use this.
     */
    private void removeFragmentWithAnim(Fragment fragment, int enterAnim, int exitAnim) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(fragment);
        ft.commit();
    }

    /**
     * Uses commitAllowingStateLoss so that closing still works after state has been saved. Nulling
     * the reference lets onBackPressed fall through to its other branches.
     */
    public void closeTextEditor() {
        getSupportFragmentManager()
                .beginTransaction()
                .remove(textEditFragment)
                .commitAllowingStateLoss();
        textEditFragment = null;
        binding.toolbarDefault.getRoot().setVisibility(View.VISIBLE);
        clearSelectionExcept(null);
    }

    /**
     * Like the other style callbacks, it writes the value to both the sticker's paint, which the
     * canvas draws, and the preview, then redraws both.
     */
    @Override
    public void setOpacity(int opacity) {
        selectedText.setAlpha2(opacity);
        selectedText.getTextPaint().setAlpha(opacity);
        textArtView.getPaint().setAlpha(opacity);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void setBackground(Bitmap bitmap) {
        // Resetting the id to 0 stops onBackPressed from drawing the old texture over this bitmap
        // when the panel closes.
        selectedTextureId = 0;
        stickerView.setBackgroundImage(bitmap);
        stickerView.invalidate();
    }

    @Override
    public void setShadow(float radius, float dx, float dy, int color) {
        // Shadow values are also stored on the sticker so that refreshTextEditor and
        // updateTextEditor can hand them back to the editor.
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

    @Override
    public void setCurve(int curve) {
        selectedText.setArcAngle(curve);
        textArtView.setCurvingAngle(curve);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void setShadowPreset(int presetIndex, int color) {
        // Preset and colour are remembered so that setShadowColor can reapply the same preset with
        // a new colour.
        shadowColor = color;
        shadowStyle = presetIndex;
        setShadowStyle(presetIndex);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void setTypeface(Typeface typeface) {
        selectedText.getTextPaint().setTypeface(typeface);
        textArtView.setTypeface(typeface);
        textArtView.getPaint().setTypeface(typeface);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void setShader2(Shader shader) {
        // Fills the text with a shader; setColor2 clears it again.
        selectedText.getTextPaint().setShader(shader);
        textArtView.getPaint().setShader(shader);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void setPreviewText(String text) {
        // Only the preview changes; the sticker's own text is updated in applyTextEdit.
        textArtView.setText(text);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void onPhotoPicked(String path) {
        // Decoding is bounded by the screen size. An empty path or a failed decode adds nothing.
        BitmapLoader bitmapLoader = new BitmapLoader(this, screenSize.x, screenSize.y);
        if (!TextUtils.isEmpty(path)) {
            Bitmap bitmap = bitmapLoader.loadBitmap(path, true);
            if (bitmap != null) {

                // When either side exceeds the frame, the bitmap is fit inside 80% of the frame;
                // for example, an 800x600 frame gives a 640x480 box.
                if (bitmap.getWidth() > stickerView.getFrameRect()
                        .width() || bitmap.getHeight() > stickerView.getFrameRect()
                        .height()) {
                    int newWidth = (int) ((int) stickerView.getFrameRect()
                            .width() * .8F);
                    int newHeight = (int) ((int) stickerView.getFrameRect()
                            .height() * .8F);
                    bitmap = ImageScaler.scaleBitmap(bitmap, newWidth, newHeight,
                            ImageScaler.ScaleMode.FIT);
                }

                // Added as a locked layer, so the sticker listener ignores delete and edit events
                // for it.
                StickerItem stickerItem = new StickerItem(bitmap, getResources());
                stickerItem.setTag(path);
                stickerItem.setEditable(false);
                stickerItem.setHidden(false);
                stickerItem.setLocked(true);
                stickerItem.setMirrored(false);
                stickerItem.setShowBorder(true);
                stickerItem.setBorderColor(ContextCompat.getColor(this,
                        R.color.colorSecondarySelected));
                stickerItem.setDeleteIcon(ContextCompat.getDrawable(this,
                        R.drawable.ic_delete_sm));
                stickerItem.setRotateIcon(ContextCompat.getDrawable(this,
                        R.drawable.ic_done_sm));

                stickerView.addImage(stickerItem);

                final RectF bitmapRect = new RectF(0, 0, bitmap.getWidth(),
                        bitmap.getHeight());
                // CENTER keeps the aspect ratio. For example, a 640x480 bitmap in an 800x800 frame
                // at top 100 scales by 1.25 to 800x600 and lands at top 200. The shrink above
                // therefore only bounds pixel size.
                Matrix m = new Matrix();
                m.setRectToRect(bitmapRect, stickerView.getFrameRect(),
                        Matrix.ScaleToFit.CENTER);

                RectF frameRect = new RectF(bitmapRect);
                m.mapRect(frameRect);
                stickerView.fitImageToFrame(getBaseContext(), frameRect, 0);
                stickerView.invalidate();
            }
        }
    }

    @Override
    public void setColor2(int color) {
        // The shader is cleared first because a Paint with a shader ignores its plain colour.
        selectedText.getTextPaint().setShader(null);
        selectedText.getTextPaint().setColor(color);
        textArtView.getPaint().setShader(null);
        textArtView.setTextColor(color);
        textArtView.getPaint().setColor(color);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void onCategorySelected(int selectedCategory) {
        // The camera icon id marks the pick-a-photo entry; every other id is a texture drawable,
        // which is only previewed here until onTextureSelected records it.
        if (selectedCategory == R.drawable.ic_camera) {
            textureGalleryLauncher.launch(new Intent(this,
                    CompositeGalleryScreenLandscape.class)
                    .putExtra("title", getString(R.string.title_choose_photo_for_texture))
                    .putExtra("extra_call_type",
                            CompositeGalleryScreenLandscape.GalleryCallType.BACKGROUND.toString()));
        } else {
            stickerView.setTexture(createTextureBitmap(selectedCategory));
            stickerView.invalidate();
        }
    }

    @Override
    public void onTextureSelected(int selectedTexture) {
        // A 0 keeps the previous choice; onBackPressed then closes the panel and redraws the kept
        // texture.
        if (selectedTexture != 0) {
            selectedTextureId = selectedTexture;
        }
        onBackPressed();
    }

    @Override
    public void setSkew(float scaleX, float scaleY) {
        // Only the preview gets the skew; the sticker's skew is set in applyTextEdit.
        textArtView.setSkew(scaleX, scaleY);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void setShadowColor(int color) {
        // Reapplies the stored preset with the new colour.
        shadowColor = color;
        setShadowStyle(shadowStyle);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    protected void setShadowStyle(int style) {
        applyShadowStyle(style);
    }

    /**
     * Presets 1 to 6 pick a radius and offset; any other index, 0 included, gets a small shadow
     * offset 3 px down and right. Presets 2, 3 and 6 are centred glows of radius 10, 15 and 20,
     * and preset 1 casts upward.
     */
    private void applyShadowStyle(int option) {
        switch (option) {
            case 1:
                selectedText.getTextPaint().setShadowLayer(1.5f, 3, -3, shadowColor);
                textArtView.setShadowLayer(1.5f, 3, -3, shadowColor);
                textArtView.getPaint().setShadowLayer(1.5f, 3, -3, shadowColor);
                break;
            case 2:
                selectedText.getTextPaint().setShadowLayer(10, 0, 0, shadowColor);
                textArtView.setShadowLayer(10, 0, 0, shadowColor);
                textArtView.getPaint().setShadowLayer(10, 0, 0, shadowColor);
                break;
            case 3:
                selectedText.getTextPaint().setShadowLayer(15, 0, 0, shadowColor);
                textArtView.setShadowLayer(15, 0, 0, shadowColor);
                textArtView.getPaint().setShadowLayer(15, 0, 0, shadowColor);
                break;
            case 4:
                selectedText.getTextPaint().setShadowLayer(4, 1, 1, shadowColor);
                textArtView.setShadowLayer(4, 1, 1, shadowColor);
                textArtView.getPaint().setShadowLayer(4, 1, 1, shadowColor);
                break;
            case 5:
                selectedText.getTextPaint().setShadowLayer(7, 5, 9, shadowColor);
                textArtView.setShadowLayer(7, 5, 9, shadowColor);
                textArtView.getPaint().setShadowLayer(7, 5, 9, shadowColor);
                break;
            case 6:
                selectedText.getTextPaint().setShadowLayer(20, 0, 0, shadowColor);
                textArtView.setShadowLayer(20, 0, 0, shadowColor);
                textArtView.getPaint().setShadowLayer(20, 0, 0, shadowColor);
                break;
            default:
                selectedText.getTextPaint().setShadowLayer(1.5f, 3, 3, shadowColor);
                textArtView.setShadowLayer(1.5f, 3, 3, shadowColor);
                textArtView.getPaint().setShadowLayer(1.5f, 3, 3, shadowColor);
                break;
        }
    }

    private void addFragment(int containerViewId, Fragment fragment, String fragmentTag, int enterAnimation,
                             int exitAnimation) {
        // Skipping fragments that are already added avoids the exception a second add would throw
        // on repeated taps.
        boolean isInLayout = fragment.isAdded();
        if (!isInLayout) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(enterAnimation, exitAnimation);
            transaction.add(containerViewId, fragment, fragmentTag);
            transaction.commit();
        }
    }

    private void setBackgroundFromPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // Decoded at a third of the screen size, then cropped and scaled to exactly the design
        // size so the background covers the whole design. A photo that cannot be decoded leaves
        // the background as it is.
        Bitmap backgroundBitmap = BitmapUtils.decodeSampledBitmap(this, screenSize.x / 3, screenSize.y / 3, true, null, path);
        if (backgroundBitmap == null) return;
        // CROP scaling is meant to make the bitmap exactly the design size.
        backgroundBitmap = ImageScaler.scaleBitmap(backgroundBitmap, designWidth, designHeight, ImageScaler.ScaleMode.CROP);

        // As in setBackground: closing the texture panel then keeps this photo.
        selectedTextureId = 0;
        stickerView.setBackgroundImage(backgroundBitmap);
    }

    /**
     * scaleFactor must be frame width / design width, as computed by each caller.
     */
    private void addStickerFromPath(String path, float scaleFactor) {
        Bitmap decodedBitmap = BitmapUtils.decodeSampledBitmap(this, screenSize.x / 3, screenSize.y / 3, true, null, path);

        // Only shrinks when even the smaller side is larger than the larger design side. For
        // example, with design 1080x1080 and a decoded 3000x2000 bitmap, 2000 > 1080. The wider
        // branch then gives ratio 1.5 and scales to 1620x1080. A photo that cannot be decoded is
        // null here and is skipped below.
        int maxDimension = Math.max(designWidth, designHeight);
        int minDecodedDimension = decodedBitmap == null ? 0 : Math.min(decodedBitmap.getWidth(), decodedBitmap.getHeight());
        if (minDecodedDimension > maxDimension) {
            if (decodedBitmap.getWidth() > decodedBitmap.getHeight()) {
                float ratio = (float) decodedBitmap.getWidth() / decodedBitmap.getHeight();
                decodedBitmap = ImageScaler.scaleBitmap(decodedBitmap, (int) (designHeight * ratio),
                        designHeight, ImageScaler.ScaleMode.FIT);
            } else {
                // Portrait or square bitmaps take the design width, and the height keeps the
                // ratio.
                decodedBitmap = ImageScaler.scaleBitmap(decodedBitmap, designWidth,
                        (int) ((float) (decodedBitmap.getHeight() * designWidth) / decodedBitmap.getWidth()),
                        ImageScaler.ScaleMode.FIT);
            }
        }

        if (decodedBitmap != null) {
            int stickerWidth;
            int stickerHeight;
            // Landscape designs size the sticker to 80% of the design height, and the others to
            // 80% of the width. For example, design 1080x1920 with a 1620x1080 bitmap gives
            // 864x576 at x=108, y=672.
            if (designWidth > designHeight) {
                stickerHeight = (int) (designHeight * 0.8f);
                float ratio = (float) decodedBitmap.getWidth() / decodedBitmap.getHeight();
                stickerWidth = (int) (stickerHeight * ratio);
            } else {
                stickerWidth = (int) (designWidth * 0.8f);
                float ratio = (float) decodedBitmap.getWidth() / decodedBitmap.getHeight();
                stickerHeight = (int) (stickerWidth / ratio);
            }
            float x = (designWidth - stickerWidth) / 2f;
            float y = (designHeight - stickerHeight) / 2f;

            // Continuing the example with scale 0.5 and frame origin (20,40): the rect becomes
            // (74,376,506,664) in view pixels.
            final RectF rect3 = new RectF(x, y, x + stickerWidth, y + stickerHeight);
            Matrix m = new Matrix();
            m.postScale(scaleFactor, scaleFactor);
            m.mapRect(rect3);
            rect3.offset(stickerView.getFrameRect().left, stickerView.getFrameRect().top);

            StickerItem sticker = new StickerItem(decodedBitmap, getResources());

            sticker.setTag(path);
            sticker.setEditable(false);
            sticker.setHidden(false);
            sticker.setLocked(true);
            sticker.setMirrored(false);
            sticker.setShowBorder(true);
            sticker.setBorderColor(
                    ContextCompat.getColor(this, R.color.colorSecondarySelected));
            sticker.setDeleteIcon(
                    ContextCompat.getDrawable(this, R.drawable.ic_delete_sm));
            sticker.setRotateIcon(
                    ContextCompat.getDrawable(this, R.drawable.ic_done_sm));
            stickerView.addImage(sticker);

            stickerView.fitImageToFrame(this, rect3, 0);
        }
    }

    private void addDefaultText() {
        // Order matters: addTextSticker sets selectedText, which showTextEditor reads.
        addTextSticker(getString(R.string.text_dummy));
        showTextEditor(false, -1);
    }

    private void addDrawableSticker(@DrawableRes int drawableRes) {
        // The resource must be a BitmapDrawable, or the cast fails; cropping to the design size
        // makes the guide cover the whole poster.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), drawableRes, null);
        Bitmap bitmap = ImageScaler.scaleBitmap(((BitmapDrawable) drawable).getBitmap(),
                designWidth, designHeight, ImageScaler.ScaleMode.CROP);

        float scaleFactor = stickerView.getFrameRect().width() / designWidth;
        addBitmapSticker(bitmap, scaleFactor);
        stickerView.invalidate();
    }

    /**
     * Places the bitmap centred at its own size in design units; a design-size bitmap gets x=y=0,
     * so its rect equals the frame rect.
     */
    private void addBitmapSticker(Bitmap bitmap, float scaleFactor) {
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            float x = (designWidth - width) / 2f;
            float y = (designHeight - height) / 2f;

            final RectF rect3 = new RectF(x, y, x + width, y + height);
            Matrix m = new Matrix();
            m.postScale(scaleFactor, scaleFactor);
            m.mapRect(rect3);
            rect3.offset(stickerView.getFrameRect().left, stickerView.getFrameRect().top);

            StickerItem sticker = new StickerItem(bitmap, getResources());

            sticker.setTag("");
            sticker.setEditable(true);
            sticker.setHidden(false);
            sticker.setLocked(false);
            // Alpha 153 is 60% opacity. Unlocked layers can be deleted through the sticker
            // listener, which the guide relies on.
            sticker.setAlpha(153);
            sticker.setMirrored(false);
            sticker.setShowBorder(false);
            sticker.setBorderColor(
                    ContextCompat.getColor(this, R.color.colorSecondarySelected));
            sticker.setDeleteIcon(
                    ContextCompat.getDrawable(this, R.drawable.ic_delete_sm));
            sticker.setRotateIcon(
                    ContextCompat.getDrawable(this, R.drawable.ic_done_sm));
            stickerView.addImage(sticker);

            stickerView.fitImageToFrame(this, rect3, 0);
        }
    }

    /**
     * startX and startY are design-unit offsets from the centred position, applied before scaling
     * to view pixels. loadStickersAsync calls this from its worker, so the view's layer list is
     * changed on the UI thread, in call order and before onPostExecute.
     */
    private void addBitmapStickerAt(Bitmap bitmap, float scale, int startX, int startY) {
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            float x = (designWidth - width) / 2f + startX;
            float y = (designHeight - height) / 2f + startY;
            final RectF rect3 = new RectF(x, y, x + width, y + height);
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            m.mapRect(rect3);
            rect3.offset(stickerView.getFrameRect().left, stickerView.getFrameRect().top);

            StickerItem sticker = new StickerItem(bitmap, getResources());

            sticker.setTag("");
            sticker.setEditable(false);
            sticker.setHidden(false);
            sticker.setLocked(true);
            sticker.setMirrored(false);
            sticker.setShowBorder(true);
            sticker.setBorderColor(
                    ContextCompat.getColor(this, R.color.colorSecondarySelected));
            sticker.setDeleteIcon(
                    ContextCompat.getDrawable(this, R.drawable.ic_delete_sm));
            sticker.setRotateIcon(
                    ContextCompat.getDrawable(this, R.drawable.ic_done_sm));
            runOnUiThread(() -> {
                stickerView.addImage(sticker);

                stickerView.fitImageToFrame(this, rect3, 0);
            });
        }
    }

    private void loadStickersAsync(List<String> paths) {
        new AsyncTask<Void, Void, Void>() {
            // Pixel margin used as the cumulative design-unit shift between loaded stickers; for
            // example, 4 gives shifts of 0, 4, 8 and so on.
            final float offset = getResources().getDimension(R.dimen.margin_tiny);
            int w, h;
            float x, y;

            @Override
            protected void onPreExecute() {
                w = stickerView.getWidth();
                h = stickerView.getHeight();
                x = y = 0;
                super.onPreExecute();
            }

            // Each further sticker is shifted by a small margin so they don't overlap exactly
            private void placeBitmap(Bitmap b) {
                if (b != null) {
                    // Computed on the worker thread from the frame rect that fitFrameToScreen set.
                    float scaleFactor = stickerView.getFrameRect().width() / designWidth;
                    addBitmapStickerAt(b, scaleFactor, (int) x, (int) y);
                    x += offset;
                    y += offset;
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                for (int i = 0; i < paths.size(); i++) {
                    try {
                        // The get call blocks the worker until Glide has loaded the bitmap; a
                        // failed path is skipped and does not advance the shift.
                        Bitmap bitmap = Glide
                                .with(PosterEditFreeCollageScreen.this)
                                .asBitmap()
                                .load(paths.get(i))
                                .submit()
                                .get();
                        placeBitmap(bitmap);

                    } catch (InterruptedException | ExecutionException ignored) {
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                // One redraw after all paths have been tried.
                stickerView.invalidate();
                super.onPostExecute(unused);
            }
        }.execute();
    }

    private void addTextSticker(String stickerText) {
        // Both scale and scaleFactor are frame width / design width; the text size is scaled so it
        // matches the on-screen frame.
        float scale = stickerView.getFrameRect().width() / designWidth;
        String fontPath = "fonts/AlexBrush-Regular.ttf";

        String loadedTypeface = fontPath;
        Typeface typeface = FontLoader.loadTypeface(this, loadedTypeface);
        float scaleFactor = stickerView.getFrameRect().width() / designWidth;

        Rect textBounds = new Rect();
        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(typeface);
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(
                getResources().getDimension(R.dimen.text_size_add_text) * scaleFactor);
        textPaint.getTextBounds(stickerText, 0, stickerText.length(), textBounds);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int w = textBounds.width();
        // Uses the full line height from the font metrics rather than the glyph bounds, so
        // ascenders and descenders fit.
        int h = (int) (fm.bottom - fm.top);
        Log.e(stickerText, "w:" + w + "h:" + h);
        int offset = w / 2;
        float[] offsets = new float[]{
                stickerView.getWidth() / 2F,
                stickerView.getHeight() / 2F
        };
        // Centres the text horizontally on the view centre and puts the baseline there, since
        // fm.top is negative. For example, a 1000x800 view, w 200 and fm.top -40 give (400,360).
        final int[] position = new int[]{(int) (offsets[0] - offset), (int) (offsets[1] + fm.top)};

        final RectF rect3 = new RectF(position[0], position[1], position[0] + w, position[1] + offsets[1]);
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        m.mapRect(rect3);
        rect3.offset(stickerView.getFrameRect().left, stickerView.getFrameRect().top);
        offsets[0] *= scale;
        offsets[1] *= scale;

        // Offsets become relative to the scaled top-left corner; the position itself is kept
        int scaledTop = (int) (offsets[1] + fm.top);
        int scaledLeft = (int) (offsets[0] - offset);
        // Continuing with scale 0.5: offsets (250,200), scaledLeft 150, scaledTop 160, so offsets
        // become (100,40). Whatever the scale, they end at about (w/2, -fm.top).
        offsets[0] -= scaledLeft;
        offsets[1] -= scaledTop;

        // The new text becomes the selection, so the editor opened next edits it.
        selectedText = new TextSticker(w, h, getResources(), textPaint);
        selectedText.setFontName(loadedTypeface);
        selectedText.setText(stickerText);
        selectedText.setBorderColor(
                ContextCompat.getColor(this, R.color.colorSecondarySelected));
        selectedText.setIcon(
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_delete_sm, null));
        selectedText.layout(getResources(), position, offsets, 0);
        stickerView.addImage(selectedText);
    }

    private Bitmap createTextureBitmap(int textureRes) {
        // Tiles the drawable across a design-size ARGB bitmap, so the texture's pattern scale is
        // in design pixels. The design size must be positive, since Bitmap.createBitmap rejects
        // zero.
        Rect rect = new Rect(0, 0, designWidth, designHeight);
        BitmapDrawable textureDrawable = (BitmapDrawable) getResources().getDrawable(textureRes);
        textureDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        final Bitmap resultBitmap = Bitmap.createBitmap(rect.width(),
                rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        textureDrawable.setBounds(rect);
        textureDrawable.draw(canvas);

        return resultBitmap;
    }

    private void selectNeighborText(boolean goBackward) {
        List<Object> items = LayerManager.getInstance().getItems();
        // Searches LayerManager order from the current text and stops if the text is not there or
        // is the only item.
        int currentIndex = items.indexOf(selectedText);
        if (currentIndex == -1 || items.size() <= 1) return;

        int step = goBackward ? -1 : 1;
        int startIndex = currentIndex + step;
        // Visits at most every other item once, wrapping around; if no other text exists, the
        // selection and editor stay as they are.
        for (int i = 0; i < items.size() - 1; i++) {
            // Double modulo because Java's % keeps the dividend's sign; for example, backward from
            // index 0 of 4 gives ((-1%4)+4)%4 = 3.
            int index = ((startIndex % items.size()) + items.size()) % items.size();
            Object object = items.get(index);
            if (object instanceof TextSticker) {
                selectedText = (TextSticker) object;
                refreshTextEditor();
                return;
            }
            startIndex += step;
        }
    }

    /**
     * Requires an open editor; it pushes every stored attribute of the new selection into the
     * fragment.
     */
    private void refreshTextEditor() {
        clearSelectionExcept(selectedText);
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
     * A text target has its icon toggled rather than shown, so a second call on the same text
     * hides it; an image target gets a border. All others are cleared, and null clears everything.
     */
    private void clearSelectionExcept(Object target) {
        for (Object object : stickerView.getImageList()) {
            if (object instanceof TextSticker) {
                if (object.equals(target)) {
                    TextSticker textSticker = (TextSticker) target;
                    // onStickerTouchUp relies on this toggle to deselect a text that is tapped
                    // twice.
                    textSticker.setShowIcon(!textSticker.isShowIcon());
                } else {
                    TextSticker textSticker = (TextSticker) object;
                    textSticker.setShowIcon(false);
                }
            } else if (object instanceof StickerItem) {
                if (object.equals(target)) {
                    StickerItem imageSticker = (StickerItem) target;
                    imageSticker.setShowBorder(true);
                } else {
                    StickerItem imageSticker = (StickerItem) object;
                    imageSticker.setShowBorder(false);
                }
            }
        }
    }

    /**
     * Returns the display size in pixels from the resource display metrics.
     */
    private Point getScreenSize() {
        Point ret = new Point();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        ret.x = displayMetrics.widthPixels;
        ret.y = displayMetrics.heightPixels;
        return ret;
    }

    private int pickRandom(int[] source) {
        // An empty array makes nextInt throw.
        return source[new Random().nextInt(source.length)];
    }

    /**
     * Fits the largest rect with the design's aspect ratio inside the view and centres it. For
     * example, a 1080x1500 view and a 1080x1920 design give 843.75x1500 at x 118.125.
     */
    private void fitFrameToScreen() {
        float ratioHtoW = (float) designHeight / designWidth;
        float stickerViewW = stickerView.getWidth();
        float stickerViewH = ratioHtoW * stickerViewW;
        if (stickerViewH > stickerView.getHeight()) {
            float ratioWtoH = (float) designWidth / designHeight;
            stickerViewH = stickerView.getHeight();
            stickerViewW = ratioWtoH * stickerViewH;
        }
        final RectF initRect = new RectF(0, 0, stickerViewW, stickerViewH);
        float x = stickerView.getWidth() / 2f;
        float y = stickerView.getHeight() / 2f;
        float xoff = initRect.centerX();
        float yoff = initRect.centerY();
        initRect.offsetTo(x - xoff, y - yoff);

        stickerView.setFrameRect(initRect);
    }

    private void setupCollageView(boolean isFirstLaunch) {
        screenSize = getScreenSize();
        textureFragment = new TextureOptionFragment();

        stickerView = binding.sticker;
        stickerView.invalidate();

        // The view has no size until layout, so frame and texture setup wait for the first layout;
        // the listener removes itself so the texture is not re-picked later.
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                fitFrameToScreen();
                // Random unless a restored id is present.
                if (savedTextureId == 0 || isFirstLaunch) {
                    savedTextureId = pickRandom(AppPaths.textureIcons);
                }
                selectedTextureId = savedTextureId;
                stickerView.setTexture(createTextureBitmap(selectedTextureId));
                stickerView.invalidate();
            }
        });

        stickerView.setOnStickClickListener(new StickerViewEditCollage.StickerListener() {
            @Override
            public void onStickerSelectionChanged(final Object object, final boolean isSelectedMode) {
                // In selected mode the layer is removed from LayerManager, except for locked
                // images; a removed text also returns the default toolbar.
                if (isSelectedMode) {
                    if (object instanceof StickerItem) {
                        StickerItem imageSticker = (StickerItem) object;
                        if (imageSticker.isLocked()) {
                            return;
                        }
                    }
                    if (object instanceof TextSticker) {
                        binding.toolbarTextEdit.getRoot().setVisibility(View.GONE);
                        binding.toolbarDefault.getRoot().setVisibility(View.VISIBLE);
                    }
                    LayerManager.getInstance().getItems().remove(object);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerEditModeChanged(final Object object, final boolean isTextEditor) {
                // Editing an unlocked image hides its border; locked images are ignored.
                if (isTextEditor && object instanceof StickerItem) {
                    StickerItem imageSticker = (StickerItem) object;
                    if (imageSticker.isLocked()) {
                        return;
                    }
                    imageSticker.setShowBorder(false);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerTouchDown(final Object object) {

            }

            @Override
            public void onStickerTouchUp(final Object object) {
                // A second tap on the selected text with its icon shown deselects it; otherwise
                // the tapped text becomes selected and the text toolbar replaces the others.
                if (object instanceof TextSticker) {
                    if (selectedText != null &&
                            selectedText.equals(object) && selectedText.isShowIcon()) {
                        selectedText = null;
                        textArtView = null;
                        binding.toolbarTextEdit.getRoot().setVisibility(View.GONE);
                        binding.toolbarDefault.getRoot().setVisibility(View.VISIBLE);
                    } else {
                        selectedText = (TextSticker) object;
                        binding.toolbarTextEdit.getRoot().setVisibility(View.VISIBLE);
                        binding.toolbarDefault.getRoot().setVisibility(View.GONE);
                        binding.toolbarToolsEdit.getRoot().setVisibility(View.GONE);
                    }
                    // Toggles the icon: on for a first tap, off for a second tap on the same text.
                    clearSelectionExcept(object);
                } else if (object instanceof StickerItem) {
                    StickerItem imageSticker = (StickerItem) object;
                    // Tapping a locked image clears all marks, even its own border.
                    if (imageSticker.isLocked()) {
                        clearSelectionExcept(null);
                    } else {
                        clearSelectionExcept(object);
                    }
                }
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_template_edit_screen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Releases the sticker bitmaps before the activity is torn down.
        stickerView.releaseStickers();
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt gives 0 when the key is missing, which leads to a random texture on layout.
        savedTextureId = savedInstanceState.getInt(textureIdKey);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (stickerView != null) {
            stickerView.invalidate();
        }
    }

    @Override
    public void onBackPressed() {
        // Order decides what back closes: the text editor first, then the texture panel, then the
        // save-or-discard dialog, then the screen itself.
        if (textEditFragment != null) {
            textEditFragment.handleBack();
        } else if (textureFragment.isVisible()) {
            // Redraws the kept texture, so a texture only previewed through onCategorySelected is
            // replaced. With 0 the current background stays.
            if (selectedTextureId != 0) {
                stickerView.setTexture(createTextureBitmap(selectedTextureId));
            }
            stickerView.invalidate();
            getSupportFragmentManager().beginTransaction().remove(textureFragment).commitAllowingStateLoss();
            textEditFragment = null;
            binding.toolbarDefault.getRoot().setVisibility(View.VISIBLE);
        } else if (LayerManager.getInstance().isVisible()) {
            ExitConfirmDialog.show(this, new ExitConfirmDialog.ExitDialogListener() {
                @Override
                public void onSave() {
                    onClickDone(null);
                }

                @Override
                public void onDiscard() {
                    // Discarding calls the superclass directly so that this override, and its
                    // dialog, is not entered again.
                    PosterEditFreeCollageScreen.super.onBackPressed();
                }
            });
        } else {
            if (AdManager.isInterstitialReady(getApplication())) {
                AdManager.showInterstitial(this);
            }
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(textureIdKey, savedTextureId);
    }

    public void updateTextEditor() {
        // The fragment's view exists only while it is attached and not being removed, so the
        // lookup is skipped otherwise.
        if (textEditFragment != null && textEditFragment.isAdded() && !textEditFragment.isRemoving()) {
            textArtView = textEditFragment.getView().findViewById(R.id.preview_text_art_view);
            if (selectedText != null) {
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
        }
    }

    public void applyTextEdit(String text, int color, int resource, String typeface,
                                 int opacity, float skewX, float skewY, int curve,
                                 float shadowRadius, float shadowDx, float shadowDy, int shadowColor,
                                 boolean stayOpen, boolean backward) {
        // True when text, curve, skew and font are unchanged, which means the sticker's size and
        // layout stay valid.
        boolean onlyAppearanceChanged = Validations.equalsSafe(selectedText.getText(), text)
                && selectedText.getArcAngle() == curve
                && selectedText.getSkewX() == skewX
                && selectedText.getSkewY() == skewY
                && Validations.equalsSafe(selectedText.getFontName(), typeface);
        // True only when every argument matches the sticker, which means nothing was edited.
        boolean metricsChanged = onlyAppearanceChanged &&
                selectedText.getAlpha() == opacity &&
                selectedText.getShadowRadius() == shadowRadius &&
                selectedText.getShadowColor() == shadowColor &&
                selectedText.getShadowDx() == shadowDx &&
                selectedText.getShadowDy() == shadowDy &&
                selectedText.getIconResId() == resource &&
                selectedText.getTextPaint().getColor() == color;

        // Nothing changed: only close the editor or move on to the neighbouring text
        if (metricsChanged) {
            if (!stayOpen) {
                closeTextEditor();
            } else {
                selectNeighborText(backward);
            }
        } else {
            // Copies every value onto the sticker, whichever of them changed.
            selectedText.setText(text);
            selectedText.setArcAngle(curve);
            selectedText.setSkewX(skewX);
            selectedText.setSkewY(skewY);
            selectedText.setAlpha2(opacity);
            selectedText.setShadowRadius(shadowRadius);
            selectedText.setShadowDx(shadowDx);
            selectedText.setShadowDy(shadowDy);
            // Hides the selection icon so the edited text is drawn without it.
            selectedText.setShowIcon(false);
            selectedText.setShadowColor(shadowColor);
            selectedText.setFillResource(this, resource, color);
            selectedText.setTypefaceAndFontName(FontLoader.loadTypeface(this, typeface), typeface);
            // Same geometry needs only a redraw; otherwise the text is measured and laid out
            // again.
            if (onlyAppearanceChanged) {
                stickerView.invalidate();
            } else {
                updateTextSticker(text);
            }

            // stayOpen keeps the editor open and moves to the previous or next text, chosen by
            // backward.
            if (!stayOpen) {
                closeTextEditor();
            } else {
                selectNeighborText(backward);
            }
        }
    }

    /**
     * Takes the text out of LayerManager, measures the new text with the updated paint and re-adds
     * it at the view centre once the next layout has run.
     */
    private void updateTextSticker(String text) {
        LayerManager.getInstance().getItems().remove(selectedText);
        Rect rect = new Rect();
        selectedText.getTextPaint().getTextBounds(text, 0, text.length(), rect);
        selectedText.setPendingLayout(true);
        float scale = stickerView.getFrameRect().width() / designWidth;
        Paint.FontMetrics fm = selectedText.getTextPaint().getFontMetrics();
        int w = rect.width(), h = (int) (fm.bottom - fm.top);
        Log.e(text, "w:" + w + "h:" + h);

        int offset = 0;
        // The anchor follows the paint's alignment: 0 for LEFT, half the width for CENTER and the
        // full width for RIGHT. For example, w 300 centred gives 150.
        if (selectedText.getTextPaint().getTextAlign() == Paint.Align.CENTER) {
            offset = w / 2;
        } else if (selectedText.getTextPaint().getTextAlign() == Paint.Align.RIGHT) {
            offset = w;
        }
        selectedText.setSize(w, h);
        final int finalOffset = offset;
        // The sticker is re-added once the view has been laid out again
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself so the text is re-added only once.
                stickerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                float[] offsets = new float[]{
                        stickerView.getWidth() / 2F,
                        stickerView.getHeight() / 2F
                };
                final int[] position = new int[]{(int) (offsets[0] - finalOffset), (int) (offsets[1] + fm.top)};
                final RectF rect3 = new RectF(position[0], position[1], position[0] + w, position[1] + offsets[1]);
                Matrix m = new Matrix();
                m.postScale(scale, scale);
                m.mapRect(rect3);
                rect3.offset(stickerView.getFrameRect().left, stickerView.getFrameRect().top);

                offsets[0] *= scale;
                offsets[1] *= scale;

                // As in addTextSticker, the offsets end at about (finalOffset, -fm.top) relative
                // to the position.
                int scaledLeft = (int) (offsets[0] - finalOffset);
                int scaledTop = (int) (fm.top + offsets[1]);
                offsets[0] -= scaledLeft;
                offsets[1] -= scaledTop;
                selectedText.layout(getResources(), position, offsets, 0);
                stickerView.addImage(selectedText);
                stickerView.invalidate();
            }
        });
    }

    @Override
    public void onCancel() {
        // Closes the cut list only while it is showing; onConfirm does the same.
        if (cutListFragment != null) {
            if (cutListFragment.isVisible()) {
                removeFragmentWithAnim(
                        cutListFragment, R.anim.paste_cut_list_slide_in_from_left,
                        R.anim.paste_cut_list_slide_out_to_right);
            }
        }
    }

    @Override
    public void onAddCut() {
        // Opens the gallery titled for choosing a photo to cut, with the BACKGROUND call type.
        Intent intent = new Intent(this, CompositeGalleryScreenLandscape.class);
        intent.putExtra("title", getString(R.string.title_choose_photo_to_cut));
        intent.putExtra("extra_call_type",
                CompositeGalleryScreenLandscape.GalleryCallType.BACKGROUND.toString());
        // Starts the chain of gallery, then AICutActivityInPaint, then cut list reload.
        aiCutLauncher.launch(intent);
    }

    @Override
    public void onConfirm() {
        if (cutListFragment != null) {
            if (cutListFragment.isVisible()) {
                removeFragmentWithAnim(
                        cutListFragment, R.anim.paste_cut_list_slide_in_from_left,
                        R.anim.paste_cut_list_slide_out_to_right);
            }
        }
    }

    @Override
    public void onCancel2() {
        // Treated as a back press, so it goes through the same panel-closing order.
        onBackPressed();
    }

    private void removeLastSticker() {
        // The list must not be empty, or get(-1) throws; onGuideToggle checks this first. Only an
        // image layer on top is recycled and removed.
        int lastIndex = stickerView.getImageList().size() - 1;
        if (stickerView.getImageList().get(lastIndex) instanceof StickerItem) {
            ((StickerItem) stickerView.getImageList().get(lastIndex)).recycle();
            stickerView.getImageList().remove(lastIndex);
            stickerView.invalidate();
        }
    }

    public void onClickDone(View view) {
        // Selection marks and the LayerManager flag are cleared before rendering, so they are not
        // drawn into the saved image.
        clearSelectionExcept(null);
        LayerManager.getInstance().setVisible(false);
        final Bitmap mainBitmap = stickerView.getFinalBitmap();
        // Once the file is written, the share screen opens with its absolute path and this screen
        // finishes. The view may be null, as it is when called from the exit dialog.
        new ImageSaveTask(this, mainBitmap, true, new ImageSaveTask.ImageSavedListener() {
            @Override
            public void onSaved(File savedFile) {
                Intent intent = new Intent(PosterEditFreeCollageScreen.this, ShareActivity.class);
                intent.putExtra("imageUrl", savedFile.getAbsolutePath());
                startActivity(intent);
                PosterEditFreeCollageScreen.this.finish();
            }
        }).execute();
    }

    public Uri createPreviewUri() {
        File templatePreview = new File(StoragePaths.create(this).cacheDir);
        if (!templatePreview.exists())
            templatePreview.mkdirs();
        // One fixed file in the cache folder, deleted and rewritten on each preview.
        File previewFile = new File(templatePreview, "temp.jpg");
        if (previewFile.exists()) {
            previewFile.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(previewFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        clearSelectionExcept(null);
        LayerManager.getInstance().setVisible(false);
        // Renders the poster the same way as a save, as JPEG at quality 90, and returns a file URI
        // for the preview screen.
        stickerView.getFinalBitmap().compress(Bitmap.CompressFormat.JPEG, 90, fos);

        return Uri.fromFile(previewFile);
    }

}
