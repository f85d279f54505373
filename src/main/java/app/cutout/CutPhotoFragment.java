/*
 * Loads a photo from the path in the fragment arguments, shows it in a cut view, and turns the
 * user's cut into saved PNG files. The user picks a cut style (smart, free-form or shape), and the
 * view reports the finished outline to onCutComplete. A smart cut is masked in a background task;
 * the other styles show a confirmation dialog with a cropped preview first. Both routes end in
 * saveCutImages, which fixes three output paths and fans out parallel save tasks that finish the
 * activity with a result or open an options screen. The loading dialog, the output paths,
 * savedCount and saveReady are shared between these tasks, so the order in which the tasks are
 * started matters.
 */
package app.cutout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.util.flicker.PhotoLicenseActivity;
import com.km.cutpaste.advanceedit.AdvanceEditScreen;
import com.km.cutpaste.cut.CutPhotoOptionsScreen;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.cut.CutPhotoView;
import com.km.cutpaste.stickerview.TouchHandler;
import com.km.cutpaste.util.R;

import app.image.loader.AppPreferences;
import app.image.ImageUtils;
import app.ui.ProcessDialog;
import mask.ImageMasker;
import segmentation.AppPaths;
import segmentation.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * CutPhotoView reports finished cuts through onCutComplete and touch changes through
 * onStickerChanged, and the shape picker reports its choice through onShapeSelected.
 */
public class CutPhotoFragment extends Fragment implements CutPhotoView.OnActionListener, ShapePickerDialog.ShapeSelectListener {
    private String imageUrl; // image path to be cut
    private CutPhotoView cutView;
    /**
     * Only onCutStyleClick assigns this field; onShapeSelected and updateCutModeSelection change
     * the view's mode without touching it, so it can differ from cutView.getCutMode().
     */
    public CutShapeType cutMode = CutShapeType.SMART_CUT;
    private LinearLayout cutStyleOptions;
    private LinearLayout smartCutButton;
    private LinearLayout straightCutButton;
    private LinearLayout shapeCutButton;
    /**
     * Display size in pixels, used by mapPointsToBitmap as the size of the drawing area.
     */
    private Point screenSize;
    /**
     * Assigned in onAttach(Context) and used for dialogs, toasts, the launching intent and
     * finish().
     */
    private Activity currentActivityObj;
    private Context currentContextObj;
    /**
     * Set after the confirmation dialog is shown, so a second crop pass cannot show it again; only
     * the cancel button resets it.
     */
    private boolean confirmDialogShown;
    /**
     * Cropped preview shown in the confirmation dialog; it is recycled in onDestroy.
     */
    private Bitmap croppedBitmap;
    // intent values
    private Intent currentIntent;
    /**
     * Incremented by every finished SaveCountingTask and never reset; the third completion in
     * result-return mode triggers finishWithResult.
     */
    int savedCount = 0;
    private String licence;
    // editing options && info
    private TextView infoText; // if set some info needs to show
    private boolean infoVisible; // check if info is visible
    private FrameLayout cutInfoContainer; // for info menu
    private boolean openAdvanceEdit; // flag to check if cutted photo will open on advance edit screen
    private ImageView licenseIcon; // Icon to show license for image;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 121;
    private FloatingActionButton cutFab;
    private LinearLayout cutButtonLayout;
    private ImageView cutButtonImage;
    private TextView finalizeText;
    private Toolbar toolbar;
    /**
     * Hint panel, created in onCreateView but only added when the hints preference is on, which is
     * why syncCutListMode checks isAdded.
     */
    private InstructionFragment cutListFragment;
    /**
     * Shared by the load, crop, cut and save steps: each step assigns a new ProcessDialog, and
     * whichever step finishes dismisses it and sets the field to null.
     */
    private ProcessDialog loadingDialog;
    /**
     * resultPath, editedPath and viewSizePath are all set by saveCutImages from a single timestamp
     * before any save task reads them.
     */
    private String resultPath;
    private String editedPath;
    private String viewSizePath;
    private boolean launchedFromCrazart;
    /**
     * Clockwise EXIF rotation in degrees (0, 90, 180 or 270), set while decoding.
     */
    private int imageRotation;
    private String noMediaDir;
    private View rootView;
    /**
     * 1 when cropToSelection found a non-empty selection, 0 otherwise; the confirmation dialog
     * only appears when it is 1.
     */
    private int hasCropArea;

    /**
     * Static, so it is shared by every instance: false while a non-result-return save runs, and
     * set back to true by SaveViewSizeTask.
     */
    public static boolean saveReady = true;

    boolean pendingFlag = false;

    /**
     * Builds the confirmation dialog, crops the preview in the background, and shows the dialog
     * only if the crop found an area. Done and edit both save the view's cropped image and differ
     * only in openAdvanceEdit; cancel discards the preview.
     */
    private void showCutConfirmDialog(final RectF rekt, final Path path) {
        final Dialog cutConfirmationDialog = new Dialog(currentActivityObj);
        cutConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cutConfirmationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //transparent background
        // Not cancelable, so the dialog can only be closed through one of its three buttons.
        cutConfirmationDialog.setCancelable(false);
        cutConfirmationDialog.setContentView(R.layout.layout_dialog_cut_confirmation);

        final Button cutDone = cutConfirmationDialog.findViewById(R.id.btn_cut_done);
        Button cutCancel = cutConfirmationDialog.findViewById(R.id.btn_dialog_close);
        final AppCompatImageView croppedImage = (AppCompatImageView) cutConfirmationDialog.findViewById(R.id.imageView_cropped);
        final Button edit = cutConfirmationDialog.findViewById(R.id.btn_edit);

        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... voids) {
                try {
                    // Runs off the UI thread; on an empty selection cropToSelection posts its own
                    // toast. Exceptions are only recorded, and onPostExecute then works from
                    // whatever hasCropArea and croppedBitmap hold.
                    cropToSelection(rekt, path, false);
                } catch (final Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                if(loadingDialog!=null){
                    loadingDialog.dismiss();
                    loadingDialog=null;
                }
                // With an empty selection nothing is shown and the user stays on the cut view
                // after the toast.
                if(hasCropArea!=0 && !confirmDialogShown) {
                    if (cutConfirmationDialog != null) {
                        cutConfirmationDialog.show();
                    }
                    confirmDialogShown=true;
                }
                // Runs even when the dialog is not shown; a null croppedBitmap clears the image
                // view.
                croppedImage.setImageBitmap(croppedBitmap);
                super.onPostExecute(s);

            }

            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the UI thread before doInBackground, so the dialog exists
                // before the crop starts.
                loadingDialog=new ProcessDialog(currentActivityObj);
                super.onPreExecute();
            }
        }.execute();

        cutDone.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                cutDone.setBackgroundResource(R.drawable.tab_btn_selected);
                cutConfirmationDialog.dismiss();
                loadingDialog=new ProcessDialog(currentActivityObj);
                // Only the field reference is dropped; the bitmap is not recycled here.
                if (croppedBitmap != null) {
                    croppedBitmap = null;
                }

                // With false, finishWithResult either returns the path or shows the saved toast
                // instead of opening the options screen.
                openAdvanceEdit = false;
                saveCutImages(cutView.getViewSizeCroppedImage());
            }

        });

        cutCancel.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                cutCancel.setBackgroundResource(R.drawable.tab_btn_selected);
                if (croppedBitmap != null) {
                    croppedBitmap = null;
                }
                // Only free-form cuts clear the drawn path on cancel; shape cuts keep their
                // outline for another try.
                if (cutView.getCutMode() == CutShapeType.FREE_FORM) {
                    cutView.clearCutPath();
                }
                cutConfirmationDialog.dismiss();
                // Allows the next cut to show the dialog again.
                confirmDialogShown = false;
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                edit.setBackgroundResource(R.drawable.tab_btn_selected);
                cutConfirmationDialog.dismiss();
                loadingDialog=new ProcessDialog(currentActivityObj);
                if (croppedBitmap != null) {
                    croppedBitmap = null;
                }
                // With true, finishWithResult opens CutPhotoOptionsScreen, or sets
                // open_advance_edit to true when a result is returned.
                openAdvanceEdit = true;

                saveCutImages(cutView.getViewSizeCroppedImage());


            }
        });
    }

    /**
     * Removes any existing picker with the same tag in the same transaction, so only one shape
     * dialog is present. The back-stack entry lets Back close it, and show(ft, tag) commits the
     * transaction.
     */
    private void showShapeDialog() {
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();

        Fragment prev = getParentFragmentManager().findFragmentByTag("shape_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        ShapePickerDialog shapePickerDialog = new ShapePickerDialog();
        shapePickerDialog.setListener(this);
        shapePickerDialog.show(ft, "shape_dialog");
    }

    /**
     * Skips fragments that are already added, because adding the same fragment twice throws an
     * IllegalStateException. It uses the activity's fragment manager, not the parent manager that
     * showShapeDialog uses.
     */
    private void addFragmentSafely(int containerViewId, Fragment fragment, String tag, int enterAnim, int exitAnim) {
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(enterAnim, exitAnim);
            transaction.add(containerViewId, fragment, tag);
            transaction.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Below Android 10 the write permission is checked on every resume; from Android 10 on, no
        // request is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            requestStoragePermission();
        }
    }

    /**
     * When the permission is missing, it either shows an indefinite rationale snackbar whose
     * action makes the request, or requests directly when no rationale is needed.
     */
    private void requestStoragePermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(currentActivityObj, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(currentActivityObj, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(rootView, R.string.permission_rationale_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.done, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(currentActivityObj, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                    }
                }).show();
            } else {
                ActivityCompat.requestPermissions(currentActivityObj, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        }
    }

    @Override
    public void onShapeSelected(CutShapeType type) {
        shapeCutButton.setSelected(true);
        smartCutButton.setSelected(false);
        straightCutButton.setSelected(false);
        cutView.setCutMode(type);
        syncCutListMode(2);
    }

    /**
     * Smart-cut route: onPreExecute reads the edge path, view-size image and clipping rect on the
     * UI thread, doInBackground masks the image, and onPostExecute saves the result.
     */
    private class CutImageTask extends AsyncTask<Void, Void, Bitmap> {

        private Rect clippingRect;
        private Path edgePath;
        private Bitmap sourceBitmap;

        @Override
        protected Bitmap doInBackground(Void... arg0) {
            try {
                // Any exception is recorded and turned into a null result, which takes the
                // dialog-dismiss branch below.
                Bitmap cutImage = ImageMasker.convertImage(sourceBitmap, edgePath, clippingRect);
                return cutImage;
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                // The source image is recycled only when a cut was produced.
                sourceBitmap.recycle();
                // Smart-cut results always take the advance-edit route in finishWithResult.
                openAdvanceEdit = true;
                saveCutImages(result);
            }else{
                // A null result ends this attempt and closes the loading dialog.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            edgePath = cutView.getEdgePath();
            sourceBitmap = cutView.getViewSizeImage();
            clippingRect = cutView.getClippingRect();
            loadingDialog=new ProcessDialog(currentActivityObj);
            super.onPreExecute();
        }

    }

    /**
     * Creates the .nomedia marker in the background, then starts three writes on the thread pool.
     * In result-return mode all three are SaveCountingTasks and the third completion finishes the
     * activity. Otherwise SaveImageTask trims and finishes, and SaveViewSizeTask restores
     * saveReady.
     */
    private class SaveCutResultTask extends AsyncTask<Void, Void, Void> {
        private Bitmap bitmap;

        public SaveCutResultTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        protected void onPostExecute(Void result) {
            // Saving only proceeds for a bitmap that has not been recycled.
            if (!bitmap.isRecycled() && bitmap != null) {
                if (currentIntent.getBooleanExtra("result_return", false)) {
                    // In this mode resultPath and editedPath receive the same untrimmed bitmap;
                    // only the other branch trims resultPath through SaveImageTask.
                    SaveCountingTask selectedTask = new SaveCountingTask(bitmap, resultPath);
                    SaveCountingTask originalTask = new SaveCountingTask(bitmap, editedPath);
                    SaveCountingTask viewSizeTask = new SaveCountingTask(cutView.getViewSizeImage(), viewSizePath);
                    executeTask(originalTask);
                    executeTask(selectedTask);
                    executeTask(viewSizeTask);
                } else {
                    // Stays false until SaveViewSizeTask finishes writing.
                    saveReady = false;
                    Bitmap bitmapViewSize = cutView.getViewSizeImage();
                    SaveImageTask selectedTask = new SaveImageTask(bitmap, resultPath);
                    SaveCountingTask originalTask = new SaveCountingTask(bitmap, editedPath);
                    SaveViewSizeTask viewSizeTask = new SaveViewSizeTask(bitmapViewSize, viewSizePath);
                    // The three writes run in parallel on the pool, so their completion order is
                    // not fixed.
                    executeTask(selectedTask);
                    executeTask(originalTask);
                    executeTask(viewSizeTask);
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            createNoMediaDir();
            return null;
        }
    }

    /**
     * Writes one PNG and counts completions. A recycled bitmap is skipped but still counted, so
     * three starts always add three to savedCount.
     */
    class SaveCountingTask extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap;

        String path;

        public SaveCountingTask(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!bitmap.isRecycled()) {
                saveBitmap(bitmap, path);
                // Only a hint to the collector after a large write.
                System.gc();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            savedCount++;
            // Example: the three result-return tasks bring savedCount to 1, 2 and then 3, and only
            // the third finishes. In the other mode a single counting task runs, and the
            // result_return check blocks finishing.
            if (savedCount == 3 && currentActivityObj != null && currentActivityObj.getIntent().getBooleanExtra("result_return", false)) {
                finishWithResult();
            }
        }
    }

    /**
     * Writes the view-size image, recycles it, then re-enables saving and dismisses the loading
     * dialog.
     */
    class SaveViewSizeTask extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap;

        String path;

        public SaveViewSizeTask(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!bitmap.isRecycled()) {
                saveBitmap(bitmap, path);
                // Recycled right after the write, so nothing later can read this bitmap.
                bitmap.recycle();
                bitmap = null;
                System.gc();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            saveReady = true;
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * Trims transparent borders before writing the result, then finishes the activity whether or
     * not the write succeeded.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Void> {

        String path;
        Bitmap bitmap;

        public SaveImageTask(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (bitmap != null) {
                Bitmap image = ImageUtils.trimTransparentEdges(bitmap);
                saveBitmap(image, path);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            finishWithResult();
        }
    }

    // Converts points from view coordinates to bitmap coordinates.
    private void mapPointsToBitmap(List<Point> points) {
        for (Point ptDraw : points) {
            Bitmap cutBmp = cutView.getBitmap();
            float stickerViewWidth = screenSize.x;
            float stickerViewHeight = screenSize.y;

            // Despite its name, bmpWidth holds the bitmap height; it pairs with the vertical
            // factor.
            int bmpWidth = cutBmp.getHeight();
            int actualCutBmpWidth = cutBmp.getWidth();

            float offsetX = (float) cutView.imageRect.top;
            float offsetY = (float) cutView.imageRect.left;

            // The (int) cast truncates the drawable span before the division.
            float factorX = ((float) (actualCutBmpWidth)) / ((float) (int) (stickerViewWidth - 2 * cutView.imageRect.left));
            float factorY = ((float) (bmpWidth)) / ((float) (int) (stickerViewHeight - 2 * cutView.imageRect.top));

            float x = ((float) ptDraw.x - offsetY) * factorX;
            float y = ((float) ptDraw.y - offsetX) * factorY;

            // The cast truncates toward zero, dropping any sub-pixel part.
            ptDraw.x = (int) (x);
            ptDraw.y = (int) (y);
        }
    }

    /**
     * The passed rectangle only decides whether an area exists; the actual crop uses
     * cutView.cropRect on the view-size image. Example: rekt (10.7, 20.2, 10.9, 80) truncates to
     * Rect(10, 20, 10, 80), whose width is 0, so the toast path runs.
     */
    private void cropToSelection(RectF rekt, Path path, boolean forEraser) {
        Rect r = new Rect((int) rekt.left, (int) rekt.top, (int) rekt.right, (int) rekt.bottom);
        if (r.width() > 0 && r.height() > 0) {
            hasCropArea = 1;
            croppedBitmap = cutView.getViewSizeCroppedImage();
            Rect area = new Rect(cutView.cropRect);
            croppedBitmap = Bitmap.createBitmap(croppedBitmap, area.left, area.top, area.width(), area.height());
        }else{
            croppedBitmap = null;
            hasCropArea=0;
            // This runs on a background thread, so the toast is posted to the UI thread.
            currentActivityObj.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(currentActivityObj,getString(R.string.msg_small_area_to_cut),Toast.LENGTH_LONG).show();
                }
            });
        }


    }

    /**
     * Scale the cutImage proportional to the device screen size.
     */
    private Bitmap decodeScaledBitmap(String path) throws FileNotFoundException {
        // Two-pass decode: it reads the bounds only, picks a power-of-two sample size against the
        // shorter screen side, decodes, then applies the EXIF rotation.
        int target, inSampleSize = 1;
        Bitmap scaledPhotoBitmap;
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;
        target = (screenWidth < screenHeight) ? screenWidth : screenHeight;
        File cutImage = new File(path);
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        FileInputStream boundsStream = new FileInputStream(cutImage);
        try {
            BitmapFactory.decodeStream(boundsStream, null, decodeOptions);
        } finally {
            ImageUtils.closeQuietly(boundsStream);
        }
        // Reset on every call; unreadable EXIF data leaves the image unrotated.
        imageRotation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                imageRotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                imageRotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                imageRotation = 270;
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        int tmpWidth = decodeOptions.outWidth;
        int tmpHeight = decodeOptions.outHeight;
        while (true) {
            // Halving stops as soon as either side would drop below the target. Example: target
            // 1080 and a 4000x3000 photo give 2000x1500 with sample 2, because the next halving
            // would give 1000 < 1080. Images already below the target keep sample 1.
            if (tmpWidth / 2 < target || tmpHeight / 2 < target)
                break;
            tmpWidth /= 2;
            tmpHeight /= 2;
            inSampleSize *= 2;
        }
        // A fresh Options object is needed so inJustDecodeBounds is false and pixels are decoded.
        decodeOptions =
                new BitmapFactory.Options();
        decodeOptions.inSampleSize = inSampleSize;
        FileInputStream pixelStream = new FileInputStream(cutImage);
        try {
            scaledPhotoBitmap = BitmapFactory.decodeStream(pixelStream, null, decodeOptions);
        } finally {
            ImageUtils.closeQuietly(pixelStream);
        }
        // For 90 and 270 degrees, width and height swap; the unrotated bitmap is recycled once the
        // copy exists.
        if (imageRotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(imageRotation);
            Bitmap rotatedPhotoBitmap = Bitmap.createBitmap(scaledPhotoBitmap, 0, 0, scaledPhotoBitmap.getWidth(), scaledPhotoBitmap.getHeight(), matrix, true);
            scaledPhotoBitmap.recycle();
            scaledPhotoBitmap = rotatedPhotoBitmap;
        }
        return scaledPhotoBitmap;
    }

    /**
     * Get the current device screen size.
     *
     * @return the point to get the device screen size.
     */
    private Point getScreenSize() {
        // Uses the current orientation's pixel size, so the values swap when the device rotates.
        DisplayMetrics displaymetrics = currentActivityObj.getResources().getDisplayMetrics();
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;
        return new Point(screenWidth, screenHeight);
    }

    /**
     * Apply the saved cut mode and highlight its button.
     */
    private void updateCutModeSelection() {
        // Saved index 0 means smart cut, 1 free-form and 2 circle; any other value leaves all
        // three buttons unselected and the view's mode unchanged.
        smartCutButton.setSelected(false);
        straightCutButton.setSelected(false);
        shapeCutButton.setSelected(false);
        switch (AppPreferences.getCutStyleIndex(getContext())) {
            case 0:
                cutView.setCutMode(CutShapeType.SMART_CUT);
                smartCutButton.setSelected(true);
                break;
            case 1:
                cutView.setCutMode(CutShapeType.FREE_FORM);
                straightCutButton.setSelected(true);
                break;
            case 2:
                cutView.setCutMode(CutShapeType.CIRCLE);
                shapeCutButton.setSelected(true);
                break;
        }
    }

    /**
     * Initialize all the views.
     */
    private void initViews() {
        // Requires rootView to be inflated and currentActivityObj set, because setupToolbar casts
        // the activity.
        cutView = (CutPhotoView) rootView.findViewById(R.id.sticker);
        smartCutButton = (LinearLayout) rootView.findViewById(R.id.linear_layout_smart_cut);
        straightCutButton = (LinearLayout) rootView.findViewById(R.id.linear_layout_straight_cut);
        shapeCutButton = (LinearLayout) rootView.findViewById(R.id.linear_layout_shape_cut);
        cutStyleOptions = (LinearLayout) rootView.findViewById(R.id.ll_cut_style_option);
        cutView.setCutEnable(true);
        cutView.setMode(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            imageUrl = bundle.getString("url");
            licence = bundle.getString("licence");
            launchedFromCrazart = bundle.getBoolean("isLaunchFromCrazart", false);
        }
        screenSize = getScreenSize();
        cutView.setOnActionListener(this);
        infoText = (TextView) rootView.findViewById(R.id.textViewActivityStickerInfoSticker);
        licenseIcon = (ImageView) rootView.findViewById(R.id.imgShowLicence);
        if (licence != null) {
            licenseIcon.setVisibility(View.VISIBLE);
        } else {
            licenseIcon.setVisibility(View.GONE);
        }
        cutFab = (FloatingActionButton) rootView.findViewById(R.id.fab_button_cut);
        cutButtonLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_button_cut);
        cutInfoContainer = (FrameLayout) rootView.findViewById(R.id.ll_cut_info);
        setupToolbar();
        cutButtonImage = (ImageView) rootView.findViewById(R.id.fab_button_cut);
        finalizeText = (TextView) rootView.findViewById(R.id.text_view_finialize);

        // The button row starts invisible and is revealed by the one-shot layout listener below.
        cutButtonLayout.setAlpha(0.0f);

        cutButtonLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Removes itself first so the reveal runs only once; the deprecated removal method
                // is why the warning is suppressed.
                cutButtonLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                cutButtonLayout.animate().alpha(1.0f).setDuration(100);
                // Pushes the row down by half the cut button height plus the label height, the
                // same resting offset showControls uses. For example, a 112 px button and a 40 px
                // label give 96 px.
                cutButtonLayout.animate().translationY(cutButtonImage.getHeight() / 2 + finalizeText.getHeight()).setInterpolator(new DecelerateInterpolator(2f)).setDuration(100);
            }
        });
    }

    /**
     * Dismisses the loading dialog, then either returns the path as a result, opens
     * CutPhotoOptionsScreen with all three paths, or shows a saved toast, and finishes the
     * activity whenever it is attached.
     */
    private void finishWithResult() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog=null;
        }

        if (currentActivityObj != null) {
            if (currentActivityObj.getIntent().getBooleanExtra("result_return", false)) {
                // Both branches return resultPath; open_advance_edit simply mirrors
                // openAdvanceEdit.
                if (openAdvanceEdit) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("path", resultPath);
                    returnIntent.putExtra("open_advance_edit", true);
                    currentActivityObj.setResult(Activity.RESULT_OK, returnIntent);
                } else {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("path", resultPath);
                    returnIntent.putExtra("open_advance_edit", false);
                    currentActivityObj.setResult(Activity.RESULT_OK, returnIntent);
                }
            } else if (openAdvanceEdit && getActivity() != null) {
                // imgPath and the trimmed path are both resultPath; editedPath is the cropped file
                // and viewSizePath is the original.
                Intent intent = new Intent(currentActivityObj, CutPhotoOptionsScreen.class);
                intent.putExtra("imgPath", resultPath);
                intent.putExtra(AdvanceEditScreen.EXTRA_CROPPED_IMAGE_PATH, editedPath);

                intent.putExtra(AdvanceEditScreen.EXTRA_ORIGINAL_PATH, viewSizePath);
                intent.putExtra(AdvanceEditScreen.EXTRA_TRIMMED_IMAGE_PATH, resultPath);

                getActivity().startActivity(intent);
            } else if (!launchedFromCrazart) {
                Toast.makeText(currentActivityObj, R.string.msg_cutphotosaved, Toast.LENGTH_LONG).show();
            }
            // Runs after the branches above, so in result-return mode it replaces the result with
            // open_advance_edit set to false.
            if (launchedFromCrazart) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("path", resultPath);
                returnIntent.putExtra("open_advance_edit", false);
                currentActivityObj.setResult(Activity.RESULT_OK, returnIntent);
            }
            currentActivityObj.finish();

        }
    }

    @Override
    public void onAttach(Activity activity) {

        if (activity != null) {
            currentContextObj = activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        // Every later use of currentActivityObj in this class depends on this assignment, which
        // happens before super runs.
        currentActivityObj = getActivity();
        super.onAttach(context);
    }

    @Override
    public void onCutComplete(RectF rekt, Path path, List<Point> previewPoint) {
        Path cutImagePath = new Path();
        if (cutView.getCutMode() != CutShapeType.FREE_FORM) {
            previewPoint.add(new Point((int) rekt.left, (int) rekt.top));
            previewPoint.add(new Point((int) rekt.right, (int) rekt.bottom));
        }
        mapPointsToBitmap(previewPoint);
        // Smoothing: each middle point i adds a quad with control point i-1, ending at the
        // midpoint of i-1 and i. Example with points A, B, C: moveTo A, then quadTo(A, mid(A,B));
        // smart cut then lines to B, the second-to-last point.
        if (cutView.getCutMode() == CutShapeType.SMART_CUT) {
            for (int i = 0; i < previewPoint.size(); i++) {
                if (i == 0) {
                    cutImagePath.moveTo(previewPoint.get(i).x, previewPoint.get(i).y);
                } else if (i == previewPoint.size() - 1) {
                    cutImagePath.lineTo(previewPoint.get(i - 1).x, previewPoint.get(i - 1).y);
                } else {
                    cutImagePath.quadTo(previewPoint.get(i - 1).x, previewPoint.get(i - 1).y, (previewPoint.get(i).x + previewPoint.get(i - 1).x) / 2, (previewPoint.get(i).y + previewPoint.get(i - 1).y) / 2);
                }
            }
            new CutImageTask().execute();
        } else if (cutView.getCutMode() == CutShapeType.FREE_FORM) {
            for (int i = 0; i < previewPoint.size(); i++) {
                if (i == 0) {
                    cutImagePath.moveTo(previewPoint.get(i).x, previewPoint.get(i).y);
                } else if (i == previewPoint.size() - 1) {
                    // Unlike the smart-cut loop, free-form ends with a line to the last point
                    // itself, C in the A, B, C example.
                    cutImagePath.lineTo(previewPoint.get(i).x, previewPoint.get(i).y);
                } else {
                    cutImagePath.quadTo(previewPoint.get(i - 1).x, previewPoint.get(i - 1).y, (previewPoint.get(i).x + previewPoint.get(i - 1).x) / 2, (previewPoint.get(i).y + previewPoint.get(i - 1).y) / 2);
                }
            }
        }
        if (cutView.getCutMode() != CutShapeType.SMART_CUT) {
            showCutConfirmDialog(rekt, path);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_cut_photo, container, false);
        // initViews must run first because the hint panel and loadImage use the views it looks up.
        initViews();
        cutListFragment = InstructionFragment.newInstance();
        if (AppPreferences.isAdvanceSelectorScreenHintsEnabled(getContext())) {
            addFragmentSafely(R.id.ll_cut_info, cutListFragment, null, R.anim.paste_cut_list_slide_in_from_left, R.anim.paste_cut_list_slide_out_to_right);
        }
        // Decoding is asynchronous; the photo reaches the view later, in loadImage's
        // onPostExecute.
        loadImage(imageUrl);
        currentIntent = currentActivityObj.getIntent();
        return rootView;
    }

    private void executeTask(AsyncTask<Void, Void, Void> saveCountingTask) {
        // The thread-pool executor lets the save tasks run in parallel, while plain execute() runs
        // AsyncTasks one at a time.
        saveCountingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        // Releases the cut view's resources and recycles any preview still held.
        cutView.release();
        if (croppedBitmap != null) {
            croppedBitmap.recycle();
            croppedBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStickerChanged(Object sticker, TouchHandler.TouchState state) {

    }

    public void resetCutStyleMargin() {
        infoVisible = false;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cutStyleOptions.getLayoutParams();
        int topMargin = layoutParams.topMargin;
    }

    /**
     * Slides the toolbar up by its own height. The cut button row slides down by its height plus
     * its bottom margin plus the style bar height, so it clears the style bar that also slides
     * down.
     */
    public void hideControls() {
        toolbar.animate().translationY(-toolbar.getHeight()).setInterpolator(new AccelerateInterpolator(2f));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cutButtonLayout.getLayoutParams();
        int bottomMargin = layoutParams.bottomMargin;
        cutButtonLayout.animate().translationY(cutButtonLayout.getHeight() + bottomMargin + cutStyleOptions.getHeight()).setInterpolator(new AccelerateInterpolator(2f));
        cutStyleOptions.animate().translationY(cutStyleOptions.getHeight()).setInterpolator(new AccelerateInterpolator(2f));
    }

    public void showControls() {
        // Back to rest: the toolbar and style bar return to 0, and the button row to its offset of
        // half the button plus the label height.
        toolbar.animate().translationY(0.0f).setInterpolator(new DecelerateInterpolator(2f));
        cutStyleOptions.animate().translationY(0.0f).setInterpolator(new DecelerateInterpolator(2f));
        cutButtonLayout.animate().translationY(cutButtonImage.getHeight() / 2 + finalizeText.getHeight()).setInterpolator(new DecelerateInterpolator(2f));
    }

    public void onClick(View v) {
        // The cut button calls performCut on the view in every mode; the license icon opens the
        // license screen only when a license was passed in.
        switch (v.getId()) {
            case R.id.linearLayout_button_cut:
                if (cutView.getCutMode() == CutShapeType.SMART_CUT) {
                    cutView.performCut();
                } else {
                    cutView.performCut();
                }
                break;
            case R.id.imgShowLicence:
                if (licence != null) {
                    Intent licenseIntent = new Intent(currentActivityObj, PhotoLicenseActivity.class);
                    licenseIntent.putExtra("license", licence);
                    startActivity(licenseIntent);
                }
                break;
            case R.id.iv_help: {
                showHelp();
                break;
            }
            case R.id.ib_close_info: {
                if (cutListFragment != null) {
                    if (cutListFragment.isVisible()) {
                        // The hint panel is removed only while it is visible, using the same
                        // animations it was added with.
                        removeFragment(cutListFragment, R.anim.paste_cut_list_slide_in_from_left, R.anim.paste_cut_list_slide_out_to_right);
                    }
                }
            }

        }
    }

    private void removeFragment(Fragment fragment, int enterAnim, int exitAnim) {
        // Goes through the activity's fragment manager, matching addFragmentSafely.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(enterAnim, exitAnim);
        transaction.remove(fragment);
        transaction.commit();
    }

    public void showHelp() {
    }

    private void saveCutImages(Bitmap selectedBitmap) {


        // A single timestamp names all three files: the cropped and original-size files go in
        // advanceCutDir, the trimmed result goes in cutDir. The results of mkdirs are ignored.
        String cutImageSaveDirectory = StoragePaths.create(getActivity()).advanceCutDir;
        File originalFile = new File(cutImageSaveDirectory);
        originalFile.mkdirs();
        long currentMillis = System.currentTimeMillis();
        editedPath = cutImageSaveDirectory + File.separator + currentMillis + AppPaths.croppedSuffix + ".png";

        viewSizePath = cutImageSaveDirectory + File.separator + currentMillis + AppPaths.originalSuffix + ".png";

        cutImageSaveDirectory = StoragePaths.create(getActivity()).cutDir;
        File selectedFile = new File(cutImageSaveDirectory);
        selectedFile.mkdirs();
        resultPath = cutImageSaveDirectory + File.separator + currentMillis + AppPaths.trimmedSuffix + ".png";

        // The paths must be set before this task starts, because its save tasks read them.
        new SaveCutResultTask(selectedBitmap).execute();
    }

    /**
     * Writes PNG, a lossless format that ignores the quality value 100. The stream is opened
     * before the bitmap checks, so a null or recycled bitmap still leaves an empty file at the
     * path. I/O errors are recorded and the stream is always closed.
     */
    private void saveBitmap(Bitmap bitmap, String path) {
        File bitmapFile = new File(path);
        Uri uri = Uri.fromFile(bitmapFile);

        if (uri == null) {
            return;
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(path);
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                }
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            ImageUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Runs on a background thread in SaveCutResultTask. It creates advanceCutDir and an empty
     * .nomedia file there, which tells the Android media scanner to skip that directory.
     */
    private void createNoMediaDir() {
        noMediaDir = "";
        noMediaDir = StoragePaths.create(getActivity()).advanceCutDir;
        File noMediaFile = new File(noMediaDir);
        noMediaFile.mkdirs();
        noMediaDir += File.separator + ".nomedia";
        noMediaFile = new File(noMediaDir);
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    private void syncCutListMode(int mode) {
        // Only sends a hint when the panel is enabled, added and visible; cutListFragment is
        // non-null once onCreateView has run.
        if (AppPreferences.isAdvanceSelectorScreenHintsEnabled(getContext()) && cutListFragment.isAdded() && cutListFragment.isVisible()) {
            cutListFragment.setHintForMode(mode);
        }
    }

    public void onCutStyleClick(View view) {
        switch (view.getId()) {
            // Mode indices 0 (smart), 1 (free-form) and 2 (shape) match updateCutModeSelection.
            case R.id.linear_layout_smart_cut:
                cutMode = CutShapeType.SMART_CUT;
                smartCutButton.setSelected(true);
                straightCutButton.setSelected(false);
                shapeCutButton.setSelected(false);
                cutView.setCutMode(cutMode);
                syncCutListMode(0);
                break;
            case R.id.linear_layout_straight_cut:
                cutMode = CutShapeType.FREE_FORM;
                straightCutButton.setSelected(true);
                smartCutButton.setSelected(false);
                shapeCutButton.setSelected(false);
                cutView.setCutMode(cutMode);
                syncCutListMode(1);
                break;
            case R.id.linear_layout_shape_cut:
                shapeCutButton.setSelected(true);
                smartCutButton.setSelected(false);
                straightCutButton.setSelected(false);
                // Switching from smart or free-form starts on SQUARE; an earlier shape is kept.
                // The hint index is synced later, in onShapeSelected.
                if (cutMode == CutShapeType.FREE_FORM || cutMode == CutShapeType.SMART_CUT) {
                    cutView.setCutMode(CutShapeType.SQUARE);
                    cutMode = CutShapeType.SQUARE;
                }
                showShapeDialog();
                break;
        }
    }

    private void setupToolbar() {
        // The host must be an AppCompatActivity, because the cast below throws otherwise.
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) currentActivityObj).setSupportActionBar(toolbar);

        // Get the ActionBar here to configure the way it behaves.
        ((AppCompatActivity) currentActivityObj).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) currentActivityObj).getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // Check if the only required permission has been granted
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(rootView, R.string.permissions_not_granted_read, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImageUtils.openAppSettings(currentActivityObj);
                    }
                }).addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        currentActivityObj.finish();
                    }
                }).show();
            }
        }
    }

    /**
     * Decodes on a background thread. On success it installs the photo, applies the saved cut
     * style and syncs the hint; a null bitmap (for example, a missing file) shows a toast and
     * finishes the activity.
     */
    private void loadImage(final String url) {
        new AsyncTask<String, Integer, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... strings) {
                try {
                    return decodeScaledBitmap(strings[0]);
                } catch (FileNotFoundException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                loadingDialog=new ProcessDialog(currentActivityObj);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if(loadingDialog!=null){
                    loadingDialog.dismiss();
                    loadingDialog=null;
                }
                if (bitmap != null) {
                    cutView.setPhoto(bitmap);
                    updateCutModeSelection();
                    syncCutListMode(AppPreferences.getCutStyleIndex(getContext()));
                    cutView.invalidate();
                }else{
                    Toast.makeText(currentActivityObj, getString(R.string.msg_unable_to_load_photo), Toast.LENGTH_LONG).show();
                    currentActivityObj.finish();
                }
            }
        }.execute(url);
    }

    /**
     * These argument keys are the ones initViews reads back.
     */
    public static CutPhotoFragment newInstance(String url, String licence, boolean isLaunchCrazart) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("licence", licence);
        args.putBoolean("isLaunchFromCrazart", isLaunchCrazart);
        CutPhotoFragment fragment = new CutPhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only valid after onCreateView, because cutView is looked up in initViews.
     */
    public void setCutTouchListener(CutPhotoScreen onTouchListener) {
        cutView.setOnCutTouchListener(onTouchListener);
    }

    /**
     * SMART_CUT and FREE_FORM are drawing styles and the rest are shapes; SQUARE is the default
     * when switching to shapes, and saved index 2 maps to CIRCLE.
     */
    public enum CutShapeType {
        FREE_FORM, SQUARE, CIRCLE, TRIANGLE, ROUND_RECT, POLYGON, HEART, STAR, MOON, SMART_CUT
    }

}
