/*
 * Builds a face-swap composition and saves it. After the sticker view's first layout, the "body"
 * photo is decoded off the main thread, downsampled, rotated upright and placed as a locked
 * sticker fitted inside a centred frame. The cutout from the "face" path is then added on top as a
 * resizable sticker. A horizontal list of saved cutouts, newest first, swaps in a different face.
 * Saving first checks that a face is present, then renders the sticker view, saves the image and
 * opens the share screen. The shared SessionManager is cleared when the activity is destroyed.
 */
package com.km.cutpaste.facecutout;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import databinding.PlacementBinding;

import app.image.ImageSaveTask;
import app.ui.ProcessDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.util.R;
import com.km.postertemplate.StickerViewEditCollage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import session.SessionManager;
import facecheck.FaceCheck;
import app.sticker.StickerItem;
import com.km.cutpaste.imaging.BitmapLoader;
import segmentation.StoragePaths;
import app.image.ImageUtils;

public class PlacementActivity extends AppCompatActivity {

    private final String tag = "km";
    private PlacementBinding binding;

    private Bitmap loadScaledBitmap(String path) throws FileNotFoundException {
        Display display = getWindowManager().getDefaultDisplay();
        // The shorter display side is the target size for downsampling, so the photo is decoded at
        // least that large on both sides when the source allows it.
        int reqSize = Math.min(display.getWidth(), display.getHeight());

        File file = new File(path);

        // First check image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the width and height are read into o; no pixels are
        // allocated.
        o.inJustDecodeBounds = true;
        FileInputStream in = new FileInputStream(file);
        try {
            BitmapFactory.decodeStream(in, null, o);
        } finally {
            ImageUtils.closeQuietly(in);
        }

        // Check image orientation
        int orientation = 0;
        try {
            // EXIF orientation is read separately from the pixels. If reading fails, the error is
            // recorded and the photo is used without rotation.
            ExifInterface exif = new ExifInterface(path);
            int exifOrientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                orientation = 90;
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                orientation = 180;
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                orientation = 270;
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Calculate sample size
        int sampleSize = 1;
        int width = o.outWidth;
        int height = o.outHeight;
        while (true) {
            // The sample size doubles only while both halved sides stay at or above reqSize. A
            // 4000 by 3000 photo with reqSize 1080 stops at sample size 2, because 1500 / 2 = 750
            // is below 1080; the decode is then about 2000 by 1500.
            if (width / 2 < reqSize || height / 2 < reqSize) {
                break;
            }
            width /= 2;
            height /= 2;
            sampleSize *= 2;
        }

        // Scale bitmap
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = sampleSize;
        Bitmap b;
        FileInputStream in2 = new FileInputStream(file);
        try {
            b = BitmapFactory.decodeStream(in2, null, o2);
        } finally {
            ImageUtils.closeQuietly(in2);
        }

        if (orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            // Creates an upright copy through the rotation matrix and recycles the sideways
            // original, so only one full bitmap stays alive.
            Bitmap c = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            b.recycle();
            b = c;
        }

        return b;
    }


    private void deselectAll() {
        // Called before the final bitmap is rendered, so every StickerItem has its border turned
        // off at that point.
        List<Object> list = binding.stickerView.getImageList();
        for (Object item : list) {
            if (item instanceof StickerItem) {
                ((StickerItem) item).setShowBorder(false);
            }
        }
    }

    private void loadCutoutList(String path) {
        File cutoutDir = new File(StoragePaths.create(this).faceCutOutDir);
        if (!cutoutDir.exists() || cutoutDir.listFiles() == null) {
            return;
        }

        List<File> list = Arrays.asList(cutoutDir.listFiles());
        Collections.sort(list, (f1, f2) -> compareByModifiedDesc(f1, f2));

        // Stays -1 when the current face path is not among the listed files; that value is passed
        // to the adapter as the selected position.
        int selectedIndex = -1;
        for (int i = 0; i < list.size(); i++) {
            if (Objects.equals(list.get(i).getAbsolutePath(), path)) {
                selectedIndex = i;
                break;
            }
        }

        CutoutAdapter adapter = new CutoutAdapter(this, list, this::onCutoutSelected,
                R.layout.item_cutout, selectedIndex);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.recyclerView.setAdapter(adapter);
    }

    private static int compareByModifiedDesc(File f1, File f2) {
        return Long.compare(f2.lastModified(), f1.lastModified());
    }

    private void onCutoutSelected(File file) {
        replaceCutoutSticker(file.getAbsolutePath());
    }

    private void openShare(File outputFile) {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("imageUrl", outputFile.getAbsolutePath());
        startActivity(intent);
        finish();
    }

    private void onNavigateBack(View view) {
        onBackPressed();
    }

    private boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // Saving goes ahead only when FaceCheck finds a face among the stickers; otherwise a
            // toast asks for a face photo.
            if (FaceCheck.hasFace(binding.stickerView.getImageList())) {
                saveAndShare();
            } else {
                Toast.makeText(this, R.string.select_face_photo, Toast.LENGTH_SHORT).show();
            }
        }
        // Always returns false, whatever the menu item was.
        return false;
    }

    private void loadPhoto(String bodyPath, String headPath) {
        new AsyncTask<String, Integer, Bitmap>() {
            ProcessDialog dialog;

            @Override
            protected Bitmap doInBackground(String... paths) {
                try {
                    // Any decode failure is recorded and turned into null, which onPostExecute
                    // handles by showing a message and closing the activity.
                    return loadScaledBitmap(bodyPath);
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (bitmap != null) {
                    // Fits the photo to the view's width, or to its height if that is too tall. A
                    // 1000 by 1500 photo in a 1080 by 1200 view would be 1620 tall at full width,
                    // so it becomes 800 by 1200 instead.
                    float ratio = bitmap.getHeight() / (float) bitmap.getWidth();
                    float w = binding.stickerView.getWidth();
                    float h = w * ratio;
                    if (h > binding.stickerView.getHeight()) {
                        ratio = bitmap.getWidth() / (float) bitmap.getHeight();
                        h = binding.stickerView.getHeight();
                        w = h * ratio;
                    }
                    RectF frame = new RectF(0, 0, w, h);
                    // offsetTo sets the frame's left and top. Since the frame starts at the
                    // origin, this centres it: with a view 1080 wide and a frame 800 wide, left =
                    // 540 - 400 = 140.
                    frame.offsetTo(
                            binding.stickerView.getWidth() / 2 - frame.centerX(),
                            binding.stickerView.getHeight() / 2 - frame.centerY()
                    );

                    binding.stickerView.setFrameRect(frame);

                    // The body photo is locked and cannot be resized, so replaceCutoutSticker
                    // never removes it and touch toggling ignores it.
                    StickerItem sticker = new StickerItem(bitmap, getResources());
                    sticker.setLocked(true);
                    sticker.setDeletable(true);
                    sticker.setResizable(false);
                    sticker.setRotatable(true);
                    sticker.setShowBorder(false);
                    binding.stickerView.addImage(sticker);
                    binding.stickerView.fitImageToFrame(PlacementActivity.this, frame, 0);
                    binding.stickerView.invalidate();

                    // The face is added only after the frame and body exist, because its placement
                    // reads getFrameRect and it must sit above the body in the list.
                    replaceCutoutSticker(headPath);
                } else {
                    Toast.makeText(PlacementActivity.this,
                            getString(R.string.msg_unable_to_load_photo),
                            Toast.LENGTH_LONG).show();
                    PlacementActivity.this.finish();
                }
            }

            @Override
            protected void onPreExecute() {
                // The dialog is created on the main thread before the background decode starts and
                // is dismissed once the result arrives.
                dialog = new ProcessDialog(PlacementActivity.this);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Removes every StickerItem not locked (the fixed body) before adding the new one. The removal goes
     * through the iterator so the list is not modified during the loop.
     */
    private void replaceCutoutSticker(String path) {
        Iterator<Object> it = binding.stickerView.getImageList().iterator();
        while (it.hasNext()) {
            Object item = it.next();
            if (item instanceof StickerItem) {
                if (!((StickerItem) item).isLocked()) {
                    ((StickerItem) item).recycle();
                    // Unlocked stickers have their bitmaps recycled before leaving the list. If
                    // the new cutout fails to load below, the old one is already gone and nothing
                    // replaces it.
                    it.remove();
                }
            }
        }

        // The cutout is loaded at no more than a third of the view's width and height, keeping the
        // face small against the body.
        Bitmap bitmap = BitmapLoader.load(this,
                (int) (binding.stickerView.getWidth() / 3f),
                (int) (binding.stickerView.getHeight() / 3f),
                true,
                null, path);
        if (bitmap != null) {
            RectF frame = binding.stickerView.getFrameRect();
            // Centres the cutout inside the frame. For example, a frame 800 by 1200 at left 140,
            // top 0 and a 360 by 400 cutout give x 220, y 400, and the offset moves the rect to
            // (360, 400, 720, 800).
            int x = (int) ((frame.width() - bitmap.getWidth()) / 2f);
            int y = (int) ((frame.height() - bitmap.getHeight()) / 2f);
            RectF rect = new RectF(x, y, x + bitmap.getWidth(), y + bitmap.getHeight());
            rect.offset(frame.left, frame.top);

            StickerItem sticker = new StickerItem(bitmap, getResources());
            // The tag keeps the source path on the sticker; the flags make the face movable and
            // resizable but not deletable or rotatable, the opposite of the locked body.
            sticker.setTag(path);
            sticker.setLocked(false);
            sticker.setDeletable(false);
            sticker.setResizable(true);
            sticker.setRotatable(false);
            sticker.setShowBorder(true);
            sticker.setBorderColor(ContextCompat.getColor(this, R.color.colorSecondarySelected));
            sticker.setDeleteIcon(ContextCompat.getDrawable(this, R.drawable.ic_done_sm));
            sticker.setRotateIcon(ContextCompat.getDrawable(this, R.drawable.ic_flip_h_red));
            binding.stickerView.addImage(sticker);
            binding.stickerView.fitImageToFrame(this, rect, 0);
            binding.stickerView.invalidate();
        }
    }

    private void saveAndShare() {
        deselectAll();
        SessionManager.getInstance().setSaving(false);
        Bitmap bitmap = binding.stickerView.getFinalBitmap();
        // Renders the current composition first, then saves it; the save callback receives the
        // output file and opens the share screen.
        new ImageSaveTask(this, bitmap, true, this::openShare).execute();
    }

    private void toggleSelection(Object item) {
        for (Object obj : binding.stickerView.getImageList()) {
            // Toggles the passed item only when an equal StickerItem is in the list.
            if (obj instanceof StickerItem && obj.equals(item)) {
                ((StickerItem) item).setShowBorder(
                        !(((StickerItem) item).isShowBorder())
                );
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PlacementBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        String headPath = getIntent().getStringExtra("face");
        String bodyPath = getIntent().getStringExtra("body");

        binding.toolbar.setNavigationOnClickListener(this::onNavigateBack);
        binding.toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);
        binding.stickerView.invalidate();

        binding.stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the photo loads only once, on the first layout,
                // when the sticker view has a real width and height for sizing.
                binding.stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                binding.stickerView.invalidate();
                loadPhoto(bodyPath, headPath);
            }
        });

        binding.stickerView.setOnStickClickListener(new StickerViewEditCollage.StickerListener() {
            @Override
            public void onStickerSelectionChanged(Object imageObject, boolean validArea) {
                // Selection toggling applies only when validArea is true and never to the locked
                // body sticker.
                if (validArea) {
                    if (imageObject instanceof StickerItem) {
                        if (((StickerItem) imageObject).isLocked()) {
                            return;
                        }
                    }
                    toggleSelection(imageObject);
                    binding.stickerView.invalidate();
                }
            }

            @Override
            public void onStickerTouchDown(Object imageObject) {
                // A touch down on an unlocked StickerItem toggles its border at once; objects that
                // are not StickerItems are ignored here.
                if (imageObject instanceof StickerItem) {
                    if (((StickerItem) imageObject).isLocked()) {
                        return;
                    }
                    toggleSelection(imageObject);
                }
            }

            @Override
            public void onStickerTouchUp(Object imageObject) {

            }

            @Override
            public void onStickerEditModeChanged(Object imageObject, boolean validArea) {
                if (validArea) {
                    if (imageObject instanceof StickerItem) {
                        if (((StickerItem) imageObject).isLocked()) {
                            return;
                        }
                        ((StickerItem) imageObject).getRotation();
                        binding.stickerView.invalidate();
                    }
                }
            }
        });

        // The cutout list is built immediately and does not need the layout, with the initial face
        // highlighted when its path matches a listed file.
        loadCutoutList(headPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared session state when this screen goes away, whether it was finished or
        // destroyed.
        SessionManager.getInstance().clear();
    }
}
