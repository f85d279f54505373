/*
 * Runs a subscription upsell screen that shows the latest cut-out image, connects to the billing
 * service as soon as it is created, and fills in price and disclaimer text once product details
 * load. A purchase starts from the main button or from the trial dialog. Its result arrives in
 * onPurchasesUpdated, which hands this activity to BillingHelper.processPurchases as the
 * acknowledgement listener. onAcknowledgePurchaseResponse then either grants pro and returns
 * RESULT_OK, or returns RESULT_CANCELED. When launched with isFreeCountOver, closing opens a
 * dialog that offers the trial purchase or an ad that credits free uses. hasPurchase and
 * billingResponseCode carry state from the purchase callback to the acknowledgement callback.
 */
package com.km.cutpaste;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.km.inapppurchase.BillingHelper;
import com.km.cutpaste.util.R;
import app.image.loader.AppPreferences;
import ads.AdManager;
import ads.AdPrefs;
import callbacks.Action;
import com.km.inapppurchase.OnSkuLoadedListener;

import java.util.List;

public class UpgradeForceUpgrade extends AppCompatActivity implements View.OnClickListener, AcknowledgePurchaseResponseListener, PurchasesUpdatedListener {
    /**
     * Built in startBillingConnection during onCreate; the purchase button checks it for null and
     * shows a retry toast instead of buying.
     */
    private BillingClient billingClient;
    /**
     * Upgrade SKU read from AppPreferences; when it is null, the tier-specific weekly id is used
     * for both the price text and the purchase.
     */
    private String productId;
    private TextView weeklyPriceText;
    private ImageView closeButton;
    private TextView disclaimerText;
    private TextView startFreeTrialButton;
    private ImageView outputImage;
    /**
     * Comes from the intent extra isFreeCountOver, defaulting to false; it decides whether the
     * close button opens the trial dialog or just cancels.
     */
    private boolean freeCountOver;
    /**
     * Set only when an OK purchase update carries at least one purchase, so a later non-OK
     * acknowledgement is still treated as a success.
     */
    private boolean hasPurchase;
    /**
     * Response code of the latest purchase update, kept so the acknowledgement callback can report
     * it alongside its own code.
     */
    private int billingResponseCode;
    private TextView freeUsageText;
    /**
     * Cleared by resetUpgradePending whenever the dialog's upgrade or close button is tapped.
     */
    private boolean upgradePending;

    /**
     * Builds and shows the trial dialog; b is true when opened from the close button with the free
     * count used up, and then closing the dialog also closes the activity.
     */
    private void showFreeTrialDialog(final boolean b) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_free_trail_manual);
        final TextView textFeature = dialog.findViewById(R.id.textFeatures);

        String text = getString(R.string.txt_iap_features_free_trail);
        final Button btnWatchVideo = dialog.findViewById(R.id.btnWatchVideo);
        final TextView textVideoAds = dialog.findViewById(R.id.txt_videoads);

        TextView price=dialog.findViewById(R.id.txt_weekly);
        // The weekly price label follows getIapTier: tier1 uses cutpaste.subscription.weekly07 and
        // any other value uses cutpaste.subscription.weekly05, matching the id the upgrade button
        // buys.
        if(AppPreferences.getIapTier(this).equals("tier1")) {


            String priceWeek=getString(R.string.after_that, BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly07"));
            price.setText(priceWeek);
        }
     else
        {
            String priceWeek=getString(R.string.after_that, BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly05"));
            price.setText(priceWeek);
        }


        // --- Setup clickable "Watch Video Ad" section ---
        String videoAdText =getString(R.string.or_watch_a_video_for_1_free_use_of_other);
        // The flags overload of Html.fromHtml exists only from API 24, so older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textVideoAds.setText(Html.fromHtml(videoAdText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textVideoAds.setText(Html.fromHtml(videoAdText));
        }

        // LinkMovementMethod makes links inside the HTML text respond to taps.
        textVideoAds.setMovementMethod(LinkMovementMethod.getInstance());

        // Ad visibility uses getSetTier, not the getIapTier preference used for prices: the ad
        // offer shows only for tier2 with a reward ad ready, and otherwise both the text and the
        // button are hidden.
        if (AppPreferences.getSetTier(getBaseContext()).equals("tier2")) {
            if (AdManager.isRewardReady()) {
                textVideoAds.setVisibility(View.VISIBLE);
                btnWatchVideo.setVisibility(View.VISIBLE);
            } else {
                textVideoAds.setVisibility(View.GONE);
                btnWatchVideo.setVisibility(View.GONE);
            }
        } else {
            textVideoAds.setVisibility(View.GONE);
            btnWatchVideo.setVisibility(View.GONE);
        }


        btnWatchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Ad choice: tier2 with the ad-free flag and an app-open ad ready shows the
                // app-open ad; tier2 without ad-free and with a reward ad ready shows a reward ad;
                // every other case also calls showRewardAd.
                if (AppPreferences.getSetTier(getBaseContext()).equals("tier2")
                        && AdPrefs.isAdFree(getBaseContext()) && AdManager.isAppOpenReady()) {
                    AdManager.showAppOpenAd(1, UpgradeForceUpgrade.this, new Action() {
                        @Override
                        public void onComplete() {
                            // Each completion adds the per-video free count to the running total,
                            // so 2 per video on a total of 3 stores 5, and then the activity
                            // returns RESULT_OK.
                            int freeCount = AppPreferences.getSaiCutVideoFree(UpgradeForceUpgrade.this);
                            int totalFree = AppPreferences.getAiCutTotalRealFree(UpgradeForceUpgrade.this);
                            AppPreferences.setAiCutTotalRealFree(UpgradeForceUpgrade.this, totalFree + freeCount);
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                } else if (AppPreferences.getSetTier(getBaseContext()).equals("tier2")
                        && !AdPrefs.isAdFree(getBaseContext()) && AdManager.isRewardReady()) {
                    AdManager.showRewardAd(1, UpgradeForceUpgrade.this, new Action() {
                        @Override
                        public void onComplete() {
                            int freeCount = AppPreferences.getSaiCutVideoFree(UpgradeForceUpgrade.this);
                            int totalFree = AppPreferences.getAiCutTotalRealFree(UpgradeForceUpgrade.this);
                            AppPreferences.setAiCutTotalRealFree(UpgradeForceUpgrade.this, totalFree + freeCount);
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                } else {

                    AdManager.showRewardAd(1, UpgradeForceUpgrade.this, new Action() {
                        @Override
                        public void onComplete() {
                            int freeCount = AppPreferences.getSaiCutVideoFree(UpgradeForceUpgrade.this);
                            int totalFree = AppPreferences.getAiCutTotalRealFree(UpgradeForceUpgrade.this);
                            AppPreferences.setAiCutTotalRealFree(UpgradeForceUpgrade.this, totalFree + freeCount);
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });

                }
            }
        });

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            textFeature.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textFeature.setText(Html.fromHtml(text));
        }
        textFeature.setMovementMethod(LinkMovementMethod.getInstance());
        // Unlike the main button, this always buys the tier's weekly id and ignores productId; the
        // outcome comes back through onPurchasesUpdated.
        dialog.findViewById(R.id.btnFreeUpgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                resetUpgradePending();
                if(AppPreferences.getIapTier(UpgradeForceUpgrade.this).equals("tier1"))
                {
                    BillingHelper.purchase2(billingClient, UpgradeForceUpgrade.this, "cutpaste.subscription.weekly07", UpgradeForceUpgrade.this);
                }
                else
                {
                    BillingHelper.purchase2(billingClient, UpgradeForceUpgrade.this, "cutpaste.subscription.weekly05", UpgradeForceUpgrade.this);
                }
            }
        });
        // With b false only the dialog goes away and the upsell screen stays; with b true the
        // activity is closed as well.
        dialog.findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                resetUpgradePending();
                if (b) {
                    finish();
                    setResult(RESULT_CANCELED);
                }

            }
        });
        // The manual option in the shared dialog layout is always hidden on this screen.
        TextView btnManual = dialog.findViewById(R.id.btnManual);
        btnManual.setVisibility(View.GONE);


        // Makes the dialog 90% of the screen width and centres it, so a 1080 px wide display gives
        // a 972 px dialog.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float dialogWindowWidth = displayMetrics.widthPixels * 0.9f;
        layoutParams.width = (int) dialogWindowWidth;
        layoutParams.gravity = Gravity.CENTER;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Runs on the UI thread after product details load. With a saved productId it reads the period
     * stored under productId + "_duration", maps it to a price pattern and a disclaimer note, and
     * formats the product label into the pattern. Without one it uses iap_price_weekly and leaves
     * the disclaimer unchanged.
     */
    private void updatePrices() {
        if(AppPreferences.getIapTier(UpgradeForceUpgrade.this).equals("tier1")) {
            if (productId != null) {

                String savedPeriod = BillingHelper.getSavedPeriod(this, productId + "_duration");
                String priceLabel = BillingHelper.getPriceForPeriod(this, savedPeriod);
                String disclaimer = BillingHelper.getBillingPeriodNote(this, savedPeriod);
                disclaimerText.setText(disclaimer);
                // priceLabel is used as the format pattern, so the product label appears only
                // where that pattern has a specifier such as %s.
                String summary = String.format(priceLabel, BillingHelper.getProductLabel(this, productId));
                weeklyPriceText.setText(summary);

            } else {
                weeklyPriceText.setText(String.format(getString(R.string.iap_price_weekly), BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly07")));
            }
        }
        else
        {

            // Both tier branches treat a non-null productId the same way; the tier only changes
            // the fallback weekly id.
            if (productId != null) {

                String savedPeriod = BillingHelper.getSavedPeriod(this, productId + "_duration");
                String priceLabel = BillingHelper.getPriceForPeriod(this, savedPeriod);
                String disclaimer = BillingHelper.getBillingPeriodNote(this, savedPeriod);
                disclaimerText.setText(disclaimer);
                String summary = String.format(priceLabel, BillingHelper.getProductLabel(this, productId));
                weeklyPriceText.setText(summary);

            } else {
                weeklyPriceText.setText(String.format(getString(R.string.iap_price_weekly), BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly05")));
            }
        }



    }



    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A null result is logged and ignored, so neither response code nor hasPurchase changes.
        if (billingResult == null) {
            Log.wtf("KM", "onPurchasesUpdated: null BillingResult");
            return;
        }
        // Stored in the field so the acknowledgement callback can report it later.
        billingResponseCode = billingResult.getResponseCode();
        // Every code except OK is only logged, and the screen stays open for another attempt.
        switch (billingResponseCode) {
            case BillingResponseCode.DEVELOPER_ERROR:
                Log.e("KM", "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i("KM", "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingResponseCode.ITEM_NOT_OWNED:
                Log.i("KM", "onPurchasesUpdated: The user does not own this item");
                break;
            case BillingResponseCode.USER_CANCELED:
                Log.i("KM", "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.i("KM", "onPurchasesUpdated: The feature is not supported");
                break;
            // processPurchases is called even when purchases is null; hasPurchase becomes true
            // only for a non-empty list.
            case BillingResponseCode.OK:
                if (purchases != null) {
                    if (purchases.size() > 0) {
                        hasPurchase = true;
                    }
                    BillingHelper.processPurchases(billingClient, purchases, this);
                } else BillingHelper.processPurchases(billingClient, null, this);
                break;
        }

    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // developerPayload is a shared static set by startBillingConnection; acknowledgements
        // received while another screen's name is stored there are ignored.
        if (!BillingHelper.developerPayload.equals(UpgradeForceUpgrade.class.getSimpleName()))
            return;
        int responseCode = billingResult.getResponseCode();
        // Failure needs both a non-OK acknowledgement and no purchase seen, so an acknowledgement
        // error after an OK update with one purchase still takes the success branch.
        if (billingResult.getResponseCode() != BillingResponseCode.OK && !hasPurchase) {
            // The report gets the purchase-update code, the acknowledgement code and whether the
            // upgrade is counted as successful.
            new BillingHelper.PurchaseReportTask(this, billingResponseCode, responseCode, false
            ).execute();
            setResult(RESULT_CANCELED);
            finish();
        } else {

            new BillingHelper.PurchaseReportTask(this, billingResponseCode, responseCode, true
            ).execute();
            // Success stores the pro flag and turns off ads before returning RESULT_OK to the
            // caller.
            BillingHelper.saveProFlag(this, true);
            AdManager.setAdsDisabled(true);
            Log.e("KM","UpgradeForceUpgrade:RESULT_OK");
            setResult(RESULT_OK);
            finish();
        }
    }


    public void startBillingConnection() {
        // Tags the purchase flow so that only this screen handles the acknowledgement
        BillingHelper.developerPayload = UpgradeForceUpgrade.class.getSimpleName();
        // This activity is registered as the purchase listener, so purchase results from this
        // client arrive in onPurchasesUpdated.
        billingClient = BillingHelper.buildBillingClient(this).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult responseCode) {
                loadProductDetails();

            }

            @Override
            public void onBillingServiceDisconnected() {
            }

        });
    }

    @Override
    public void onClick(View view) {
        // The close button cancels outright, unless the free count is over; then it opens the
        // trial dialog with b set to true.
        if (view.getId() == R.id.btn_close) {
            if (freeCountOver) {
                showFreeTrialDialog(true);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (view.getId() == R.id.btn_terms_of_use) {
            // The terms, privacy and cancel links each open a URL from string resources with
            // ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(this.getString(R.string.terms_url)));
            this.startActivity(intent);
        } else if (view.getId() == R.id.btn_privacy) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(this.getString(R.string.privacy_url)));
            this.startActivity(intent);
        } else if (view.getId() == R.id.btn_unsubscribe) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(this.getString(R.string.cancel_url)));
            this.startActivity(intent);
        } else if (view.getId() == R.id.btn_start_free_trial) {
            // Buys productId when it is saved, and otherwise the tier's weekly id, with the same
            // tier1 rule as the dialog.
            if (billingClient != null) {
                if(AppPreferences.getIapTier(UpgradeForceUpgrade.this).equals("tier1")) {
                    if (productId != null) {
                        BillingHelper.purchase2(billingClient, this, productId, this);
                    } else {
                        BillingHelper.purchase2(billingClient, this, "cutpaste.subscription.weekly07",  this);

                    }
                }
                else
                {
                    if (productId != null) {
                        BillingHelper.purchase2(billingClient, this, productId, this);
                    } else {
                        BillingHelper.purchase2(billingClient, this, "cutpaste.subscription.weekly05",  this);

                    }
                }
            } else
                Toast.makeText(this, getString(R.string.retry_tobuy), Toast.LENGTH_LONG).show();

        }
    }


    /**
     * Views, the intent extra and productId are all set before startBillingConnection, because
     * updatePrices later reads productId, disclaimerText and weeklyPriceText.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_upgrade_force_upgrade);
        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        findViewById(R.id.btn_terms_of_use).setOnClickListener(this);
        findViewById(R.id.btn_unsubscribe).setOnClickListener(this);
        findViewById(R.id.btn_privacy).setOnClickListener(this);
        startFreeTrialButton = findViewById(R.id.btn_start_free_trial);
        startFreeTrialButton.setOnClickListener(this);
        disclaimerText = findViewById(R.id.txt_disclaimer);
        freeCountOver = getIntent().getBooleanExtra("isFreeCountOver", false);
        productId = AppPreferences.getUpgradeSku(this);
        outputImage = findViewById(R.id.iv_output);
        // Shows the static result bitmap from AICutActivityInPaint when one exists, and otherwise
        // leaves the layout's image.
        if (com.km.cutpaste.inpaint.AICutActivityInPaint.resultBitmap != null) {
            outputImage.setImageBitmap(com.km.cutpaste.inpaint.AICutActivityInPaint.resultBitmap);
        }
        // The span covers the whole four-character " PRO" string, including its leading space, and
        // colours it theme red when appended to the title.
        SpannableString ss = new SpannableString(" PRO");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.theme_red));
        ss.setSpan(foregroundColorSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((AppCompatTextView) findViewById(R.id.txt_lbl_try_cut_paste)).append(ss);
        weeklyPriceText = findViewById(R.id.txt_weekly);
        freeUsageText = findViewById(R.id.txt_free_usage);
        // INVISIBLE keeps the free-usage text's layout space when hidden; when the count is over
        // the text shows and the close icon becomes a back arrow.
        if (!freeCountOver) {
            freeUsageText.setVisibility(View.INVISIBLE);
        } else {
            freeUsageText.setVisibility(View.VISIBLE);
            closeButton.setImageResource(R.drawable.ic_arrow_back);
        }

        startBillingConnection();
    }

    /**
     * updatePrices touches views, so it goes through runOnUiThread, which runs it at once on the
     * main thread or queues it from any other thread.
     */
    private void loadProductDetails() {
        BillingHelper.queryInAppDetails(billingClient, this, new OnSkuLoadedListener() {
            @Override
            public void onSkuLoaded() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updatePrices();
                    }
                });
            }
        });
    }


    /**
     * Called by both dialog buttons before they act.
     */
    private void resetUpgradePending() {
        upgradePending = false;
    }


}
