/*
 * Shows a lifetime-upgrade offer screen. It renders HTML offer text, previews a trimmed copy of
 * the shared result bitmap on a checkerboard view, and links to the privacy, terms and
 * cancellation pages. onCreate ends by connecting a billing client. When setup finishes, whatever
 * its result, product details are queried and the price labels are filled. A purchase result
 * arrives in onPurchasesUpdated, which records the response code and whether any purchase reached
 * PURCHASED. onAcknowledgePurchaseResponse reads those two fields to report the outcome, set the
 * pro flag and finish with OK or CANCELED.
 */
package com.km.inapppurchase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.km.cutpaste.inpaint.AICutActivityInPaint;
import com.km.cutpaste.util.R;
import com.km.cutpaste.view.CheckerBoardView;

import app.image.ImageUtils;
import ads.AdManager;
import com.km.inapppurchase.OnSkuLoadedListener;

import java.util.List;

public class UpgradeExtendedOfferScreen extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    /**
     * Request code whose OK result only shows a toast that pro video is enabled.
     */
    private final int videoProRequestCode = 20004;
    /**
     * Request code whose OK result carries the product id to buy in an intent extra.
     */
    private final int purchaseRequestCode = 204;
    private AppCompatTextView oneTimeOfferView;
    private TextView oldPriceView;
    private TextView newPriceView;
    private Button upgradeButton;

    private BillingClient billingClient;
    private Bitmap previewBitmap;
    private CheckerBoardView checkerBoard;
    private TextView subscriptionInfoView;
    /**
     * Response code of the latest purchase update, kept so the acknowledgement report can send it
     * alongside the acknowledgement code.
     */
    private int lastResponseCode;
    /**
     * Set when an OK update holds a PURCHASED purchase and never reset, so a later failed
     * acknowledgement still takes the success path.
     */
    private boolean purchaseCompleted;

    /**
     * Called only from the SKU-loaded callback, so until then the views show their layout text;
     * the offer price, button and info text all use onetime01, while the crossed-out old price
     * uses onetime04.
     */
    private void updatePriceLabels() {
        subscriptionInfoView.setText(String.format(getString(R.string.lifetime_subscription_info), BillingHelper.getProductLabel(this, "cutpaste.onetime01")));
        oldPriceView.setText(String.format(getString(R.string.old_price), BillingHelper.getProductLabel(this, "cutpaste.onetime04")));
        newPriceView.setText(String.format(getString(R.string.offer_price), BillingHelper.getProductLabel(this, "cutpaste.onetime01")));
        upgradeButton = findViewById(R.id.btn_upgrade);
        upgradeButton.setText(String.format(getString(R.string.upgrade_now_price), BillingHelper.getProductLabel(this, "cutpaste.onetime01")));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf("KM", "onPurchasesUpdated: null BillingResult");
            return;
        }

        // Stored before the switch so that every outcome, including codes the switch ignores,
        // reaches the later report.
        lastResponseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        switch (lastResponseCode) {
            case BillingClient.BillingResponseCode.OK:
                // An OK result with no list is still forwarded, with null, to
                // BillingHelper.processPurchases.
                if (purchases == null) {
                    BillingHelper.processPurchases(billingClient, null, this);
                } else {
                    // Stops at the first PURCHASED entry; pending or null entries leave the flag
                    // unchanged, but the whole list is still processed.
                    for (Purchase purchase : purchases) {
                        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            purchaseCompleted = true;
                            break;
                        }
                    }
                    BillingHelper.processPurchases(billingClient, purchases, this);
                }
                break;

            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i("KM", "onPurchasesUpdated: The user already owns this item");
                break;

            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Log.i("KM", "onPurchasesUpdated: The user does not own this item");
                break;

            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e("KM", "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("KM", "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.i("KM", "onPurchasesUpdated: The feature is not supported");
                break;
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        int lastAcknowledgeResponseCode = billingResult.getResponseCode();
        String lastAcknowledgeResponseMessage = billingResult.getDebugMessage();

        // Failure is reported only when the acknowledgement is not OK and no PURCHASED purchase
        // was seen. For example, an acknowledgement ERROR after a PURCHASED update still reports
        // success, saves the pro flag, disables ads and returns RESULT_OK.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK && !purchaseCompleted) {
            new BillingHelper.PurchaseReportTask(this, lastResponseCode, lastAcknowledgeResponseCode, false).execute();
            setResult(RESULT_CANCELED);
            finish();
        } else {
            new BillingHelper.PurchaseReportTask(this, lastResponseCode, lastAcknowledgeResponseCode, true).execute();
            BillingHelper.saveProFlag(this, true);
            AdManager.setAdsDisabled(true);
            setResult(RESULT_OK);
            finish();
        }
    }

    public void initBillingClient() {
        // Sets a static field shared through BillingHelper before the client is built, so any
        // later purchase uses this class name.
        BillingHelper.developerPayload = UpgradeExtendedOfferScreen.class.getSimpleName();
        billingClient = BillingHelper.buildBillingClient(this).setListener(this).build();
        // Setup callback ignores the result code, so the details query runs even when setup
        // failed; the disconnect callback does nothing.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                loadSkuDetails();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Makes a mutable ARGB_8888 copy of the static result bitmap off the UI thread, then trims its
     * transparent edges; the field is written in the background and read in onPostExecute on the
     * UI thread.
     */
    private class PreviewBitmapTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // The static bitmap is read again here; the non-null check in onCreate happens before
            // the task starts.
            previewBitmap = AICutActivityInPaint.resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
            previewBitmap = ImageUtils.trimTransparentEdges(previewBitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Shows the preview only when a bitmap came out of the background step.
            if (previewBitmap != null) {
                checkerBoard.setImageBitmap(previewBitmap);
                checkerBoard.setBackgroundMode(2, 0);
            }
            super.onPostExecute(aVoid);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case purchaseRequestCode:
                    // Without both the intent data and a built billing client, no purchase is
                    // started.
                    if (data != null && billingClient != null) {
                        // The extra key must match the sender's spelling exactly; if it is
                        // missing, the monthly subscription id is bought instead.
                        String responseCode = data.getStringExtra("purcaseType");
                        if (responseCode == null) {
                            responseCode = "cutpaste.subscription.monthly01";
                        }
                        BillingHelper.purchase2(billingClient, this, responseCode, this);
                    }
                    break;

                case videoProRequestCode:
                    Toast.makeText(this, getString(R.string.video_proenabled), Toast.LENGTH_LONG).show();
                    break;
            }
        }

    }

    /**
     * Cancels and closes the screen, the same as the continue link.
     */
    public void onCloseClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_extended_upgrade_offer);
        oneTimeOfferView = findViewById(R.id.tv_onetime_offer);

        String oneTimeOfferHtml = getString(R.string.one_time_offer_to_lifetime_upgrade);
        // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24 (N), so
        // older devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Spanned sp = Html.fromHtml(oneTimeOfferHtml, Html.FROM_HTML_MODE_LEGACY);
            oneTimeOfferView.setText(sp);
        } else {
            Spanned sp = Html.fromHtml(oneTimeOfferHtml);
            oneTimeOfferView.setText(sp);
        }

        oldPriceView = findViewById(R.id.tv_old_price);
        newPriceView = findViewById(R.id.tv_new_price);
        TextView continueView = findViewById(R.id.tv_continue);
        // ORs in the underline flag so that the paint flags already set on the view are kept.
        continueView.setPaintFlags(continueView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        continueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        checkerBoard = findViewById(R.id.cbv_preview);

        // The preview task runs only when another screen has left a result bitmap behind.
        if (AICutActivityInPaint.resultBitmap != null) {
            new PreviewBitmapTask().execute();
        }

        subscriptionInfoView = findViewById(R.id.tv_subscription_info);
        View privacyView = findViewById(R.id.txt_privacy);
        View termsView = findViewById(R.id.txt_terms);
        View cancelLink = findViewById(R.id.txt_cancel_subscription);
        // Each link opens a URL from string resources with ACTION_VIEW, leaving the choice of app
        // to the system.
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(getString(R.string.privacy_url)));
                startActivity(browserIntent);
            }
        });
        cancelLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(getString(R.string.cancel_url)));
                startActivity(browserIntent);
            }
        });

        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(getString(R.string.terms_url)));
                startActivity(browserIntent);
            }
        });

        // Runs last because the SKU callback writes to the price and info views, which must
        // already be looked up.
        initBillingClient();
    }

    /**
     * The listener fires after BillingHelper has loaded product details, so getProductLabel can
     * return prices for the labels.
     */
    private void loadSkuDetails() {
        BillingHelper.queryInAppDetails(billingClient, this, new OnSkuLoadedListener() {
            @Override
            public void onSkuLoaded() {
                Log.e("KM", "onSkuLoaded : updating IAP charges in UI");
                updatePriceLabels();
            }
        });
    }


    /**
     * Always buys onetime01, the product whose label is shown as the offer price.
     */
    public void onClickUpgradeNow(View view) {
        BillingHelper.purchase2(billingClient, this, "cutpaste.onetime01", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
