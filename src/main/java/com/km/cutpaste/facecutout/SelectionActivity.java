/*
 * Lets the user pick a face photo and a body photo from the gallery, the camera or earlier
 * cutouts, then opens PlacementActivity with both paths. photoPaths holds the two raw picks,
 * indexed by selectedIndex (0 for face, 1 for body), while facePath holds the face cutout that is
 * actually placed. A new face photo goes to ProcessingActivity to be cut out. If the user has not
 * purchased and has already made a cutout, a purchase screen opens first, and the billing
 * callbacks resume processing after a purchase or restore. The recent list shows files in the
 * cutout folder, newest first.
 */
package com.km.cutpaste.facecutout;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import binding.SelectionBinding;

import ads.AdPrefs;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.km.cutpaste.util.R;
import com.km.inapppurchase.BillingHelper;
import com.km.inapppurchase.InAppPurchaseTier1Activity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import loader.ImageLoadTask;
import facecheck.FaceCheck;
import picker.GalleryContract;
import segmentation.StoragePaths;

public class SelectionActivity extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    private SelectionBinding binding;
    /**
     * Two slots: index 0 is the raw face photo sent for cutting and index 1 is the body photo;
     * both start null.
     */
    private String[] photoPaths;
    /**
     * Path of the face cutout to place; it is set from the recent list, the all-cutouts screen or
     * a processing result, never copied from photoPaths[0].
     */
    private String facePath;
    /**
     * Slot (0 for face, 1 for body) that the next gallery or camera result fills; each button
     * handler sets it before launching.
     */
    private int selectedIndex;
    /**
     * Capture target of the latest camera launch, read back when the camera returns.
     */
    private File cameraFile;
    private BillingClient billingClient;

    /**
     * Set when an OK purchase update carried at least one purchase; it lets
     * onAcknowledgePurchaseResponse take the success path even if the acknowledgement failed.
     */
    private boolean hasPurchases = false;
    /**
     * Response code of the latest purchase update, passed to PurchaseResultTask together with the
     * acknowledgement code.
     */
    private int lastBillingCode;
    private CutoutAdapter cutoutAdapter;

    private File createCameraFile() throws IOException {
        File dir = new File(StoragePaths.create(this).cameraOutputDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // createTempFile adds a unique part to the name, so each capture gets a new file and
        // earlier captures are kept.
        return File.createTempFile("Camera_face_cutout", ".jpg", dir);
    }

    private void setupRecentList() {
        // The adapter starts with no items; loadRecentCutouts fills it right after.
        cutoutAdapter = new CutoutAdapter(this, null,
                file -> onCutoutPicked(file),R.layout.item_cutout);
        binding.recentList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.recentList.setAdapter(cutoutAdapter);
        loadRecentCutouts();
    }

    private void onCutoutPicked(File file) {
        facePath = file.getPath();
        // Continue is enabled only when both the chosen cutout and the body photo pass FaceCheck.
        binding.continueButton.setEnabled(FaceCheck.isValidPath(facePath) && FaceCheck.isValidPath(photoPaths[1]));
        binding.facePreview.setImageURI(Uri.fromFile(file));
        binding.facePlaceholder.setVisibility(View.GONE);
    }

    private void onFaceGalleryClick(View view) {
        selectedIndex = 0;
        galleryLauncher.launch(getString(R.string.select_photo_text_seven));
    }

    private void onFaceCameraClick(View view) {
        selectedIndex = 0;
        launchCamera();
    }

    private void onBodyGalleryClick(View view) {
        selectedIndex = 1;
        galleryLauncher.launch(getString(R.string.select_photo_text_seven));
    }

    private void onBodyCameraClick(View view) {
        selectedIndex = 1;
        launchCamera();
    }

    private void onContinueClick(View view) {
        if (!FaceCheck.isValidPath(facePath)) {
            Toast.makeText(this, R.string.select_face_photo, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!FaceCheck.isValidPath(photoPaths[1])) {
            Toast.makeText(this, R.string.select_photo_for_body, Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(this, PlacementActivity.class)
                .putExtra("face", facePath)
                .putExtra("body", photoPaths[1]));
        finish();
    }

    private void onAllCutoutClick(View view) {
        allCutoutLauncher.launch(new Intent(SelectionActivity.this, AllCutoutActivity.class));
    }

    ActivityResultLauncher < Intent > allCutoutLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback < ActivityResult > () {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Only RESULT_OK with a "path" extra changes the face; any other result keeps the
            // current choice.
            if (result.getResultCode() == Activity.RESULT_OK && result.getData().hasExtra("path")) {
                facePath = result.getData().getStringExtra("path");
                binding.continueButton.setEnabled(FaceCheck.isValidPath(facePath) && FaceCheck.isValidPath(photoPaths[1]));
                binding.facePreview.setImageURI(Uri.fromFile(new File(facePath)));
                binding.facePlaceholder.setVisibility(View.GONE);
            }
        }
    });

    /**
     * Reversed comparison, so the file modified later sorts first: times 200 and 100 give 200
     * before 100.
     */
    private static int compareByModified(File a, File b) {
        return Long.compare(b.lastModified(), a.lastModified());
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app to handle capture, the click does nothing.
        if (intent.resolveActivity(getPackageManager()) == null) {
            return;
        }
        try {
            cameraFile = createCameraFile();
        } catch (IOException e) {
            // no capture file could be created
            cameraFile = null;
        }
        if (cameraFile == null) {
            return;
        }
        // The camera app runs in another process, so it gets a FileProvider content URI instead of
        // a raw path; the authority has to match the provider registered for this package.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        cameraLauncher.launch(uri);
    }

    private final ActivityResultLauncher < Uri > cameraLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), new ActivityResultCallback < Boolean > () {
        @Override
        public void onActivityResult(Boolean success) {
            // A cancelled capture, a null result or a missing file leaves the selection unchanged.
            if (success == null || !success || cameraFile == null || !cameraFile.exists()) {
                return;
            }
            photoPaths[selectedIndex] = cameraFile.getAbsolutePath();
            updateSelectionState();
        }
    });

    private final ActivityResultLauncher < Intent > processingLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback < ActivityResult > () {
        @Override
        public void onActivityResult(ActivityResult result) {
            // The returned cutout becomes the face, and the recent list reloads so the new file
            // appears first.
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().hasExtra("path")) {
                facePath = result.getData().getStringExtra("path");
                binding.facePreview.setImageURI(Uri.fromFile(new File(facePath)));
                binding.facePlaceholder.setVisibility(View.GONE);
                loadRecentCutouts();
            }
        }
    });

    private final ActivityResultLauncher < Intent > purchaseLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback < ActivityResult > () {
        @Override
        public void onActivityResult(ActivityResult result) {
            Intent data = result.getData();
            if (result.getResultCode() == Activity.RESULT_OK && data != null) {
                String saved = SelectionActivity.class.getSimpleName();
                BillingHelper.activeCaller = saved;
                // The purchase screen reports which product or action the user chose; when no key
                // comes back, the monthly subscription id is used.
                String responseCallBackKey = data.getStringExtra("purcaseType");
                if (responseCallBackKey == null) {
                    responseCallBackKey = "cutpaste.subscription.monthly01";
                }
                new StringBuilder().append("Got Purchase result :").append(responseCallBackKey);
                // For restore, processing resumes at once if restorePurchases reports success and
                // a face photo is waiting. The free-trial key does nothing here; any other key
                // starts the billing flow for that product id.
                if (responseCallBackKey.equals("cutpaste.restore")) {
                    if (BillingHelper.restorePurchases(billingClient, SelectionActivity.this, SelectionActivity.this)) {
                        if (FaceCheck.isValidPath(photoPaths[0])) {
                            Intent intent = new Intent(SelectionActivity.this, ProcessingActivity.class);
                            intent.putExtra("path", photoPaths[0]);
                            processingLauncher.launch(intent);
                        }
                    }
                } else if (!responseCallBackKey.equals("freetrail.show.dialog")) {
                    if (billingClient != null) {
                        BillingHelper.launchPurchaseFlow(billingClient, SelectionActivity.this, responseCallBackKey, SelectionActivity.this);
                    } else {
                        Toast.makeText(SelectionActivity.this, getString(R.string.error_processing_purchase), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    });

    private final ActivityResultLauncher < String > galleryLauncher = registerForActivityResult(new GalleryContract(), new ActivityResultCallback < Uri > () {
        @Override
        public void onActivityResult(Uri result) {
            if (result == null) {
                return;
            }
            // ImageLoadTask turns the picked Uri into a local file before the slot is filled;
            // selectedIndex is read when the load finishes, so it is the slot of the last button
            // pressed.
            new ImageLoadTask(SelectionActivity.this, result, (uri, file, isSampled) ->
                    setPhoto(uri, file, isSampled)).execute();
        }
        private void setPhoto(Uri uri, File file, boolean isSampled) {
            photoPaths[selectedIndex] = file.getAbsolutePath();
            updateSelectionState();
        }
    });

    /**
     * A face pick goes straight to processing unless the user has not purchased and the stored
     * count is 1 or more: count 0 processes, count 1 opens the purchase screen. A body pick only
     * updates its preview.
     */
    private void updateSelectionState() {
        if (selectedIndex == 0) {
            // without a purchase only the first cutout is processed directly
            int usageCount = AdPrefs.getCutoutCount(this);
            if (!BillingHelper.isPurchased(this) && usageCount >= 1) {
                purchaseLauncher.launch(new Intent(this, InAppPurchaseTier1Activity.class));
            } else {
                processingLauncher.launch(new Intent(this, ProcessingActivity.class).putExtra("path", photoPaths[0]));
            }
        } else {
            binding.bodyPreview.setImageURI(Uri.fromFile(new File(photoPaths[1])));
            binding.bodyPlaceholder.setVisibility(View.GONE);
        }
        // Continue depends on facePath, not photoPaths[0], so a raw face pick alone does not
        // enable it.
        binding.continueButton.setEnabled(FaceCheck.isValidPath(facePath) && FaceCheck.isValidPath(photoPaths[1]));
    }

    private void loadRecentCutouts() {
        File dir = new File(StoragePaths.create(this).faceCutOutDir);
        // A missing or empty folder hides the list and shows the empty text; listFiles returns
        // null when the path is not a readable folder.
        if (!dir.exists() || dir.listFiles() == null || dir.listFiles().length <= 0) {
            binding.recentContainer.setVisibility(View.GONE);
            binding.emptyText.setVisibility(View.VISIBLE);
            return;
        }
        // Arrays.asList gives a fixed-size list, which can still be sorted in place.
        List<File> files = Arrays.asList(dir.listFiles());
        Collections.sort(files, (a, b) -> compareByModified(a, b));
        cutoutAdapter.setItems(files);
        binding.recentContainer.setVisibility(View.VISIBLE);
        binding.emptyText.setVisibility(View.GONE);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf("FaceCutout", "onPurchasesUpdated: null BillingResult");
            return;
        }
        lastBillingCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        new StringBuilder().append("onPurchasesUpdated: responseCode:").append(lastBillingCode)
                .append(",debugMessage").append(debugMessage);
        // Each listed non-OK code is only logged; codes not listed match no case and do nothing.
        switch (lastBillingCode) {
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i("FaceCutout", "onPurchasesUpdated: The user already owns this item");
                return;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Log.i("FaceCutout", "onPurchasesUpdated: The user does not own this item");
                return;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e("FaceCutout", "onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                return;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("FaceCutout", "onPurchasesUpdated: User canceled the purchase");
                return;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.i("FaceCutout", "onPurchasesUpdated: The feature is not supported");
                return;
            // OK passes the purchases, or null, to BillingHelper.handlePurchases together with
            // this activity.
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    BillingHelper.handlePurchases(billingClient, null, this);
                } else {
                    if (purchases.size() > 0) {
                        hasPurchases = true;
                    }
                    BillingHelper.handlePurchases(billingClient, purchases, this);
                }
                return;
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        // only the screen that started the billing flow handles the response
        if (!BillingHelper.activeCaller.equals(SelectionActivity.class.getSimpleName())) {
            return;
        }
        final int responseCode = billingResult.getResponseCode();
        final String debugMessage = billingResult.getDebugMessage();
        new StringBuilder().append("onAcknowledgePurchaseResponse: responseCode:").append(responseCode)
                .append(",debugMessage").append(debugMessage);
        // A failed acknowledgement is reported as a failed result only when no purchase arrived in
        // this session. Otherwise the purchase is recorded and a waiting face photo goes to
        // processing.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK && !hasPurchases) {
            new BillingHelper.PurchaseResultTask(this, lastBillingCode, responseCode, false)
                    .execute();
            return;
        }
        new BillingHelper.PurchaseResultTask(this, lastBillingCode, responseCode, true).execute();
        // The stored purchased flag makes later face picks skip the purchase screen in
        // updateSelectionState, and ProcessingActivity passes it to FaceCutTask.
        BillingHelper.setPurchased(this, true);
        if (FaceCheck.isValidPath(photoPaths[0])) {
            processingLauncher.launch(new Intent(this, ProcessingActivity.class).putExtra("path", photoPaths[0]));
        }
    }

    /**
     * Marks this screen as the active billing caller, builds a client that reports purchase
     * updates here, and starts connecting. The setup and disconnect callbacks are empty, so
     * nothing reacts to a failed or lost connection.
     */
    public void initBilling() {
        BillingHelper.activeCaller = SelectionActivity.class.getSimpleName();
        billingClient = BillingHelper.newBillingClientBuilder(this)
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SelectionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Both slots start empty, so Continue stays disabled until a cutout and a body photo are
        // chosen.
        photoPaths = new String[2];
        photoPaths[0] = null;
        photoPaths[1] = null;
        binding.continueButton.setEnabled(false);
        binding.faceGalleryButton.setOnClickListener(view -> onFaceGalleryClick(view));
        binding.faceCameraButton.setOnClickListener(view -> onFaceCameraClick(view));
        binding.bodyGalleryButton.setOnClickListener(view -> onBodyGalleryClick(view));
        binding.bodyCameraButton.setOnClickListener(view -> onBodyCameraClick(view));
        binding.continueButton.setOnClickListener(view -> onContinueClick(view));
        binding.allCutoutButton.setOnClickListener(view -> onAllCutoutClick(view));
        // The recent list needs the binding, so it is set up after inflation; billing starts last.
        setupRecentList();
        initBilling();
    }

}
