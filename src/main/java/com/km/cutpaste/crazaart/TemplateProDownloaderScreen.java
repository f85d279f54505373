/*
 * Shows a preview of a premium template and gates its download behind a pro subscription or a
 * rewarded ad. onCreate reads the template from the launching intent, connects billing, shows
 * subscription prices and wires the buttons. Pro users start the download directly; others
 * subscribe through onFreeTrialClick or watch a reward ad. A purchase goes from onPurchasesUpdated
 * through BillingHelper to onAcknowledgePurchaseResponse, which stores the pro flag, disables ads
 * and starts the download. On success, the download callback puts the template and its first style
 * into the edit session and opens image selection.
 */
package com.km.cutpaste.crazaart;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.km.cutpaste.crazaart.jsonutil.Template;
import com.km.inapppurchase.BillingHelper;
import com.km.cutpaste.util.R;

import ads.AdManager;
import ads.AdPrefs;
import app.image.loader.AppPreferences;
import app.session.EditSession;
import app.ui.NetworkChecker;
import reward.Action;
import listeners.DownloadCallback;
import template.download.TemplateDownloadTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.List;

public class TemplateProDownloaderScreen extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    /**
     * Log tag, the bare class name.
     */
    private static final String TAG = TemplateProDownloaderScreen.class.getSimpleName();

    /**
     * Template to download, read from the "tempInfo" intent extra in onCreate; the holder,
     * startDownload and the purchase path all use it.
     */
    private Template template;
    /**
     * Set only in startDownload and never cleared in this class, so once a download has begun,
     * back navigation asks for confirmation.
     */
    private TemplateDownloadTask downloadTask;
    /**
     * Request code matched in onActivityResult to show the reward-granted toast.
     */
    private final int rewardRequestCode = 20004;

    private RequestManager imageLoader;
    private AppCompatImageView previewImage;
    private DownloadViewHolder downloadViewHolder;

    static {
        // Lets AppCompat load vector drawables from resources. It runs in a static block, so it
        // takes effect before any instance inflates a layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Opens the terms page in whatever app handles ACTION_VIEW for that URL.
     */
    private void openTerms(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(getString(R.string.terms_url)));
        startActivity(i);
    }

    /**
     * Same as openTerms, but for the privacy URL.
     */
    private void openPrivacy(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(getString(R.string.privacy_url)));
        startActivity(i);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        // Kept in a field because onAcknowledgePurchaseResponse reports both this code and its
        // own.
        mResponse = billingResult.getResponseCode();
        switch (mResponse) {
            case BillingClient.BillingResponseCode.OK:
                // A null list is still passed on with OK, so BillingHelper decides how an empty
                // result is handled.
                if (purchases == null) {
                    BillingHelper.processPurchases(billingClient, null, this);
                } else {
                    if (purchases.size() > 0) {
                        // A non-empty list marks that purchases arrived;
                        // onAcknowledgePurchaseResponse then unlocks even if the acknowledgement
                        // itself did not return OK.
                        hasPurchases = true;
                    }
                    BillingHelper.processPurchases(billingClient, purchases, this);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user does not own this item");
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.i(TAG, "onPurchasesUpdated: The feature is not supported");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: "
                        + "Developer error means that Google Play "
                        + "does not recognize the configuration. "
                        + "If you are just getting started, "
                        + "make sure you have configured the application correctly in the "
                        + "Google Play Console. The SKU product ID "
                        + "must match and the APK you are using must be signed with "
                        + "release keys."
                );
                break;
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // developerPayload is a shared static set in initBilling. If it names another screen, the
        // response is ignored here.
        if (!BillingHelper.developerPayload.equals(TemplateProDownloaderScreen.class.getSimpleName())) {
            return;
        }
        int response = billingResult.getResponseCode();
        // A successful acknowledgement or an already delivered purchase unlocks the template
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || hasPurchases) {
            // Order matters: report, save the pro flag, disable ads, then download. The unlock
            // therefore persists even if the download later fails.
            new BillingHelper.PurchaseReportTask(this, mResponse, response, true).execute();
            BillingHelper.saveProFlag(this, true);
            AdManager.setAdsDisabled(true);
            startDownload(downloadViewHolder, template);

        } else {
            new BillingHelper.PurchaseReportTask(this, mResponse, response, false).execute();
        }
    }

    private BillingClient billingClient;
    private boolean hasPurchases;

    /**
     * Marks this screen as the current payload owner, builds a client that routes purchase updates
     * to this activity, and starts the connection. The setup callbacks do nothing, so calls made
     * before setup finishes depend on BillingHelper.
     */
    public void initBilling() {
        BillingHelper.developerPayload = TemplateProDownloaderScreen.class.getSimpleName();
        billingClient = BillingHelper.buildBillingClient(this).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }


    public void startDownload(final TemplateProDownloaderScreen.DownloadViewHolder holder, final Template template) {
        // Without a network, only a toast is shown and the start button stays visible, so the user
        // can retry.
        if (NetworkChecker.isNetworkAvailable(this)) {
            // The state is set on the field template, while the URL and the task use the
            // parameter; every caller here passes the field.
            this.template.setState(Template.DownloadState.QUEUED);
            holder.isDownloading = true;
            String downloadUrl = template.getImageUrl();
            // The button is hidden while the task runs; onDownloadFailed shows it again and resets
            // the state to NOT_STARTED.
            holder.startButton.setVisibility(View.GONE);
            downloadTask = new TemplateDownloadTask(template, this, downloadUrl, new DownloadCallback() {
                @Override
                public void onDownloadFailed() {
                    holder.startButton.setVisibility(View.VISIBLE);
                    holder.isDownloading = false;
                    TemplateProDownloaderScreen.this.template.setState(Template.DownloadState.NOT_STARTED);
                }

                @Override
                public void onDownloadComplete(Template tempInfo) {
                    // Null holder or result means nothing happens, and the screen stays open.
                    if (holder != null && tempInfo != null) {
                        holder.isDownloading = true;
                        holder.startButton.setVisibility(View.GONE);

                        EditSession.getInstance().setTemplate(tempInfo);
                        // Requires at least one style in the downloaded template, since the first
                        // one becomes the session style and is also passed as the "template_style"
                        // extra.
                        EditSession.getInstance().setTemplateStyle(tempInfo.getStyles().get(0));

                        final Intent intent = new Intent(TemplateProDownloaderScreen.this, ImageSelectionScreen.class);
                        intent.putExtra("template_style", EditSession.getInstance().getTemplateStyle());
                        startActivity(intent);
                        // Finishing removes this screen from the back stack, so back from image
                        // selection does not return here.
                        finish();

                    }
                }

            });
            // Runs on the thread pool rather than AsyncTask's default serial executor, so it is
            // not queued behind other AsyncTasks.
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            holder.startButton.setVisibility(View.VISIBLE);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case purchaseRequestCode:
                    if (data != null && billingClient != null) {
                        // The extra key is spelled "purcaseType"; if it is missing, the monthly
                        // subscription ID is bought.
                        String purchaseName = data.getStringExtra("purcaseType");
                        if (purchaseName == null) {
                            purchaseName = "cutpaste.subscription.monthly01";
                        }
                        // Skipped when data or the billing client is null, so no purchase is
                        // started in that case.
                        BillingHelper.purchase2(billingClient, this, purchaseName, this);
                    }
                    break;

                case rewardRequestCode: {

                    // Only shows a toast; the reward download itself starts from the reward ad
                    // callback.
                    Toast.makeText(this, getString(R.string.video_proenabled), Toast.LENGTH_LONG).show();
                }
                break;
            }
        }

    }

    @Override
    public void onBackPressed() {
        if (downloadTask != null) {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder
                    .setMessage(R.string.txt_stopdownloading)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, int id) {
                                    if (downloadTask != null) {
                                        downloadTask.cancel(true);
                                    }
                                    dialog.dismiss();
                                    finish();

                                }
                            })
                    .setNegativeButton(R.string.label_cancel_caps,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
            alertDialogBuilder.create().show();
        } else
            super.onBackPressed();
    }

    /**
     * Request code that triggers a subscription purchase in onActivityResult.
     */
    private final int purchaseRequestCode = 204;
    /**
     * Last purchase response code, kept from onPurchasesUpdated for the acknowledgement report.
     */
    private int mResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_pro_downloader_screen);
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(getString(R.string.btn_quick_pix));
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initBilling();
        // Read once and captured by the start button listener; a purchase made on this screen
        // unlocks through onAcknowledgePurchaseResponse, not through this value.
        final boolean isPro = BillingHelper.isProUser(this);
        previewImage = findViewById(R.id.imageView);
        template = getIntent().getParcelableExtra("tempInfo");
        imageLoader = Glide.with(this);
        downloadViewHolder = new DownloadViewHolder();
        // The reward option appears only for users without ad-free status when a reward ad is
        // already loaded.
        if (!AdPrefs.isAdFree(getBaseContext()) && AdManager.isRewardReady()) {
            findViewById(R.id.layout_rewardvideo).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_rewardvideo).setVisibility(View.GONE);
        }

        final TextView textView = findViewById(R.id.txt_weekly_free);
        final TextView textView1 = findViewById(R.id.text_view_weekly_charge);

        // Price text follows the same choice as onFreeTrialClick: the saved upgrade SKU with its
        // period price, otherwise the weekly SKU for tier1 or the other weekly SKU. The shown
        // price therefore matches the product bought.
        String skuForGroup = AppPreferences.getUpgradeSku(this);
        if (skuForGroup != null) {
            String str = getString(R.string.placeholder_cancel_anytime, String.format(BillingHelper.getPriceForPeriod(this, BillingHelper.getSavedPeriod(this, skuForGroup + "_duration")), BillingHelper.getProductLabel(this, skuForGroup)));

            textView.setText(str);
            textView1.setText(str);
        } else if (AppPreferences.getIapTier(this).equals("tier1")) {
            textView.setText(getString(R.string.after_that, BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly07")));
            textView1.setText(getString(R.string.after_that, BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly07")));
        } else {
            textView.setText(getString(R.string.after_that, BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly05")));
            textView1.setText(getString(R.string.after_that, BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly05")));
        }

        LinearLayout layoutPro = (LinearLayout) findViewById(R.id.layout_pro);


        // Pro users see neither the upgrade layout nor the update layout.
        if (isPro) {
            layoutPro.setVisibility(View.GONE);
            findViewById(R.id.layout_update).setVisibility(View.GONE);
        }
        if (template != null) {
            downloadViewHolder.countLabel.setText("" + template.getTitle());
            // Loads the template's download URL as a preview with Glide, using the memory cache
            // and automatic disk caching, and shows a loader drawable until it arrives.
            imageLoader.load(template.getDownloadUrl()).
                    skipMemoryCache(false).
                    diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).
                    placeholder(R.drawable.ic_loader_01).
                    into(previewImage);

            findViewById(R.id.imgStartDownloading).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Non-pro users get no response from this button; they unlock through purchase
                    // or reward.
                    if (isPro) {
                        startDownload(downloadViewHolder, TemplateProDownloaderScreen.this.template);
                    }
                }

            });


        }


        findViewById(R.id.btn_free_trial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Passes null because onFreeTrialClick ignores its view argument.
                onFreeTrialClick(null);
            }
        });
        findViewById(R.id.txt_terms).setOnClickListener(view -> openTerms(view));

        findViewById(R.id.txt_privacy).setOnClickListener(view -> openPrivacy(view));
    }

    /**
     * Starts a subscription purchase for the same SKU the price text describes. The result comes
     * back through onPurchasesUpdated.
     */
    public void onFreeTrialClick(View v) {


        String skuForGroup = AppPreferences.getUpgradeSku(this);
        if (skuForGroup != null) {
            if (billingClient != null) {
                BillingHelper.purchase2(billingClient, this, skuForGroup, this);
            }

        } else if (AppPreferences.getIapTier(this).equals("tier1"))
            BillingHelper.purchase2(billingClient, this, "cutpaste.subscription.weekly07", this);
        else
            BillingHelper.purchase2(billingClient, this, "cutpaste.subscription.weekly05", this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows a reward ad; earning the reward starts the download without the pro flag and without
     * saving anything.
     */
    public void onRewardAdClick(final View view) {
        AdManager.showRewardAd(1, this, new Action() {
            @Override
            public void onRewardEarned() {
                startDownload(downloadViewHolder, TemplateProDownloaderScreen.this.template);
            }

        });
    }

    /**
     * Holds the download row's views and a flag marking whether a download is running. It is an
     * inner class, so it looks up views from this activity.
     */
    public class DownloadViewHolder {
        public TextView countLabel;
        public ProgressBar progressBar;
        public AppCompatImageView startButton;

        public boolean isDownloading;

        public DownloadViewHolder() {
            countLabel = findViewById(R.id.textView);
            progressBar = findViewById(R.id.downloadProgressBar);
            // Tints the progress drawable red using SRC_IN, which keeps the drawable's shape and
            // replaces its colour.
            progressBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);

            startButton = findViewById(R.id.imgStartDownloading);
            // Hands the progress bar and start button to the template; it needs template to be
            // non-null when the holder is built.
            template.setProgressBar(progressBar);
            template.setThumbnailView(startButton);
        }


    }
}
