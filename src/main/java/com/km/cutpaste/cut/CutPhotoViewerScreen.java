/*
 * Shows a previously cut image and sends it on to editing screens, sharing, gallery export,
 * deletion and in-app purchase. onCreate derives sibling file paths from the "imgPath" extra. When
 * an object-id mask exists, it fills a multi-select spinner with every known class. Each selection
 * runs ExtractMaskTask, which masks the original image to the chosen labels, shows the result and
 * starts two parallel save tasks; these count completions in pendingSaveCount and set the static
 * CutPhotoFragment.saveReady flag only when both have finished. Each feature button checks that
 * flag and, while it is false, re-posts its own message code through handler until the saves
 * complete, while the billing callbacks pass billingResponseCode and purchaseMade from the update
 * step to the acknowledge step.
 */
package com.km.cutpaste.cut;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.cutout.CutPhotoFragment;
import app.image.ImageUtils;
import app.image.MultiSelectAdapter;
import app.ui.ProcessDialog;

import ads.AdManager;
import ads.AdPrefs;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bumptech.glide.RequestManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.PortaitModeScreen;
import com.km.cutpaste.RestorePurchaseActivity;
import com.km.cutpaste.TextEffectActivity;
import com.km.cutpaste.advanceedit.AdvanceEditScreen;
import com.km.cutpaste.camouflage.CamouEffectScreen;
import com.km.cutpaste.cloneeffect.CloneEffectActivity;
import com.km.cutpaste.colorpop.ColorPopActivity;
import com.km.cutpaste.motions.MotionScreen;
import com.km.cutpaste.paste.PasteActivity;
import com.km.cutpaste.repeater.DuplicateMirrorActivityPort;
import com.km.cutpaste.smartblend.SmartBlendScreen;
import com.km.cutpaste.stonestatue.StoneStatusScreen;
import com.km.cutpaste.util.R;
import com.km.cutpaste.view.CheckerBoardView;
import com.km.inapppurchase.BillingHelper;

import segmentation.AppPaths;
import segmentation.DetectionType;
import segmentation.SegmentationHelper;
import segmentation.StoragePaths;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

// Activity to view previously cut photos
public class CutPhotoViewerScreen extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    /**
     * All are derived in onCreate: resultPath is the full image (jpg, falling back to png),
     * maskPath the cropped png that SaveOriginalTask overwrites, imagePath the incoming cut image,
     * extractPath the object-id mask and cachePath the trimmed copy in the cut directory.
     */
    private String resultPath, maskPath, imagePath, extractPath, cachePath;
    private CheckerBoardView imageView;

    /**
     * Built in setupBilling, which onCreate calls, and then used by the purchase, restore and
     * free-trial flows.
     */
    private BillingClient billingClient;

    private final String logTag = "KM";

    /**
     * pendingSaveCount counts finished save tasks of the current batch; startSaveTasks resets it
     * to 0 and the value 2 sets saveReady. billingResponseCode holds the last onPurchasesUpdated
     * code so that onAcknowledgePurchaseResponse can report it.
     */
    private int pendingSaveCount = 0, billingResponseCode;
    /**
     * Set only when onPurchasesUpdated gets OK with a non-empty list; it lets
     * onAcknowledgePurchaseResponse treat a non-zero acknowledge code as success.
     */
    private boolean purchaseMade;

    static {
        // Lets AppCompat inflate vector drawable resources across the process, set once when this
        // class is loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    // True when at most one segment other than "background" is in the list
    private boolean hasAtMostOneSegment(List<DetectionType> seg) {
        // Works on a copy, so removing the background entry leaves the caller's list (the spinner
        // data) untouched. Only the first entry named "background" is removed, and every other
        // entry counts whether or not its present flag is set: [background, person] gives true,
        // while [background, person, dog] gives false.
        List<DetectionType> list = new  ArrayList<>(seg);
        int n = list.size();

        for (int  i = 0; i < n; i++) {
            String name = list.get(i).getType();
            if (name.equals("background")) {
                list.remove(i);
                break;
            }
        }

        return list.size() <= 1;
    }

    // Mark which classes are present in the segmentation mask
    public static void markPresentLabels(
            Bitmap labelMask, String[] classes, boolean[] present) {

        // For each class, the scan stops at the first pixel equal to SegmentationHelper.colorOf
        // for that class. An absent class costs a full pass, so a 512 by 512 mask means 262144
        // comparisons for each missing class. Entries of present are only ever set to true, so the
        // caller must pass a fresh array at least classes.length long.
        int width  = labelMask.getWidth();
        int height = labelMask.getHeight();
        int total  = width * height;

        int[] pixels = new int[total];
        labelMask.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < classes.length; i++) {
            int targetColor = SegmentationHelper.colorOf(classes[i]);
            for (int p = 0; p < total; p++) {
                if (pixels[p] == targetColor) {
                    present[i] = true;
                    break;
                }
            }
        }
    }

    // Return MIME type of the image file
    private String getMimeType(String img) {
        String type = null;
        // The extension comes from URL-style parsing of the path, so "photo.png" maps to
        // "image/png". An unknown extension gives null, which moveToGallery stores as the MIME
        // type as it is.
        String extension = MimeTypeMap.getFileExtensionFromUrl(img);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Created in onCreate only when the mask file exists; its selection listener reads
     * getSelectedItems back through this field.
     */
    private MultiSelectAdapter extractAdapter = null;

    private Spinner extractSpinner;

    /**
     * originalBitmap and maskBitmap are decoded once and reused by every ExtractMaskTask run.
     * resultBitmap holds the latest masked result and is what startSaveTasks writes out.
     */
    private Bitmap originalBitmap, maskBitmap, resultBitmap;

    /**
     * One progress dialog shared by ExtractMaskTask, the save tasks and the click handlers. A save
     * task completing, or a click handler launching its screen, dismisses it and sets it to null.
     */
    private ProcessDialog loadingHelper;

    /**
     * Message codes 0 to 11 map one-to-one to the feature click handlers. A handler that finds
     * saveReady false sends its own code here, and the message calls that handler again. The check
     * therefore repeats on the main looper until both save tasks have finished. Each call passes a
     * null view, which none of the handlers reads.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    onEditClicked(null);
                    break;
                case 1:
                    onMirrorClicked(null);
                    break;
                case 2:
                    onPasteClicked(null);
                    break;
                case 3:
                    onBlendClicked(null);
                    break;
                case 4:
                    onSmartBlendClicked(null);
                    break;
                case 5:
                    onColorPopClicked(null);
                    break;
                case 6:
                    onPortraitClicked(null);
                    break;
                case 7:
                    onMotionClick(null);
                    break;
                case 8:
                    onTextEffect(null);
                    break;
                case 9:
                    onCloneClick(null);
                    break;
                case 10:
                    onPixleateClick(null);
                    break;
                case 11:
                    onNeonClick(null);
                    break;
            }
            return true;
        }
    });
    private RequestManager requestManager;
    /**
     * Request code for the purchase screen. onActivityResult matches it, and the restore path
     * reuses it in startActivityForResult, so its result comes back to the same branch.
     */
    private final int purchaseRequestCode = 204;

    // Class to handle the extraction of specific labels from a segmentation mask on a background thread
    private class ExtractMaskTask extends AsyncTask<List<String>, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(List<String>... lists) {

            // Only the first argument list is read. An empty selection skips all work and returns
            // the previous resultBitmap, which is null on the first run, so onPostExecute then
            // only dismisses the dialog and no save starts.
            List<String> removeLabels = lists[0];

            if (removeLabels.size() > 0) {
                // onCreate normally has decoded the mask already; this decode covers the case
                // where the field is still null.
                if (maskBitmap == null) {
                    maskBitmap = BitmapFactory.decodeFile(extractPath);
                }

                // Builds a mask from maskBitmap for the chosen labels through SegmentationHelper,
                // then applies it to the full-size original at the original's width and height.
                // The temporary mask is recycled once resultBitmap has been built. These shared
                // fields are written from the worker thread.
                Bitmap extractedMask = SegmentationHelper.keepPixelsNearLabels(maskBitmap, removeLabels);
                if (originalBitmap == null) originalBitmap = BitmapFactory.decodeFile(resultPath);
                resultBitmap = ImageUtils.maskWithBitmap(originalBitmap, extractedMask, originalBitmap.getWidth(), originalBitmap.getHeight());

                if (extractedMask != null) {
                    extractedMask.recycle();
                }
            }

            return resultBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // On success, the trimmed result is shown with Glide's disk and memory caches turned
            // off, so a new selection does not reuse an earlier image, and the two save tasks
            // start. A null result only dismisses the dialog.
            if (bitmap != null) {
                Glide
                        .with(CutPhotoViewerScreen.this)
                        .load(ImageUtils.trimTransparentEdges(bitmap))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.ic_loader_01)
                        .into(imageView);
                startSaveTasks();
            } else {
                if (loadingHelper != null) {
                    loadingHelper.dismiss();
                }
            }
            super.onPostExecute(bitmap);
        }

        @Override
        protected void onPreExecute() {
            // A new dialog is created for each run and stored in the shared field that the save
            // tasks and click handlers later dismiss.
            loadingHelper = new ProcessDialog(CutPhotoViewerScreen.this);
            super.onPreExecute();
        }
    }

    /**
     * Does nothing when resultBitmap is null, leaving saveReady as it was. Otherwise it resets the
     * completion counter and clears saveReady before starting, so clicks made during the save
     * wait. SaveResultTask writes a trimmed copy to cachePath and SaveOriginalTask writes the
     * untrimmed bitmap to maskPath; each counts itself once in onPostExecute.
     */
    private void startSaveTasks() {
        if (resultBitmap != null) {
            pendingSaveCount = 0;
            CutPhotoFragment.saveReady = false;
            SaveResultTask resultTask = new SaveResultTask(resultBitmap, this.cachePath);
            SaveOriginalTask originalTask = new SaveOriginalTask(resultBitmap, this.maskPath);
            executeTask(resultTask);
            executeTask(originalTask);
        }
    }

    // Save bitmap to the specified path, compress as PNG or JPEG based on file extension
    private void saveBitmap(Bitmap bitmap, String path) {
        // The format depends on whether "png" appears anywhere in the path: a path ending in .png
        // gives PNG, and one ending in .jpg gives JPEG at quality 100. An IOException from opening
        // the stream is recorded in Crashlytics and the file is left as it is. The stream is
        // closed in finally in both cases.
        Uri outputFileUri = Uri.fromFile(new File(path));
        if (outputFileUri != null) {
            OutputStream imageOutStream = null;
            try {
                imageOutStream = new FileOutputStream(path);
                if (path.contains("png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, imageOutStream);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageOutStream);
                }
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                ImageUtils.closeQuietly(imageOutStream);
            }
        }
    }

    /**
     * Must run after setContentView, because the toolbar is looked up in the inflated layout. The
     * up arrow then arrives as android.R.id.home in onOptionsItemSelected.
     */
    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.cutphotoedit);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Reached from onActivityResult when the purchase screen returns the free-trial type. The
     * upgrade button starts the weekly subscription purchase only when BillingHelper reports no
     * existing purchase; otherwise it just closes the dialog.
     */
    private void showFreeTrialDialog() {
        final Dialog dialog = new Dialog(CutPhotoViewerScreen.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_free_trail);
        dialog.findViewById(R.id.btnFreeUpgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check Already Purchased
                if (!BillingHelper.checkAlreadyPurchased(billingClient, CutPhotoViewerScreen.this, CutPhotoViewerScreen.this)) {
                    dialog.dismiss();
                    BillingHelper.purchase2(billingClient, CutPhotoViewerScreen.this, "cutpaste.subscription.weekly05", CutPhotoViewerScreen.this);

                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The window is 80% of the display width and 40% of its height, centred: a 1080 by 2340
        // display gives 864 by 936 pixels. The parameters are applied after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = (int) (metrics.widthPixels * 0.8f);
        int height = (int) (metrics.heightPixels * 0.4f);
        lp.width = width;
        lp.height = height;
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Reads only image bounds (inJustDecodeBounds), so no pixel memory is allocated, and the same
     * Options object is reused, so the result's size overwrites the mask's. The panel is hidden
     * when the result file is missing, or when it exists and both its width and height differ from
     * the mask. A 100x200 mask against a 100x300 result differs only in height, so the panel
     * stays. Any exception is swallowed. The method never shows the panel again.
     */
    private void updateMoreOptionsVisibility() {
        try {
            // Get dimensions of the mask image
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(this.maskPath, options);

            int maskWidth = options.outWidth;
            int maskHeight = options.outHeight;

            // Get dimensions of result image
            BitmapFactory.decodeFile(this.resultPath, options);

            int finalCutWidth = options.outWidth;
            int finalCutHeight = options.outHeight;

            // Hide the more options when the result image and the mask differ in size
            if (new File(this.resultPath).exists() && maskWidth != finalCutWidth && maskHeight != finalCutHeight) {
                findViewById(R.id.layout_more_options).setVisibility(View.GONE);
            }

            if (!new File(this.resultPath).exists()) {
                findViewById(R.id.layout_more_options).setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Prefers DCIM/<label_camera> when it is an existing directory. Otherwise it picks the DCIM
     * subdirectory with the most entries, skipping two excluded names, and ties keep the first
     * found: A with 3, B with 5, C with 5 gives B. If no subdirectory has entries, the public
     * Pictures directory is returned.
     */
    public File getCameraDirectory() {
        File picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File appFile = new File(picturesPath, getString(R.string.label_camera));
        if (appFile.exists() && appFile.isDirectory()) {
            return appFile;
        }
        // find the folder with the most files
        File[] dirs = picturesPath.listFiles();
        File recentDir = null;
        int fileCnt = 0;
        if (dirs != null && dirs.length > 0) {
            for (File file : dirs) {
                File[] children = file.listFiles();
                if (file.isDirectory() && children != null && children.length > fileCnt) {
                    if (file.getName().equalsIgnoreCase(".thumbnails")
                            || file.getName().equalsIgnoreCase("Facebook")) {
                        continue;
                    }
                    fileCnt = children.length;
                    recentDir = file;
                }
            }
        }
        if (recentDir != null) {
            return recentDir;
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /**
     * Sets the static developerPayload to this class's simple name, which
     * onAcknowledgePurchaseResponse checks to ignore acknowledgements meant for other screens. The
     * connection callbacks are empty, so connection state is not tracked here.
     */
    public void setupBilling() {
        BillingHelper.developerPayload = CutPhotoViewerScreen.class.getSimpleName();
        //Initiate Google Billing
        billingClient = BillingHelper.buildBillingClient(CutPhotoViewerScreen.this).setListener(CutPhotoViewerScreen.this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult p1) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }

    // Show an alert dialog to confirm deletion of the previously cut photo
    public void showDeleteDialog() {
        new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setTitle(getString(R.string.msg_delete_file))
                .setMessage(getString(R.string.msg_delete_confirmation))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The base name drops the extension and the trimmed suffix, and the
                        // cropped and original png siblings in the same folder are built from it.
                        // The copy under the cut directory keeps the full file name. The toast
                        // depends only on whether the main file was deleted, and the screen
                        // finishes either way.
                        File file = new File(imagePath);
                        boolean isdeleted = file.delete();
                        String fileName = file.getName().substring(0, file.getName().lastIndexOf("."))
                                .replace(AppPaths.trimmedSuffix, "");
                        // cropped png copy
                        final File refCutFile = new File(file.getParent() + File.separatorChar + fileName + AppPaths.croppedSuffix + ".png");
                        // original png copy
                        final File refCutOrgFile = new File(file.getParent() + File.separatorChar + fileName + AppPaths.originalSuffix + ".png");
                        // delete cut png copy
                        final File refTrimmedFile = new File(StoragePaths.create(CutPhotoViewerScreen.this).cutDir + file.getName());
                        if(refTrimmedFile.exists()) {
                            refTrimmedFile.delete();
                        }

                        if (refCutFile.exists()) {
                            refCutFile.delete();
                        }

                        if (refCutOrgFile.exists()) {
                            refCutOrgFile.delete();
                        }
                        if (isdeleted) {
                            Toast.makeText(CutPhotoViewerScreen.this, CutPhotoViewerScreen.this.getString(R.string.msg_previously_cut_photo_deleted), Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    public void moveToGallery() {

        new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setTitle(getString(R.string.title_moved_to_gellery))
                .setMessage(getString(R.string.msg_move_to_gallery_confirmation))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            FileInputStream fis;
                            File imageFile, destImageFile;
                            imageFile = new File(CutPhotoViewerScreen.this.imagePath);
                            destImageFile = new File(CutPhotoViewerScreen.this.getCameraDirectory(), imageFile.getName());
                            Uri outputFileUri;

                            OutputStream imageOutStream;
                            // From Android 10 (Q) the copy goes through MediaStore: a new row
                            // under DCIM/<app name> is inserted and its output stream is written,
                            // so no direct file path is used.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                ContentResolver resolver = getContentResolver();
                                ContentValues newImage = new ContentValues();
                                newImage.put(MediaStore.MediaColumns.DISPLAY_NAME, destImageFile.getName());
                                newImage.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(destImageFile.getAbsolutePath()));
                                newImage.put(MediaStore.Images.Media.ALBUM, getString(R.string.app_name));
                                newImage.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + getString(R.string.app_name));

                                Uri newImageUri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), newImage);

                                // directly write a file at the place where the file should be copied.
                                imageOutStream = resolver.openOutputStream(newImageUri);
                                outputFileUri = newImageUri;
                            } else {
                                // Before Q, the file is written straight into getCameraDirectory()
                                // and registered by its DATA path. DATE_TAKEN is read just after
                                // the empty file is created, and the notify URI comes from the
                                // FileProvider with authority packageName + ".fileprovider".
                                imageOutStream = new FileOutputStream(destImageFile);
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, destImageFile.getPath());
                                values.put(MediaStore.Images.Media.DATE_TAKEN, destImageFile.lastModified());

                                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                                outputFileUri = FileProvider.getUriForFile(
                                        CutPhotoViewerScreen.this,
                                        getPackageName() + ".fileprovider",
                                        destImageFile);
                            }

                            // Copies in 1024-byte chunks. The source is deleted only after the
                            // output has been flushed and closed. Any exception before that skips
                            // the delete and finish(), so the screen stays open and the source is
                            // kept.
                            fis = new FileInputStream(imageFile);
                            int readNum;
                            byte[] buf = new byte[1024];
                            while ((readNum = fis.read(buf)) > 0) {
                                imageOutStream.write(buf, 0, readNum);
                            }
                            fis.close();
                            imageOutStream.flush();
                            imageOutStream.close();
                            imageFile.delete();

                            getContentResolver().notifyChange(outputFileUri, null);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Does nothing when imagePath is null. The file is shared through a FileProvider URI, with
     * read permission granted to the receiving app. Any failure, such as getUriForFile rejecting a
     * path outside the provider's roots, is swallowed without notice.
     */
    public void shareImage() {
        if (this.imagePath != null) {
            try {
                File imageFile = new File(this.imagePath);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = FileProvider.getUriForFile(
                        this,
                        "com.km.cutpaste.util.fileprovider",
                        imageFile);
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Add the URI to the Intent.
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sharingIntent.setType("image/*");
                startActivity(sharingIntent);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf(logTag, "onPurchasesUpdated: null BillingResult");
            return;
        }

        // The code is stored for the later acknowledge callback. On OK, the purchases, or null, go
        // to BillingHelper.processPurchases with this activity as listener, and purchaseMade is
        // set only for a non-empty list. The other listed codes only log, and any code not listed
        // does nothing.
        billingResponseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        new StringBuilder().append("onPurchasesUpdated: responseCode:").append(billingResponseCode).append(",debugMessage").append(debugMessage);
        switch (billingResponseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (null == purchases) {
                    BillingHelper.processPurchases(billingClient, null, this);
                } else {
                    if (purchases.size() > 0) {
                        purchaseMade = true;
                    }
                    BillingHelper.processPurchases(billingClient, purchases, this);
                }
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(logTag, "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(logTag, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.i(logTag, "onPurchasesUpdated: The feature is not supported");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Log.i(logTag, "onPurchasesUpdated: The user does not own this item");
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(logTag, "onPurchasesUpdated: User canceled the purchase");
                break;
        }

    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

        // developerPayload is static, so a value set by another screen makes this callback return
        // without doing anything.
        if (!BillingHelper.developerPayload.equals(CutPhotoViewerScreen.class.getSimpleName()))
            return;

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        new StringBuilder().append("onAcknowledgePurchaseResponse: responseCode:").append(responseCode).append(",debugMessage").append(debugMessage);
        // 0 is BillingResponseCode.OK. A failure report is sent only when the acknowledge code is
        // non-zero and no purchase came through onPurchasesUpdated. A zero code, or a non-zero
        // code after a purchase was seen, reports success, stores the pro flag and disables ads.
        // Both reports carry the stored update code and this acknowledge code.
        if (billingResult.getResponseCode() != 0 && !purchaseMade) {
            BillingHelper.PurchaseReportTask purchaseReportTask = new BillingHelper.PurchaseReportTask(this, billingResponseCode, responseCode, false);
            purchaseReportTask.execute();
        } else {
            BillingHelper.PurchaseReportTask purchaseReportTask = new BillingHelper.PurchaseReportTask(this, billingResponseCode, responseCode, true);
            purchaseReportTask.execute();
            BillingHelper.saveProFlag(CutPhotoViewerScreen.this, true);
            AdManager.setAdsDisabled(true);
        }

    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);

        // -1 is Activity.RESULT_OK, so cancelled screens are ignored entirely.
        if (j == -1) {
            // 244 is the request code used by onPasteClicked. The chosen background path and the
            // optional licence are passed on to PasteActivity with the cut image path, flagged as
            // coming from this screen.
            if (i == 244) {
                try {
                    if (intent != null) {
                        String filepath = intent.getStringExtra("path");
                        String licence = null;
                        if (intent.getStringExtra("licence") != null)
                            licence = intent.getStringExtra("licence");
                        Intent intent1 = new Intent();
                        intent1.setClass(this, PasteActivity.class);
                        intent1.putExtra("fromCutView", true);
                        intent1.putExtra("url", filepath);
                        intent1.putExtra("cutPath", this.imagePath);
                        intent1.putExtra("licence", licence);
                        startActivity(intent1);
                    } else {
                        this.setResult(RESULT_CANCELED);
                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                return;
            }
            // 288 comes from onSmartBlendClicked and opens SmartBlendScreen the same way but
            // without the fromCutView flag. It does not return, but the next check compares
            // against 204 and cannot match.
            if (i == 288) {
                try {
                    if (intent != null) {
                        String filepath = intent.getStringExtra("path");
                        String licence = null;
                        if (intent.getStringExtra("licence") != null)
                            licence = intent.getStringExtra("licence");
                        Intent intent1 = new Intent();
                        intent1.setClass(this, SmartBlendScreen.class);
                        intent1.putExtra("licence", licence);
                        intent1.putExtra("url", filepath);
                        intent1.putExtra("cutPath", this.imagePath);
                        startActivity(intent1);
                    } else {
                        this.setResult(RESULT_CANCELED);
                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            // Results from the purchase screen. A missing type defaults to the monthly
            // subscription product. Restore opens RestorePurchaseActivity only when BillingHelper
            // finds no purchase, the free-trial type opens showFreeTrialDialog, the dialog-only
            // type does nothing, and any other type is purchased directly.
            if (i == purchaseRequestCode) {
                try {
                    if (intent != null) {
                        String type = intent.getStringExtra("purcaseType");
                        if (type == null)
                            type = "cutpaste.subscription.monthly01";

                        new StringBuilder().append("Got Purchase result :").append(type);
                        if (type.equals("cutpaste.restore")) {
                            if (!BillingHelper.checkAlreadyPurchased(billingClient, this, this))
                                startActivityForResult(new Intent(this, RestorePurchaseActivity.class), purchaseRequestCode);
                            return;
                        } else if (type.equals("cutpaste.freetrail")) {
                            showFreeTrialDialog();
                            return;
                        } else if (type.equals("freetrail.show.dialog")) {
                            return;
                        }
                        BillingHelper.purchase2(billingClient, this, type, this);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // An interstitial is shown only when AdManager.hasPurchased is true for the application,
        // before the default back handling runs.
        if (AdManager.hasPurchased(getApplication()))
            AdManager.showInterstitial(this);
        super.onBackPressed();
    }

    /**
     * Opens the camouflage effect screen once both save tasks have finished. Until then it makes
     * sure a progress dialog exists and re-posts code 3, which calls this method again. Every
     * feature handler below uses the same wait-and-retry pattern with its own message code.
     */
    public void onBlendClicked(View view) {

        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent(this, CamouEffectScreen.class);
            intent.putExtra("imgPath", this.imagePath);
            startActivity(intent);
            if (loadingHelper != null) {
                loadingHelper.dismiss();
                loadingHelper = null;
            }
        } else {
            if (loadingHelper == null)
                loadingHelper = new ProcessDialog(this);
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Clone effect screen with the "imgPath" extra; waits on message code 9.
     */
    public void onCloneClick(View view) {

        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent(this, CloneEffectActivity.class);
            intent.putExtra("imgPath", this.imagePath);
            startActivity(intent);
            if (loadingHelper != null) {
                loadingHelper.dismiss();
                loadingHelper = null;
            }
        } else {
            if (loadingHelper == null)
                loadingHelper = new ProcessDialog(this);
            handler.sendEmptyMessage(9);
        }

    }

    /**
     * Colour pop screen with the "editimagepath" extra; waits on message code 5.
     */
    public void onColorPopClicked(View view) {

        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent(this, ColorPopActivity.class);
            intent.putExtra("editimagepath", this.imagePath);
            startActivity(intent);
            if (loadingHelper != null) {
                loadingHelper.dismiss();
                loadingHelper = null;
            }
        } else {
            if (loadingHelper == null)
                loadingHelper = new ProcessDialog(this);
            handler.sendEmptyMessage(5);
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_cut_photo_viewer_screen);

        setupToolbar();
        // initialize the class names for giving proper color to corresponding indexes in segmentation mask
        SegmentationHelper.loadCategoryNames(this);

        imageView = findViewById(R.id.iv_cut_image);

        this.imageView.setBackgroundMode(2, 0);

        // get the image path from the intent
        imagePath = getIntent().getStringExtra("imgPath");

        setupBilling();

        // Set the file path for this images
        String sptImgpath = StoragePaths.create(this).advanceCutDir + File.separatorChar;
        // imagePath must be non-null and contain a dot, otherwise File or substring throws and the
        // screen fails to start. A cut named photo plus the trimmed suffix plus .png gives the
        // base name photo, and the four paths below are built from it.
        String filename = new File(imagePath).getName();
        filename = filename.substring(0, filename.lastIndexOf("."))
                .replace(AppPaths.trimmedSuffix, "");

        // The main image path
        resultPath = sptImgpath + filename + AppPaths.originalSuffix + ".jpg";

        // segmentation mask path
        maskPath = sptImgpath + filename + AppPaths.croppedSuffix + ".png";

        // Path of the trimmed cut image
        cachePath = StoragePaths.create(this).cutDir + File.separatorChar + filename + AppPaths.trimmedSuffix + ".png";

        // Mask image indexed with object ids as colors
        extractPath = sptImgpath + filename + AppPaths.maskSuffix + ".png";

        // The original may be stored as jpg or png; jpg is tried first, and png is used otherwise.
        // If neither exists, the more-options panel is hidden here and again by
        // updateMoreOptionsVisibility.
        if (!new File(resultPath).exists())
            resultPath = sptImgpath + filename + AppPaths.originalSuffix + ".png";

        if (!new File(resultPath).exists())
            findViewById(R.id.layout_more_options).setVisibility(View.GONE);

        updateMoreOptionsVisibility();

        extractSpinner = findViewById(R.id.spinner_extract);

        // Check if the mask image exists
        if (new File(extractPath).exists()) {
            //if mask exists decode the  mask

            maskBitmap = BitmapFactory.decodeFile(extractPath);
            String[] classes = SegmentationHelper.classNames;

            boolean[] present = new boolean[classes.length];
            markPresentLabels(maskBitmap, classes, present);

            // add every class with its presence flag to the spinner list
            ArrayList<DetectionType> foundList = new ArrayList<DetectionType>();
            // Each class gets an entry, present or not, with a fixed group number per name: dog
            // gives 5, bus 4, sofa 3, pottedplant 2, tv 1, and background or any unlisted name 0.
            for (int i = 0; i < classes.length; i++) {
                String name = SegmentationHelper.classNames[i];
                // category index of the class; background and other classes get 0
                int types = 0;

                if (name.equals("person")
                        || name.equals("bird")
                        || name.equals("cat")
                        || name.equals("cow")
                        || name.equals("dog")
                        || name.equals("horse")
                        || name.equals("sheep")) {
                    types = 5;
                } else if (name.equals("aeroplane")
                        || name.equals("bicycle")
                        || name.equals("bus")
                        || name.equals("car")
                        || name.equals("motorbike")
                        || name.equals("train")
                        || name.equals("boat")) {
                    types = 4;
                } else if (name.equals("chair") || name.equals("diningtable")
                        || name.equals("sofa")) {
                    types = 3;
                } else if (name.equals("pottedplant")) {
                    types = 2;
                } else if (name.equals("bottle") || name.equals("tv")) {
                    types = 1;
                }

                foundList.add(new DetectionType(SegmentationHelper.classNames[i], types, present[i]));
            }
            // True whenever classNames is non-empty. The extract options are hidden when the list
            // without background has at most one entry, but the adapter is still created and the
            // first extraction still runs.
            if (foundList.size() > 0) {
                // if there is at most one segment that can be selected, no need of the spinner
                if (hasAtMostOneSegment(foundList)) {
                    findViewById(R.id.layout_extract_options).setVisibility(View.GONE);
                }

                // Each check change starts a new ExtractMaskTask with the whole current selection.
                // execute() queues tasks on AsyncTask's serial executor, so runs do not overlap.
                extractAdapter = new MultiSelectAdapter(CutPhotoViewerScreen.this, R.layout.spinner_item_extract_options, foundList, new MultiSelectAdapter.SelectionListener() {
                    @Override
                    public void onItemChecked(int position, String className) {
                        // list of selected classes for which the mask can be generated
                        List<String> removeLabels = extractAdapter.getSelectedItems();
                        // generate the mask for these removeLabels
                        new ExtractMaskTask().execute(removeLabels);
                    }
                });

                extractSpinner.setAdapter(extractAdapter);

                // list of selected classes for which the mask can be generated
                List<String> removeLabels = extractAdapter.getSelectedItems();
                // generate the mask for these removeLabels
                new ExtractMaskTask().execute(removeLabels);
            } else {
                findViewById(R.id.layout_extract_options).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.layout_extract_options).setVisibility(View.GONE);
        }

        // Same interstitial rule as onBackPressed, applied when the screen opens.
        if (AdManager.hasPurchased(getApplication()))
            AdManager.showInterstitial(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_advedit_screen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // requestManager is set only in onResume. The Glide request on the view is cleared only
        // when the activity is not finishing.
        if (this.requestManager != null) {
            if (!this.isFinishing()) {
                this.requestManager.clear(imageView);
            }
        }
        if (imageView != null) {
            imageView.destroyDrawingCache();
            imageView = null;
        }

        System.gc();
        super.onDestroy();
    }

    /**
     * Advanced edit screen with the "editimagepath" extra; waits on message code 0.
     */
    public void onEditClicked(View view) {

        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent(this, AdvanceEditScreen.class);
            intent.putExtra("editimagepath", this.imagePath);
            startActivity(intent);
            if (loadingHelper != null) {
                loadingHelper.dismiss();
                loadingHelper = null;
            }
        } else {
            if (loadingHelper == null)
                loadingHelper = new ProcessDialog(this);
            handler.sendEmptyMessage(0);
        }

    }

    /**
     * Duplicate and mirror screen with the "path" extra; waits on message code 1.
     */
    public void onMirrorClicked(View view) {

        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent();
            intent.setClass(this, DuplicateMirrorActivityPort.class);
            intent.putExtra("path", this.imagePath);
            startActivity(intent);
            if (loadingHelper != null) {
                loadingHelper.dismiss();
                loadingHelper = null;
            }
        } else {
            if (loadingHelper == null)
                loadingHelper = new ProcessDialog(this);
            handler.sendEmptyMessage(1);
        }

    }

    /**
     * Motion screen with the "editimagepath" extra; waits on message code 7.
     */
    public void onMotionClick(View view) {

        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent(this, MotionScreen.class);
            intent.putExtra("editimagepath", this.imagePath);
            startActivity(intent);
            if (loadingHelper != null) {
                loadingHelper.dismiss();
                loadingHelper = null;
            }
        } else {
            if (loadingHelper == null)
                loadingHelper = new ProcessDialog(this);
            handler.sendEmptyMessage(7);
        }

    }

    /**
     * Opens StoneStatusScreen with the "imgPath" extra; waits on message code 11.
     */
    public void onNeonClick(View view) {

        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent(this, StoneStatusScreen.class);
            intent.putExtra("imgPath", this.imagePath);
            startActivity(intent);
            if (loadingHelper != null) {
                loadingHelper.dismiss();
                loadingHelper = null;
            }
        } else {
            if (loadingHelper == null)
                loadingHelper = new ProcessDialog(this);
            handler.sendEmptyMessage(11);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home shows the interstitial under the same rule as back, then finishes the screen.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                if (AdManager.hasPurchased(getApplication()))
                    AdManager.showInterstitial(this);

                finish();
                break;
            case R.id.action_move_to_gallery:
                moveToGallery();
                break;
            case R.id.action_share:
                // Pro users share at once. Others watch a reward ad first when they are not
                // ad-free and an ad is ready, and sharing then runs in the ad callback. Otherwise
                // the purchase screen opens, and its result is handled in onActivityResult.
                if (BillingHelper.isProUser(this)) {
                    shareImage();
                } else {
                    if (!AdPrefs.isAdFree(this) && AdManager.isRewardReady()) {
                        AdManager.showRewardAd(1, CutPhotoViewerScreen.this, () -> shareImage());
                    } else {
                        BillingHelper.startPurchaseActivity(CutPhotoViewerScreen.this, purchaseRequestCode);
                    }
                }
                break;
            case R.id.action_delete:
                this.showDeleteDialog();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Opens the background picker. The chosen background returns to onActivityResult under 244,
     * and that branch opens PasteActivity.
     */
    public void onPasteClicked(View view) {

        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent(this, CompositeGalleryScreen.class);
            intent.putExtra("isCutSelected", false);
            intent.putExtra("title", getString(R.string.paste_title));
            intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
            startActivityForResult(intent, 244);
            if (loadingHelper != null) {
                loadingHelper.dismiss();
                loadingHelper = null;
            }
        } else {
            if (loadingHelper == null)
                loadingHelper = new ProcessDialog(this);
            handler.sendEmptyMessage(2);
        }

    }

    /**
     * Opens the same text effect screen with the same extra as onTextEffect; waits on message code
     * 10.
     */
    public void onPixleateClick(View view) {

        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent(this, TextEffectActivity.class);
            intent.putExtra("editimagepath", this.imagePath);
            startActivity(intent);
            if (loadingHelper != null) {
                loadingHelper.dismiss();
                loadingHelper = null;
            }
        } else {
            if (loadingHelper == null)
                loadingHelper = new ProcessDialog(this);
            handler.sendEmptyMessage(10);
        }

    }

    /**
     * Portrait mode screen with the "editimagepath" extra; waits on message code 6.
     */
    public void onPortraitClicked(View view) {

        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent(this, PortaitModeScreen.class);
            intent.putExtra("editimagepath", this.imagePath);
            startActivity(intent);
            if (loadingHelper != null) {
                loadingHelper.dismiss();
                loadingHelper = null;
            }
        } else {
            if (loadingHelper == null)
                loadingHelper = new ProcessDialog(this);
            handler.sendEmptyMessage(6);
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The share icon follows the same ad-free and reward-ready test that onOptionsItemSelected
        // uses for non-pro users.
        MenuItem itemShare = menu.findItem(R.id.action_share);

        if (!AdPrefs.isAdFree(this) && AdManager.isRewardReady()) {
            itemShare.setIcon(R.drawable.ic_share_video);
        } else {
            itemShare.setIcon(R.drawable.share_tools_screen_white);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and on each return from a launched screen. It re-checks the
        // more-options panel and reloads imagePath with Glide caching turned off, so the file is
        // read again each time. It hides the extract options if the mask file is gone.
        super.onResume();
        updateMoreOptionsVisibility();
        if (imagePath != null) {
            requestManager = Glide.with(this);
            requestManager
                    .load(imagePath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.ic_loader_01)
                    .into(imageView);
        }

        if (!new File(extractPath).exists()) {
            findViewById(R.id.layout_extract_options).setVisibility(View.GONE);
        }
    }

    /**
     * Opens the background picker for smart blend. The choice returns to onActivityResult under
     * 288, and that branch opens SmartBlendScreen.
     */
    public void onSmartBlendClicked(View view) {

        if (CutPhotoFragment.saveReady) {
            Intent i = new Intent(this, CompositeGalleryScreen.class);
            i.putExtra("title", getString(R.string.title_smart_blend));
            i.putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
            startActivityForResult(i, 288);
            if (loadingHelper != null) {
                loadingHelper.dismiss();
                loadingHelper = null;
            }
        } else {
            if (loadingHelper == null)
                loadingHelper = new ProcessDialog(this);
            handler.sendEmptyMessage(4);
        }

    }

    /**
     * Text effect screen with the "editimagepath" extra; waits on message code 8.
     */
    public void onTextEffect(View view) {

        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent(this, TextEffectActivity.class);
            intent.putExtra("editimagepath", this.imagePath);
            startActivity(intent);
            if (loadingHelper != null) {
                loadingHelper.dismiss();
                loadingHelper = null;
            }
        } else {
            if (loadingHelper == null)
                loadingHelper = new ProcessDialog(this);
            handler.sendEmptyMessage(8);
        }

    }

    /**
     * THREAD_POOL_EXECUTOR lets the two save tasks run in parallel instead of queueing behind each
     * other and behind ExtractMaskTask on the default serial executor.
     */
    private void executeTask(AsyncTask<Void, Void, Void> asyncTask) {
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Click target from the layout that goes through the same path as the back button,
     * interstitial rule included.
     */
    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Writes the trimmed result to cachePath.
     */
    class SaveResultTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        String path;

        @Override
        protected void onPostExecute(Void result) {
            // This task dismisses the dialog as soon as it finishes, even before the count reaches
            // 2, while saveReady still waits for both tasks. Both onPostExecute calls run on the
            // main thread, so the shared counter is updated in order.
            if (loadingHelper != null) {
                loadingHelper.dismiss();
                loadingHelper = null;
            }
            ++pendingSaveCount;
            if (pendingSaveCount == 2) {
                CutPhotoFragment.saveReady = true;
            }
        }

        public SaveResultTask(Bitmap bmp, String filePath) {
            this.bitmap = bmp;
            this.path = filePath;
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                // If trimming or the first save throws, the exception is recorded and the save is
                // retried with whatever bitmap the field holds: the untrimmed one when trimming
                // failed.
                bitmap = ImageUtils.trimTransparentEdges(bitmap);
                saveBitmap(bitmap, path);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                saveBitmap(bitmap, path);
            }
            return null;
        }
    }

    /**
     * Writes the untrimmed result bitmap to maskPath, whose png extension gives PNG output.
     */
    class SaveOriginalTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        String path;

        public SaveOriginalTask(Bitmap bmp, String filePath) {
            this.bitmap = bmp;
            this.path = filePath;
        }

        @Override
        protected Void doInBackground(Void... args) {
            // A recycled bitmap is skipped but still counted in onPostExecute, so saveReady can
            // still become true.
            if (!this.bitmap.isRecycled()) {
                saveBitmap(this.bitmap, this.path);
                System.gc();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Whichever of the two tasks finishes second sets saveReady. This task dismisses the
            // dialog only at that point.
            ++pendingSaveCount;
            if (pendingSaveCount == 2) {
                CutPhotoFragment.saveReady = true;
                if (loadingHelper != null) {
                    loadingHelper.dismiss();
                    loadingHelper = null;
                }
            }
        }
    }
}
