/*
 * Lets the user edit one bitmap layer of the shared EditSession: replace its image, cut a new one,
 * flip it, adjust brightness, contrast and saturation, set opacity, and apply a filter. onCreate
 * copies the session's selected BitmapSticker into currentLayer. Each edit then works on that copy
 * or on currentBitmap, the source image that adjustments and effects start from. After a change,
 * syncLayer puts the copy into layerList, which both the small draggable preview and the full
 * preview draw. Nothing reaches the session until onClickDone writes the copy back; leaving with
 * back discards it.
 */
package com.km.cutpaste.crazaart;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.km.cutpaste.inpaint.AICutActivityInPaint;
import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.crazaart.ui.SelectedLayerView;
import com.km.cutpaste.crazaart.ui.SmallPreviewView;
import com.km.cutpaste.crazaart.ui.StickerViewEditLayer;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.util.R;
import com.km.inapppurchase.BillingHelper;

import app.ui.filters.FilterAdapter;

import ads.AdManager;

import app.bitmap.BitmapUtils;

import filter.FilterPreset.FilterType;
import filter.FilteredImage;
import filter.FilterPresets;

import imagefilter.ColorAdjustFilter;
import imagefilter.ImageEffects;

import app.session.EditSession;

import app.sticker2.BitmapSticker;

import app.image.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Editing activity to apply some effects on selected sticker image.
 */
public class EditActivity extends AppCompatActivity
        implements FilterAdapter.OnFilterSelectedListener, StickerViewEditLayer.ViewUpdatedListener {
  /**
   * Request code for the cut screen launched after an image is picked; its result replaces the
   * layer bitmap.
   */
  private final int requestCodeCrop = 322;
  /**
   * Request code for picking a replacement image that is fitted to cover the layer's current box.
   */
  private final int requestCodeBackground = 121;
  /**
   * Request code for picking an image that is then sent to a cut screen before use.
   */
  private final int requestCodeCutPhoto = 122;
  public static Bitmap sourceBitmap;
  private String TAG = EditActivity.class.getSimpleName();
  private RelativeLayout rootLayout;
  private BottomSheetBehavior<View> adjustSheet, effectSheet, opacitySheet;
  /**
   * Last committed alpha; the opacity slider previews freely and cancel restores this value.
   */
  private int opacity = 255;
  /**
   * currentEffect is the filter being previewed; previousEffect is the last one applied, restored
   * on cancel.
   */
  private FilterType currentEffect = FilterType.Original, previousEffect = currentEffect;
  private BottomNavigationView bottomBar;
  private SmallPreviewView smallPreview;
  private RecyclerView recyclerViewEffect;
  private FilterAdapter effectAdapter;
  private SeekBar brightnessSeekBar, contrastSeekBar, saturationSeekBar, opacitySeekBar;
  /**
   * Sliders run from 0 to (max - min) / step and map back as min + progress * step; the plain
   * fields hold committed values, with zero meaning neutral.
   */
  private int brightnessMax = 100, brightnessMin = -100, brightnessStep = 1, brightness = 0;
  /**
   * Contrast runs from -1 to 100, so its slider has max 101 and neutral 0 sits at progress 1.
   */
  private int contrastMax = 100, contrastMin = -1, contrastStep = 1, contrast = 0;
  private int saturationMax = 100, saturationMin = -100, saturationStep = 1, saturation = 0;
  /**
   * Working source image: adjustments and effects are computed from it, while the layer may show a
   * filtered version of it.
   */
  private Bitmap currentBitmap;
  private StickerViewEditLayer stickerLayer;
  /**
   * Working copy of the session's selected sticker; it is written back to the session only in
   * onClickDone.
   */
  private BitmapSticker currentLayer;
  /**
   * Mirrors the session's items, with the selected entry replaced by currentLayer so the previews
   * show unsaved edits.
   */
  private List layerList = new ArrayList();
  private SelectedLayerView previewView;
  private Point screenSize;

  static {
    //This enables backward compatibility for some of vector drawables.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  /**
   * Call this to apply currently selected effect asynchronously.
   * Applies the effect to {@link #currentBitmap} and sets the result on the current layer.
   * And then updates views.
   */
  private void applyEffectInBackground() {
    //Do not worry if there multiple requests, asyncTask queues them. So there is no problem.
    AsyncTask<Object, Object, Bitmap> applyEffectTask = new AsyncTask<Object, Object, Bitmap>() {
      @Override protected void onPostExecute(Bitmap bitmap) {
        //Updating effectAdapter to reflect current effects.
        effectAdapter.selectByType(currentEffect);//Update selection ui
        // Runs on the main thread, so the layer and views are updated here with the filtered
        // result.
        currentLayer.setBitmap(bitmap);
        stickerLayer.invalidate();
        syncLayer();
      }

      @Override protected Bitmap doInBackground(Object... params) {
        // Always filters currentBitmap, so choosing a new effect replaces the previous one rather
        // than stacking on it.
        return ImageEffects.applyFilter(currentBitmap, currentEffect);
      }
    };
    applyEffectTask.execute();
  }

  /**
   * Scales the bitmap to cover the layer's current box while keeping its aspect, then centers it
   * on the box. Example: box 200x100 and bitmap 400x100 (aspect 4) give width 200 and height 50;
   * that is shorter than 100, so height becomes 100 and width 400, overflowing the box sideways.
   */
  private void fitBitmapToLayer(Bitmap bitmap) {
    RectF box = new RectF(currentLayer.getLeft(), currentLayer.getTop(), currentLayer.getRight(), currentLayer.getBottom());
    float width = bitmap.getWidth();
    float height = bitmap.getHeight();
    float aspect = width / height;
    float boxWidth = box.width();
    float boxHeight = boxWidth / aspect;
    if (boxHeight < box.height()) {
      boxHeight = box.height();
      boxWidth = boxHeight * aspect;
    }
    //Now bitmap size is determined, now move it to center of sticker.
    RectF boundingRect = new RectF(0, 0, boxWidth, boxHeight);
    boundingRect.offsetTo(box.centerX() - boundingRect.centerX(), box.centerY() - boundingRect.centerY());
    currentLayer.setFirstLayout(false);
    currentLayer.setBitmap(bitmap);
    currentLayer.fitToRect(getResources(), boundingRect);
  }

  /**
   * Reloads layerList from the session; onCreate calls it before the previews receive the list.
   */
  private void refreshLayers() {
    layerList.clear();
    layerList.addAll(EditSession.getInstance().getItems());
  }

  /**
   * Output is 150 px wide, with height kept in proportion: 600x400 gives ratio 4 and a 150x100
   * thumbnail for the effect list.
   */
  private Bitmap createThumbnail(Bitmap source) {
    float outputWidth = 150;
    float ratio = source.getWidth() / outputWidth;
    float outputHeight = source.getHeight() / ratio;
    return Bitmap.createScaledBitmap(source, (int) outputWidth, (int) outputHeight, true);
  }

  /**
   * Mirrors horizontally: preScale(-1, 1) negates x, and createBitmap places the result back in
   * positive coordinates.
   */
  private Bitmap flipBitmap(Bitmap src) {
    Matrix m = new Matrix();
    m.preScale(-1, 1);
    Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    return dst;
  }

  /**
   * Builds one effect entry per preset in FilterPresets.PRESETS, in the same order.
   */
  private ArrayList<FilteredImage> createEffectItems() {
    ArrayList<FilteredImage> filteredImages = new ArrayList<>();
    for (int i = 0; i < FilterPresets.PRESETS.length; i++) {
      FilteredImage filteredImage = new FilteredImage();
      FilterAdapter.FilterItem item = new FilterAdapter.FilterItem(FilterPresets.PRESETS[i]);
      filteredImage.filterItem = item;
      filteredImages.add(filteredImage);
    }
    return filteredImages;
  }

  private Point getScreenSize() {
    Point size = new Point();
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    size.x = metrics.widthPixels;
    size.y = metrics.heightPixels;
    return size;
  }

  private void handleBottomItem(MenuItem item) {
    switch (item.getItemId()) {
      // Picks an image that replaces the layer's bitmap; the result is handled under
      // requestCodeBackground.
      case R.id.action_change_bg:
        Intent intent = new Intent(this, CompositeGalleryScreen.class);
        intent.putExtra("title", getString(R.string.add_image));
        intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
        startActivityForResult(intent, requestCodeBackground);
        break;
      case R.id.action_cut:
        showAddImageDialog();
        break;
      case R.id.action_adjust:
        adjustSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        break;
      case R.id.action_opacity:
        opacitySheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        break;
      case R.id.action_effects:
        // The adapter renders its previews from the current source image, and no entry is marked
        // selected until the user picks one.
        effectAdapter.setBitmap(currentBitmap);
        effectAdapter.clearSelection();
        effectSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        break;
      case R.id.action_flip:
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
          new AsyncTask<Object, Object, Void>() {
            ProgressDialog progressDialog;

            @Override protected void onPostExecute(Void aVoid) {
              if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
              }
            }

            @Override protected void onPreExecute() {
              super.onPreExecute();
              progressDialog = new ProgressDialog(EditActivity.this);
              progressDialog.setMessage(getString(R.string.applying_effect));
              progressDialog.setCancelable(false);
              progressDialog.show();
            }

            @Override protected Void doInBackground(Object... params) {
              // The flipped image becomes the new source, so later adjustments and effects start
              // from it.
              currentBitmap = flipBitmap(currentBitmap);
              return null;
            }
          }.execute();
          // Re-renders the layer with the current effect applied to currentBitmap.
          applyEffectInBackground();
        }
        break;
    }
  }

  private void setupBottomBar() {
    // Background edits get a different bottom menu when the launching intent carries
    // isbackground=true; otherwise the layout's menu stays.
    if (getIntent() != null && getIntent().getExtras() != null) {
      boolean isbackground = getIntent().getExtras().getBoolean("isbackground", false);
      if (isbackground) {
        bottomBar.getMenu().clear();
        bottomBar.inflateMenu(R.menu.menu_edit_background_bottombar_items);
      }
    }
  }

  private void setupAdjustPanels() {
    opacitySheet = BottomSheetBehavior.from(findViewById(R.id.opacitySheetLayout));
    opacitySeekBar = findViewById(R.id.seekbar_adjust_opacity);
    // The slider starts at the layer's existing alpha.
    opacity = currentLayer.getAlpha();
    opacitySeekBar.setProgress(opacity);
    opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Live preview only; the opacity field changes only on apply.
        currentLayer.setAlpha(progress);
        stickerLayer.invalidate();
        syncLayer();
      }

      @Override public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
    adjustSheet = BottomSheetBehavior.from(findViewById(R.id.adjustSheetLayout));
    effectSheet = BottomSheetBehavior.from(findViewById(R.id.effectSheetLayout));
    recyclerViewEffect = findViewById(R.id.recycler_view_effect);
    recyclerViewEffect.setHasFixedSize(true);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    recyclerViewEffect.setLayoutManager(linearLayoutManager);
    // Effect thumbnails come from currentBitmap, so it must be set before this method runs.
    effectAdapter = new FilterAdapter(this, createThumbnail(currentBitmap), createEffectItems());
    recyclerViewEffect.setAdapter(effectAdapter);
    effectAdapter.setListener(this);
    brightnessSeekBar = findViewById(R.id.seekbar_adjust_brightness);
    // Brightness max is (100 - -100) / 1 = 200; progress 100 maps to -100 + 100 = 0, the neutral
    // value.
    brightnessSeekBar.setMax((brightnessMax - brightnessMin) / brightnessStep);
    brightnessSeekBar.setProgress(brightnessMax);
    brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each slider previews only its own live value, with the other two taken from the
        // committed fields.
        int brightness = brightnessMin + (progress * brightnessStep);
        ColorAdjustFilter.Builder builder = new ColorAdjustFilter.Builder();
        builder.setBrightness(brightness);
        builder.setContrast(contrast);
        builder.setSaturation(saturation);
        stickerLayer.applyAdjustment(currentBitmap, builder.build());
      }

      @Override public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });
    contrastSeekBar = findViewById(R.id.seekbar_adjust_contrast);
    contrastSeekBar.setMax((contrastMax - contrastMin) / contrastStep);
    // Neutral contrast 0 maps to progress (0 - -1) / 1 = 1.
    contrastSeekBar.setProgress((contrast - contrastMin) / contrastStep);
    contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int contrast = contrastMin + (progress * contrastStep);
        ColorAdjustFilter.Builder builder = new ColorAdjustFilter.Builder();
        builder.setBrightness(brightness);
        builder.setContrast(contrast);
        builder.setSaturation(saturation);
        stickerLayer.applyAdjustment(currentBitmap, builder.build());
      }

      @Override public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });
    saturationSeekBar = findViewById(R.id.seekbar_adjust_saturation);
    // Same 0..200 range as brightness; progress 100 means saturation 0.
    saturationSeekBar.setMax((saturationMax - saturationMin) / saturationStep);
    saturationSeekBar.setProgress(saturationMax);
    saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int saturation = saturationMin + (progress * saturationStep);
        ColorAdjustFilter.Builder builder = new ColorAdjustFilter.Builder();
        builder.setBrightness(brightness);
        builder.setContrast(contrast);
        builder.setSaturation(saturation);
        stickerLayer.applyAdjustment(currentBitmap, builder.build());
      }

      @Override public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });
  }

  /**
   * Sizes the full preview container to the session bounds, hands it layerList, and keeps the
   * overlay hidden until a tap on the small preview.
   */
  private void layoutPreview(int width, int height) {
    //fill layer layout params
    View container = (RelativeLayout) findViewById(R.id.viewcontainer);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
    params.width = width;
    params.height = height;
    container.setLayoutParams(params);
    previewView = (SelectedLayerView) findViewById(R.id.preview);
    previewView.setLayerList(layerList);
    previewView.invalidate();
    AppCompatImageView ok = findViewById(R.id.btnOk);
    ok.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        rootLayout.setVisibility(View.GONE);
      }
    });
    rootLayout.setVisibility(View.GONE);
  }

  private void setupPreviewDrag() {
    final RelativeLayout container = findViewById(R.id.container);
    container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override public void onGlobalLayout() {
        // Removed at once so the setup runs only after the first layout, when the container's size
        // and screen position are known.
        container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        int[] xyLocation = new int[2];
        container.getLocationOnScreen(xyLocation);
        int x = xyLocation[0];
        int y = xyLocation[1];
        int w = container.getWidth();
        int h = container.getHeight();
        // Screen-space rectangle of the container; touches whose raw point falls outside it do not
        // move the small preview.
        final Rect bounds = new Rect(x, y, x + w, y + h);
        smallPreview = findViewById(R.id.movingImageView);
        // From here on stickerLayer reports changes through onLayersChanged, which calls
        // syncLayer.
        stickerLayer.setViewUpdatedListener(EditActivity.this);
        smallPreview.setLayerList(layerList);
        smallPreview.invalidate();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) smallPreview.getLayoutParams();
        float movingImageSize = getResources().getDimension(R.dimen.movingImageViewHeight);
        layoutParams.leftMargin = 32;
        // Places the small preview 32 px from the left and 32 px above the container's bottom
        // edge. Example: a 1000 px tall container and a 200 px thumbnail give topMargin 768.
        layoutParams.topMargin = (int) (bounds.height() - (movingImageSize + 32));
        smallPreview.setLayoutParams(layoutParams);
        smallPreview.setOnTouchListener(new View.OnTouchListener() {
          //Detector for single tap. A tap shows the preview layout.
          GestureDetector gestureDetector = new GestureDetector(EditActivity.this, new SingleTapListener(EditActivity.this));
          float dx, dy;

          @Override public boolean onTouch(View v, MotionEvent event) {
            // SingleTapListener reports a completed tap as handled, so a tap opens the full
            // preview instead of moving the view.
            if (gestureDetector.onTouchEvent(event)) {
              showPreview();
              return true;
            }
            //Allow one pointer drag at a time
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            //Check if x, y is inside our bounds.
            if (event.getPointerCount() != 1 || !bounds.contains(x, y)) {
              return true;
            }
            switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:
                // Stores the offset from the finger to the view origin, so the view does not jump
                // to the finger on the first move.
                dx = v.getX() - x;
                dy = v.getY() - y;
                break;
              case MotionEvent.ACTION_MOVE:
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                // The new margin is the finger position plus the stored offset. Example: view at x
                // 40 and finger down at 100 give dx -60; moving the finger to 150 sets leftMargin
                // 90.
                lp.leftMargin = (int) (x + dx);
                lp.topMargin = (int) (y + dy);
                v.setLayoutParams(lp);
                break;
              default:
                // Other actions, such as the finger lifting, are left unhandled.
                return false;
            }
            return true;
          }
        });
      }
    });
  }

  /**
   * Asks for confirmation before opening the gallery; the chosen image goes on to a cut screen
   * through requestCodeCutPhoto.
   */
  private void showAddImageDialog() {
    new AlertDialog.Builder(this, R.style.AlertDialogCustom).setIconAttribute(android.R.attr.alertDialogIcon).setTitle(R.string.label_Confirmation).setMessage(R.string.msg_add_image)
        .setPositiveButton(getString(R.string.label_add_new_image), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(EditActivity.this, CompositeGalleryScreen.class);
            intent.putExtra("title", getString(R.string.add_image));
            intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
            startActivityForResult(intent, requestCodeCutPhoto);
          }
        }).setNegativeButton(getString(R.string.label_cancel_caps), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    }).show();
  }

  /**
   * Refreshes the overlay's list and shows it; the OK button, onClickHideLayout or back hide it
   * again.
   */
  private void showPreview() {
    previewView.setLayerList(layerList);
    rootLayout.setVisibility(View.VISIBLE);
    previewView.invalidate();
  }

  private void syncLayer() {
    // Finds the selected item's position in the session and puts the working copy at that position
    // in layerList, then redraws the small preview; positions match because layerList was copied
    // from the same items.
    BitmapSticker selected = (BitmapSticker) EditSession.getInstance().getSelectedItem();
    int i = EditSession.getInstance().getItems().indexOf(selected);
    layerList.set(i, currentLayer);
    smallPreview.invalidate();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == requestCodeBackground) {
      if (resultCode == RESULT_OK && data != null) {
        String path = data.getStringExtra("path");
        // Decoded and sampled to about the screen size.
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(this, screenSize.x, screenSize.y, true, null, path);
        if (bitmap != null) {
          currentBitmap = bitmap;
          //Bitmap adjusted to layer's size and then applied to sticker, sticker now position it's bitmap.
          fitBitmapToLayer(bitmap);
          stickerLayer.invalidate();
          syncLayer();
        }
      }
    } else if (requestCode == requestCodeCutPhoto) {
      if (resultCode == RESULT_OK && data != null) {
        String inputPath = data.getStringExtra("path");
        Intent cutIntent;
        // Pro users, or users still under the usage limit, get AICutActivityInPaint. Everyone else gets
        // CutPhotoScreen.
        if (BillingHelper.isProUser(this) || ImageUtils.isUsageBelowLimit(this)) {
          cutIntent = new Intent(this, AICutActivityInPaint.class);
        } else {
          cutIntent = new Intent(this, CutPhotoScreen.class);
        }
        // The picked path and any licence string are forwarded; the cut result comes back under
        // requestCodeCrop.
        cutIntent.putExtra("result_return", true);
        cutIntent.putExtra("iscut", true);
        cutIntent.putExtra("url", inputPath);
        if (data.getStringExtra("licence") != null) {
          cutIntent.putExtra("licence", data.getStringExtra("licence"));
        }
        startActivityForResult(cutIntent, requestCodeCrop);
      }
    } else if (requestCode == requestCodeCrop) {
      if (resultCode == RESULT_OK) {
        String cutPath = data.getStringExtra("path");
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(this, screenSize.x, screenSize.y, true, null, cutPath);
        currentBitmap = bitmap;
        if (currentBitmap != null) {
          currentLayer.setBitmap(currentBitmap);
          // Takes the layer's box and stretches it horizontally by the bitmap's aspect ratio;
          // postScale about the origin multiplies both x edges. Example: a box spanning x 100..300
          // and y 0..200 with a 2:1 bitmap becomes x 200..600 and y 0..200, a 400x200 box with the
          // bitmap's shape.
          RectF box = new RectF(currentLayer.getLeft(), currentLayer.getTop(), currentLayer.getRight(), currentLayer.getBottom());
          float aspectRatio = ((float) currentBitmap.getWidth()) / currentBitmap.getHeight();
          Matrix matrix = new Matrix();
          matrix.postScale(aspectRatio, 1);
          matrix.mapRect(box);
          currentLayer.setFirstLayout(true);
          currentLayer.fitToRectCentered(getResources(), box, true);
          stickerLayer.invalidate();
          syncLayer();
        }
      }
    }
  }

  /**
   * Applies the slider values. Then whatever the layer now shows becomes the working bitmap, so
   * later adjustments and effects start from it, and the values and sliders return to neutral.
   */
  public void onAdjustApply(View view) {
    // Converts slider positions to values; for example, brightness progress 130 gives -100 + 130 =
    // 30.
    brightness = brightnessMin + (brightnessSeekBar.getProgress() * brightnessStep);
    contrast = contrastMin + (contrastSeekBar.getProgress() * contrastStep);
    saturation = saturationMin + (saturationSeekBar.getProgress() * saturationStep);
    ColorAdjustFilter.Builder builder = new ColorAdjustFilter.Builder();
    builder.setBrightness(brightness);
    builder.setContrast(contrast);
    builder.setSaturation(saturation);
    stickerLayer.applyAdjustment(currentBitmap, builder.build());
    adjustSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    // The layer now holds the adjusted bitmap, which becomes the new source so the adjustment is
    // baked in.
    currentBitmap = currentLayer.getBitmap();
    // The values reset to neutral because the source already contains the adjustment; the sliders
    // go back to progress 100, 1 and 100.
    brightness = 0;
    contrast = 0;
    saturation = 0;
    brightnessSeekBar.setProgress((brightness - brightnessMin) / brightnessStep);
    contrastSeekBar.setProgress((contrast - contrastMin) / contrastStep);
    saturationSeekBar.setProgress((saturation - saturationMin) / saturationStep);
    currentLayer.setBitmap(currentBitmap);
    syncLayer();
  }

  /**
   * Reapplies the committed values to the unchanged source, undoing the slider preview, and moves
   * the sliders back to match.
   */
  public void onAdjustCancel(View view) {
    adjustSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    ColorAdjustFilter.Builder builder = new ColorAdjustFilter.Builder();
    builder.setBrightness(brightness);
    builder.setContrast(contrast);
    builder.setSaturation(saturation);
    stickerLayer.applyAdjustment(currentBitmap, builder.build());
    //Restore progress of seekbars
    brightnessSeekBar.setProgress((brightness - brightnessMin) / brightnessStep);
    contrastSeekBar.setProgress((contrast - contrastMin) / contrastStep);
    saturationSeekBar.setProgress((saturation - saturationMin) / saturationStep);
    currentLayer.setBitmap(currentBitmap);
    syncLayer();
  }

  @Override public void onBackPressed() {
    // An open full preview is closed first; only the next back press leaves, without writing the
    // working copy to the session.
    if (rootLayout.getVisibility() == View.VISIBLE) {
      rootLayout.setVisibility(View.GONE);
    } else {
      if (AdManager.isInterstitialReady(getApplication())) {
        AdManager.showInterstitial(this);
      }
      super.onBackPressed();
    }
  }

  public void onClickDone(View view) {
    BitmapSticker selected = (BitmapSticker) EditSession.getInstance().getSelectedItem();
    int selectedIndex = EditSession.getInstance().getItems().indexOf(selected);
    // Only the item at index 0 is set editable.
    if (selectedIndex == 0) {
      //set editable
      currentLayer.setEditable(true);
    }
    // Replaces the original sticker in the session with the edited copy and flags the session so
    // the caller can use it.
    EditSession.getInstance().getItems().set(selectedIndex, currentLayer);
    EditSession.getInstance().setSelectedItem(currentLayer);
    EditSession.getInstance().setModified(true);
    EditSession.getInstance().setReady(true);
    finish();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Landscape when the session bounds are wider than tall; otherwise portrait, including when no
    // bounds exist.
    if (EditSession.getInstance().getBounds() != null && EditSession.getInstance().getBounds().width() > EditSession.getInstance().getBounds().height()) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    setContentView(R.layout.activity_edit);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setHomeButtonEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    screenSize = getScreenSize();
    bottomBar = (BottomNavigationView) findViewById(R.id.bottom_bar);
    rootLayout = findViewById(R.id.rootlayout);
    stickerLayer = findViewById(R.id.stickerViewEditLayer);
    setupBottomBar();
    bottomBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
      @Override public boolean onNavigationItemSelected(MenuItem item) {
        handleBottomItem(item);
        return true;
      }
    });
    //Work on a copy of the selected sticker, so changes only apply on done.
    if (EditSession.getInstance().getSelectedItem() instanceof BitmapSticker) {
      currentLayer = new BitmapSticker((BitmapSticker) EditSession.getInstance().getSelectedItem());
      // The selection flag is copied onto the new sticker explicitly.
      currentLayer.setSelected(((BitmapSticker) EditSession.getInstance().getSelectedItem()).isSelected());
      stickerLayer.setSelectedImageObject(currentLayer);
    }
    // layerList must be filled before setupPreviewDrag and layoutPreview hand it to the previews.
    refreshLayers();
    setupPreviewDrag();
    // Must come before setupAdjustPanels, which builds thumbnails from currentBitmap and reads the
    // layer's alpha.
    currentBitmap = currentLayer.getBitmap();
    setupAdjustPanels();
    // Without session bounds the preview container keeps its layout size.
    if (EditSession.getInstance().getBounds() != null) {
      layoutPreview((int) EditSession.getInstance().getBounds().width(), (int) EditSession.getInstance().getBounds().height());
    }
    if (AdManager.isInterstitialReady(getApplication())) {
      AdManager.showInterstitial(this);
    }
  }

  public void onEffectApply(View view) {
    // Records the applied effect so a later cancel reverts to it; nothing is filtered if the
    // source is missing or recycled.
    if (currentBitmap != null && !currentBitmap.isRecycled()) {
      previousEffect = currentEffect;
      applyEffectInBackground();
    }
    effectSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
  }

  public void onEffectCancel(View view) {
    effectSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    // Reverts to the last applied effect and re-renders it, discarding the previewed one.
    currentEffect = previousEffect;
    applyEffectInBackground();
  }

  public void onOpacityApply(View view) {
    // Commits the slider's alpha so that a later cancel restores this value.
    opacity = opacitySeekBar.getProgress();
    currentLayer.setAlpha(opacity);
    stickerLayer.invalidate();
    syncLayer();
    opacitySheet.setState(BottomSheetBehavior.STATE_HIDDEN);
  }

  public void onOpacityCancel(View view) {
    opacitySheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    opacitySeekBar.setProgress(opacity);
    currentLayer.setAlpha(opacity);
    stickerLayer.invalidate();
    syncLayer();
  }

  /**
   * Previews a picked filter: marks the entry, records it as currentEffect, and filters
   * currentBitmap in the background behind a non-cancelable dialog.
   */
  @Override public void onFilterSelected(int position, FilterType currentEffect) {
    effectAdapter.selectPosition(position);
    this.currentEffect = currentEffect;
    new AsyncTask<Object, Object, Bitmap>() {
      ProgressDialog progressDialog;

      @Override protected void onPostExecute(Bitmap bitmap) {
        progressDialog.dismiss();
        currentLayer.setBitmap(bitmap);
        stickerLayer.invalidate();
        syncLayer();
      }

      @Override protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(EditActivity.this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
      }

      @Override protected Bitmap doInBackground(Object... params) {
        // Reads the field; the parameter of the same name shadows it inside onFilterSelected.
        return ImageEffects.applyFilter(currentBitmap, EditActivity.this.currentEffect);
      }
    }.execute();
  }

  @Override public void onLayersChanged() {
    syncLayer();
  }

  public void onClickBack(View view) {
    onBackPressed();
  }

  public void onClickHideLayout(View view) {
    rootLayout.setVisibility(View.GONE);
  }

}
