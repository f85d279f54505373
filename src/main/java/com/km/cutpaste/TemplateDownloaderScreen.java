/*
 * An activity that shows a template's title and preview, downloads the template in the background
 * as soon as it opens, and on success stores it in the shared edit session and opens image
 * selection. Alongside this it connects a billing client, fills in the weekly subscription price
 * once SKU details load, and starts a subscription purchase from the trial button. The template
 * arrives as the "tempInfo" intent extra and is shared by onCreate, the view holder and the
 * download callbacks. Back and up both go through a confirmation dialog that cancels the running
 * download task.
 */
package com.km.cutpaste;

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
import com.km.cutpaste.crazaart.ImageSelectionScreen;
import com.km.cutpaste.crazaart.jsonutil.Template;
import com.km.cutpaste.util.R;
import com.km.inapppurchase.BillingHelper;

import template.download.TemplateDownloadTask;

import app.ui.NetworkChecker;

import app.image.loader.AppPreferences;

import listeners.DownloadCallback;

import com.km.inapppurchase.OnSkuLoadedListener;

import app.session.EditSession;

import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class TemplateDownloaderScreen extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * Parcelled from the intent in onCreate. It stays null when the extra is absent, and then
     * neither the preview nor the download starts.
     */
    private Template template;
    private AppCompatImageView previewImage;
    private RequestManager requestManager;
    private TemplateDownloadTask downloadTask;
    /**
     * Last code from onPurchasesUpdated, kept so onAcknowledgePurchaseResponse can report it next
     * to the acknowledgement code.
     */
    private int responseCode;
    private BillingClient billingClient;
    /**
     * Set only when an OK purchase update carries at least one purchase; it lets acknowledgement
     * count as success even when the acknowledgement code itself is not 0.
     */
    private boolean hasPurchases;

    private void openTermsUrl(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(getString(R.string.terms_url)));
        startActivity(i);
    }

    private void openPrivacyUrl(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(getString(R.string.privacy_url)));
        startActivity(i);
    }
    /**
     * Inner class that looks views up through the activity's findViewById, so it must be built
     * after setContentView. It also hands the progress bar and start image to the template when
     * one is present.
     */
    public class DownloadViewHolder {
        public final TextView titleView;
        public ProgressBar progressBar;
        public boolean downloading;
        public AppCompatImageView startImageView;

        public DownloadViewHolder() {
            titleView = (TextView) findViewById(R.id.textView);
            progressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
            //noinspection deprecation
            progressBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
            startImageView = (AppCompatImageView) findViewById(R.id.imgStartDownloading);
            if (template != null) {
                template.setProgressBar(progressBar);
                template.setThumbnailView(startImageView);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_downloader_screen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.btn_quick_pix));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Subscribed users do not see the upgrade and free-trial layout.
        if (BillingHelper.isSubscribed(this)) {
            findViewById(R.id.layout_update).setVisibility(View.GONE);
        }
        previewImage = (AppCompatImageView) findViewById(R.id.imageView);
        template = getIntent().getParcelableExtra("tempInfo");
        requestManager = Glide.with(this);
        DownloadViewHolder holder = new DownloadViewHolder();
        if (template != null) {
            // Concatenating with "" always yields a String, so a null title shows as "null"
            // instead of being passed on as null.
            holder.titleView.setText("" + template.getTitle());
            // load preview
            requestManager
                    .load(template.getDownloadUrl())
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.ic_loader_01)
                    .into(previewImage);

            // The download begins immediately, with no tap on the start image.
            startDownload(holder, template);
        }
        // Billing starts whether or not a template was received, so the price and purchase button
        // work either way.
        startBillingConnection();
        findViewById(R.id.btn_free_trial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (billingClient != null) {
                    // An offer SKU from preferences takes precedence. Otherwise segment "tier1"
                    // buys the weekly07 subscription and any other segment buys weekly05, the same
                    // choice updatePriceText uses for the displayed price.
                    String sku = AppPreferences.getOfferSku(TemplateDownloaderScreen.this);
                    if (sku != null) {
                        BillingHelper.purchase2(billingClient, TemplateDownloaderScreen.this, sku, TemplateDownloaderScreen.this);
                    }
                    else {
                        if (AppPreferences.getSegment(TemplateDownloaderScreen.this).equals("tier1")) {
                            BillingHelper.purchase2(billingClient, TemplateDownloaderScreen.this, "cutpaste.subscription.weekly07", TemplateDownloaderScreen.this);
                        } else {
                            BillingHelper.purchase2(billingClient, TemplateDownloaderScreen.this, "cutpaste.subscription.weekly05", TemplateDownloaderScreen.this);
                        }
                    }
                }
            }
        });
        findViewById(R.id.txt_terms).setOnClickListener(v -> openTermsUrl(v));
        findViewById(R.id.txt_privacy).setOnClickListener(v -> openPrivacyUrl(v));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home arrow, goes through the confirmation dialog instead
        // of finishing directly.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * The parameter shadows the field: state changes go to this.template while the task receives
     * the parameter. From onCreate both are the same object.
     */
    public void startDownload(final DownloadViewHolder holder, Template template) {
        if (NetworkChecker.isNetworkAvailable(this)) {
            // The template is marked QUEUED before the task runs, and a failure resets it to
            // NOT_STARTED so it can be started again.
            this.template.setState(Template.DownloadState.QUEUED);
            holder.downloading = true;
            String source = template.getImageUrl();
            // The start image stays hidden while work is in progress. It is shown again on failure
            // or when no network is available.
            holder.startImageView.setVisibility(View.GONE);
            downloadTask = new TemplateDownloadTask(template, this, source, new DownloadCallback() {
                @Override
                public void onDownloadFailed() {
                    holder.startImageView.setVisibility(View.VISIBLE);
                    holder.downloading = false;
                    TemplateDownloaderScreen.this.template.setState(Template.DownloadState.NOT_STARTED);
                }

                @Override
                public void onDownloadComplete(Template template) {
                    if (holder != null && template != null) {
                        holder.downloading = true;
                        holder.startImageView.setVisibility(View.GONE);
                        EditSession.getInstance().setTemplate(template);
                        // The first style is taken. An empty style list would make List.get(0)
                        // throw IndexOutOfBoundsException here.
                        EditSession.getInstance().setTemplateStyle(template.getStyles().get(0));
                        Intent i = new Intent(TemplateDownloaderScreen.this, ImageSelectionScreen.class);
                        i.putExtra("template_style", EditSession.getInstance().getTemplateStyle());
                        startActivity(i);
                        // Finishing removes this screen, so backing out of image selection does
                        // not return to it.
                        finish();
                    }
                }
            });

            // The thread pool executor lets this task run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            holder.startImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // OK cancels any running download and closes the screen; the negative button only
        // dismisses the dialog and the download continues.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_stopdownloading)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (downloadTask != null) {
                            // Passing true allows the worker thread to be interrupted if it is
                            // already running.
                            downloadTask.cancel(true);
                        }
                        dialogInterface.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(R.string.label_cancel_caps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onPurchasesUpdated(BillingResult responseCode, List<Purchase> purchases) {
        if (responseCode == null) {
            Log.wtf("KM", "onPurchasesUpdated: null BillingResult");
            return;
        }

        // Stored in the field because the later acknowledgement callback reports this value.
        this.responseCode = responseCode.getResponseCode();
        String debugMessage = responseCode.getDebugMessage();
        new StringBuilder().append("onPurchasesUpdated: responseCode:").append(this.responseCode).append(",debugMessage").append(debugMessage);
        // Codes not listed here fall through the switch with no action and no log.
        switch (this.responseCode) {
            case 0: // OK
                if (purchases == null) {
                    // A null list is still passed to handlePurchases, and the early return leaves
                    // hasPurchases unchanged.
                    BillingHelper.handlePurchases(billingClient, null, this);
                    return;
                }
                // An empty list also leaves hasPurchases false.
                if (purchases.size() > 0) {
                    hasPurchases = true;
                }
                BillingHelper.handlePurchases(billingClient, purchases, this);
                break;

            case 1: // user canceled
                Log.i("KM", "onPurchasesUpdated: User canceled the purchase");
                break;

            case 7: // item already owned
                Log.i("KM", "onPurchasesUpdated: The user already owns this item");
                break;
            case 8: // item not owned
                Log.i("KM", "onPurchasesUpdated: The user does not own this item");
                break;
            case 5: // developer error
                Log.e("KM", "onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                break;
            case -2: // feature not supported
                Log.i("KM", "onPurchasesUpdated: The feature is not supported");
                break;
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult responseCode) {
        // developerPayload is static and shared. startBillingConnection sets it to this class's
        // simple name, so acknowledgements arriving after another screen has overwritten it are
        // ignored here.
        if (!BillingHelper.developerPayload.equals(TemplateDownloaderScreen.class.getSimpleName())) {
            // not initiated from this class... This is done for billing callback.
            return;
        }
        int acknowledgePurchaseResponseCode = responseCode.getResponseCode();
        String debugMessage = responseCode.getDebugMessage();
        new StringBuilder().append("onAcknowledgePurchaseResponse: responseCode:").append(acknowledgePurchaseResponseCode).append(",debugMessage").append(debugMessage);
        // Success when acknowledgement returned 0 or purchases were seen. For example, an
        // acknowledgement code of 6 with hasPurchases true still marks the user subscribed, and
        // the relaunched screen then hides the upgrade layout in onCreate.
        if(responseCode.getResponseCode() == 0 || hasPurchases) {
            new BillingHelper.PurchaseReportTask(this, this.responseCode, acknowledgePurchaseResponseCode, true).execute();
            BillingHelper.setSubscribed(this, true);
            startActivity(new Intent(this, TemplateDownloaderScreen.class));
            finish();//kill the same activity to reflect the new changes to user.
        } else {
            // On failure the report is sent with false and the screen closes without changing the
            // subscription flag.
            new BillingHelper.PurchaseReportTask(this, this.responseCode, acknowledgePurchaseResponseCode, false).execute();
            finish();
        }
    }

    public void startBillingConnection() {
        // Must be set before the client is built so that acknowledgement callbacks pass the check
        // in onAcknowledgePurchaseResponse.
        BillingHelper.developerPayload = TemplateDownloaderScreen.class.getSimpleName();
        billingClient = BillingHelper
                .buildBillingClient(this)
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult responseCode) {
                // Called whatever the setup response code is, so the price query runs even after a
                // failed setup.
                refreshPriceAfterQuery();
            }
        });
    }

    private void refreshPriceAfterQuery() {
        // SKU details are queried first; the price text is updated only once they have loaded,
        // because getPrice reads what that query stored.
        BillingHelper.querySkuDetails(billingClient, TemplateDownloaderScreen.this, new OnSkuLoadedListener() {
            @Override
            public void onSkuLoaded() {
                updatePriceText();
            }
        });
    }

    /**
     * The SKU chosen here follows the same order as the purchase button, so the shown price
     * belongs to the subscription actually bought.
     */
    private void updatePriceText() {
        final TextView text = (TextView) findViewById(R.id.text_view_weekly_charge);
        String sku = AppPreferences.getOfferSku(this);
        if (sku != null) {
            // The value stored under the SKU plus "_duration" is read as a duration.
            // getDurationText turns it into a format pattern, and the SKU's price is inserted into
            // that pattern.
            long iapPriceMicroAmount = BillingHelper.getPromoDuration(TemplateDownloaderScreen.this, sku + "_duration");
            String currencyCode = BillingHelper.getDurationText(TemplateDownloaderScreen.this, iapPriceMicroAmount);
            String price = BillingHelper.getPrice(TemplateDownloaderScreen.this, sku);
            // The formatted offer text is then placed inside the cancel-anytime string resource.
            text.setText(getString(R.string.placeholder_cancel_anytime, String.format(currencyCode, price)));
        } else if (AppPreferences.getSegment(this).equals("tier1")) {
            // The weekly price string is a format pattern that receives the price of the segment's
            // SKU.
            String formatString = String.format(getString(R.string.iap_price_weekly), BillingHelper.getPrice(this, "cutpaste.subscription.weekly07"));
            text.setText(formatString);
        } else {
            String formatStr = String.format(getString(R.string.iap_price_weekly), BillingHelper.getPrice(this, "cutpaste.subscription.weekly05"));
            text.setText(formatStr);
        }
    }

}
