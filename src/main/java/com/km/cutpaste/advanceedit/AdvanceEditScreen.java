/*
 * Lets the user refine a cut-out image. It loads the cut image, and the original photo when one
 * exists, from files named in the intent, then hands them to EraseView for manual erasing,
 * restoring, automatic erasing and clean-up. An effects panel applies colour filters and flips,
 * passing bitmaps through the static fields AppPaths.cachedBitmap, AppPaths.secondaryBitmap and
 * FlipBitmapHolder.bitmap, which the effect tasks read and replace in turn. Saving crops the
 * erased bitmap to the view's destination rect, trims transparent margins in native code, writes
 * three PNG files in parallel and finishes once all three writes report back. The auto-erase tool
 * needs a premium check, a rewarded-ad unlock or a purchase through Play Billing, whose callbacks
 * this activity also handles.
 */
package com.km.cutpaste.advanceedit;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.autobackgroundremover_native.AutoBgRemoverNdkClass;
import com.km.cutpaste.RestorePurchaseActivity;
import com.km.cutpaste.util.R;
import com.km.inapppurchase.BillingHelper;

import ads.AdManager;
import ads.AdPrefs;
import callbacks.Action;
import com.km.inapppurchase.OnSkuLoadedListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import dialog.ExitConfirmDialog;
import flip.FlipBitmapHolder;
import flip.FlipDirection;
import flip.FlipEffectTask;
import gesture.GestureEndListener;
import gesture.IndexListener;
import app.bitmap.BitmapUtils;
import segmentation.AppPaths;
import segmentation.StoragePaths;
import app.image.loader.AppPreferences;
import app.image.ImageUtils;
import app.image.BitmapFilters;
import app.image.ColorViewBuilder;
import app.ui.ProcessDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Implements the fragment, gesture, index, auto-remover and billing listener interfaces, so each
 * of those sources calls back into this one activity rather than into separate helper objects.
 */
public class AdvanceEditScreen extends AppCompatActivity implements EraseOptionsFragment.EraseOptionsListener, GestureEndListener, IndexListener, EraseView.OnRemoverCompleteListener, PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    /**
     * Set from the "editimagepath" extra or from EXTRA_TRIMMED_IMAGE_PATH. saveEdit writes the
     * trimmed bitmap here, and finishWithResult returns it to the caller.
     */
    protected String resultPath;
    static {
        // A static block runs once when the class is loaded, before any layout is inflated, so
        // AppCompat can load vector drawables from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

    }
    /**
     * Adds the fragment with fade animations. commit() is asynchronous, so the fragment is
     * attached only when the transaction later runs, not when this method returns.
     */
    private void addFragment(int containerId, Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.add(containerId, fragment, tag);
        transaction.commit();
    }



    /**
     * Tracks two layers so a new effect can sit on top of the one already shown: a colour filter
     * (isPrimaryEffect, lastEffectId) and a flip (isSecondaryEffect, pendingEffectId). Example:
     * sepiabutton, then horizontalbutton. The first call finds no flip, resets secondaryBitmap to
     * the cached original and runs the filter. The second finds isPrimaryEffect true and calls
     * runEffectTransition(sepiabutton, horizontalbutton), which rebuilds the filtered base and
     * then flips it.
     */
    private void applyEffect(int effectId) {
        isEdited = true;
        setEffectPanelVisible(false);
        // Any applied effect hides the restore tool, because the shown bitmap no longer matches
        // the original used for restoring.
        adderContainer.setVisibility(View.GONE);
        eraseView.setEdited(true);
        switch (effectId) {
            case R.drawable.blackwhitebutton:
                // With a flip already showing, the filter is rebuilt on top of the flipped base
                // through PrepareEffectTask. Otherwise it starts from the cached original.
                if (isSecondaryEffect) {
                    runEffectTransition(pendingEffectId, R.drawable.blackwhitebutton);
                } else {
                    AppPaths.secondaryBitmap = AppPaths.cachedBitmap;
                    runEffect(R.drawable.blackwhitebutton);
                }
                // Only the filter flag is set here. isSecondaryEffect keeps its value, so a flip
                // applied earlier is still known to be active.
                isPrimaryEffect = true;
                lastEffectId = R.drawable.blackwhitebutton;
                break;
            case R.drawable.horizontalbutton:
                // Flips take one of three routes. With a filter active, the filter base is rebuilt
                // and then flipped. With only a flip active, PrepareEffectTask takes the previous
                // flip result from FlipBitmapHolder as the base, so the new flip stacks on it.
                // With nothing active, the flip runs on the cached original.
                if (isPrimaryEffect) {
                    runEffectTransition(lastEffectId, R.drawable.horizontalbutton);
                } else if (isSecondaryEffect) {
                    AppPaths.secondaryBitmap = AppPaths.cachedBitmap;
                    runEffectTransition(R.drawable.horizontalbutton, R.drawable.horizontalbutton);
                } else {
                    AppPaths.secondaryBitmap = AppPaths.cachedBitmap;
                    runEffect(R.drawable.horizontalbutton);
                }
                // The filter flag is cleared after a flip. The next filter therefore goes through
                // runEffectTransition with pendingEffectId as the base to rebuild.
                isPrimaryEffect = false;
                isSecondaryEffect = true;
                pendingEffectId = R.drawable.horizontalbutton;
                break;
            case R.drawable.oldphotobutton:
                if (isSecondaryEffect) {
                    runEffectTransition(pendingEffectId, R.drawable.oldphotobutton);
                } else {
                    AppPaths.secondaryBitmap = AppPaths.cachedBitmap;
                    runEffect(R.drawable.oldphotobutton);
                }
                isPrimaryEffect = true;
                lastEffectId = R.drawable.oldphotobutton;
                break;
            // Shows the cached original again and clears both layers. The value -1 marks "no
            // effect", and runEffectTransition ignores it.
            case R.drawable.originalbutton:
                Bitmap originalBitmap = AppPaths.cachedBitmap;
                if (originalBitmap != null) {
                    eraseView.setEffectBitmap(originalBitmap);
                }
                isSecondaryEffect = false;
                isPrimaryEffect = false;
                lastEffectId = -1;
                pendingEffectId = -1;
                break;
            case R.drawable.sepiabutton:
                if (isSecondaryEffect) {
                    runEffectTransition(pendingEffectId, R.drawable.sepiabutton);
                } else {
                    AppPaths.secondaryBitmap = AppPaths.cachedBitmap;
                    runEffect(R.drawable.sepiabutton);
                }
                isPrimaryEffect = true;
                lastEffectId = R.drawable.sepiabutton;
                break;
            case R.drawable.verticalbutton:
                if (isPrimaryEffect) {
                    runEffectTransition(lastEffectId, R.drawable.verticalbutton);
                } else if (isSecondaryEffect) {
                    AppPaths.secondaryBitmap = AppPaths.cachedBitmap;
                    runEffectTransition(R.drawable.verticalbutton, R.drawable.verticalbutton);
                } else {
                    AppPaths.secondaryBitmap = AppPaths.cachedBitmap;
                    runEffect(R.drawable.verticalbutton);
                }
                isPrimaryEffect = false;
                isSecondaryEffect = true;
                pendingEffectId = R.drawable.verticalbutton;
                break;

            // Any id other than the six effect drawables only shows a "not available" toast and
            // leaves the effect state unchanged.
            default:
                Toast.makeText(getBaseContext(), R.string.txt_effect_notavaible, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Picks one of three badge states. The video icon shows when ads are on and a rewarded ad is
     * loaded. The pro icon shows when the user has no premium. Premium users get no badge.
     * Example: an ad-free user without premium sees the pro icon.
     */
    private void updateProBadge() {
        if (!AdPrefs.isAdFree(this) && AdManager.isRewardReady()) {
            proBadge.setImageResource(R.drawable.video);
        } else {
            if(!BillingHelper.isPremiumActive(this)) {
                proBadge.setImageResource(R.drawable.pro);
            }else{
                proBadge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Colour filters run on ApplyEffectTask. Flips store their source in FlipBitmapHolder.bitmap
     * before FlipEffectTask is started with the view and a direction. The source is the current
     * effect bitmap, or the cached original when that bitmap is null or recycled.
     */
    private void runEffect(int effectId) {
        switch (effectId) {
            case R.drawable.blackwhitebutton:
            case R.drawable.oldphotobutton:
            case R.drawable.sepiabutton:
                new ApplyEffectTask().execute(effectId);
                break;
            case R.drawable.verticalbutton:
                // Drawing a recycled bitmap throws, so a recycled secondary bitmap is replaced by
                // the cached original.
                if (AppPaths.secondaryBitmap != null && !AppPaths.secondaryBitmap.isRecycled()) {
                    FlipBitmapHolder.bitmap = AppPaths.secondaryBitmap;
                } else {
                    FlipBitmapHolder.bitmap = AppPaths.cachedBitmap;
                }
                // The vertical button flips with FlipDirection.TOP, and the horizontal button
                // below uses FlipDirection.LEFT.
                new FlipEffectTask(eraseView, this, FlipDirection.TOP).execute();
                break;
            case R.drawable.horizontalbutton:
                if (AppPaths.secondaryBitmap != null && !AppPaths.secondaryBitmap.isRecycled()) {
                    FlipBitmapHolder.bitmap = AppPaths.secondaryBitmap;
                } else {
                    FlipBitmapHolder.bitmap = AppPaths.cachedBitmap;
                }
                new FlipEffectTask(eraseView, this, FlipDirection.LEFT).execute();
                break;
            case R.drawable.originalbutton:
                Bitmap originalBitmap = AppPaths.cachedBitmap;
                if (originalBitmap != null) {
                    eraseView.setEffectBitmap(originalBitmap);
                }
                break;

            default:
                Toast.makeText(getBaseContext(), getString(R.string.txt_effect_notavaible), Toast.LENGTH_SHORT).show();
                break;
        }
    }
    /**
     * Every listed case starts the same PrepareEffectTask, which rebuilds the current effect's
     * base and then runs nextEffect. An unknown current id does nothing, so no next effect is
     * applied either. Example: -1, left by the original button.
     */
    private void runEffectTransition(int currentEffect, int nextEffect) {
        switch (currentEffect) {
            case R.drawable.blackwhitebutton:
            case R.drawable.oldphotobutton:
            case R.drawable.sepiabutton:
                new PrepareEffectTask(currentEffect,nextEffect).execute();
                break;
            case R.drawable.verticalbutton:
                new PrepareEffectTask(currentEffect,nextEffect).execute();
                break;
            case R.drawable.horizontalbutton:
                new PrepareEffectTask(currentEffect,nextEffect).execute();
                break;

            default:
                break;
        }
    }
    /**
     * Set in initViews and used by showFragment and detachFragment.
     */
    private FragmentManager fragmentManager;
    private EraseOptionsFragment eraseFragment;

    /**
     * Its visibility also acts as the "effects mode" flag, checked by onIndexChanged,
     * onBackPressed and every tool click.
     */
    private View effectsPanel;

    /**
     * Hides the fragment instead of removing it, so it keeps its state and showFragment can bring
     * it back.
     */
    private void detachFragment(Fragment fragment) {
        fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).hide(fragment).commit();
    }

    // UI Components
    private EraseView eraseView;
    /**
     * highlightTool keeps at most one of these five tool icons selected, and tints its label with
     * the active colour.
     */
    private ImageView eraserIcon, adderIcon, zoomIcon, autoEraseIcon;
    private TextView eraserLabel, adderLabel, zoomLabel, autoEraseLabel;
    private ImageView effectIcon;
    private TextView effectLabel;
    /**
     * Shared by saveEdit, the effect tasks and finishWithResult. Each task overwrites the field
     * with its own new dialog.
     */
    private ProcessDialog loadingDialog;
    /**
     * Kept only so onDestroy can cancel a load that is still running.
     */
    private AsyncTask<Void, Void, Void> loadTask;
    private ConstraintLayout rootLayout;

    /**
     * The latest size reported by the options fragment. onCleanUpClick raises any value below 15
     * to 15 before using it.
     */
    private int cleanUpSize = 25;
    private ImageView previewToggleIcon;

    /**
     * isEdited is set by any applied effect, and finishWithResult reads it to decide whether to
     * delete the companion files. The other two flags mark an active filter and an active flip.
     */
    private boolean
            isEdited, isPrimaryEffect, isSecondaryEffect;

    /**
     * Companion files in the cut directory. Both are set only when the load path found or derived
     * them. finishWithResult deletes them after an effect was applied.
     */
    private String originalJpgPath, editedPngPath;
    /**
     * Set from the "editimagepath" load path. The EXTRA_CROPPED_IMAGE_PATH path sets only
     * originalImagePath, from its extra, so saveEdit falls back to editedPngPath for the erased
     * image.
     */
    private String
            originalImagePath, editedImagePath, maskImagePath;

    /**
     * Wires the views and adds the options fragment, then picks a load path from the intent.
     * EXTRA_CROPPED_IMAGE_PATH wins, "editimagepath" is the fallback, and with neither the screen
     * shows a toast and finishes. Both paths decode files in a background AsyncTask and give the
     * bitmaps to EraseView on the UI thread.
     */
    private void initViews() {
        ConstraintLayout photoEditorLayout = findViewById(R.id.advanceEditMainLayout);
        this.rootLayout = photoEditorLayout;
        this.fragmentManager = getSupportFragmentManager();
        this.eraseFragment = new EraseOptionsFragment();
        addFragment(R.id.layout_fragment, eraseFragment, "EraseFragment");
        eraseView = findViewById(R.id.sticker);
        eraseView.setLoadListener(this);
        eraseView.setOnAutoRemoverCompleteListener(this);
        findViewById(R.id.btn_undo).setOnClickListener(this::onUndoClick);
        findViewById(R.id.btn_redo).setOnClickListener(this::onRedoClick);
        eraserIcon = findViewById(R.id.iv_eraser);
        eraserLabel = findViewById(R.id.tv_eraser);
        ImageViewCompat.setImageTintList(eraserIcon, ContextCompat.getColorStateList(this, com.km.cutpaste.util.R.color.img_fg_tint));

        adderIcon = findViewById(R.id.iv_adder);
        adderLabel = findViewById(R.id.tv_adder);
        ImageViewCompat.setImageTintList(adderIcon, ContextCompat.getColorStateList(this, com.km.cutpaste.util.R.color.img_fg_tint));

        adderContainer = findViewById(R.id.btn_adder);

        zoomIcon = findViewById(R.id.iv_zoom_option);
        zoomLabel = findViewById(R.id.tv_zoom_option);

        ImageViewCompat.setImageTintList(zoomIcon, ContextCompat.getColorStateList(this, com.km.cutpaste.util.R.color.img_fg_tint));
        effectIcon = findViewById(R.id.iv_effect_option);
        effectLabel = findViewById(R.id.tv_effect_option);
        ImageViewCompat.setImageTintList(effectIcon, ContextCompat.getColorStateList(this, com.km.cutpaste.util.R.color.img_fg_tint));
        autoEraseIcon = findViewById(R.id.iv_auto_erase_pro);
        autoEraseLabel = findViewById(R.id.tv_auto_erase);
        proBadge = findViewById(R.id.iv_auto_erase_badge);
        ImageViewCompat.setImageTintList(autoEraseIcon, ContextCompat.getColorStateList(this, com.km.cutpaste.util.R.color.img_fg_tint));
        // The screen opens with the eraser tool highlighted.
        highlightTool(eraserIcon, true);
        eraseView.setTolerance(25.0f);
        // Effects panel setup
        effectsPanel = findViewById(R.id.view_effects);
        // The panel starts hidden. Hiding it also plays the slide-down animation once.
        setEffectPanelVisible(false);
        previewToggleIcon = findViewById(R.id.btn_show_bg);
        ImageViewCompat.setImageTintList(previewToggleIcon, ContextCompat.getColorStateList(this, com.km.cutpaste.util.R.color.img_fg_tint));
        Intent intent = getIntent();
        if (intent == null || intent.getStringExtra(EXTRA_CROPPED_IMAGE_PATH) == null) {
            if (intent == null || intent.getStringExtra("editimagepath") == null) {
                Toast.makeText(this, getString(R.string.No_CutImage_msg), Toast.LENGTH_LONG).show();
                finish();
            } else {
                // The directory ends with a separator, so file names can be appended to it
                // directly.
                final String outputDir = StoragePaths.create(this).advanceCutDir + File.separatorChar;
                final String inputPath = intent.getStringExtra("editimagepath");
                loadTask = new AsyncTask<Void, Void, Void>() {
                    ProcessDialog loadingDialog;
                    @Override
                    protected Void doInBackground(Void... voids) {
                        if (inputPath != null) {
                            // The base name drops the extension and the trimmed suffix. Companion
                            // names are then the base plus the cropped, original or mask suffix.
                            // Example: with trimmed suffix S, "abcS.png" gives base "abc". A name
                            // with no dot makes lastIndexOf return -1, and substring then throws.
                            String fileName = new File(inputPath).getName();
                            String baseName = fileName.substring(0, fileName.lastIndexOf("."))
                                    .replace(AppPaths.trimmedSuffix, "");
                            editedImagePath = outputDir + baseName + AppPaths.croppedSuffix + ".png";
                            originalImagePath = outputDir + baseName + AppPaths.originalSuffix + ".jpg";
                            maskImagePath = outputDir + baseName + AppPaths.maskSuffix + ".png";
                            // The original companion may have been stored as PNG, so the .png name
                            // is used when no .jpg exists.
                            if (!new File(originalImagePath).exists()) {
                                originalImagePath = outputDir + baseName + AppPaths.originalSuffix + ".png";
                            }

                            // The pair is loaded only when both companion files exist, and only
                            // then is the restore tool offered. Otherwise only the input image is
                            // decoded and secondaryBitmap stays null.
                            if (new File(editedImagePath).exists() && new File(originalImagePath).exists()) {
                                primaryBitmap = decodeBitmap(editedImagePath);
                                secondaryBitmap = decodeBitmap(originalImagePath);
                                originalJpgPath = originalImagePath;
                                editedPngPath = editedImagePath;
                            } else {
                                primaryBitmap = decodeBitmap(inputPath);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPreExecute() {
                        // This dialog is the task's own field, separate from the activity's
                        // loadingDialog. It is created in onPreExecute on the UI thread before
                        // decoding starts.
                        loadingDialog = new ProcessDialog(AdvanceEditScreen.this);
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        // The restore tool needs the original photo, so it is shown only when one
                        // was decoded.
                        if (secondaryBitmap != null) {
                            adderContainer.setVisibility(View.VISIBLE);
                        } else {
                            adderContainer.setVisibility(View.GONE);
                        }
                        // decodeFile returns null for a missing or unreadable file, and then the
                        // screen closes because there is nothing to edit.
                        if (primaryBitmap != null) {
                            eraseView.setBitmaps(primaryBitmap, secondaryBitmap);
                        } else {
                            finish();
                        }
                    }
                }.execute();
                // resultPath is set straight away, without waiting for the background decode to
                // finish.
                resultPath = inputPath;
            }
        } else {
            final String outputDir = StoragePaths.create(this).advanceCutDir + File.separatorChar;
            final String
                    inputPath = intent.getStringExtra(EXTRA_CROPPED_IMAGE_PATH);
            // EXTRA_ORIGINAL_PATH only decides whether an original is loaded. The decoded file is
            // the .jpg companion in the cut directory, not the path in this extra.
            originalImagePath = intent.getStringExtra(EXTRA_ORIGINAL_PATH);
            resultPath = intent.getStringExtra(EXTRA_TRIMMED_IMAGE_PATH);
            if (inputPath != null) {
                loadTask = new AsyncTask<Void, Void, Void>() {
                    ProcessDialog loadingDialog;
                    @Override
                    protected Void doInBackground(Void... voids) {
                        String fileName = new File(inputPath).getName();
                        String baseName = fileName.substring(0, fileName.lastIndexOf("."))
                                .replace(AppPaths.trimmedSuffix, "");
                        editedPngPath = outputDir + baseName + AppPaths.croppedSuffix + ".png";
                        // Decodes the cropped companion derived from the input's base name, not
                        // the input path itself.
                        primaryBitmap = decodeBitmap(editedPngPath);
                        if (originalImagePath != null) {
                            originalJpgPath = outputDir + baseName + AppPaths.originalSuffix + ".jpg";
                            secondaryBitmap = decodeBitmap(originalJpgPath);
                        }
                        return null;
                    }

                    @Override
                    protected void onPreExecute() {
                        loadingDialog = new ProcessDialog(AdvanceEditScreen.this);
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        // Hides the restore tool when no original was requested or it failed to
                        // decode.
                        if (originalImagePath == null || secondaryBitmap == null) {
                            adderContainer.setVisibility(View.GONE);
                        }
                        // This path needs both bitmaps, so a missing original closes the screen
                        // even though the cut image loaded.
                        if (primaryBitmap != null && secondaryBitmap != null) {
                            eraseView.setBitmaps(primaryBitmap, secondaryBitmap);
                        } else {
                            finish();
                        }
                    }
                }.execute();
            } else {
                // Without a cropped path no task runs, and the screen stays open with only the
                // restore tool hidden.
                adderContainer.setVisibility(View.GONE);
            }
        }
        // Builds one button per entry of AppPaths.toolButtonIcons in the effects panel, with this
        // activity as the IndexListener. The value of the tapped entry arrives in onIndexChanged.
        ColorViewBuilder.addColorViews(this,
                (LinearLayout) findViewById(R.id.layout_effects),
                this,
                AppPaths.toolButtonIcons);
        // Restores the saved background-preview choice, both for the toggle icon and for the
        // window background.
        boolean showBgPreference = AppPreferences.isBgPreview(this);
        previewToggleIcon.setSelected(showBgPreference);
        updatePreviewBackground(showBgPreference);
        previewToggleIcon.setOnClickListener(this::togglePreview);
    }

    /**
     * The new state is the opposite of the icon's selected state. It is saved to preferences first
     * and then applied to the icon and the background.
     */
    private void togglePreview(View view) {
        boolean isOn = previewToggleIcon.isSelected();
        AppPreferences.setBgPreview(this, !isOn);
        previewToggleIcon.setSelected(!isOn);
        updatePreviewBackground(isOn ? false : true);
    }

    /**
     * Runs only from the Yes button of showEffectWarning. It clears the view's strokes and stored
     * original before the effect, then closes the dialog.
     */
    private void applyEffectAfterConfirm(int effectId, DialogInterface dialog, int which) {
        eraseView.clearStrokes();
        eraseView.setOriginalBmp(null);
        applyEffect(effectId);
        dialog.dismiss();
    }

    /**
     * Shows a rationale snackbar first when the platform says one is due. The request code 0 is
     * the one onRequestPermissionsResult checks.
     */
    private void requestWritePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            com.google.android.material.snackbar.Snackbar
                    .make(rootLayout, com.km.cutpaste.util.R.string.permission_rationale_write,
                            com.google.android.material.snackbar.Snackbar.LENGTH_INDEFINITE)
                    .setAction(com.km.cutpaste.util.R.string.done, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(AdvanceEditScreen.this,
                                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    0);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    0);
        }
    }
    /**
     * Does nothing but toast unless the view reports edits. In the background it crops the
     * original and the erased bitmap to the view's destination rect, then trims transparent
     * margins. On the UI thread it checks write permission, deletes the mask file and starts three
     * parallel saves; the last save to finish closes the screen.
     */
    private void saveEdit() {
        if (eraseView.isEdited()) {
            loadingDialog     =   new ProcessDialog(AdvanceEditScreen.this);

            // Fetched on the UI thread before the task starts, so the background work reads a
            // bitmap that was taken when save was pressed.
            erasedBitmap = eraseView.getErasedBitmap();
            new AsyncTask<Void, Void, Bitmap>() {
                Bitmap originalBitmap;

                @Override
                protected Bitmap doInBackground(Void... voids) {
                    try {
                        Rect destRect = eraseView.getDestRect();
                        // The original is decoded again from disk and fitted to the view's size,
                        // so the destination rect's coordinates line up with it.
                        originalBitmap = decodeBitmap(originalImagePath);
                        if (originalBitmap != null) {
                            originalBitmap = BitmapUtils.fitBitmap(originalBitmap, eraseView.getWidth(), eraseView.getHeight());
                            originalBitmap = Bitmap.createBitmap(originalBitmap, destRect.left, destRect.top, destRect.width(), destRect.height());
                        }
                        erasedBitmap = Bitmap.createBitmap(erasedBitmap, destRect.left, destRect.top, destRect.width(), destRect.height());
                        int[] pixels = new int[erasedBitmap.getWidth() * erasedBitmap.getHeight()];
                        erasedBitmap.getPixels(pixels, 0, erasedBitmap.getWidth(), 0, 0, erasedBitmap.getWidth(), erasedBitmap.getHeight());
                        // The returned array is read as left, right, top, bottom. Example: {10,
                        // 110, 20, 70} gives a 100x50 crop starting at (10, 20).
                        int[] bounds = AutoBgRemoverNdkClass.CropTransparentArea(pixels, erasedBitmap.getWidth(), erasedBitmap.getHeight());
                        int left = bounds[0];
                        int right = bounds[1];
                        int top = bounds[2];
                        int bottom = bounds[3];
                        int width = right - left;
                        int height = bottom - top;

                        // When no opaque pixels are found, the width or height is 0 or less, and
                        // the untrimmed bitmap is returned instead.
                        if (width > 0 && height > 0) {
                            return Bitmap.createBitmap(erasedBitmap, left, top, width, height);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    return erasedBitmap;
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    if (result != null) {
                        // From Android Q on, no runtime check is made. Before that, 0 is
                        // PackageManager.PERMISSION_GRANTED.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(AdvanceEditScreen.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0) {
                            try {
                                // The mask file for this image is deleted before the new images
                                // are written. A failure here is only printed and does not stop
                                // the save.
                                File maskFile = new File(maskImagePath);
                                if (maskFile.exists()) maskFile.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            SaveBitmapTask saveErasedBmpTask, saveTrimmedBmpTask,
                                    saveOriginalBmpTask;
                            // editedImagePath is set only on the "editimagepath" load path, so the
                            // other path writes to editedPngPath.
                            saveErasedBmpTask = new SaveBitmapTask(erasedBitmap, editedImagePath != null ? editedImagePath : editedPngPath);
                            saveTrimmedBmpTask = new SaveBitmapTask(result, resultPath);
                            // originalBitmap may be null. SaveBitmapTask then writes nothing but
                            // still counts as finished, keeping the total at three.
                            saveOriginalBmpTask = new SaveBitmapTask(originalBitmap, originalImagePath);
                            // The thread-pool executor runs the three writes in parallel rather
                            // than one after another on AsyncTask's serial executor.
                            executeSaveTask(saveOriginalBmpTask);
                            executeSaveTask(saveErasedBmpTask);
                            executeSaveTask(saveTrimmedBmpTask);
                        } else {
                            // Without permission, nothing is written and the dialog closes. The
                            // user must save again after granting access.
                            loadingDialog.dismiss();
                            requestWritePermission();
                        }
                    } else {
                        loadingDialog.dismiss();
                        Toast.makeText(AdvanceEditScreen.this, getString(R.string.empty_img_warning), Toast.LENGTH_SHORT).show();
                    }
                    super.onPostExecute(result);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }
            }.execute();
        } else {
            Toast.makeText(this, com.km.cutpaste.util.R.string.toast_msg_nothing_to_save_edit_screen, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes any existing file, then writes the bitmap as PNG. The quality value 100 has no
     * effect, since PNG is lossless. Only IOException is caught and reported; the stream is always
     * closed in finally.
     */
    private void writeBitmap(Bitmap image, String outputPath) {
        File file = null;
        FileOutputStream fos = null;
        try {
            file = new File(outputPath);
            if (file.exists()) {
                file.delete();
            }
            if (Uri.fromFile(file) != null) {
                fos = new FileOutputStream(outputPath);
                image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            ImageUtils.closeQuietly(fos);
        }
    }
    /**
     * Counts finished SaveBitmapTasks. It is read and incremented only in onPostExecute on the UI
     * thread.
     */
    int finishedSaveCount = 0;


    /**
     * The write runs on a background thread. onPostExecute runs on the UI thread, so the shared
     * counter is never updated by two threads at once.
     */
    private class SaveBitmapTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        String filePath;

        public SaveBitmapTask(Bitmap bitmap, String filePath) {
            this.bitmap = bitmap;
            this.filePath = filePath;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (bitmap != null) {
                writeBitmap(bitmap, filePath);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            finishedSaveCount++;
            // Three matches the three tasks started in saveEdit. Whichever finishes last, in any
            // order, dismisses the dialog and finishes the screen.
            if(finishedSaveCount == 3) {
                if(loadingDialog != null)loadingDialog.dismiss();
                finishWithResult();
            }
        }
    }

    /**
     * With preview on, the window shows the checker pattern. With preview off, it shows the saved
     * edit background colour, except that 0 also falls back to the checker. The view is told the
     * preview state either way.
     */
    private void updatePreviewBackground(boolean showBackground) {
        if (showBackground) {
            getWindow().getDecorView().setBackgroundResource(R.drawable.checker);
        } else {
            if(AppPreferences.getBgColorEdit(getApplicationContext()) == 0) {
                getWindow().getDecorView().setBackgroundResource(R.drawable.checker);
            }else {
                getWindow().getDecorView().setBackgroundColor(AppPreferences.getBgColorEdit(getApplicationContext()));
            }
        }
        if (eraseView != null) {
            eraseView.setPreviewOn(showBackground);
        }
    }

    /**
     * The dialog cannot be cancelled by tapping outside it. Yes goes through
     * applyEffectAfterConfirm, and No only closes the dialog.
     */
    private void showEffectWarning(final int effectId) {
        new MaterialAlertDialogBuilder(this, com.km.cutpaste.util.R.style.ThemeOverlay_CutPastePhotos_MaterialAlertDialog)
                .setTitle(getString(R.string.effect_confirmation_dialog_title))
                .setMessage(getString(R.string.effect_confirmation_dialog_msg))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), (dialog, which) -> applyEffectAfterConfirm(effectId, dialog, which))
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    /**
     * Unsaved edits lead to ExitConfirmDialog, where save runs saveEdit. With no edits, or on
     * discard, an interstitial is shown if one is ready. super.onBackPressed is then called
     * directly, skipping this class's override, which would only come back here.
     */
    private void handleExit() {
        if (eraseView.isEdited()) {
            ExitConfirmDialog.show(this, new ExitConfirmDialog.ExitDialogListener() {
                @Override
                public void onDiscard() {
                    if (AdManager.isInterstitialReady(getApplication())) {
                        AdManager.showInterstitial(AdvanceEditScreen.this);
                    }
                    AdvanceEditScreen.super.onBackPressed();
                }

                @Override
                public void onSave() {
                    saveEdit();
                }
            });
        } else {
            if (AdManager.isInterstitialReady(getApplication())) {
                AdManager.showInterstitial(AdvanceEditScreen.this);
            }
            super.onBackPressed();
        }
    }

    private void showFragment(Fragment fragment) {
        fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).show(fragment).commit();
    }

    /**
     * The size is only stored here. It takes effect on the next onCleanUpClick.
     */
    @Override
    public void onCleanUpSizeChanged(int size) {
        cleanUpSize = size;
    }

    @Override
    public void onBrushSizeChanged(int size) {
        eraseView.setBrushSize(size);
    }

    /**
     * Sizes the dialog to 80% of the display width and 40% of its height. Example: a 1080x2400
     * display gives 864x960. The layout params are applied after show().
     */
    private void showFreeTrialDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_free_trail);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int dialogWindowWidth = (int) (displaymetrics.widthPixels * 0.8f);
        int dialogWindowHeight = (int) (displaymetrics.heightPixels * 0.4f);
        lp.width = dialogWindowWidth;
        lp.height = dialogWindowHeight;
        lp.gravity = Gravity.CENTER;
        dialog.findViewById(R.id.btnFreeUpgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A purchase starts only when checkAlreadyPurchased returns false. The dialog
                // closes in both cases.
                if (!BillingHelper.checkAlreadyPurchased(billingClient, AdvanceEditScreen.this, AdvanceEditScreen.this)) {
                    dialog.dismiss();
                    BillingHelper.purchase2(billingClient, AdvanceEditScreen.this, "cutpaste.subscription.weekly05", AdvanceEditScreen.this);
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Shows the trial dialog with a price label and purchase product chosen by the IAP tier, at
     * 90% of the display width. When finishActivityOnDismiss is true, closing the dialog also
     * finishes the screen; the only caller here passes false.
     */
    private void showFreeTrialManualDialog(final boolean finishActivityOnDismiss) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_free_trail_manual);

        // Find the TextView by its ID
        TextView textFeatures = dialog.findViewById(R.id.textFeatures);

        // Get the HTML-formatted text from string resources
        String features = getString(R.string.txt_iap_features_free_trail);
        Button btnWatchVideo    =   dialog.findViewById(R.id.btnWatchVideo);
        TextView textViewVideoAds   =   dialog.findViewById(R.id.txt_videoads);
        TextView textVewWeekly  =   dialog.findViewById(R.id.txt_weekly);
        // The "tier1" tier selects a different product id for the price label. The purchase button
        // below uses the same choice.
        if(AppPreferences.getIapTier(this).equals("tier1")) {
            textVewWeekly.setText(getString(R.string.after_that, BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly07")));
        }else {
            textVewWeekly.setText(getString(R.string.after_that, BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly05")));
        }
        String videoAds = getString(R.string.or_watch_a_video_for_1_free_use_of_other);

        // Apply HTML formatting
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textViewVideoAds.setText(Html.fromHtml(videoAds, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textViewVideoAds.setText(Html.fromHtml(videoAds));
        }

        // Enable clickable links
        textViewVideoAds.setMovementMethod(LinkMovementMethod.getInstance());

        // The watch-video link and button appear only when both conditions hold, and are hidden
        // otherwise.
        if(AdPrefs.isAdFree(getBaseContext()) && AdManager.isAppOpenReady()) {
            textViewVideoAds.setVisibility(View.VISIBLE);
            btnWatchVideo.setVisibility(View.VISIBLE);
        }else {
            textViewVideoAds.setVisibility(View.GONE);
            btnWatchVideo.setVisibility(View.GONE);
        }
        btnWatchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // An app-open ad is used for the "tier1" set tier when the other two conditions
                // hold, and a rewarded ad otherwise. Both callbacks set isProUnlocked, which
                // onResume then uses to switch on auto mode.
                if(AppPreferences.getSetTier(getBaseContext()).equals("tier1") && AdPrefs.isAdFree(getBaseContext()) && AdManager.isAppOpenReady()) {
                    AdManager.showAppOpenAd(1, AdvanceEditScreen.this, new Action() {
                        @Override
                        public void run() {
                            isProUnlocked = true;

                        }
                    });
                }else{
                    AdManager.showRewardAd(1, AdvanceEditScreen.this, new Action() {
                        @Override
                        public void run() {
                            isProUnlocked = true;

                        }
                    });
                }
            }
        });
        // Set the formatted text to the TextView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textFeatures.setText(Html.fromHtml(features, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textFeatures.setText(Html.fromHtml(features));
        }

        // Enable clickable links
        textFeatures.setMovementMethod(LinkMovementMethod.getInstance());
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int dialogWindowWidth = (int) (displaymetrics.widthPixels * 0.9f);
        lp.width = dialogWindowWidth;

        lp.gravity = Gravity.CENTER;
        dialog.findViewById(R.id.btnFreeUpgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (AppPreferences.getIapTier(AdvanceEditScreen.this).equals("tier1")) {
                    BillingHelper.purchase2(billingClient,AdvanceEditScreen.this, "cutpaste.subscription.weekly07", AdvanceEditScreen.this);
                } else {
                    BillingHelper.purchase2(billingClient,AdvanceEditScreen.this, "cutpaste.subscription.weekly05", AdvanceEditScreen.this);
                }
            }
        });
        dialog.findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (finishActivityOnDismiss) {
                    finish();
                }
            }
        });
        TextView btnManual  =   dialog.findViewById(R.id.btnManual);
        // The manual button in this layout is always hidden.
        btnManual.setVisibility(View.GONE);
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Called by EraseView when automatic removal finishes. It shows the clean-up control and
     * records the result, so later switches back to auto mode restore that state.
     */
    @Override
    public void onComplete() {
        isEraseFinished = true;
        eraseFragment.setCleanUpVisibility(View.VISIBLE);
        eraseFragment.setAutoEraseFinished(isEraseFinished);
    }

    /**
     * Required by GestureEndListener but does nothing here.
     */
    @Override
    public void onGestureEnd() {
    }

    /**
     * Records this screen's name so onAcknowledgePurchaseResponse can ignore acknowledgements
     * meant for other screens. Prices are queried only after the connection setup reports back.
     */
    public void setupBilling() {
        BillingHelper.currentScreen  =   AdvanceEditScreen.class.getSimpleName();
        billingClient = BillingHelper.buildBillingClient(this)
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                loadPrices();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }

    /**
     * Intent extra keys: the original photo's path, the cropped cut's path, and the trimmed
     * image's path that becomes resultPath.
     */
    public static String EXTRA_ORIGINAL_PATH = "Extra_Original_Path";
    public static String EXTRA_CROPPED_IMAGE_PATH = "Extra_Cropped_Image_Path";
    public static String EXTRA_TRIMMED_IMAGE_PATH = "Extra_Trimmed_Image_Path";

    /**
     * Wired to the redo button. It turns zoom off before calling redo on the view.
     */
    public void resetZoom() {
        eraseView.setZoom(false);
        eraseView.redo();
    }

    /**
     * The code from the last onPurchasesUpdated call. It is reported later together with the
     * acknowledgement's own code.
     */
    private int purchaseResponseCode;

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if(billingResult == null) {
            Log.wtf("KM", "onPurchasesUpdated: null BillingResult");
            return;
        }

        purchaseResponseCode = billingResult.getResponseCode();

        switch (purchaseResponseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    BillingHelper.processPurchases(billingClient, null,this);
                }else {
                    if(purchases.size() > 0)    hasPurchased      =   true;
                    BillingHelper.processPurchases(billingClient, purchases,this);

                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("KM", "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i("KM", "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e("KM", "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Log.i("KM", "onPurchasesUpdated: The user does not own this item");
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.i("KM", "onPurchasesUpdated: The feature is not supported");
                break;
        }
    }
    /**
     * Once set, a failed acknowledgement still takes the success branch in
     * onAcknowledgePurchaseResponse.
     */
    private boolean           hasPurchased;

    /**
     * The loaded-products callback only logs; no UI is updated here.
     */
    private void loadPrices() {
        BillingHelper.queryInAppDetails(billingClient, this, new OnSkuLoadedListener() {
            @Override
            public void onSkuLoaded() {
                Log.e("KM", "onSkuLoaded : updating IAP charges in UI");
            }
        });
    }

    /**
     * Releases the view's bitmaps before finishing. If an effect was applied and both companion
     * paths are known, those two files are deleted. resultPath is returned as RESULT_OK only when
     * the caller set the "result return" extra to true.
     */
    public void finishWithResult() {

        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog   =   null;
        }
        eraseView.recycleAll();
        eraseView.destroyDrawingCache();
        if(isEdited){
            if(originalJpgPath != null && editedPngPath != null) {
                File jpgFile = new File(originalJpgPath);
                if(jpgFile.exists()) jpgFile.delete();
                File pngFile = new File(editedPngPath);
                if(pngFile.exists()) pngFile.delete();
            }
        }
        if ((resultPath != null) && !resultPath.isEmpty()) {
            if (getIntent().getBooleanExtra("result return", false)) {
                Intent data = new Intent();
                data.putExtra("path", resultPath);
                setResult(RESULT_OK, data);
            }
        }
        finish();
    }

    /**
     * Example: the acknowledgement fails but hasPurchased is true. The report is then sent as a
     * success, the user is marked pro and ads are disabled. Only a failed acknowledgement with no
     * purchase recorded is reported as a failure.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (!BillingHelper.currentScreen.equals(AdvanceEditScreen.class.getSimpleName())) {
            return;
        }
        int responseCode = billingResult.getResponseCode();

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK && !hasPurchased) {

            new BillingHelper.PurchaseReportTask(this,
                    purchaseResponseCode, responseCode,  false).execute();
        } else {
            new BillingHelper.PurchaseReportTask(this,
                    purchaseResponseCode, responseCode,  true).execute();
            BillingHelper.setProUser(this, true);
            AdManager.setAdsDisabled(true);
        }
    }

    /**
     * Acts only while the effects panel is shown. The confirmation, which clears the user's
     * strokes, appears only before the first effect and only when an original companion file
     * exists. Otherwise the effect is applied directly.
     */
    @Override
    public void onIndexChanged(int index) {
        if(effectsPanel.isShown()) {
            if(isEdited){
                applyEffect(index);
            }else{
                if(originalJpgPath != null) {
                    showEffectWarning(index);
                }else{
                    applyEffect(index);
                }
            }
        }else {
            // The panel is already off screen here, so it is set GONE without the slide animation.
            effectsPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Wired to the undo button. It turns zoom off before undoing.
     */
    public void onGestureEndPlaceholder() {
        eraseView.setZoom(false);
        eraseView.undo();
    }


    /**
     * Showing sets VISIBLE before the slide-up starts. Hiding starts the slide-down and then sets
     * GONE at once.
     */
    public void setEffectPanelVisible(boolean visible) {
        if (visible) {
            effectsPanel.setVisibility(View.VISIBLE);
            Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
            effectsPanel.startAnimation(slideUp);
        } else {
            Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
            effectsPanel.startAnimation(slideDown);
            effectsPanel.setVisibility(View.GONE);
        }
    }

    /**
     * For RESTORE_REQUEST_CODE, the "purcaseType" extra picks the action, defaulting to a
     * subscription product id when absent. Restore opens RestorePurchaseActivity again with the
     * same code, so its result returns here. Two trial types open their dialogs. Any other value
     * is bought as a product id. Results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == RESTORE_REQUEST_CODE) {
                if (data == null)   return;
                if (billingClient == null) {
                    return; // safety guard
                }
                String type = data.getStringExtra("purcaseType");
                if (type == null) type = "cutpaste.subscription.monthly01";

                if (type.equals("cutpaste.restore")) {
                    if (!BillingHelper.checkAlreadyPurchased(billingClient,this,this)) {
                        Intent restoreIntent = new Intent(this, RestorePurchaseActivity.class);
                        startActivityForResult(restoreIntent, RESTORE_REQUEST_CODE);

                    }
                } else {
                    if (type.equals("cutpaste.freetrail")) {
                        showFreeTrialDialog();
                    } else if (type.equals("freetrail.show.dialog")) {
                        showFreeTrialManualDialog(false);
                    } else {
                        BillingHelper.purchase2(billingClient,this, type, this);

                    }
                }

            } else if (requestCode == VIDEO_AD_REQUEST_CODE) {
                Toast.makeText(this, getString(R.string.video_proenabled), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Request codes: VIDEO_AD_REQUEST_CODE only toasts on return, and RESTORE_REQUEST_CODE carries
     * the purchase-type result.
     */
    private final int VIDEO_AD_REQUEST_CODE = 20004;
    private BillingClient billingClient;
    private final int RESTORE_REQUEST_CODE = 204;
    private ImageView proBadge;

    /**
     * isProUnlocked is set only by ad callbacks and lasts as long as this activity.
     * isEraseFinished is set by onComplete.
     */
    private boolean isProUnlocked, isEraseFinished;
    /**
     * Switches to the restore brush. The options fragment shows the brush controls and hides
     * clean-up, the view leaves zoom, effect and auto modes, and the mask is shown so the user can
     * see what can be restored.
     */
    public void onAdderClick(View view) {
        if(effectsPanel.isShown())    setEffectPanelVisible(false);
        if (!eraseFragment.isVisible()) {
            showFragment(eraseFragment);
        }
        highlightTool(adderIcon, true);
        // Once an ad unlock has been granted, the badge is hidden rather than reset. Otherwise it
        // shows the video icon, or the pro icon when no rewarded ad is loaded.
        if(!AdPrefs.isAdFree(this) && AdManager.isRewardReady()) {
            if(isProUnlocked) {
                proBadge.setVisibility(View.GONE);
                autoEraseIcon.setSelected(false);
            }else {
                proBadge.setImageResource(R.drawable.video); // show video icon
            }
        } else {
            proBadge.setImageResource(R.drawable.pro); // show pro icon
        }

        eraseFragment.setAutoLayoutVisibility(View.GONE);
        eraseFragment.setBrushLayoutVisibility(View.VISIBLE);
        eraseFragment.setCleanUpVisibility(View.INVISIBLE);
        eraseFragment.setSizeIcon(R.drawable.create_collage_draw_toolsizeadjust);
        eraseView.setZoom(false);
        eraseView.setEffectMode(false);
        eraseView.setMaskVisible(true);
        eraseView.setAutoMode(false);
    }

    /**
     * With the effects panel open, back only closes the panel. Otherwise it goes through the
     * unsaved-edits check in handleExit.
     */
    @Override
    public void onBackPressed() {
        if(effectsPanel.isShown()) {
            setEffectPanelVisible(false);
        }else {
            handleExit();
        }
    }

    /**
     * Example: a stored size of 10 is raised to 15 before clean-up starts. The view is marked
     * edited first, so the result can be saved.
     */
    public void onCleanUpClick(View view) {
        if(cleanUpSize < 15)    cleanUpSize = 15;
        eraseView.setEdited(true);
        eraseView.startCleanUp(cleanUpSize);
    }

    /**
     * Entitled users, by premium or an ad unlock, get the auto layout, clean-up and the stored
     * finished state. Others see a rewarded ad when one is loaded, or else the purchase screen,
     * whose result comes back through onActivityResult.
     */
    public void onClickAutoMode(View view) {
        if(BillingHelper.isPremiumActive(this)||isProUnlocked) {
            if(effectsPanel.isShown())    setEffectPanelVisible(false);
            if (!eraseFragment.isVisible()) {
                showFragment(eraseFragment);
            }
            eraseFragment.setAutoLayoutVisibility(View.VISIBLE);
            eraseFragment.setBrushLayoutVisibility(View.GONE);
            eraseFragment.setCleanUpVisibility(View.VISIBLE);
            eraseFragment.setAutoEraseFinished(isEraseFinished);

            eraseView.setZoom(false);
            eraseView.setAutoMode(true);
            // With ads on, a granted unlock hides the badge, and otherwise the video icon shows.
            // In every other case the pro icon shows.
            if(!AdPrefs.isAdFree(this) && AdManager.isRewardReady()) {
                if (isProUnlocked) {
                    autoEraseIcon.setSelected(true);
                    proBadge.setVisibility(View.GONE);
                } else {
                    proBadge.setImageResource(R.drawable.video);
                }
            }else{
                proBadge.setImageResource(R.drawable.pro); // show pro icon
            }
            highlightTool(autoEraseIcon, true);
            eraseView.setAutoMode(true);
            eraseView.invalidate();
        }else{
            if(!AdPrefs.isAdFree(this) && AdManager.isRewardReady()) {
                AdManager.showRewardAd(1, this, new Action() {
                    @Override
                    public void run() {
                        // The ad callback only unlocks and highlights the tool. Auto mode itself
                        // is switched on by onResume, which checks isProUnlocked.
                        isProUnlocked   =   true;
                        proBadge.setVisibility(View.GONE);
                        highlightTool(autoEraseIcon, true);
                    }
                });
            }else {
                // The request code sends the result back to onActivityResult.
                BillingHelper.startPurchaseActivity(this, RESTORE_REQUEST_CODE);
            }
        }
    }



    /**
     * The order matters. The layout must be set before initViews looks up views, and
     * updateProBadge needs proBadge, which initViews assigns. Billing setup and the interstitial
     * follow view setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_edit);

        Toolbar toolBar = findViewById(R.id.toolbar_advanceEdit);

        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleExit();
            }
        });
        toolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_save) {
                    saveEdit();
                    return true;
                }
                return false;
            }
        });
        initViews();
        setupBilling();
        if(AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial(this);
        }
        updateProBadge();
    }

    /**
     * Switches to the eraser brush. It matches the restore tool except that the mask is hidden.
     */
    public void onDeleteClick(View view) {
        if(effectsPanel.isShown())    setEffectPanelVisible(false);
        if (!eraseFragment.isVisible()) {
            showFragment(eraseFragment);
        }
        highlightTool(eraserIcon, true);
        if(!AdPrefs.isAdFree(this) && AdManager.isRewardReady()) {
            if(isProUnlocked) {
                proBadge.setVisibility(View.GONE);
                autoEraseIcon.setSelected(false);
            }else {
                proBadge.setImageResource(R.drawable.video); // show video icon
            }
        } else {
            proBadge.setImageResource(R.drawable.pro); // show pro icon
        }
        eraseFragment.setAutoLayoutVisibility(View.GONE);
        eraseFragment.setBrushLayoutVisibility(View.VISIBLE);
        eraseFragment.setCleanUpVisibility(View.INVISIBLE);
        eraseFragment.setSizeIcon(R.drawable.create_collage_draw_toolsizeadjust);
        eraseView.setZoom(false);
        eraseView.setEffectMode(false);
        eraseView.setAutoMode(false);
        eraseView.setMaskVisible(false);
    }

    /**
     * Cancels a load still in progress. A cancelled AsyncTask runs onCancelled instead of
     * onPostExecute, so the view is not fed bitmaps after it is torn down. The decoded bitmaps are
     * then recycled and nulled.
     */
    @Override
    protected void onDestroy() {
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        eraseView.recycleBitmaps();
        if (primaryBitmap != null) {
            primaryBitmap.recycle();
            primaryBitmap = null;
        }
        if (secondaryBitmap != null) {
            secondaryBitmap.recycle();
            secondaryBitmap = null;
        }
        System.gc();
        super.onDestroy();
    }
    /**
     * primaryBitmap and secondaryBitmap are set by the load tasks and recycled in onDestroy.
     * erasedBitmap is replaced by saveEdit's crop.
     */
    Bitmap primaryBitmap, secondaryBitmap, erasedBitmap;

    /**
     * Hides the options fragment and toggles the panel with its highlight. Effect mode is switched
     * on and the mask hidden, whether the panel opened or closed.
     */
    public void onEffectClicked(View view) {
        if(eraseFragment.isVisible())    {
            detachFragment(eraseFragment);
        }
        if(!effectsPanel.isShown()) {
            setEffectPanelVisible(true);
            highlightTool(effectIcon, true);
        }else {
            setEffectPanelVisible(false);
            highlightTool(effectIcon, false);
        }
        eraseView.setEffectMode(true);
        eraseView.setZoom(false);
        eraseView.setMaskVisible(false);
    }

    /**
     * Request code 0 comes from requestWritePermission. Granted shows a confirmation. Anything
     * else, including an empty result array, offers a shortcut to the app settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                com.google.android.material.snackbar.Snackbar
                        .make(rootLayout, com.km.cutpaste.util.R.string.permision_available_write,
                                com.google.android.material.snackbar.Snackbar.LENGTH_SHORT)
                        .show();
            } else {
                com.google.android.material.snackbar.Snackbar
                        .make(rootLayout, com.km.cutpaste.util.R.string.write_permissions_not_granted,
                                com.google.android.material.snackbar.Snackbar.LENGTH_SHORT)
                        .setAction(com.km.cutpaste.util.R.string.goToPermissionSetting,
                                new View.OnClickListener() {
                                    public void onClick(View view) {
                                        ImageUtils.openAppSettings(AdvanceEditScreen.this);
                                    }
                                })
                        .show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * After an ad unlock, returning to the screen switches auto mode on with a null view.
     * onClickAutoMode never reads its view argument.
     */
    @Override
    protected void onResume() {
        if(isProUnlocked)   onClickAutoMode(null);
        super.onResume();
    }

    /**
     * Zoom hides both the effects panel and the options fragment, and turns the view's other modes
     * off.
     */
    public void onZoomClick(View view) {
        if(effectsPanel.isShown())    setEffectPanelVisible(false);
        if(eraseFragment.isVisible()) detachFragment(eraseFragment);
        highlightTool(zoomIcon, true);
        if(!AdPrefs.isAdFree(this) && AdManager.isRewardReady()) {
            if(isProUnlocked) {
                proBadge.setVisibility(View.GONE);
                autoEraseIcon.setSelected(false);
            }else {
                proBadge.setImageResource(R.drawable.video); // show video icon
            }
        } else {
            proBadge.setImageResource(R.drawable.pro); // show pro icon
        }
        eraseView.setZoom(true);
        eraseView.setEffectMode(false);
        eraseView.setMaskVisible(false);
        eraseView.setAutoMode(false);
    }

    private void onUndoClick(View v) {
        onGestureEndPlaceholder();
    }

    private void onRedoClick(View v) {
        resetZoom();
    }

    /**
     * The restore tool's button container. It is hidden whenever no original bitmap is available
     * or an effect has been applied.
     */
    private LinearLayoutCompat adderContainer;
    /**
     * Ids of the last filter and the last flip. -1 means cleared by the original button; before
     * any effect they hold 0.
     */
    private int lastEffectId, pendingEffectId;

    /**
     * Colours only the label of the matching tool and deselects the other four icons. A view whose
     * id is none of the five changes nothing.
     */
    private void highlightTool(ImageView selectedBtn, boolean selected) {
        int activeColor   = ContextCompat.getColor(this,com.km.cutpaste.util.R.color.colorSecondaryNormal);
        int inactiveColor = ContextCompat.getColor(this,com.km.cutpaste.util.R.color.gray_500);

        if (selectedBtn.getId() == R.id.iv_eraser) {
            eraserLabel.setTextColor(selected ? activeColor : inactiveColor);
            adderLabel.setTextColor(inactiveColor);
            autoEraseLabel.setTextColor(inactiveColor);
            zoomLabel.setTextColor(inactiveColor);
            effectLabel.setTextColor(inactiveColor);

            eraserIcon.setSelected(selected);
            adderIcon.setSelected(false);
            zoomIcon.setSelected(false);
            effectIcon.setSelected(false);
            autoEraseIcon.setSelected(false);

        } else if (selectedBtn.getId() == R.id.iv_adder) {
            eraserLabel.setTextColor(inactiveColor);
            adderLabel.setTextColor(selected ? activeColor : inactiveColor);
            autoEraseLabel.setTextColor(inactiveColor);
            zoomLabel.setTextColor(inactiveColor);
            effectLabel.setTextColor(inactiveColor);

            eraserIcon.setSelected(false);
            adderIcon.setSelected(selected);
            zoomIcon.setSelected(false);
            effectIcon.setSelected(false);
            autoEraseIcon.setSelected(false);

        } else if (selectedBtn.getId() == R.id.iv_auto_erase_pro) {
            eraserLabel.setTextColor(inactiveColor);
            adderLabel.setTextColor(inactiveColor);
            autoEraseLabel.setTextColor(selected ? activeColor : inactiveColor);
            zoomLabel.setTextColor(inactiveColor);
            effectLabel.setTextColor(inactiveColor);

            eraserIcon.setSelected(false);
            adderIcon.setSelected(false);
            zoomIcon.setSelected(false);
            effectIcon.setSelected(false);
            autoEraseIcon.setSelected(selected);

        } else if (selectedBtn.getId() == R.id.iv_zoom_option) {
            eraserLabel.setTextColor(inactiveColor);
            adderLabel.setTextColor(inactiveColor);
            autoEraseLabel.setTextColor(inactiveColor);
            zoomLabel.setTextColor(selected ? activeColor : inactiveColor);
            effectLabel.setTextColor(inactiveColor);

            eraserIcon.setSelected(false);
            adderIcon.setSelected(false);
            zoomIcon.setSelected(selected);
            effectIcon.setSelected(false);
            autoEraseIcon.setSelected(false);

        } else if (selectedBtn.getId() == R.id.iv_effect_option) {
            eraserLabel.setTextColor(inactiveColor);
            adderLabel.setTextColor(inactiveColor);
            autoEraseLabel.setTextColor(inactiveColor);
            zoomLabel.setTextColor(inactiveColor);
            effectLabel.setTextColor(selected ? activeColor : inactiveColor);

            eraserIcon.setSelected(false);
            adderIcon.setSelected(false);
            zoomIcon.setSelected(false);
            effectIcon.setSelected(selected);
            autoEraseIcon.setSelected(false);
        }
    }

    /**
     * Decodes at full size with no sampling, and returns null when the file is missing or cannot
     * be decoded.
     */
    public Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Runs on AsyncTask's shared thread pool, so the three saves can overlap.
     */
    private void executeSaveTask(SaveBitmapTask task){
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Rebuilds the effect base bitmap for the current effect, then applies the next one
    private class PrepareEffectTask extends AsyncTask<Integer, Void, Bitmap> {
        /**
         * effectId names the effect whose base is rebuilt. secondaryEffectId is the effect run on
         * that base once the task finishes.
         */
        int effectId;
        int secondaryEffectId;
        public PrepareEffectTask(int effectId, int _secondaryEffectId) {
            this.effectId = effectId;
            this.secondaryEffectId = _secondaryEffectId;
        }
        @Override
        protected void onPreExecute() {
            loadingDialog = new ProcessDialog(AdvanceEditScreen.this);
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // With no cached original, nothing is rebuilt, and the current secondaryBitmap is
            // returned unchanged.
            if (AppPaths.cachedBitmap != null) {
                try {
                    Bitmap tempBitmap = AppPaths.cachedBitmap;
                    switch (this.effectId) {
                        // Filters are rebuilt from the last flip result when it is still usable,
                        // so the flip is kept. Example: vertical flip, then blackwhitebutton.
                        // applyEffect calls runEffectTransition(verticalbutton, blackwhitebutton).
                        // This case sets secondaryBitmap to the flipped image, and
                        // runEffect(blackwhitebutton) then greys that image.
                        case R.drawable.blackwhitebutton:{
                            if (FlipBitmapHolder.bitmap != null && !FlipBitmapHolder.bitmap.isRecycled()) {
                                AppPaths.secondaryBitmap = BitmapFilters.toGrayscale(FlipBitmapHolder.bitmap);
                            } else {
                                AppPaths.secondaryBitmap = BitmapFilters.toGrayscale(tempBitmap);
                            }
                            break;
                        }
                        // For a flip, the base is the previous flip result itself, or the cached
                        // original, with no filter applied.
                        case R.drawable.verticalbutton:{
                            if (FlipBitmapHolder.bitmap != null && !FlipBitmapHolder.bitmap.isRecycled()) {
                                AppPaths.secondaryBitmap = FlipBitmapHolder.bitmap;
                            } else {
                                AppPaths.secondaryBitmap = tempBitmap;
                            }
                            break;
                        }
                        case R.drawable.horizontalbutton:{
                            if (FlipBitmapHolder.bitmap != null && !FlipBitmapHolder.bitmap.isRecycled()) {
                                AppPaths.secondaryBitmap = FlipBitmapHolder.bitmap;
                            } else {
                                AppPaths.secondaryBitmap = tempBitmap;
                            }
                            break;
                        }
                        case R.drawable.oldphotobutton:{
                            if (FlipBitmapHolder.bitmap != null) {
                                AppPaths.secondaryBitmap = BitmapFilters.toSepia(FlipBitmapHolder.bitmap);
                            } else {
                                AppPaths.secondaryBitmap = BitmapFilters.toSepia(tempBitmap);
                            }
                            break;
                        }
                        case R.drawable.sepiabutton:{
                            if (FlipBitmapHolder.bitmap != null) {
                                AppPaths.secondaryBitmap = BitmapFilters.applyHighContrast(FlipBitmapHolder.bitmap);
                            } else {
                                AppPaths.secondaryBitmap = BitmapFilters.applyHighContrast(tempBitmap);
                            }
                            break;
                        }
                    }
                } catch (OutOfMemoryError e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return null;
                }
            }

            return AppPaths.secondaryBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Stores the rebuilt base in FlipBitmapHolder, so a flip started by runEffect works on
            // it rather than on the original.
            if (AppPaths.secondaryBitmap != null && !AppPaths.secondaryBitmap.isRecycled()) {
                FlipBitmapHolder.bitmap = AppPaths.secondaryBitmap;
            } else {
                FlipBitmapHolder.bitmap = AppPaths.cachedBitmap;
            }
            // The next effect runs only while the activity's loadingDialog is set.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                runEffect(this.secondaryEffectId);
            }
        }
    }

    /**
     * Replaces AppPaths.secondaryBitmap with the filtered copy, so filters stack on whatever that
     * field held. An effect id of 0, a null source or running out of memory returns null, and the
     * view is then left unchanged.
     */
    private class ApplyEffectTask extends AsyncTask<Integer, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            loadingDialog = new ProcessDialog(AdvanceEditScreen.this);
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            int effect = params[0];
            if (effect == 0 || AppPaths.secondaryBitmap == null) {
                return null;
            }

            if (AppPaths.secondaryBitmap != null) {
                try {
                    switch (effect) {
                        case R.drawable.oldphotobutton:
                            AppPaths.secondaryBitmap =  BitmapFilters.toSepia(AppPaths.secondaryBitmap);
                            break;
                        case R.drawable.sepiabutton:
                            AppPaths.secondaryBitmap =   BitmapFilters.applyHighContrast(AppPaths.secondaryBitmap);
                            break;
                        case R.drawable.blackwhitebutton:
                            AppPaths.secondaryBitmap =   BitmapFilters.toGrayscale(AppPaths.secondaryBitmap);
                            break;
                        case 4:
                            AppPaths.secondaryBitmap =  BitmapFilters.applyVintage(AppPaths.secondaryBitmap);
                            break;
                        case 5:
                            AppPaths.secondaryBitmap = BitmapFilters.applyHighContrast(AppPaths.secondaryBitmap);
                            break;
                    }
                } catch (OutOfMemoryError e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return null;
                }
            }
            return AppPaths.secondaryBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (result != null) {
                // The view gets the static field rather than result. On success, both hold the
                // same filtered bitmap.
                eraseView.setEffectBitmap(AppPaths.secondaryBitmap);
            }
        }
    }

}
