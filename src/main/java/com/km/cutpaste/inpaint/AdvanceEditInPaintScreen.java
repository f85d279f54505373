/*
 * Hosts a screen where the user refines a cut-out image against its source in an EraseView, using
 * erase, restore, auto-erase with clean-up, and zoom tools. initViews attaches the
 * EraseOptionsFragment and wires the buttons. It then reads the cropped and original bitmaps from
 * the shared BlobInfoHolder in a background task and hands both to the EraseView, closing the
 * screen if either is missing. Tool handlers switch the fragment's panels and the EraseView's mode
 * flags, while the fragment reports brush size and clean-up tolerance back through listener
 * callbacks. Saving tints and crops the erased bitmap off the main thread, stores it back in
 * BlobInfoHolder and finishes with a result code.
 */
package com.km.cutpaste.inpaint;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.km.cutpaste.advanceedit.EraseOptionsFragment;
import com.km.cutpaste.advanceedit.EraseView;
import com.km.cutpaste.util.R;

import dialog.ExitConfirmDialog;
import gesture.GestureEndListener;
import ads.AdManager;
import app.holder.BlobInfoHolder;
import app.bitmap.BitmapUtils;
import app.image.loader.AppPreferences;
import app.image.ImageUtils;
import app.ui.ProcessDialog;

/**
 * Implements three listener interfaces so the options fragment and the EraseView can call back
 * into the screen for brush size, tolerance, gesture end and auto-removal completion.
 */
public class AdvanceEditInPaintScreen extends AppCompatActivity implements
        EraseOptionsFragment.EraseOptionsListener,
        GestureEndListener, EraseView.OnRemoverCompleteListener {
    /**
     * Set to the cropped image path from BlobInfoHolder once loading starts.
     */
    protected String imageName;
    private final int permissionRequestCode = 20004;
    /**
     * Filled by the load task from BlobInfoHolder: srcBitmap is the cropped bitmap and maskBitmap
     * the original; the EraseView is set up only when both are non-null.
     */
    Bitmap srcBitmap;
    Bitmap maskBitmap;
    /**
     * Taken from the EraseView at save time, then tinted and cropped in place before being stored
     * back in the holder.
     */
    Bitmap erasedBitmap;
    /**
     * Clean-up tolerance; starts at 25 to match the value given to the EraseView in initViews, is
     * updated by the fragment, and is raised to at least 15 before each clean-up.
     */
    private int tolerance = 25;
    private ConstraintLayout rootLayout;
    /**
     * Assigned in initViews; showFragment reads this field while addFragment and hideFragment
     * fetch the manager afresh, so showFragment depends on initViews having run.
     */
    private FragmentManager fragmentManager;
    private final int fallbackRequestCode = 204;
    private EraseOptionsFragment eraseFragment;
    /**
     * Kept so onDestroy can cancel the load if it is still running.
     */
    private AsyncTask<Void, Void, Void> loadTask;
    private ImageView zoomIcon, eraserIcon, adderIcon, autoEraseIcon;
    private TextView zoomText, eraserText, adderText, autoEraseText;
    private EraseView eraseView;
    private LinearLayoutCompat adderButton;
    /**
     * Created only by saveResult; onDestroy dismisses it if one exists.
     */
    private ProcessDialog progressDialog;
    /**
     * Path of the original image; when null, no original bitmap is loaded and the restore button
     * is hidden.
     */
    private String maskPath;
    private ImageView showBgIcon;
    /**
     * Turns true once an auto removal completes and is passed to the fragment each time auto mode
     * is opened.
     */
    private boolean previewEnabled;
    /**
     * Taken from the "maskcolor" extra (default 0) and applied to the erased bitmap on save.
     */
    private int maskColor;
    private int itemIndex;
    int mode = 0;


    /**
     * With unsaved edits, ExitConfirmDialog asks whether to discard or save; otherwise the screen
     * closes at once. Both closing paths show an interstitial when one is ready and then call the
     * superclass onBackPressed directly, because this class's own onBackPressed routes back here
     * and would never close the screen.
     */
    private void exitScreen() {
        if (eraseView.isEdited()) {
            ExitConfirmDialog.show(this, new ExitConfirmDialog.ExitDialogListener() {
                @Override
                public void onDiscard() {
                    if (AdManager.isInterstitialReady(getApplication())) {
                        AdManager.showInterstitial(AdvanceEditInPaintScreen.this);
                    }
                    // The qualified super is needed inside the anonymous listener to reach the
                    // activity superclass rather than the dialog listener.
                    AdvanceEditInPaintScreen.super.onBackPressed();
                }

                @Override
                public void onSave() {
                    saveResult();
                }
            });
        } else {
            if (AdManager.isInterstitialReady(getApplication())) {
                AdManager.showInterstitial(AdvanceEditInPaintScreen.this);
            }
            super.onBackPressed();
        }
    }

    /**
     * Commits an add with fade animations; used once, for the options fragment under the tag
     * "EraseFragment".
     */
    private void addFragment(int containerId, Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.add(containerId, fragment, tag);
        transaction.commit();
    }

    /**
     * Hiding keeps the fragment attached, so its panel settings survive until showFragment brings
     * it back.
     */
    private void hideFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.hide(fragment);
        transaction.commit();
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.show(fragment);
        transaction.commit();
    }

    /**
     * Order matters: the fragment manager and EraseView are set up before applyBackground, so the
     * stored preview flag reaches the view, and before any tool handler can call showFragment.
     */
    private void initViews() {
        rootLayout = (ConstraintLayout) findViewById(R.id.advanceEditMainLayout);
        fragmentManager = getSupportFragmentManager();
        eraseFragment = new EraseOptionsFragment();
        addFragment(R.id.layout_fragment, eraseFragment, "EraseFragment");
        eraseView = findViewById(R.id.sticker);
        eraseView.setLoadListener(this);
        eraseView.setOnAutoRemoverCompleteListener(this);
        eraserIcon = findViewById(R.id.iv_eraser);
        eraserText = findViewById(R.id.tv_eraser);
        ImageViewCompat.setImageTintList(eraserIcon, ContextCompat.getColorStateList(this, R.color.img_fg_tint));
        adderIcon = findViewById(R.id.iv_adder);
        adderText = findViewById(R.id.tv_adder);
        ImageViewCompat.setImageTintList(adderIcon, ContextCompat.getColorStateList(this, R.color.img_fg_tint));
        adderButton = findViewById(R.id.btn_adder);
        zoomIcon = findViewById(R.id.iv_zoom_option);
        zoomText = findViewById(R.id.tv_zoom_option);
        ImageViewCompat.setImageTintList(zoomIcon, ContextCompat.getColorStateList(this, R.color.img_fg_tint));
        autoEraseIcon = findViewById(R.id.iv_auto_erase_pro);

        // Auto-erase is offered here without its badge.
        findViewById(R.id.iv_auto_erase_badge).setVisibility(View.GONE);
        autoEraseText = findViewById(R.id.tv_auto_erase);
        ImageViewCompat.setImageTintList(autoEraseIcon, ContextCompat.getColorStateList(this, R.color.img_fg_tint));
        // Hide effects UI
        findViewById(R.id.btn_effect).setVisibility(View.GONE);
        findViewById(R.id.view_effects).setVisibility(View.GONE);
        // Save is a tool of this screen only: the refine screen, which shares the layout, has no onSaveClick.
        findViewById(R.id.btn_save).setVisibility(View.VISIBLE);

        findViewById(R.id.btn_undo).setOnClickListener((v) -> onUndoClick(v));
        findViewById(R.id.btn_redo).setOnClickListener((v) -> onRedoClick(v));

        // The screen opens with the eraser tool highlighted.
        setToolSelected(eraserIcon, true);
        eraseView.setTolerance(25);
        showBgIcon = findViewById(R.id.btn_show_bg);
        ImageViewCompat.setImageTintList(showBgIcon, ContextCompat.getColorStateList(this, R.color.img_fg_tint));
        // Restores the last background-preview choice saved in preferences.
        boolean bgPreview = AppPreferences.isBgPreview(this);
        showBgIcon.setSelected(bgPreview);

        applyBackground(bgPreview);

        showBgIcon.setOnClickListener(this::toggleBackground);
        final BlobInfoHolder infoHolder = BlobInfoHolder.getInstance();

        Intent intent = getIntent();
        itemIndex = intent.getIntExtra("index", 0);
        maskColor = intent.getIntExtra("maskcolor", 0);


        // Both holder bitmaps are required; if either is missing the user gets a toast and the
        // screen finishes.
        if ((infoHolder.getCroppedBitmap() == null) || (infoHolder.getOriginalBitmap() == null)) {
            Toast.makeText(this, getString(R.string.No_CutImage_msg), Toast.LENGTH_LONG).show();
            finish();
        } else {
            maskPath = infoHolder.getOriginalImagePath();
            String cropThumbPath = infoHolder.getCroppedImagePath();
            if (infoHolder.getOriginalBitmap() != null) {

                // doInBackground only copies references out of the holder; onPostExecute then runs
                // on the main thread, where it is allowed to touch views.
                loadTask = new AsyncTask<Void, Void, Void>() {
                    ProcessDialog progress;

                    @Override
                    protected Void doInBackground(Void... params) {

                        srcBitmap = infoHolder.getCroppedBitmap();

                        if (maskPath != null) {
                            maskBitmap = infoHolder.getOriginalBitmap();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        if (progress != null) {
                            progress.dismiss();
                            progress = null;
                        }
                        // The restore tool works against the original image, so its button is
                        // hidden when the original path or bitmap is absent.
                        if ((maskPath == null) || (maskBitmap == null)) {
                            adderButton.setVisibility(View.GONE);
                        }
                        // A missing cropped or original bitmap leaves nothing to edit, so the
                        // screen closes instead of handing nulls to the view.
                        if (srcBitmap != null && maskBitmap != null) {
                            eraseView.setBitmaps(srcBitmap, maskBitmap);
                        } else {
                            finish();
                        }
                    }

                    @Override
                    protected void onPreExecute() {

                        // Created before the background step and dismissed in onPostExecute.
                        progress = new ProcessDialog(AdvanceEditInPaintScreen.this);
                    }
                }.execute();
            } else {
                adderButton.setVisibility(View.GONE);
            }
            imageName = cropThumbPath;
        }

        // Runs after applyBackground and replaces the window background set there: a stored colour
        // of 0 gives the transparent drawable, and any other value is used as the colour.
        if (AppPreferences.getBgColorEdit(getApplicationContext()) == 0) {
            getWindow().getDecorView().setBackgroundResource(R.drawable.bg_transparent);
        } else {
            getWindow().getDecorView().setBackgroundColor(AppPreferences.getBgColorEdit(getApplicationContext()));
        }
    }

    /**
     * Flips the preview state, persists it so the next launch restores it, and applies it to the
     * window and the EraseView.
     */
    private void toggleBackground(View view) {
        boolean current = showBgIcon.isSelected();
        AppPreferences.setBgPreview(this, !current);
        showBgIcon.setSelected(!current);
        applyBackground(!current);
    }

    /**
     * Highlights one of the four tools: the matching icon and label take shouldSelect, and the
     * other three are cleared; an id outside the four changes nothing.
     */
    private void setToolSelected(ImageView selected, boolean shouldSelect) {

        int selectedTextColor = ContextCompat.getColor(this, R.color.colorSecondaryNormal);
        int unselectedTextColor = ContextCompat.getColor(this, R.color.gray_500);

        if (selected.getId() == R.id.iv_eraser) {
            eraserText.setTextColor(shouldSelect ? selectedTextColor : unselectedTextColor);
            adderText.setTextColor(unselectedTextColor);
            autoEraseText.setTextColor(unselectedTextColor);
            zoomText.setTextColor(unselectedTextColor);
            eraserIcon.setSelected(shouldSelect);
            adderIcon.setSelected(false);
            zoomIcon.setSelected(false);
            autoEraseIcon.setSelected(false);

        } else if (selected.getId() == R.id.iv_adder) {
            eraserText.setTextColor(unselectedTextColor);
            adderText.setTextColor(shouldSelect ? selectedTextColor : unselectedTextColor);
            autoEraseText.setTextColor(unselectedTextColor);
            zoomText.setTextColor(unselectedTextColor);
            eraserIcon.setSelected(false);
            adderIcon.setSelected(shouldSelect);
            zoomIcon.setSelected(false);
            autoEraseIcon.setSelected(false);

        } else if (selected.getId() == R.id.iv_auto_erase_pro) {
            eraserText.setTextColor(unselectedTextColor);
            adderText.setTextColor(unselectedTextColor);
            autoEraseText.setTextColor(shouldSelect ? selectedTextColor : unselectedTextColor);
            zoomText.setTextColor(unselectedTextColor);
            eraserIcon.setSelected(false);
            adderIcon.setSelected(false);
            zoomIcon.setSelected(false);
            autoEraseIcon.setSelected(shouldSelect);

        } else if (selected.getId() == R.id.iv_zoom_option) {
            eraserText.setTextColor(unselectedTextColor);
            adderText.setTextColor(unselectedTextColor);
            autoEraseText.setTextColor(unselectedTextColor);
            zoomText.setTextColor(shouldSelect ? selectedTextColor : unselectedTextColor);
            eraserIcon.setSelected(false);
            adderIcon.setSelected(false);
            zoomIcon.setSelected(shouldSelect);
            autoEraseIcon.setSelected(false);

        }
    }

    /**
     * Without edits it cancels, finishes and shows a toast. Otherwise it snapshots the erased
     * bitmap on the main thread. In the background it tints the snapshot with maskColor, crops it
     * to the EraseView's destination rectangle and stores it in BlobInfoHolder. For a destination
     * rect of (40,100)-(1040,850), the stored bitmap is 1000x750, starting at x 40, y 100 of the
     * view-sized bitmap.
     */
    private void saveResult() {
        if (eraseView.isEdited()) {
            progressDialog = new ProcessDialog(AdvanceEditInPaintScreen.this);
            // Taken before the task starts so the background work never reads the view's bitmap
            // while the user is drawing.
            erasedBitmap = eraseView.getErasedBitmap();
            new AsyncTask<Void, Void, Void>() {
                Bitmap decoded;
                boolean failed;

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Rect rect = eraseView.getDestRect();
                        decoded = decodeBitmap(maskPath);
                        if (decoded != null) {
                            // The decoded image is scaled to the view size first, so the rect,
                            // which is in view coordinates, addresses matching pixels.
                            decoded = BitmapUtils.fitBitmap(decoded, eraseView.getWidth(), eraseView.getHeight());
                            decoded = Bitmap.createBitmap(decoded, rect.left, rect.top, rect.width(), rect.height());
                        }
                        erasedBitmap = app.holder.BitmapUtils.applyColor(erasedBitmap, maskColor);


                        // Bitmap.createBitmap throws IllegalArgumentException when the rect runs
                        // past the bitmap's edges; the catch below turns that into a cancelled
                        // result.
                        erasedBitmap = Bitmap.createBitmap(erasedBitmap, rect.left, rect.top, rect.width(), rect.height());
                        BlobInfoHolder infoholder = BlobInfoHolder.getInstance();
                        infoholder.setCroppedBitmap(erasedBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        failed = true;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    progressDialog.dismiss();
                    // RESULT_OK is returned with the launching intent unless any step threw; the
                    // caller reads the new image from BlobInfoHolder.
                    setResult(failed ? RESULT_CANCELED : RESULT_OK, getIntent());
                    AdvanceEditInPaintScreen.this.finish();
                    super.onPostExecute(result);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                }
            }.execute();

        } else {
            setResult(RESULT_CANCELED);
            finish();
            Toast.makeText(AdvanceEditInPaintScreen.this, R.string.toast_msg_nothing_to_save_edit_screen, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Preview mode always shows the checker pattern; otherwise the stored edit colour is used,
     * with 0 also falling back to the checker. The EraseView is told the preview state only once
     * it has been found.
     */
    private void applyBackground(boolean transparent) {
        if (transparent) {
            getWindow().getDecorView().setBackgroundResource(R.drawable.checker);
        } else {
            if (AppPreferences.getBgColorEdit(getApplicationContext()) == 0) {
                getWindow().getDecorView().setBackgroundResource(R.drawable.checker);
            } else {
                getWindow().getDecorView().setBackgroundColor(AppPreferences.getBgColorEdit(getApplicationContext()));
            }
        }

        if (eraseView != null) {
            eraseView.setPreviewOn(transparent);
        }
    }

    /**
     * Called by the EraseView when auto removal finishes; this reveals the clean-up control and
     * marks the fragment's auto-erase step as done.
     */
    @Override
    public void onComplete() {
        previewEnabled = true;
        eraseFragment.setCleanUpVisibility(View.VISIBLE);
        eraseFragment.setAutoEraseFinished(previewEnabled);
    }

    /**
     * Leaves zoom mode before stepping forward in the EraseView's history; undo does the same
     * going back.
     */
    public void redo() {
        eraseView.setZoom(false);
        eraseView.redo();
    }

    public void undo() {
        eraseView.setZoom(false);
        eraseView.undo();
    }

    /**
     * Restore tool: apart from the mask, it sets the same panels and flags as onDeleteClick.
     * Making the mask visible is what distinguishes it from erasing.
     */
    public void onAdderClick(View view) {
        if (!eraseFragment.isVisible()) {
            showFragment(eraseFragment);
        }
        setToolSelected(adderIcon, true);

        eraseFragment.setBrushLayoutVisibility(View.GONE);
        eraseFragment.setAutoLayoutVisibility(View.VISIBLE);
        eraseFragment.setCleanUpVisibility(View.INVISIBLE);
        eraseView.setZoom(false);
        eraseView.setEffectMode(false);
        eraseView.setMaskVisible(true);
        eraseView.setAutoMode(false);
    }

    /**
     * Values below 15 are raised to 15 and the raised value stays in the field: a slider value of
     * 8 runs at 15, while 30 runs as 30. The view is marked edited first so a clean-up alone still
     * counts as something to save.
     */
    public void onCleanUpClick(View view) {

        if (tolerance < 15) {
            tolerance = 15;
        }
        eraseView.setEdited(true);
        eraseView.startCleanUp(tolerance);

    }

    /**
     * Shows the brush panel and clean-up control and passes on whether an auto removal has already
     * completed. The EraseView's other mode flags are left as the previous tool set them, apart
     * from zoom.
     */
    public void onClickAutoMode(View view) {
        if (!eraseFragment.isVisible()) {
            showFragment(eraseFragment);
        }
        eraseFragment.setBrushLayoutVisibility(View.VISIBLE);
        eraseFragment.setAutoLayoutVisibility(View.GONE);
        eraseFragment.setCleanUpVisibility(View.VISIBLE);

        eraseFragment.setAutoEraseFinished(previewEnabled);
        eraseView.setZoom(false);
        eraseView.setAutoMode(true);
        setToolSelected(autoEraseIcon, true);
        eraseView.setAutoMode(true);

        eraseView.invalidate();
    }

    /**
     * The toolbar's back arrow and its save item both route into the same exit and save paths as
     * the on-screen buttons; initViews runs last because it looks up views in the layout set here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_edit);
        Toolbar toolbar = (MaterialToolbar) findViewById(R.id.toolbar_advanceEdit);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitScreen();

            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_save) {
                    saveResult();
                    return true;
                }
                return false;
            }
        });
        initViews();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cloneeffect, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Erase tool: turns off zoom, effect and auto modes and hides the mask.
     */
    public void onDeleteClick(View view) {
        if (!eraseFragment.isVisible()) {
            showFragment(eraseFragment);
        }
        setToolSelected(eraserIcon, true);

        eraseFragment.setBrushLayoutVisibility(View.GONE);
        eraseFragment.setAutoLayoutVisibility(View.VISIBLE);
        eraseFragment.setCleanUpVisibility(View.INVISIBLE);
        eraseView.setZoom(false);
        eraseView.setEffectMode(false);
        eraseView.setAutoMode(false);
        eraseView.setMaskVisible(false);
    }

    /**
     * Cancels the load only while it is running, dismisses any save dialog, and then has the
     * EraseView recycle its bitmaps before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
                loadTask = null;
            }
        }
        if (progressDialog != null) {
            progressDialog.dismiss();

        }
        eraseView.recycleBitmaps();
        System.gc();
        super.onDestroy();
    }

    /**
     * Handles save and home, then still returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.action_save) {
            saveResult();
        } else if (itemId == android.R.id.home) {
            exitScreen();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only request code 0 is handled here, with a snackbar on grant and an action to open app
     * settings on denial; other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                Snackbar.make(rootLayout, R.string.permision_available_write, BaseTransientBottomBar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(rootLayout, R.string.write_permissions_not_granted, BaseTransientBottomBar.LENGTH_SHORT)
                        .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ImageUtils.openAppSettings(AdvanceEditInPaintScreen.this);

                            }
                        })
                        .show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBrushSizeChanged(int eraserSize) {
        eraseView.setBrushSize(eraserSize);
    }

    /**
     * Only stored here; the value takes effect at the next clean-up, subject to the floor of 15.
     */
    @Override
    public void onCleanUpSizeChanged(int selected) {
        tolerance = selected;
    }

    /**
     * Zoom hides the options panel and turns off the effect, mask and auto modes, so gestures only
     * pan and zoom.
     */
    public void onZoomClick(View view) {
        if (eraseFragment.isVisible()) {
            hideFragment(eraseFragment);
        }
        setToolSelected(zoomIcon, true);
        eraseView.setZoom(true);
        eraseView.setEffectMode(false);
        eraseView.setMaskVisible(false);
        eraseView.setAutoMode(false);

    }

    private void onUndoClick(View view) {
        undo();
    }

    private void onRedoClick(View view) {
        redo();
    }

    /**
     * The layout's back button, the toolbar arrow and the system back key all end in exitScreen,
     * so unsaved edits are always confirmed.
     */
    public void onBackClick(View view) {
        exitScreen();
    }

    @Override
    public void onBackPressed() {
        exitScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * BitmapFactory.decodeFile returns null when the file cannot be decoded, and saveResult checks
     * for that before scaling.
     */
    public Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Gesture ends need no handling on this screen.
     */
    @Override
    public void onGestureEnd() {

    }

    /**
     * Click handler for the save button that initViews makes visible.
     */
    public void onSaveClick(View v) {
        saveResult();
    }
}
