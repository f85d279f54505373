/*
 * Shows the layers of the shared edit session as a list so the user can reorder, duplicate,
 * delete, edit and swap them, and add new image, cut-out, sticker, text and drawing layers. The
 * session singleton keeps its items bottom-first. This screen keeps them top-first in layers, with
 * replaceable image layers moved out into backgroundLayers for a separate swap list. Each change
 * to the structure edits layers, marks the session modified and ready, and calls syncSessionLayers
 * to write the order back. Child screens are started for a result, and onActivityResult routes
 * their output by request code to decode an image and insert or replace a sticker.
 */
package com.km.cutpaste.crazaart.layer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.inpaint.AICutActivityInPaint;
import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.advanceedit.CutPhotoListViewerScreen;
import com.km.cutpaste.crazaart.EditActivity;
import com.km.cutpaste.crazaart.addText.EditTextScreen;
import com.km.cutpaste.crazaart.addimage.EditCollageAddImageScreen;
import com.km.cutpaste.crazaart.drawing.DrawingActivity;
import com.km.cutpaste.crazaart.stickers.EditStickerScreen;
import com.km.cutpaste.crazaart.ui.SelectedLayerView;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.stickers.StickerCategoryActivity;
import com.km.cutpaste.stickerview.BitmapSticker2;
import com.km.cutpaste.util.R;
import com.km.inapppurchase.BillingHelper;

import adapter.LayerListAdapter;
import adapter.SwapPhotoAdapter;


import ads.AdManager;
import ads.AdPrefs;

import app.callbacks.OnIntAction;
import app.callbacks.OnIntChange;
import app.callbacks.OnIntEvent;
import app.callbacks.OnIntSelect;
import app.callbacks.OnIntSignal;
import app.callbacks.OnObjectEvent;
import app.callbacks.OnObjectSelect;

import brush.DrawingLayer;

import app.image.ImageUtils;

import app.bitmap.BitmapUtils;

import app.session.EditSession;

import app.sticker2.BitmapSticker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LayerListActivity extends AppCompatActivity implements OnIntSignal,
        OnIntChange, OnIntEvent, OnIntSelect, OnIntAction, OnObjectEvent, OnObjectSelect {

    private static final String TAG = LayerListActivity.class.getSimpleName();
    /**
     * Request codes that onActivityResult switches on. The literal codes 100, 143 and 1002 are
     * also used, so any new code must differ from all of these.
     */
    private final int cutPhotoRequestCode = 121;
    private final int collageRequestCode = 131;
    private final int addImageRequestCode = 221;
    private final int choosePhotoRequestCode = 326;
    private final int cutRequestCode = 583;
    private final int refineRequestCode = 838;
    /**
     * Session items in reverse, so index 0 is the top of the stack, without the replaceable image
     * layers. reloadLayersFromSession refills it in place, so the field always points to the same
     * list object.
     */
    private List layers = new ArrayList();
    /**
     * Snapshot of the session items taken once in onCreate, including background layers, and shown
     * by the preview until showPreview switches it to the live list.
     */
    private List initialLayers = new ArrayList();
    /**
     * Replaceable BitmapStickers taken out of layers by collectBackgroundLayers, in session order,
     * bottom first.
     */
    private List backgroundLayers = new ArrayList();
    private RecyclerView recyclerView;
    private RecyclerView swapRecyclerView;
    private Point screenSize;
    private boolean hasBackground;
    private ImageButton backButton;
    private TextView applyText;
    private LayerListAdapter layerAdapter;
    private SwapPhotoAdapter swapAdapter;
    ArrayList<String> stickerPaths;
    private RelativeLayout rootLayout;
    private SelectedLayerView previewView;
    private AppCompatImageView rewardVideoIcon;

    /**
     * Opens a dialog offering three ways to change the selected image: pick a gallery photo and
     * cut it, edit the existing image, or pick a saved cut photo. Each choice dismisses the dialog
     * after starting its screen, and the result later returns through onActivityResult. The
     * preview view casts the session's selected item to BitmapSticker, so a BitmapSticker must be
     * selected before this is called.
     */
    private void showSwapDialog(final Object layer) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.layout_dialog_swap, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom).setIconAttribute(android.R.attr.alertDialogIcon)
                .setView(dialogView).show();
        CustomView customView = dialogView.findViewById(R.id.customView);
        customView.setItem((BitmapSticker) EditSession.getInstance().getSelectedItem());
        dialogView.findViewById(R.id.ll_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGalleryForCut();
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.ll_edit_existing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImageEditor(layer);
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.ll_cut_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCutPhotoList();
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the chosen gallery photo to a cut screen. The result comes back under cutRequestCode
     * and replaces the selected image.
     */
    private void handleCutResult(Intent data) {
        String path = data.getStringExtra("path");
        Intent intent = null;
        // The AI cut screen is used when the purchase is owned or the usage counter is still under
        // its limit. Otherwise the manual cut screen is used. Both get the same extras, and a
        // licence string is passed on only when the gallery returned one.
        if (BillingHelper.isPurchased(this) || ImageUtils.isUsageBelowLimit(this)) {
            intent = new Intent(this, AICutActivityInPaint.class);
        } else {
            intent = new Intent(this, CutPhotoScreen.class);
        }
        intent.putExtra("result_return", true);
        intent.putExtra("launchFromCrazart", true);
        intent.putExtra("iscut", true);
        intent.putExtra("url", path);
        if (data.getStringExtra("licence") != null) {
            intent.putExtra("licence", data.getStringExtra("licence"));
        }
        startActivityForResult(intent, cutRequestCode);
    }

    /**
     * Lists saved cut photos. The picked path returns under refineRequestCode with the key
     * "imgPath", not "path".
     */
    private void openCutPhotoList() {
        Intent intent = new Intent();
        intent.setClass(this, CutPhotoListViewerScreen.class);
        intent.putExtra("title", getString(R.string.title_cut_photo_refine));
        intent.putExtra("isFromCrazart", true);
        startActivityForResult(intent, refineRequestCode);
    }

    /**
     * Swaps the selected image layer for a new BitmapSticker built from the file, in the same slot
     * of the session list, and selects it. Nothing changes if decoding fails or the selection is
     * not a BitmapSticker.
     */
    private void replaceSelectedImage(String imgPath) {
        // Decodes at most about screen size to bound memory.
        Bitmap bitmapTmp = BitmapUtils.decodeSampledBitmap(this, screenSize.x, screenSize.y, true, null, imgPath);
        if (bitmapTmp != null && EditSession.getInstance().getSelectedItem() instanceof BitmapSticker) {
            final BitmapSticker sticker = new BitmapSticker((BitmapSticker) EditSession.getInstance().getSelectedItem());
            sticker.setReplaceable(((BitmapSticker) EditSession.getInstance().getSelectedItem()).isReplaceable());
            sticker.setBitmap(bitmapTmp);
            // The old sticker's bounds are scaled horizontally by the new image's width/height
            // ratio, about the origin. With bounds (100,100,300,300) and a 400x200 image the ratio
            // is 2, so dst becomes (200,100,600,300). fitToRectCentered then fits the copy into
            // that box.
            RectF dst = new RectF(sticker.getLeft(), sticker.getTop(), sticker.getRight(),
                    sticker.getBottom());
            float aspectRatio = (float) bitmapTmp.getWidth() / bitmapTmp.getHeight();
            Matrix mHelper1 = new Matrix();
            mHelper1.postScale(aspectRatio, 1f);
            mHelper1.mapRect(dst);
            sticker.setAutoFit(true);
            sticker.fitToRectCentered(getResources(), dst, true);
            BitmapSticker itemToBeReplaced = (BitmapSticker) EditSession.getInstance().getSelectedItem();
            // The position is looked up in the session list, which is bottom first, so index 0 is
            // the bottom layer and keeps the background flag.
            int index = EditSession.getInstance().getItems().indexOf(itemToBeReplaced);
            if (index == 0) {
                sticker.setBackground(true);
            }
            // Writes directly into the session list, so layers is not touched here. The next
            // reload in onResume picks up the new object.
            EditSession.getInstance().getItems().set(index, sticker);
            EditSession.getInstance().setSelectedItem(sticker);
            EditSession.getInstance().setModified(true);
            EditSession.getInstance().setReady(true);
        }
    }

    /**
     * Puts a new image into the existing background layer so that it covers that layer's bounds at
     * its own aspect ratio. applyImage calls this only when hasBackground is true.
     */
    private void fillLastLayerWithImage(String imgPath) {
        Bitmap tmpBmp = BitmapUtils.decodeSampledBitmap(this, screenSize.x, screenSize.y, true, null, imgPath);
        if (tmpBmp == null) {
            return;
        }
        // The lowest background layer in the session, which may be a swappable one; otherwise the
        // last entry in layers, the bottom of the stack.
        BitmapSticker lastBitmapSticker = null;
        // The session list is bottom first, so the first background found is the lowest one.
        for (Object item : EditSession.getInstance().getItems()) {
            if (item instanceof BitmapSticker && ((BitmapSticker) item).isBackground()) {
                lastBitmapSticker = (BitmapSticker) item;
                break;
            }
        }
        if (lastBitmapSticker == null) {
            lastBitmapSticker = (BitmapSticker) layers.get(this.layers.size() - 1);
        }
        RectF bitmapRect1 = new RectF(lastBitmapSticker.getLeft(), lastBitmapSticker.getTop(), lastBitmapSticker.getRight(),
                lastBitmapSticker.getBottom());
        // Takes the width from the layer, then derives the height from the image ratio, and
        // switches to a height-based size if that falls short. With a 400x200 image on a 300x300
        // layer, rectHeight starts at 150, which is less than 300, so the size becomes 600x300,
        // wider than the layer and centred on it.
        float bitMapRatio = tmpBmp.getWidth() / (float) tmpBmp.getHeight();
        float rectWidth = bitmapRect1.width();
        float rectHeight = tmpBmp.getHeight() / (float) tmpBmp.getWidth() * rectWidth;
        // Cover the layer's bounds while keeping the image's aspect ratio
        if (rectHeight < bitmapRect1.height()) {
            rectHeight = bitmapRect1.height();
            rectWidth = rectHeight * bitMapRatio;
        }
        // The new box is centred on the old layer's centre, so any overflow is shared equally on
        // both sides.
        RectF bitmapRect2 = new RectF(0.0f, 0.0f, rectWidth, rectHeight);
        bitmapRect2.offsetTo(bitmapRect1.centerX() - bitmapRect2.centerX(),
                bitmapRect1.centerY() - bitmapRect2.centerY());
        // Auto-fit is turned off so that fitToRect uses the covering box as computed instead of
        // refitting it.
        lastBitmapSticker.setAutoFit(false);
        lastBitmapSticker.setBitmap(tmpBmp);
        lastBitmapSticker.fitToRect(getResources(), bitmapRect2);
    }

    /**
     * Rebuilds the session's items from layers in reverse. Each of backgroundLayers goes back just
     * above the layer that sat below it, or to the bottom when none did. With layers [c, b, a],
     * backgroundLayers [s] and the session [a, s, b, c], the session stays [a, s, b, c].
     */
    private void syncSessionLayers() {
        // items is the session's own list. The positions of the backgrounds are all read from its
        // old contents before clear and addAll rewrite it in place.
        List items = EditSession.getInstance().getItems();
        List ordered = new ArrayList(layers);
        Collections.reverse(ordered);
        // Backgrounds are inserted one at a time, so an earlier insert shifts the indices that
        // later ones see.
        for (Object background : backgroundLayers) {
            int at = 0;
            // Walks downward from the background's old slot to the nearest item that is still a
            // layer. A background not yet in the session has indexOf -1, so the loop never runs
            // and at stays 0, which puts it at the bottom.
            for (int i = items.indexOf(background) - 1; i >= 0; i--) {
                int below = ordered.indexOf(items.get(i));
                if (below >= 0) {
                    at = below + 1;
                    break;
                }
            }
            ordered.add(at, background);
        }
        // Layers removed from layers, and not held in backgroundLayers, drop out of the session
        // here.
        items.clear();
        items.addAll(ordered);
    }

    /**
     * Adds the image as a new background layer when none exists yet. It is drawn at its decoded
     * pixel size, centred on the session bounds.
     */
    private void addImageLayer(String imgPath) {
        Bitmap tmpBmp = BitmapUtils.decodeSampledBitmap(this, screenSize.x, screenSize.y, true, null, imgPath);
        if (tmpBmp == null) {
            return;
        }
        // Turns later picks into fills of this layer through applyImage.
        hasBackground = true;
        layerAdapter.setHasBackground(true);
        RectF boundsRect = EditSession.getInstance().getBounds();
        RectF bitmapRect = new RectF(0, 0, tmpBmp.getWidth(), tmpBmp.getHeight());
        BitmapSticker sticker = new BitmapSticker(tmpBmp, getResources());
        // The background and replaceable flags make collectBackgroundLayers move this sticker into
        // the swap list on the next reload.
        sticker.setBackground(true);
        sticker.setReplaceable(true);
        bitmapRect.offsetTo(boundsRect.centerX() - bitmapRect.centerX(),
                boundsRect.centerY() - bitmapRect.centerY());
        sticker.fitToRect(getResources(), bitmapRect);
        // Appended at the end of the top-first list, so after the reversal in syncSessionLayers it
        // becomes the bottom session item.
        layers.add(layers.size(), sticker);
        EditSession.getInstance().setModified(true);
        EditSession.getInstance().setReady(true);
        layerAdapter.notifyDataSetChanged();
        syncSessionLayers();
    }

    /**
     * Refills layers from the session in place and reverses it to top first, then removes the
     * replaceable images into backgroundLayers. That removal needs layers to be filled first.
     */
    private void reloadLayersFromSession() {
        layers.clear();
        layers.addAll(EditSession.getInstance().getItems());
        Collections.reverse(layers);
        collectBackgroundLayers();
    }

    /**
     * Opens the image editor for a BitmapSticker and ignores other types. The bitmap goes through
     * the static EditActivity.sourceBitmap field and not through the intent. The result returns
     * under code 143.
     */
    private void openImageEditor(Object item) {
        if (item instanceof BitmapSticker) {
            BitmapSticker imageObject = (BitmapSticker) item;
            Log.e(TAG, "selectedImageObject.getImageUrl(): " + imageObject.getTag());
            Intent intent = new Intent(this, EditActivity.class);
            EditActivity.sourceBitmap = imageObject.getBitmap();
            intent.putExtra("imageUrl", imageObject.getTag());
            intent.putExtra("isbackground", imageObject.isBackground());
            startActivityForResult(intent, 143);
        }
    }

    private Point getScreenSize() {
        Point res = new Point();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        res.x = displayMetrics.widthPixels;
        res.y = displayMetrics.heightPixels;
        return res;
    }

    /**
     * A fresh image fills the existing background if there is one, and otherwise becomes a new
     * background layer.
     */
    private void applyImage(String imgPath) {
        if (hasBackground) {
            fillLastLayerWithImage(imgPath);
        } else {
            addImageLayer(imgPath);
        }
    }

    /**
     * With at least one layer the apply action is shown in place of back. With none, only back is
     * shown.
     */
    private void updateApplyVisibility() {
        if (layers.size() > 0) {
            applyText.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        } else {
            applyText.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sizes the preview container to the session bounds and loads the snapshot taken in onCreate.
     * The overlay starts hidden, and its OK button hides it again.
     */
    private void setupPreview(int width, int height) {
        RelativeLayout viewContainer = findViewById(R.id.viewcontainer);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewContainer.getLayoutParams();
        params.width = width;
        params.height = height;
        viewContainer.setLayoutParams(params);
        previewView = (SelectedLayerView) findViewById(R.id.preview);
        previewView.setLayerList(initialLayers);
        previewView.invalidate();
        AppCompatImageView btn = (AppCompatImageView) findViewById(R.id.btnOk);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootLayout.setVisibility(View.GONE);
            }
        });
        rootLayout.setVisibility(View.GONE);
    }

    /**
     * screenSize must be set here before any decode, and hasBackground comes from the launching
     * intent before the adapters are built in onCreate.
     */
    private void initViews() {
        screenSize = getScreenSize();
        recyclerView = findViewById(R.id.list);
        swapRecyclerView = findViewById(R.id.list_swap_photo);
        recyclerView.setHasFixedSize(true);
        swapRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        LinearLayoutManager llmSwap = new LinearLayoutManager(this);
        swapRecyclerView.setLayoutManager(llmSwap);
        backButton = (ImageButton) findViewById(R.id.image_button_back);
        applyText = (TextView) findViewById(R.id.text_view_apply);
        hasBackground = getIntent().getBooleanExtra("hasbackground", false);
        rootLayout = (RelativeLayout) findViewById(R.id.rootlayout);
        rewardVideoIcon = (AppCompatImageView) findViewById(R.id.iv_rewardvideo);
        // The reward icon is shown only to users who are not ad-free and only while a rewarded
        // video is available.
        if (!AdPrefs.isAdFree(this) && AdManager.isRewardedVideoAvailable()) {
            rewardVideoIcon.setVisibility(View.VISIBLE);
        } else {
            rewardVideoIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Each gallery opener passes the BACKGROUND call type. They differ only in title and request
     * code, which decides how onActivityResult treats the picked path.
     */
    private void openGalleryForBackground() {
        Intent intent = new Intent(LayerListActivity.this, CompositeGalleryScreen.class);
        intent.putExtra("title", getString(R.string.add_image));
        intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
        startActivityForResult(intent, addImageRequestCode);
    }

    private void openGalleryForCut() {
        Intent intent = new Intent(LayerListActivity.this, CompositeGalleryScreen.class);
        intent.putExtra("title", getString(R.string.title_choose_photo_to_cut));
        intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
        startActivityForResult(intent, choosePhotoRequestCode);
    }

    /**
     * Handles only RESULT_OK. Any other result, including a cancelled pick, leaves the layers
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Returning from the image editor selects the bottom session item and redraws the
                // list.
                case 143:
                    EditSession.getInstance().setModified(true);
                    EditSession.getInstance().setReady(true);
                    EditSession.getInstance().setSelectedItem(EditSession.getInstance().getItems().get(0));
                    layerAdapter.notifyDataSetChanged();
                    break;
                // A cut-out from the cut screen becomes a new sticker, drawn at its pixel size and
                // centred on the session bounds.
                case cutPhotoRequestCode:
                    String path = data.getStringExtra("path");
                    data.getBooleanExtra("isFromCut", false);
                    // The decoded bitmap passes through the session's cut-bitmap slot. A mutable
                    // ARGB_8888 copy is taken for the sticker before the slot is cleared.
                    EditSession.getInstance().setCutBitmap(BitmapUtils.decodeSampledBitmap(this, screenSize.x, screenSize.y, true, null, path));
                    RectF boundsRect = EditSession.getInstance().getBounds();
                    RectF bitmapRect1 = new RectF(0, 0, EditSession.getInstance().getCutBitmap().getWidth(), EditSession.getInstance().getCutBitmap().getHeight());
                    BitmapSticker sticker = new BitmapSticker(EditSession.getInstance().getCutBitmap().copy(Bitmap.Config.ARGB_8888, true), getResources());
                    EditSession.getInstance().clearCutBitmap();
                    bitmapRect1.offsetTo(boundsRect.centerX() - bitmapRect1.centerX(),
                            boundsRect.centerY() - bitmapRect1.centerY());
                    sticker.fitToRect(getResources(), bitmapRect1);
                    // Index 0 of the top-first list, so the cut-out lands on top of the stack.
                    layers.add(0, sticker);
                    EditSession.getInstance().setModified(true);
                    EditSession.getInstance().setReady(true);
                    layerAdapter.notifyDataSetChanged();
                    syncSessionLayers();
                    break;
                // The collage screen is started without a result, so this list is refreshed only
                // by the reload in onResume.
                case collageRequestCode:
                    String path1 = data.getStringExtra("path");
                    if (path1 != null) {
                        Intent intent = new Intent(this, EditCollageAddImageScreen.class);
                        intent.putExtra("image_path", path1);
                        startActivity(intent);
                    }
                    break;
                // The picked image either fills the existing background or adds one, depending on
                // hasBackground.
                case addImageRequestCode:
                    String path2 = data.getStringExtra("path");
                    if (path2 != null) {
                        applyImage(path2);
                    }
                    break;
                // Swap dialog, gallery branch: the photo goes on to a cut screen whose result
                // comes back under cutRequestCode.
                case choosePhotoRequestCode:
                    if (resultCode == RESULT_OK && data != null) {
                        handleCutResult(data);
                    }
                    break;
                // The cut or refine result replaces the selected image. The two screens return the
                // path under different keys.
                case cutRequestCode:
                    if (resultCode == RESULT_OK) {
                        replaceSelectedImage(data.getStringExtra("path"));
                    }
                    break;
                case refineRequestCode:
                    if (resultCode == RESULT_OK) {
                        replaceSelectedImage(data.getStringExtra("imgPath"));
                    }
                    break;
                // The sticker picker's list of paths is passed to the sticker editor, which is
                // started without a result.
                case 1002:
                    Log.e("Inside", "Request Sticker");
                    stickerPaths = data.getStringArrayListExtra("StickerpathList");
                    if (stickerPaths != null) {
                        EditSession.getInstance().setModified(true);
                        EditSession.getInstance().setReady(true);
                        layerAdapter.notifyDataSetChanged();
                        Intent intent = new Intent(LayerListActivity.this, EditStickerScreen.class);
                        intent.putExtra("stickerPath", stickerPaths);
                        startActivity(intent);
                    }
                    break;
                // Started from openCutPhoto. Same routing as handleCutResult, but it also shows
                // the cut option and returns under cutPhotoRequestCode, so the result is added as
                // a new top layer instead of replacing the selection.
                case 100:
                    if (data != null) {
                        String imagePath = data.getStringExtra("path");
                        Intent intent = null;
                        if (BillingHelper.isPurchased(this) || ImageUtils.isUsageBelowLimit(this)) {
                            intent = new Intent(this, AICutActivityInPaint.class);
                        } else {
                            intent = new Intent(this, CutPhotoScreen.class);
                        }
                        intent.putExtra("result_return", true);
                        intent.putExtra("launchFromCrazart", true);
                        intent.putExtra("iscut", true);
                        intent.putExtra("url", imagePath);
                        if (data.getStringExtra("licence") != null) {
                            intent.putExtra("licence", data.getStringExtra("licence"));
                        }
                        intent.putExtra("show_cut_option", true);
                        startActivityForResult(intent, cutPhotoRequestCode);
                    }
                    break;
            }
        }
    }

    /**
     * Result code 1000 tells the caller that no layers are left. A visible preview overlay is
     * closed first, and only a second back press leaves the screen, showing an interstitial when
     * one is ready.
     */
    @Override
    public void onBackPressed() {
        if (layers.size() <= 0) {
            setResult(1000, getIntent());
        }
        if (rootLayout.getVisibility() == View.VISIBLE) {
            rootLayout.setVisibility(View.GONE);
        } else {
            if (AdManager.isInterstitialReady(getApplication())) {
                AdManager.showInterstitial(this);
            }
            super.onBackPressed();
        }
    }

    // Moves swappable image layers from the layer list into the swap-photo list
    private void collectBackgroundLayers() {
        // Walks the session list bottom first, so backgroundLayers ends up in session order and
        // matches what syncSessionLayers expects.
        backgroundLayers.clear();
        for (Object item : EditSession.getInstance().getItems()) {
            if ((item instanceof BitmapSticker) && ((BitmapSticker) item).isReplaceable()) {
                backgroundLayers.add(item);
                layers.remove(item);
            }
        }
    }

    /**
     * Must run before the removal, while removeAt still indexes the old list. If the removed layer
     * is selected, the one after it becomes selected, or else the one before it. With [x,y,z],
     * removing a selected y selects z, and removing a selected z selects y. With a single layer
     * the selection is left null.
     */
    private void selectNeighborBeforeRemove(int removeAt) {
        if (layers.get(removeAt) == EditSession.getInstance().getSelectedItem()) {
            EditSession.getInstance().setSelectedItem(null);
            int next = removeAt + 1;
            if (next < layers.size()) {
                EditSession.getInstance().setSelectedItem(layers.get(next));
            } else {
                int prev = removeAt - 1;
                if (prev >= 0) {
                    EditSession.getInstance().setSelectedItem(layers.get(prev));
                }
            }
        }
    }

    /**
     * Asks whether the image becomes the background or a sticker. The first path returns under
     * addImageRequestCode and the second under collageRequestCode.
     */
    private void showAddImageDialog() {
        new AlertDialog.Builder(this, R.style.AlertDialogCustom).setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.label_Confirmation)
                .setMessage(R.string.msg_dialog_add_image)
                .setPositiveButton(getString(R.string.label_add_image_as_background), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openGalleryForBackground();
                    }
                })
                .setNegativeButton(getString(R.string.label_add_image_as_sticker), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openGalleryForSticker();
                    }
                })
                .setNeutralButton(getString(R.string.label_cancel_caps), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Switches the preview from the onCreate snapshot to the live session list and shows the
     * overlay.
     */
    private void showPreview() {
        EditSession.getInstance().setModified(true);
        EditSession.getInstance().setReady(true);
        previewView.setLayerList(EditSession.getInstance().getItems());
        rootLayout.setVisibility(View.VISIBLE);
        previewView.invalidate();
    }

    /**
     * A negative index is ignored. The neighbour selection runs first so that the indices still
     * match the list it reads.
     */
    @Override
    public void onLayerDelete(int index) {
        if (index >= 0) {
            selectNeighborBeforeRemove(index);
            layers.remove(index);
            layerAdapter.notifyDataSetChanged();
            EditSession.getInstance().setModified(true);
            EditSession.getInstance().setReady(true);
            syncSessionLayers();
        }
    }

    @Override
    public void onLayerRefresh(int index) {
        swapAdapter.notifyDataSetChanged();
        layerAdapter.notifyDataSetChanged();
    }

    /**
     * Inserts a copy at the same index, which pushes the original down one place, so the copy sits
     * directly above it. BitmapStickers and DrawingLayers are copied through their copy
     * constructors and BitmapSticker2 by clone. A failed clone is reported to Crashlytics and the
     * list stays unchanged.
     */
    @Override
    public void onLayerDuplicate(int index) {
        Object obj = layers.get(index);
        if (obj instanceof BitmapSticker) {
            BitmapSticker sticker = new BitmapSticker((BitmapSticker) obj);
            layers.add(index, sticker);
            layerAdapter.notifyDataSetChanged();
            EditSession.getInstance().setModified(true);
            EditSession.getInstance().setReady(true);
            syncSessionLayers();
        } else if (obj instanceof DrawingLayer) {
            DrawingLayer drawingLayer = new DrawingLayer((DrawingLayer) obj);
            layers.add(index, drawingLayer);
            layerAdapter.notifyDataSetChanged();
            EditSession.getInstance().setModified(true);
            EditSession.getInstance().setReady(true);
            syncSessionLayers();
        } else if (obj instanceof BitmapSticker2) {
            try {
                BitmapSticker2 sticker2 = (BitmapSticker2) ((BitmapSticker2) obj).clone();
                layers.add(index, sticker2);
                layerAdapter.notifyDataSetChanged();
                EditSession.getInstance().setModified(true);
                EditSession.getInstance().setReady(true);
                syncSessionLayers();
            } catch (CloneNotSupportedException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Swaps the layer with the one above it in four steps. With [a,b,c] and index 2 the list goes
     * to [a,b], then [a,b,b], then [a,b], then [a,c,b]. Index 0 is already the top, so nothing
     * happens.
     */
    @Override
    public void onLayerMoveUp(int index) {
        int lPrev = index - 1;
        if (lPrev >= 0) {
            Object currObject = layers.get(index);
            Object prevObject = layers.get(lPrev);
            //1) Remove current at current index
            layers.remove(index);
            layerAdapter.notifyDataSetChanged();
            //2) Insert previous at current index
            layers.add(index, prevObject);
            //3) Remove previous at previous index
            layers.remove(lPrev);
            layerAdapter.notifyDataSetChanged();
            //4) Insert current at previous index
            layers.add(lPrev, currObject);
            layerAdapter.notifyDataSetChanged();
            EditSession.getInstance().setModified(true);
            EditSession.getInstance().setReady(true);
            syncSessionLayers();
        }
    }

    /**
     * Sends a layer to the editor for its type. Only image edits return a result, under code 143.
     * The drawing and text editors start in edit mode, and their changes are read back through the
     * session reload in onResume.
     */
    @Override
    public void onLayerEdit(Object layer) {
        if (layer instanceof BitmapSticker) {
            BitmapSticker imageObject = (BitmapSticker) layer;
            Log.e(TAG, "selectedImageObject.getImageUrl(): " + imageObject.getTag());
            Intent intent = new Intent(this, EditActivity.class);
            EditActivity.sourceBitmap = imageObject.getBitmap();
            intent.putExtra("imageUrl", imageObject.getTag());
            intent.putExtra("isbackground", imageObject.isBackground());
            startActivityForResult(intent, 143);
        } else if (layer instanceof DrawingLayer) {
            Intent intent = new Intent(this, DrawingActivity.class);
            intent.putExtra("mode", true);
            startActivity(intent);
        } else if (layer instanceof BitmapSticker2) {
            Intent intent = new Intent(this, EditTextScreen.class);
            intent.putExtra("mode", true);
            startActivity(intent);
        }
    }

    /**
     * Refreshes both lists before opening the swap dialog. The index is not used.
     */
    @Override
    public void onLayerSwap(Object layer) {
        onLayerRefresh(-1);
        showSwapDialog(layer);
    }

    /**
     * Appends, not replaces, so this must run only once, from onCreate.
     */
    private void copyLayersToInitial() {
        initialLayers.addAll(EditSession.getInstance().getItems());
    }

    /**
     * Edits the currently selected session item with the same routing as onLayerEdit. It does
     * nothing when nothing is selected.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.txtEdit) {
            Object obj = EditSession.getInstance().getSelectedItem();
            if (obj != null) {
                if (obj instanceof BitmapSticker) {
                    BitmapSticker imageObject = (BitmapSticker) obj;
                    Log.e(TAG, "selectedImageObject.getImageUrl(): " + imageObject.getTag());
                    Intent intent = new Intent(this, EditActivity.class);
                    EditActivity.sourceBitmap = imageObject.getBitmap();
                    intent.putExtra("imageUrl", imageObject.getTag());
                    intent.putExtra("isbackground", imageObject.isBackground());
                    startActivityForResult(intent, 143);
                } else if (obj instanceof DrawingLayer) {
                    Intent intent = new Intent(this, DrawingActivity.class);
                    intent.putExtra("mode", true);
                    startActivity(intent);
                } else if (obj instanceof BitmapSticker2) {
                    Intent intent = new Intent(this, EditTextScreen.class);
                    intent.putExtra("mode", true);
                    startActivity(intent);
                }
            }
        }
    }

    public void onClickHideLayout(View view) {
        rootLayout.setVisibility(View.GONE);
    }

    public void onClickImage(View view) {
        showAddImageDialog();
    }

    public void onClickPreview(View view) {
        showPreview();
    }

    /**
     * Uses the same empty-layer result code as onBackPressed, but closes at once without the
     * overlay check or an interstitial.
     */
    public void onClickBack(View view) {
        if (layers.size() <= 0) {
            setResult(1000, getIntent());
        }
        finish();
    }

    /**
     * The order matters. initViews sets screenSize and hasBackground, the reload fills layers and
     * backgroundLayers, and only then are the adapters built over those same lists. Preview sizing
     * is skipped when the session has no bounds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layer_list);
        initViews();
        reloadLayersFromSession();
        copyLayersToInitial();
        if (EditSession.getInstance().getBounds() != null) {
            setupPreview((int) EditSession.getInstance().getBounds().width(),
                    (int) EditSession.getInstance().getBounds().height());
        }
        layerAdapter = new LayerListAdapter(this, layers, this, this, this, this, this,
                this, hasBackground);
        recyclerView.setAdapter(layerAdapter);
        swapAdapter = new SwapPhotoAdapter(this, backgroundLayers, this, this, this, hasBackground);
        swapRecyclerView.setAdapter(swapAdapter);
        // The top layer is selected only when there is more than one layer.
        if (layers != null && layers.size() > 1) {
            EditSession.getInstance().setSelectedItem(layers.get(0));
        }
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // The banner loads only after enough app opens and while ads are enabled. Otherwise it is
        // hidden and the bottom bar is pinned to the parent's bottom edge.
        if (MainActivity.appOpenCount >= AdManager.bannerMinOpenCount && !MainActivity.adsDisabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.bottomLayout)
                    .getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-reads the session each time the screen comes to the front, so both lists and the
     * apply/back buttons match the current session items. The null checks cover any call before
     * the adapters exist.
     */
    @Override
    protected void onResume() {
        reloadLayersFromSession();
        if (layerAdapter != null) {
            layerAdapter.notifyDataSetChanged();
        }
        if (swapAdapter != null) {
            swapAdapter.notifyDataSetChanged();
        }
        updateApplyVisibility();
        super.onResume();
    }

    /**
     * The picked photo returns under code 100 and is sent on to a cut screen.
     */
    public void openCutPhoto(View view) {
        Intent intent = new Intent(LayerListActivity.this, CompositeGalleryScreen.class);
        intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
        startActivityForResult(intent, 100);
    }

    public void openDrawing(View view) {
        startActivity(new Intent(this, DrawingActivity.class));
    }

    public void openShape(View view) {
    }

    /**
     * The picked sticker paths return under code 1002.
     */
    public void openStickers(View view) {
        startActivityForResult(new Intent(LayerListActivity.this, StickerCategoryActivity.class), 1002);
    }

    public void openText(View view) {
        startActivity(new Intent(LayerListActivity.this, EditTextScreen.class));
    }

    public void openGalleryForSticker() {
        Intent intent = new Intent(LayerListActivity.this, CompositeGalleryScreen.class);
        intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
        startActivityForResult(intent, collageRequestCode);
    }

    /**
     * Swaps the layer with the one below it. With [a,b,c] and index 0 the list goes to [a,c], then
     * [a,a,c], then [a,c], then [b,a,c]. The last index has nothing below it, so nothing happens.
     */
    @Override
    public void onLayerMoveDown(int index) {
        int nextIndex = index + 1;
        if (nextIndex < layers.size()) {
            Object nextObject = layers.get(nextIndex);
            Object currObject = layers.get(index);
            //1) Remove next at next index
            layers.remove(nextIndex);
            layerAdapter.notifyDataSetChanged();
            //2) Insert current at next index
            layers.add(nextIndex, currObject);
            //3) Remove current at current index
            layers.remove(index);
            layerAdapter.notifyDataSetChanged();
            //4) Insert next at current index
            layers.add(index, nextObject);
            layerAdapter.notifyDataSetChanged();
            EditSession.getInstance().setModified(true);
            EditSession.getInstance().setReady(true);
            syncSessionLayers();
        }
    }

}
