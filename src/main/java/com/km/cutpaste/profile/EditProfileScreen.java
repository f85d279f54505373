/*
 * Builds a square postcard canvas from a template's background image, the user's photo and the
 * template's foreground image, then saves the flattened result and opens the share screen with it.
 * onCreate requires both the template and imgPath extras and otherwise finishes. setupView waits
 * for the first layout pass because the canvas size is needed to place layers; renderImage then
 * builds the canvas in its onPostExecute on the UI thread. initCanvas fixes the frame rectangle
 * first, and each layer method scales and positions its bitmap against that frame, with layers
 * added in the order background, photo, overlay.
 */
package com.km.cutpaste.profile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;

import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.util.R;
import com.km.postertemplate.StickerViewEditCollage;

import app.sticker.StickerItem;
import app.sticker.TextSticker;
import app.databinding.EditProfileBinding;
import app.image.ImageSaveTask;
import app.template.LayerManager;
import ads.AdManager;

import java.io.File;
import java.util.Iterator;

public class EditProfileScreen extends AppCompatActivity {

    /**
     * The collage view from the binding; set in setupView.
     */
    private StickerViewEditCollage canvas;
    private EditProfileBinding binding;
    /**
     * Supplies the background and foreground image paths.
     */
    private Template2 template;
    /**
     * Path of the photo passed in as the imgPath extra.
     */
    private String imagePath;

    /**
     * Walks every layer on the canvas: the matching text sticker toggles its icon, the matching
     * image item gets a border, and all others are cleared. Passing null matches nothing, so every
     * icon and border is turned off, which onClickDone relies on before capturing the bitmap.
     */
    private void selectItem(Object selectedItem) {
        Iterator it = canvas.getImageList().iterator();
        while (it.hasNext()) {
            Object item = it.next();
            if (item instanceof TextSticker) {
                if (item.equals(selectedItem)) {
                    TextSticker ts = (TextSticker) selectedItem;
                    ts.setShowIcon(!ts.isShowIcon());
                } else {
                    ((TextSticker) item).setShowIcon(false);
                }
            } else if (item instanceof StickerItem) {
                if (item.equals(selectedItem)) {
                    ((StickerItem) selectedItem).setShowBorder(true);
                } else {
                    ((StickerItem) item).setShowBorder(false);
                }
            }
        }
    }

    /**
     * The frame is a square whose side is the smaller canvas dimension, centred in the canvas. For
     * example, a 1080x1500 canvas gives a 1080 square with left 0 and top 750 - 540 = 210. The
     * halves use integer division, so an odd size loses half a pixel.
     */
    private void initCanvas() {
        float frameWidth = (float) canvas.getWidth();
        if (canvas.getWidth() > canvas.getHeight()) {
            frameWidth = (float) canvas.getHeight();
        }
        RectF frameRect = new RectF(0.0f, 0.0f, frameWidth, frameWidth);
        frameRect.offsetTo(((float) (canvas.getWidth() / 2)) - frameRect.centerX(), ((float) (canvas.getHeight() / 2)) - frameRect.centerY());
        canvas.setFrameRect(frameRect);
        Options bmpFactoryOptions = new Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(template.getBackgroundImage(), bmpFactoryOptions);
        // Layers must be added after setFrameRect, since each one scales against the frame.
        addTemplateLayer();
        addPhotoLayer();
        addOverlayLayer();
    }

    private void setupView() {
        canvas = binding.editCollage;
        canvas.invalidate();
        canvas.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the render runs only once, after the canvas has a
                // measured size.
                canvas.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                canvas.invalidate();
                renderImage();
            }
        });
        int unselectedColor = getResources().getColor(R.color.gray_500);
        int selectedColor = getResources().getColor(R.color.colorSecondaryNormal);
        setSupportActionBar(binding.toolbarEditPostcard);
        // Toolbar back goes through onBackPressed and gets the same interstitial handling.
        binding.toolbarEditPostcard.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickBack(null);
            }
        });
    }

    private void openShareScreen(File file) {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("imageUrl", file.getPath());
        startActivity(intent);
    }

    /**
     * Scales the background so its width matches the frame width, keeping its aspect ratio, and
     * anchors it at the frame's top-left; for example, a 2000-pixel-wide image on a 1000-pixel
     * frame gets scale 0.5. The layer is added hidden, and a file that fails to decode adds
     * nothing.
     */
    private void addTemplateLayer() {
        Options bmpFactoryOptions = new Options();
        bmpFactoryOptions.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(template.getBackgroundImage(), bmpFactoryOptions);
        float scale = canvas.getFrameRect().width() / ((float) bmpFactoryOptions.outWidth);
        if (bitmap != null) {
            RectF rectF = new RectF(0.0f, 0.0f, (float) bmpFactoryOptions.outWidth, (float) bmpFactoryOptions.outHeight);
            Matrix mShareMatrix = new Matrix();
            mShareMatrix.postScale(scale, scale);
            mShareMatrix.mapRect(rectF);
            rectF.offset(canvas.getFrameRect().left, canvas.getFrameRect().top);
            StickerItem item = new StickerItem(bitmap, getResources());
            item.setTag(template.getBackgroundImage());
            item.setEditable(true);
            item.setHidden(true);
            item.setLocked(false);
            item.setMirrored(false);
            canvas.addImage(item);
            canvas.fitImageToFrame(this, rectF, 0.0f);
        }
    }

    /**
     * Uses the same width-fit placement as the background, but the overlay stays visible.
     */
    private void addOverlayLayer() {
        Options bmpFactoryOptions = new Options();
        bmpFactoryOptions.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(template.getForeground(), bmpFactoryOptions);
        float scale = canvas.getFrameRect().width() / ((float) bmpFactoryOptions.outWidth);
        if (bitmap != null) {
            RectF rectF = new RectF(0.0f, 0.0f, (float) bmpFactoryOptions.outWidth, (float) bmpFactoryOptions.outHeight);
            Matrix mShareMatrix = new Matrix();
            mShareMatrix.postScale(scale, scale);
            mShareMatrix.mapRect(rectF);
            rectF.offset(canvas.getFrameRect().left, canvas.getFrameRect().top);
            StickerItem item = new StickerItem(bitmap, getResources());
            item.setTag(template.getForeground());
            item.setEditable(true);
            item.setHidden(false);
            item.setLocked(false);
            item.setMirrored(false);
            canvas.addImage(item);
            canvas.fitImageToFrame(this, rectF, 0.0f);
        }
    }

    /**
     * Fits the photo's longer side to the frame, then shrinks it to 80%. A 3000x4000 photo on a
     * 1000 frame gets scale 0.25 and then 0.8, ending at 600x800, 200 pixels in from the frame's
     * left edge with its bottom on the frame's bottom edge. Unlike the other layers, it is not
     * editable.
     */
    private void addPhotoLayer() {
        Options bmpFactoryOptions = new Options();
        bmpFactoryOptions.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bmpFactoryOptions);
        float scale = canvas.getFrameRect().width() / java.lang.Math.max((float) bmpFactoryOptions.outHeight, (float) bmpFactoryOptions.outWidth);
        if (bitmap != null) {
            RectF rectF = new RectF(0.0f, 0.0f, (float) bmpFactoryOptions.outWidth, (float) bmpFactoryOptions.outHeight);
            Matrix mShareMatrix = new Matrix();
            mShareMatrix.postScale(scale, scale);
            mShareMatrix.postScale(0.8f, 0.8f);
            mShareMatrix.mapRect(rectF);
            // centred horizontally, resting on the bottom edge of the frame
            rectF.offset(canvas.getFrameRect().centerX() - rectF.centerX(), canvas.getFrameRect().bottom - rectF.height());
            StickerItem item = new StickerItem(bitmap, getResources());
            item.setTag(imagePath);
            item.setEditable(false);
            item.setHidden(false);
            item.setLocked(false);
            item.setMirrored(false);
            canvas.addImage(item);
            canvas.fitImageToFrame(this, rectF, 0.0f);
        }
    }

    private void onRenderFinished() {
    }

    /**
     * doInBackground returns null; the task only shows a non-cancelable loading dialog, and the
     * canvas is built in onPostExecute on the UI thread.
     */
    private void renderImage() {
        new AsyncTask<String, Integer, String>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPostExecute(String str) {
                super.onPostExecute(str);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                initCanvas();
                canvas.invalidate();
                onRenderFinished();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(EditProfileScreen.this);
                progressDialog.setMessage(getString(R.string.label_loading));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... strArr) {
                return null;
            }
        }.execute(new String[0]);
    }

    @Override
    public void onBackPressed() {
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial(this);
        }
        super.onBackPressed();
    }

    /**
     * Clears every selection highlight first so that icons and borders are not drawn into the
     * saved image, then saves the canvas bitmap and opens the share screen with the resulting
     * file.
     */
    public void onClickDone(View view) {

        selectItem(null);
        Bitmap result = canvas.getFinalBitmap();

        new ImageSaveTask(this, result, Boolean.valueOf(false), imgPath -> openShareScreen(imgPath)).execute();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = EditProfileBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Both extras are required; without them the screen closes at once and setupView never
        // runs.
        if (getIntent() != null && getIntent().hasExtra("template") && getIntent().hasExtra("imgPath")) {
            LayerManager.getInstance().reset();
            template = (Template2) getIntent().getSerializableExtra("template");
            imagePath = getIntent().getStringExtra("imgPath");
            setupView();
            if (AdManager.isInterstitialReady(getApplication())) {
                AdManager.showInterstitial(this);
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_postcards_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Save runs the same path as the done action; undo is reported as handled with no further
     * action, and onPrepareOptionsMenu hides it anyway.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_save) {
            onClickDone(null);
            return true;
        }
        return itemId == R.id.action_undo;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the canvas on returning to the screen.
        binding.editCollage.invalidate();
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The undo item is hidden each time the menu is prepared.
        menu.findItem(R.id.action_undo).setVisible(false);
        return true;
    }
}
