/*
 * Lets the user replace the face in the image passed as the "url" extra with a face taken from the
 * gallery, the camera or a bundled drawable. Each of these choices ends by setting
 * selectedImagePath and calling applyFaceSwap. That method compares a stored swap count with
 * imageLimit and, for a non-premium user who has reached it, opens the purchase screen instead of
 * running FaceSwapTask. The purchase result restores purchases, starts a billing flow or just
 * hides the adapter's loading state, and a successful acknowledgement reruns the swap once an
 * image is chosen. The save menu item turns resultPath into a saved image and opens the share
 * screen.
 */
package com.km.cutpaste.faceswap;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import databinding.ActivityFaceSwapBinding;

import ads.AdPrefs;
import app.image.ImageSaveTask;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.util.R;
import com.km.inapppurchase.BillingHelper;
import com.km.inapppurchase.InAppPurchaseTier1Activity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import loader.ImageLoadTask;

import facecheck.FaceCheck;
import picker.GalleryContract;

import com.km.cutpaste.imaging.BitmapLoader;

import segmentation.StoragePaths;

import permission.PermissionHelper;


public class FaceSwapScreen extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

  private static final String T = FaceSwapScreen.class.getCanonicalName();
  ActivityFaceSwapBinding binding;
  FaceSwapAdapter adapter;
  List<FaceSwapItem> items;
  private BillingClient billingClient;
  private int responseCode;
  private boolean hasPurchase;
  /**
   * With a limit of 1, a non-premium user whose stored count is 0 gets one swap; onSuccess then
   * raises the count to 1, so the next applyFaceSwap call opens the purchase screen.
   */
  private final int imageLimit = 1;
  /**
   * Set by launchCamera before the camera starts and read back in takePictureLauncher's callback,
   * so it has to live as a field until the result arrives.
   */
  private File cameraFile = null;
  /**
   * sourceUrl is the image being edited and selectedImagePath is the face to put into it;
   * resultPath stays null until a swap succeeds, and the save menu item checks it.
   */
  private String sourceUrl = null, resultPath = null ,selectedImagePath = null;



  private final ActivityResultLauncher<String> pickImageLauncher = registerForActivityResult(new GalleryContract(), new ActivityResultCallback<Uri>() {
    @Override
    public void onActivityResult(Uri imageUri) {
      if (imageUri != null) {
        // The picked content Uri is copied to a local file first, because FaceSwapTask and the
        // later checks work on file paths.
        new ImageLoadTask(FaceSwapScreen.this, imageUri, (uri, file, isTempFile) -> {
          adapter.hideLoading();
          selectedImagePath = file.getAbsolutePath();
          applyFaceSwap();
        }).execute();
      }
    }
  });


  private final ActivityResultLauncher<Uri> takePictureLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), new ActivityResultCallback<Boolean>() {
    @Override
    public void onActivityResult(Boolean success) {
      // The Boolean result can be null, so it is checked before unboxing; the existence check
      // keeps a missing output file from reaching the swap.
      if (success != null && success && cameraFile != null && cameraFile.exists()) {
        adapter.hideLoading();
        selectedImagePath = cameraFile.getAbsolutePath();
        applyFaceSwap();
      }
    }
  });

  /**
   * The purchase screen reports the chosen option in the "purcaseType" extra, and a missing extra
   * falls back to the monthly subscription id; a cancelled result or missing data only hides the
   * loading state.
   */
  private final ActivityResultLauncher<Intent> purchaseLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
    Intent data = result.getData();
    if (result.getResultCode() == RESULT_OK && data != null) {
      // Marks this screen as the billing source, so onAcknowledgePurchaseResponse accepts the
      // acknowledgement that follows.
      BillingHelper.source = FaceSwapScreen.class.getSimpleName();
      String purcaseType = data.getStringExtra("purcaseType");
      if (purcaseType == null) {
        purcaseType = "cutpaste.subscription.monthly01";
      }
      if (purcaseType.equals("cutpaste.restore")) {
        boolean hasPurchase = BillingHelper.restorePurchases(billingClient, this, this);
        // After a restore, the swap is retried only when a face image has already been chosen.
        if (hasPurchase && FaceCheck.isValidPath(selectedImagePath)) {
          applyFaceSwap();
        } else {
          adapter.hideLoading();
        }
      } else if (purcaseType.equals("freetrail.show.dialog")) {
        adapter.hideLoading();
      } else {
        if (billingClient != null) {
          BillingHelper.startPurchase(billingClient, this, purcaseType, this);
        } else {
          Toast.makeText(FaceSwapScreen.this, FaceSwapScreen.this.getString(R.string.error_processing_purchase), Toast.LENGTH_SHORT).show();
          adapter.hideLoading();
        }
      }
    } else {
      adapter.hideLoading();
    }
  });


  /**
   * File.createTempFile adds a generated part after the timestamp prefix, so two shots taken in
   * the same second get different names; the directory is created first because createTempFile
   * needs it to exist.
   */
  private File createImageFile() throws IOException {
    String fileName = "Camera_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());

    File storageDir = new File(StoragePaths.create(this).cameraOutputDir);
    if (!storageDir.exists()) {
      storageDir.mkdirs();
    }

    File imageFile = File.createTempFile(fileName, ".jpg", storageDir);
    return imageFile;
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityFaceSwapBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    if (getIntent() != null && getIntent().hasExtra("url")) {
      sourceUrl = getIntent().getStringExtra("url");
    }

    // Every later step opens sourceUrl as a file, so an invalid path closes the screen before any
    // view or billing setup.
    if (!FaceCheck.isValidPath(sourceUrl)) {
      Toast.makeText(this, R.string.invalid_input, Toast.LENGTH_SHORT).show();
      finish();
      return;
    }

    binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
    binding.toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
    binding.imageView.setImageURI(Uri.fromFile(new File(sourceUrl)));
    // Order matters: onImageSelected treats index 0 as the gallery, index 1 as the camera and
    // every later index as a bundled drawable, so inserting an item ahead of these shifts that
    // mapping.
    items = new ArrayList<>();
    items.add(new FaceSwapItem("GALLERY", 0));
    items.add(new FaceSwapItem("CAMERA", 0));
    items.add(new FaceSwapItem("IMAGE", R.drawable.men1));
    items.add(new FaceSwapItem("IMAGE", R.drawable.men2));
    items.add(new FaceSwapItem("IMAGE", R.drawable.men3));
    items.add(new FaceSwapItem("IMAGE", R.drawable.men4));
    items.add(new FaceSwapItem("IMAGE", R.drawable.men5));
    items.add(new FaceSwapItem("IMAGE", R.drawable.woman1));
    items.add(new FaceSwapItem("IMAGE", R.drawable.woman2));
    items.add(new FaceSwapItem("IMAGE", R.drawable.woman3));
    items.add(new FaceSwapItem("IMAGE", R.drawable.woman4));
    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    binding.recyclerView.setLayoutManager(layoutManager);
    adapter = new FaceSwapAdapter(this, items, this::onImageSelected);
    binding.recyclerView.setAdapter(adapter);
    binding.buttonSave.setOnClickListener(this::onSaveClicked);
    initBilling();
  }


  private void onNavigationClick(View view) {
    onBackPressed();
  }

  /**
   * Returning true marks the save item as handled whether or not there is a result to share.
   */
  private boolean onMenuItemClick(MenuItem item) {
    if (item.getItemId() == R.id.action_save) {
      if (resultPath != null) {
        shareResult();
      } else {
        Toast.makeText(this, R.string.apply_effect_first, Toast.LENGTH_SHORT).show();
      }
      return true;
    }
    return false;
  }

  /**
   * For example, index 2 loads R.drawable.men1 and index 10 loads R.drawable.woman4 from the items
   * list built in onCreate.
   */
  private void onImageSelected(int selectedIndex) {
    if (selectedIndex == 0) {
      pickImageLauncher.launch(getString(R.string.reselect_images));
    }else if(selectedIndex == 1) {
      launchCamera();
    }else {
      // Only bitmap drawables are handled; the drawable is written as a full-quality JPEG to a
      // fixed temp.jpg, so each pick overwrites the one before.
      final Drawable selectedDrawable = ContextCompat.getDrawable(this, items.get(selectedIndex).drawableRes);
      if (selectedDrawable instanceof BitmapDrawable) {
        try {
          File tempDir = new File(StoragePaths.create(this).tempDir);
          if (!tempDir.exists()) {
            tempDir.mkdirs();
          }
          File dstFile = new File(tempDir, "temp" + ".jpg");
          try (FileOutputStream out = new FileOutputStream(dstFile)) {
            ((BitmapDrawable) selectedDrawable).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
          }
          selectedImagePath = dstFile.getAbsolutePath();
          // When the stored grant flag is set, the swap runs if the permission is still granted
          // and the screen closes if not; without the flag, the permission is requested and
          // PermissionCallbackImpl runs the swap on grant.
          if (PermissionHelper.PermissionStore.isGranted(FaceSwapScreen.this)) {
            if (PermissionHelper.isGranted(FaceSwapScreen.this)) {
              applyFaceSwap();
            } else {
              finish();
            }
          } else {
            PermissionHelper.requestPermission(FaceSwapScreen.this, new PermissionCallbackImpl(FaceSwapScreen.this));
          }
        } catch (IOException e) {
          throw new RuntimeException(e);
        }
      }
    }
  }

  private void onSaveClicked(View view) {
    Toast.makeText(FaceSwapScreen.this, "save remaining", Toast.LENGTH_SHORT).show();
  }

  private void openShareScreen(File outputFile) {
    Intent intent = new Intent(this, ShareActivity.class);
    intent.putExtra("imageUrl", outputFile.getPath());
    startActivity(intent);
  }

  private void launchCamera() {
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // Nothing happens when no installed app can handle image capture.
    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
      // Create the File where the photo should go
      try {
        cameraFile = createImageFile();
      } catch (IOException ex) {
        // Error occurred while creating the File
        cameraFile = null;
        Log.e(T, "launchCamera: could not create the camera output file", ex);
        Toast.makeText(this, R.string.msg_savefailed, Toast.LENGTH_SHORT).show();
      }
      // Continue only if the File was successfully created
      if (cameraFile != null) {
        // The camera app gets a FileProvider content Uri for cameraFile, built with the package
        // name plus ".fileprovider" as authority, rather than a raw file path.
        Uri photoURI = FileProvider.getUriForFile(this,getApplicationContext().getPackageName() + ".fileprovider", cameraFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        takePictureLauncher.launch(photoURI);
      }
    }
  }

  /**
   * Needs both sourceUrl and selectedImagePath to be set. currentCount is read before the task
   * starts, so onSuccess stores exactly one more than the value that passed the limit check.
   */
  final void applyFaceSwap() {
    int currentCount = AdPrefs.getFaceSwapCount(this);
    if (!BillingHelper.isPremium(this) && currentCount>= imageLimit) {
      purchaseLauncher.launch(new Intent(FaceSwapScreen.this, InAppPurchaseTier1Activity.class));
    } else {
      // Results go to a face_swap folder under the base storage directory, while the temp
      // directory is handed to the task as its working directory.
      File outDir = new File(StoragePaths.create(this).baseDir + File.separator + "face_swap");
      if (!outDir.exists()) {
        outDir.mkdirs();
      }

      File swapDir = new File(StoragePaths.create(this).tempDir);
      File srcImage = new File(sourceUrl);
      File tgtImage = new File(selectedImagePath);
      // The dialog is indeterminate and not cancelable, so it stays until onError or onSuccess
      // dismisses it.
      final ProgressDialog progress = ProgressDialog.show(FaceSwapScreen.this, null, getString(R.string.applying_effect), true, false);
      new FaceSwapTask(srcImage, tgtImage, swapDir, new FaceSwapTask.Callback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onError(int error) {
          progress.dismiss();
          Toast.makeText(FaceSwapScreen.this, R.string.msg_savefailed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(Bitmap bitmap, String filePath) {
          progress.dismiss();
          resultPath = filePath;
          binding.imageView.setImageURI(Uri.fromFile(new File(filePath)));
          // The count rises only on success, so a failed swap does not use up the free limit.
          AdPrefs.setFaceSwapCount(FaceSwapScreen.this, currentCount + 1);
        }

      }, "https://mlservices.example/mlservices/facetransfer", outDir.getAbsolutePath()).execute();
    }
  }

  private void shareResult() {
    // The result file is decoded into a bitmap and handed to ImageSaveTask, whose callback opens
    // ShareActivity with the saved file's path.
    Bitmap bitmap = BitmapLoader.load(Uri.fromFile(new File(resultPath)), this);
    new ImageSaveTask(this, bitmap, Boolean.FALSE, this::openShareScreen).execute();
  }


  /**
   * responseCode is kept for the acknowledgement report. On OK, hasPurchase is set when the list
   * is non-empty and the purchases, or null, go to acknowledgePurchases, which answers through
   * onAcknowledgePurchaseResponse; every other code is only logged.
   */
  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

    if (billingResult == null) {
      Log.wtf(T, "onPurchasesUpdated: null BillingResult");
      return;
    }

    responseCode = billingResult.getResponseCode();
    String debugMessage = billingResult.getDebugMessage();

    switch (responseCode) {
      case BillingClient.BillingResponseCode.OK:
        if (purchases == null) {
          BillingHelper.acknowledgePurchases(billingClient, null,this);
        } else {
          if (purchases.size() > 0) {
            hasPurchase = true;
          }
          BillingHelper.acknowledgePurchases(billingClient, purchases,this);
        }
        break;
      case BillingClient.BillingResponseCode.USER_CANCELED:
        Log.i(T, "onPurchasesUpdated: User canceled the purchase");
        break;
      case BillingClient.BillingResponseCode.DEVELOPER_ERROR:

        Log.e(T, "onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
        break;
      case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
        Log.i(T, "onPurchasesUpdated: The user already owns this item");
        break;
      case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
        Log.i(T, "onPurchasesUpdated: The user does not own this item");
        break;
      case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
        Log.i(T, "onPurchasesUpdated: The feature is not supported");
        break;
    }
  }

  @Override
  public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    // Another screen may own the current billing flow; responses are ignored unless
    // BillingHelper.source names this class.
    if (!BillingHelper.source.equals(FaceSwapScreen.class.getSimpleName())) {
      return;
    }
    int submitResult = billingResult.getResponseCode();
    String submitMessage = billingResult.getDebugMessage();

    // Failure is reported only when acknowledgement fails and onPurchasesUpdated saw no purchase;
    // otherwise success is reported, the acknowledged flag is saved and the swap is posted to the
    // main thread, where its dialog and views are created.
    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK && !hasPurchase) {
      new BillingHelper.AcknowledgeTask(this, responseCode, submitResult, false).execute();
    } else {
      new BillingHelper.AcknowledgeTask(this, responseCode, submitResult, true).execute();
      BillingHelper.saveAcknowledged(this,true);
      if (FaceCheck.isValidPath(selectedImagePath)) {
        runOnUiThread(this::applyFaceSwap);
      }
    }
  }

  /**
   * Sets this screen as the billing source and connects the client the purchase paths use. The
   * connection listener takes no action on setup or disconnect, and the purchase paths check only
   * that billingClient is non-null.
   */
  public void initBilling() {
    BillingHelper.source = FaceSwapScreen.this.getClass().getSimpleName();
    billingClient = BillingHelper.builder(FaceSwapScreen.this)
        .setListener(this).build();
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        // BillingClient.BillingResponseCode.OK The billing client is ready.You can query product details and purchases here.
      }

      @Override
      public void onBillingServiceDisconnected() {
        // The billing client is not ready. Make a request to startConnection() to reconnect.
      }
    });
  }
}
