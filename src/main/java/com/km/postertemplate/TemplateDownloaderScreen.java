/*
 * Shows a template preview while the template's files are fetched, then passes the loaded template
 * to the poster editor, with a subscription upgrade offered alongside. onCreate takes the template
 * held by LayerManager and starts one of two jobs: a network download (CoverDownloadTask) when the
 * template reports completed, or otherwise a copy from bundled assets (TemplateAssetCopyTask).
 * Each job's success callback replaces the template field with the task's result. The asset path
 * goes straight to proceedToEditor, while the network path first goes through
 * ensureStoragePermission. Billing runs in parallel: once connected it queries prices to fill the
 * upgrade text, and purchase results come back through the two listener methods.
 */
package com.km.postertemplate;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;

import com.km.cutpaste.util.R;
import com.km.inapppurchase.BillingHelper;

import com.km.inapppurchase.OnSkuLoadedListener;
import app.callback.DownloadCallback;
import app.databinding.TemplateDownloaderSocialBinding;
import app.image.loader.AppPreferences;
import app.postcard.PostcardLoader;
import app.sticker.DownloadTask;
import app.sticker.FileEntry;
import app.template.AppUtils;
import app.template.CoverDownloadTask;
import app.template.LayerManager;
import app.template.TemplateAssetCopyTask;
import app.template.TemplateLoader;
import app.ui.NetworkChecker;

import java.io.File;
import java.util.List;

/**
 * Implements both billing listeners so that the BillingClient built in setupBilling reports
 * purchase updates and acknowledgements back to this activity.
 */
public class TemplateDownloaderScreen extends AppCompatActivity implements PurchasesUpdatedListener,
        AcknowledgePurchaseResponseListener {

    /**
     * Groups the download row's views with the in-flight flag. The constructor reads the template
     * field, so it must only be built once that field is non-null, as onCreate ensures.
     */
    public class DownloadViews {

        public TextView titleView;
        public ImageView startIcon;
        public ProgressBar progressBar;
        /**
         * Set to true when a download starts and reset to false only on failure. onDownloadClick
         * checks it to ignore taps while a job is running.
         */
        public boolean isDownloading;

        public DownloadViews() {
            titleView = findViewById(R.id.textView);
            progressBar = findViewById(R.id.downloadProgressBar);
            // SRC_IN keeps the drawable's shape but replaces its colour, so the progress track is
            // drawn red.
            progressBar.getProgressDrawable().setColorFilter(
                    Color.RED, PorterDuff.Mode.SRC_IN
            );
            startIcon = findViewById(R.id.imgStartDownloading);
            // Gives the current template the progress bar and start icon, so the template must
            // already be assigned at this point.
            template.setProgressBar(progressBar);
            template.setImageView(startIcon);
        }

    }

    /**
     * The template on screen. It is replaced by the task result on success and again by the local
     * reload in proceedToEditor.
     */
    private DownloadTask template;
    /**
     * The code from the last purchase update, kept so that onAcknowledgePurchaseResponse can
     * report it together with the acknowledgement code.
     */
    private int responseCode;

    private TemplateDownloaderSocialBinding binding;
    private DownloadViews viewHolder;
    private CoverDownloadTask fileDownloadTask;
    private TemplateAssetCopyTask templateDownloadTask;
    private boolean isSimilarFrame;
    private boolean isForePostcards;
    private BillingClient billingClient;
    /**
     * Set only when an OK update carries a non-empty purchase list, and never reset. An
     * acknowledgement failure closes the screen only while this is false.
     */
    private boolean hasPurchases;
    /**
     * Image path from the "swappath" extra. It is applied to the template's editable images only
     * when isSimilarFrame is set.
     */
    private String swapPath;
    /**
     * Registered as a field initialiser because the Activity Result API requires registration
     * before the activity starts. A grant continues to the editor, and a denial shows an
     * indefinite snackbar that leads to the app settings.
     */
    ActivityResultLauncher<String> storagePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean result) {
                    if (result) {
                        proceedToEditor();
                    } else {
                        Snackbar.make(findViewById(R.id.activity_main_parent), getString(R.string.permissions_not_granted_rw), Snackbar.LENGTH_INDEFINITE)
                                .setAction(getString(R.string.goToPermissionSetting), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppUtils.openAppSettings(TemplateDownloaderScreen.this);
                                    }
                                }).show();
                    }
                }
            });

    /**
     * Reloads the template from local storage using the postcard or template loader chosen by
     * isForePostcards. It then makes that template current in LayerManager and, for similar
     * frames, swaps in the image at swapPath before the editor opens.
     */
    private void proceedToEditor() {
        if (isForePostcards) {
            template = PostcardLoader.loadLocalTemplate(this, template);
        } else {
            template = TemplateLoader.loadLocalTemplate(this, template);
        }
        LayerManager.getInstance().setCurrentTemplate(template);
        // get(0) throws on an empty list, so the reloaded template must have at least one entry.
        LayerManager.getInstance().setActiveTool(template.getEntries().get(0));
        if (isSimilarFrame) {
            if (isForePostcards) {
                PostcardLoader.applyPhotoPath(this, template, swapPath);
            } else {
                TemplateLoader.replaceEditableImages(this, template, swapPath);
            }
        }
        openPosterEditScreen();
        finish();
    }

    /**
     * Storage write permission is checked only below Android 10 (Q); on Q and later, or when
     * permission is already granted, the flow continues straight to the editor. Otherwise the
     * result arrives through storagePermissionLauncher.
     */
    private void ensureStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)) {
            // When the system asks for a rationale, the request waits until the user taps the
            // snackbar action.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(findViewById(R.id.activity_main_parent), getString(R.string.permissions_not_granted_rw), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.done), v -> requestStoragePermission(v)).show();
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        } else {
            proceedToEditor();
        }
    }

    private void openPosterEditScreen() {
        Intent intent = new Intent(this, PosterEditScreen.class);
        // Tells the editor whether the photo swap in proceedToEditor was applied.
        intent.putExtra("isSimilarFrame", isSimilarFrame);
        startActivity(intent);
        finish();
    }

    /**
     * Fills the upgrade price line. With a stored upgrade SKU, the saved period (stored under
     * productId + "_duration") selects a price string, which serves as the format pattern, with
     * the product label filling its placeholder. The result is then wrapped in the cancel-anytime
     * text.
     */
    private void updatePriceText() {
        String productId = AppPreferences.getUpgradeSku(this);
        if (productId != null) {
            String sku = BillingHelper.getSavedPeriod(this, productId + "_duration");
            String price = BillingHelper.getPriceForPeriod(this, sku);
            String label = BillingHelper.getProductLabel(this, productId);
            String formattedText = String.format(price, label);
            String priceAnnotation = getString(R.string.placeholder_cancel_anytime,
                    formattedText);
            binding.layoutUpdate.weeklyChargeText.setText(priceAnnotation);
        } else {
            // Without a stored SKU, the tier picks the product: "tier1" uses the weekly07 id and
            // any other tier uses weekly05. The click handler in onCreate makes the same choice,
            // so the price shown matches the product bought.
            if (AppPreferences.getIapTier(this).equals("tier1")) {
                String formattedText = String.format(getString(R.string.iap_price_weekly), BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly07"));
                binding.layoutUpdate.weeklyChargeText.setText(formattedText);
            } else {
                String formattedText = String.format(getString(R.string.iap_price_weekly), BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly05"));
                binding.layoutUpdate.weeklyChargeText.setText(formattedText);
            }
        }
    }

    /**
     * Cancels at most one task: the network download if one was ever created, otherwise the asset
     * copy. In both cases the screen closes.
     */
    private void cancelDownloads(DialogInterface dialog, int which) {
        if (fileDownloadTask != null) {
            // cancel(true) lets AsyncTask interrupt the worker thread if it is already running.
            fileDownloadTask.cancel(true);
        } else if (templateDownloadTask != null) {
            templateDownloadTask.cancel(true);
        }
        finish();
    }

    private void onDownloadClick(View view) {
        // Restarts only the network download, and only when nothing is running and the template
        // still reports completed.
        if (!viewHolder.isDownloading && template.isCompleted()) {
            startFileDownload(viewHolder, template);
        }
    }

    private void openTerms(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.terms_url)));
        startActivity(intent);
    }

    private void openPrivacy(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.privacy_url)));
        startActivity(intent);
    }

    /**
     * Copies the template from bundled assets when its title is found there. Otherwise a toast is
     * shown and the screen stays open with the preview.
     */
    private void startTemplateDownload(final DownloadViews viewHolder) {
        if (AppUtils.isTemplateInAssets(this, template.getTitle())) {
            template.setStatus(DownloadTask.DownloadStatus.QUEUED);
            viewHolder.isDownloading = true;
            // The title is captured before the copy because the task's result replaces the
            // template field, and this title is written back onto that new object.
            final String title = template.getTitle();
            viewHolder.startIcon.setVisibility(View.GONE);
            templateDownloadTask = new TemplateAssetCopyTask(template, this, new DownloadCallback() {
                @Override
                public void onFailure() {
                    viewHolder.startIcon.setVisibility(View.VISIBLE);
                    viewHolder.isDownloading = false;
                    // On failure the icon is shown again and the status returns to NOT_STARTED, so
                    // the screen looks idle.
                    template.setStatus(DownloadTask.DownloadStatus.NOT_STARTED);
                }

                @Override
                public void onSuccess(DownloadTask task) {
                    if (task != null) {
                        viewHolder.isDownloading = true;
                        viewHolder.startIcon.setVisibility(View.GONE);
                        template = task;
                        template.setTitle(title);
                        proceedToEditor();
                    }
                }
            });
            // Runs on the thread-pool executor, so it runs alongside other AsyncTasks instead of
            // waiting in the serial default queue.
            templateDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(TemplateDownloaderScreen.this, "Template not available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The template parameter shadows the field. Status changes go to the field, while the URL and
     * title come from the parameter; both callers pass the field, so they are the same object.
     */
    public void startFileDownload(final DownloadViews viewHolder, DownloadTask template) {
        if (NetworkChecker.isConnected(this)) {
            this.template.setStatus(DownloadTask.DownloadStatus.QUEUED);
            viewHolder.isDownloading = true;
            // The remote path is url + separator + title, passed through fixHttpScheme; for
            // example, url "host/tpl" and title "a1" give "host/tpl/a1" before the scheme fix.
            final String path = AppUtils.fixHttpScheme(template.getUrl() + File.separatorChar + template.getTitle());
            viewHolder.startIcon.setVisibility(View.GONE);
            fileDownloadTask = new CoverDownloadTask(template, this,
                    path, new DownloadCallback() {
                @Override
                public void onFailure() {
                    viewHolder.startIcon.setVisibility(View.VISIBLE);
                    viewHolder.isDownloading = false;
                    TemplateDownloaderScreen.this.template.setStatus(DownloadTask.DownloadStatus.NOT_STARTED);
                }

                @Override
                public void onSuccess(DownloadTask task) {
                    if (task != null) {
                        viewHolder.isDownloading = true;
                        viewHolder.startIcon.setVisibility(View.GONE);
                        TemplateDownloaderScreen.this.template = task;
                        // After a network download, the template's title becomes the full remote
                        // path rather than the bare name.
                        TemplateDownloaderScreen.this.template.setTitle(path);
                        ensureStoragePermission();
                    }
                }
            });
            fileDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // While offline the status is left unchanged and the icon is shown, so the user can
            // tap to retry.
            Toast.makeText(TemplateDownloaderScreen.this, R.string.check_ntwrk, Toast.LENGTH_SHORT).show();
            viewHolder.startIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the response code for the later acknowledgement report. Only OK passes purchases on
     * to processPurchases, even when the list is null; the other listed codes are only logged, and
     * unlisted codes are ignored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf("KM", "onPurchasesUpdated: null BillingResult");
            return;
        }
        responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    BillingHelper.processPurchases(billingClient, null, this);
                } else {
                    if (purchases.size() > 0) {
                        hasPurchases = true;
                    }
                    BillingHelper.processPurchases(billingClient, purchases, this);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("KM", "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i("KM", "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Log.i("KM", "onPurchasesUpdated: The user does not own this item");
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.i("KM", "onPurchasesUpdated: The feature is not supported");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e("KM", "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // developerPayload is a static field on BillingHelper, set in setupBilling.
        // Acknowledgements are handled here only while it names this class.
        if (!BillingHelper.developerPayload.equals(TemplateDownloaderScreen.class.getSimpleName())) {
            return;
        }
        int responseCode = billingResult.getResponseCode();
        // The local responseCode is the acknowledgement code and this.responseCode is the earlier
        // update code, and both are reported. Failure requires a non-OK acknowledgement and no
        // purchases seen.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK && !hasPurchases) {
            new BillingHelper.PurchaseReportTask(this, this.responseCode, responseCode, false).execute();
            finish();
        } else {
            new BillingHelper.PurchaseReportTask(this, this.responseCode, responseCode, true).execute();
            // Marks the user as pro through BillingHelper.
            BillingHelper.saveProFlag(this, true);
        }
    }

    /**
     * super is not called, so back never closes the screen directly; only the dialog's OK button
     * closes it, after cancelling downloads.
     */
    @Override
    public void onBackPressed() {
        com.google.android.material.dialog.MaterialAlertDialogBuilder dialog = new com.google.android.material.dialog.MaterialAlertDialogBuilder(this,
                R.style.ThemeOverlay_CutPastePhotos_MaterialAlertDialog);
        dialog.setMessage(R.string.txt_stopdownloading)
                .setPositiveButton(R.string.ok_caps, (dialogInterface, i) -> cancelDownloads(dialogInterface, i))
                .setNegativeButton(R.string.cancel_caps, null);
        dialog.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = TemplateDownloaderSocialBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbarDownloadTemplate);
        binding.toolbarDownloadTemplate.setNavigationOnClickListener(this::onNavigateClick);

        // The template comes from the LayerManager singleton, so the previous screen must have set
        // it before starting this one.
        template = LayerManager.getInstance().getCurrentTemplate();
        if (BillingHelper.isProUser(this)) {
            binding.layoutUpdate.getRoot().setVisibility(View.GONE);
        }
        if (template != null) {
            isSimilarFrame = getIntent().getBooleanExtra("isSimilarFrame", false);
            swapPath = getIntent().getStringExtra("swappath");
            isForePostcards = getIntent().getBooleanExtra("isForePostcards", false);
            viewHolder = new DownloadViews();
            viewHolder.titleView.setText(template.getDirectory());
            // A failed template loads its preview remotely from url + getMimeType(); postcards
            // join the two directly, and other templates put a separator between them. Any other
            // state loads the preview from PREVIEW_ASSET_DIR.
            if (template.isFailed()) {
                if (isForePostcards) {
                    Glide.with(binding.imageView).load(template.getUrl() + template.getMimeType())
                            .into(binding.imageView);
                } else {
                    Glide.with(binding.imageView).load(template.getUrl() + File.separatorChar + template.getMimeType())
                            .into(binding.imageView);
                }
            } else {
                Glide.with(binding.imageView).load(AppUtils.PREVIEW_ASSET_DIR + File.separatorChar + template.getMimeType())
                        .into(binding.imageView);
            }
            // The download starts immediately without a tap: completed templates go to the network
            // path, and all others go to the asset copy.
            if (template.isCompleted()) {
                startFileDownload(viewHolder, template);
            } else {
                startTemplateDownload(viewHolder);
            }

            viewHolder.startIcon.setOnClickListener(this::onDownloadClick);
        } else {
            // With no template the screen finishes, but finish() does not return from onCreate, so
            // billing setup below still runs.
            Toast.makeText(TemplateDownloaderScreen.this, "Template not available", Toast.LENGTH_SHORT).show();
            finish();
        }
        setupBilling();
        binding.layoutUpdate.freeTrialCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the purchase only once setupBilling has created a client. The SKU choice
                // mirrors updatePriceText.
                if (billingClient != null) {
                    String productId = AppPreferences.getUpgradeSku(TemplateDownloaderScreen.this);
                    if (productId != null) {
                        BillingHelper.purchase2(billingClient, TemplateDownloaderScreen.this, productId,
                                TemplateDownloaderScreen.this);
                    } else {
                        if (AppPreferences.getIapTier(TemplateDownloaderScreen.this).equals("tier1")) {
                            BillingHelper.purchase2(billingClient, TemplateDownloaderScreen.this, "cutpaste.subscription.weekly07",
                                    TemplateDownloaderScreen.this);
                        } else {
                            BillingHelper.purchase2(billingClient, TemplateDownloaderScreen.this, "cutpaste.subscription.weekly05",
                                    TemplateDownloaderScreen.this);
                        }
                    }
                }
            }
        });
        binding.layoutUpdate.termsText.setOnClickListener(this::openTerms);
        binding.layoutUpdate.privacyText.setOnClickListener(this::openPrivacy);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar home, acts as back and shows the stop-download
        // dialog.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * The payload is set before the client is built, so acknowledgements started from here are
     * claimed by this screen. Prices are loaded when setup finishes, whatever the result code, and
     * a disconnection is not retried.
     */
    public void setupBilling() {
        BillingHelper.developerPayload = TemplateDownloaderScreen.class.getSimpleName();
        billingClient = BillingHelper.buildBillingClient(this)
                .setListener(this).build();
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

    private void loadPrices() {
        // The price text is filled only after SKU details have loaded, because updatePriceText
        // reads the prices saved by BillingHelper.
        BillingHelper.queryInAppDetails(billingClient, this, new OnSkuLoadedListener() {
            @Override
            public void onSkuLoaded() {
                updatePriceText();
            }
        });
    }

    private void onNavigateClick(View e) {
        onBackPressed();
    }

    private void requestStoragePermission(View v) {
        storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
