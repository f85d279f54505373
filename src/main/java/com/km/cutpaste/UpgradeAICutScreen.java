/*
 * Shows the prices of a one-time product and several subscriptions, lets the user buy one through
 * the Play Billing client or watch an ad for a single free use, and then opens the AI cut editor
 * or the manual cut screen. onCreate fills the price labels, reads the image extras and starts the
 * billing connection; once setup finishes, SKU details load and the labels refresh. Purchase taps
 * go through BillingHelper.purchase2 with this activity as listener. onPurchasesUpdated hands the
 * purchases to BillingHelper, and onAcknowledgePurchaseResponse saves the pro flag and launches
 * the editor. An ad reward only sets rewardVideoWatched, and onResume does the launch, forwarding
 * url, licence and isStickerCall taken from the starting intent.
 */
package com.km.cutpaste;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.util.R;
import com.km.inapppurchase.BillingHelper;

import app.image.loader.AppPreferences;
import app.image.ImageUtils;
import ads.AdManager;
import ads.AdPrefs;
import listeners.OnRewardListener;
import com.km.inapppurchase.OnSkuLoadedListener;

import java.util.List;

public class UpgradeAICutScreen extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    private TextView weeklyFreeText;
    /**
     * Response code of the latest onPurchasesUpdated call, kept so the acknowledgement report can
     * send it together with the acknowledgement's own code.
     */
    private int billingResponseCode;
    private BillingClient billingClient;
    /**
     * Set when a successful update carries at least one purchase; onAcknowledgePurchaseResponse
     * then treats the purchase as done even if the acknowledgement result is not OK.
     */
    private boolean purchased;
    private String url;
    private boolean isStickerCall;
    private String licence;
    private boolean launchFromCrazart;
    /**
     * Request codes checked in onActivityResult; results for any other code are ignored.
     */
    private final int videoProRequestCode = 20004;
    private final int subscriptionRequestCode = 204;
    private TextView onetimeText, monthlyText, weeklyText;
    /**
     * Set from ad reward callbacks while the ad covers this screen and read in onResume, which
     * runs once the ad closes.
     */
    private boolean rewardVideoWatched = false;

    static {
        // Lets AppCompat inflate vector drawables from resources on platform versions without
        // native vector support.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_aicut_screen);

        onetimeText = findViewById(R.id.txt_onetime);
        monthlyText = findViewById(R.id.txt_monthly);
        weeklyText = findViewById(R.id.txt_weekly);
        weeklyFreeText = findViewById(R.id.txt_weekly_free);

        // Runs before billing is connected, so the labels show whatever BillingHelper already has;
        // loadSkuDetails calls this again after the query. It must follow the findViewById calls
        // above, or the text views are still null.
        updatePrices();

        // The reward-video row shows only when the user is not ad-free and a reward ad is already
        // loaded; every other case hides it.
        if (!AdPrefs.isAdFree(getBaseContext())) {
            if (AdManager.isRewardReady()) {
                findViewById(R.id.layout_rewardvideo).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layout_rewardvideo).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.layout_rewardvideo).setVisibility(View.GONE);
        }

        // The connection is asynchronous, so the extras below are read before any billing callback
        // can use url or licence.
        setupBillingClient();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("url");
            licence = extras.getString("licence");
            launchFromCrazart = extras.getBoolean("launchFromCrazart");
            isStickerCall = extras.getBoolean("isStickerCall");

        }
    }

    @Override
    protected void onResume() {
        // After a reward, opens the AI editor with isRewardVideo set and finishes, so Back does
        // not return to this upgrade screen.
        if (rewardVideoWatched) {
            Intent intent = new Intent();
            intent.setClass(this, com.km.cutpaste.inpaint.AICutActivityInPaint.class);
            intent.putExtra("url", url);
            intent.putExtra("iscut", true);
            intent.putExtra("licence", licence);
            intent.putExtra("iscollage", false);
            intent.putExtra("isStickerCall", isStickerCall);
            intent.putExtra("isRewardVideo", rewardVideoWatched);
            startActivity(intent);
            finish();
        }
        super.onResume();
    }

    private void loadSkuDetails() {

        // Called only from onBillingSetupFinished, whatever that result's code is; the callback
        // reruns updatePrices so the labels pick up the loaded details.
        BillingHelper.queryInAppDetails(billingClient, UpgradeAICutScreen.this, new OnSkuLoadedListener() {
            @Override
            public void onSkuLoaded() {
                Log.e("KM", "onSkuLoaded : updating IAP charges in UI");
                UpgradeAICutScreen.this.updatePrices();
            }
        });

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    public void onClickSubscribeMonthly(View view) {
        // Each subscribe handler starts the purchase flow for the product id it names, with this
        // activity receiving the acknowledgement.
        BillingHelper.purchase2(billingClient, this, "cutpaste.subscription.weekly04", this);
    }

    public void onClickSubscribeOneTime(View view) {
        BillingHelper.purchase2(billingClient, this, "cutpaste.onetime02", this);
    }

    public void onClickSubscribeWeekly(View view) {
        BillingHelper.purchase2(billingClient, this, "cutpaste.subscription.weekly04", this);
    }

    public void onClickSubscribeYearly(View view) {
        BillingHelper.purchase2(billingClient, this, "cutpaste.subscription.monthly03", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onFreeTrialClick(View view) {
        BillingHelper.purchase2(billingClient, this, "cutpaste.subscription.weekly05", this);
    }

    public void onManualClick(View view) {
        // Passes false so closing the dialog leaves this screen open.
        showFreeTrialDialog(false);
    }

    public void onRewardAdClick(View view) {
        // The reward callback decrements the saved counter and only raises the flag; the editor is
        // launched from onResume.
        AdManager.showRewardAd(1, this, new OnRewardListener() {
            @Override
            public void onRewarded() {
                ImageUtils.decrementSavedCounter(UpgradeAICutScreen.this);
                rewardVideoWatched = true;
            }
        });
    }

    /**
     * Builds and shows the free-trial dialog; finishOnClose decides whether the close icon also
     * finishes this activity.
     */
    private void showFreeTrialDialog(final boolean finishOnClose) {

        final Dialog dialog = new Dialog(UpgradeAICutScreen.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_free_trail_manual);

        final TextView textFeatures = dialog.findViewById(R.id.textFeatures);
        String strFeatures = getString(R.string.txt_iap_features_free_trail);



        final View btnWatchVideo = dialog.findViewById(R.id.btnWatchVideo);
        final TextView txtvideo = dialog.findViewById(R.id.txt_videoads);
        final TextView txt_weekly = dialog.findViewById(R.id.txt_weekly);

        // The tier chooses the trial product: "tier1" uses weekly07, anything else weekly05. The
        // purchase button below makes the same choice, so the quoted price matches the product
        // bought.
        if (AppPreferences.getIapTier(this).equals("tier1")) {
            txt_weekly.setText(getString(R.string.after_that, BillingHelper.getProductLabel(UpgradeAICutScreen.this, "cutpaste.subscription.weekly07")));
        } else {
            txt_weekly.setText(getString(R.string.after_that, BillingHelper.getProductLabel(UpgradeAICutScreen.this, "cutpaste.subscription.weekly05")));
        }

        String strallvideos = getString(R.string.or_watch_a_video_for_1_free_use_of_other);


        // API 24 and later take the flag overload of Html.fromHtml; older versions use the
        // one-argument form. LinkMovementMethod makes links in the text tappable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtvideo.setText(Html.fromHtml(strallvideos, Html.FROM_HTML_MODE_LEGACY));
        } else {
            txtvideo.setText(Html.fromHtml(strallvideos));
        }
        txtvideo.setMovementMethod(LinkMovementMethod.getInstance());


        // The video option is shown only when the stored set tier is "tier2" and an app-open ad is
        // ready; otherwise both its text and button are hidden.
        if (AppPreferences.getSetTier(getBaseContext()).equals("tier2") && AdManager.isAppOpenReady()) {
            txtvideo.setVisibility(View.VISIBLE);
            btnWatchVideo.setVisibility(View.VISIBLE);
        } else {
            txtvideo.setVisibility(View.GONE);
            btnWatchVideo.setVisibility(View.GONE);

        }

        btnWatchVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // With tier "tier2", ad-free status and an app-open ad ready, the app-open ad
                // grants the reward; the return keeps the reward ad below from also being shown.
                // Any other case falls through to the reward ad.
                if (AppPreferences.getSetTier(UpgradeAICutScreen.this.getBaseContext()).equals("tier2") && AdPrefs.isAdFree(getBaseContext()) && AdManager.isAppOpenReady()) {
                    AdManager.showAppOpenAd(1, UpgradeAICutScreen.this, new OnRewardListener() {
                        @Override
                        public void onRewarded() {
                            ImageUtils.decrementSavedCounter(UpgradeAICutScreen.this);
                            rewardVideoWatched = true;
                        }
                    });
                    return;
                }

                AdManager.showRewardAd(1, UpgradeAICutScreen.this, new OnRewardListener() {
                    @Override
                    public void onRewarded() {
                        ImageUtils.decrementSavedCounter(UpgradeAICutScreen.this);
                        rewardVideoWatched = true;
                    }
                });
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textFeatures.setText(Html.fromHtml(strFeatures, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textFeatures.setText(Html.fromHtml(strFeatures));
        }
        textFeatures.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.findViewById(R.id.btnFreeUpgrade).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

                // Same tier test as the label above; the chosen trial product is bought with this
                // activity as listener.
                if (AppPreferences.getIapTier(UpgradeAICutScreen.this).equals("tier1")) {
                    BillingHelper.purchase2(billingClient, UpgradeAICutScreen.this, "cutpaste.subscription.weekly07", UpgradeAICutScreen.this);
                } else {
                    BillingHelper.purchase2(billingClient, UpgradeAICutScreen.this, "cutpaste.subscription.weekly05", UpgradeAICutScreen.this);
                }

            }
        });

        dialog.findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (finishOnClose) {
                    finish();
                }
            }
        });

        TextView btnManual = (TextView) dialog.findViewById(R.id.btnManual);
        // Adds the underline flag on top of the paint flags already taken from textFeatures.
        btnManual.setPaintFlags(textFeatures.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        dialog.findViewById(R.id.btnManual).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The manual path opens CutPhotoScreen with the same url and licence but without
                // the isStickerCall or isRewardVideo extras, then finishes this screen.
                Intent intent = new Intent();
                intent.setClass(UpgradeAICutScreen.this, CutPhotoScreen.class);
                intent.putExtra("url", url);
                intent.putExtra("iscut", true);
                intent.putExtra("licence", licence);
                intent.putExtra("iscollage", false);
                startActivity(intent);
                finish();
            }
        });

        // Copies the dialog window attributes, sets the width to 90 percent of the screen, e.g.
        // 1080 px becomes 972 px, centers it and applies them once the dialog is shown.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        layoutParams.width = (int) (displaymetrics.widthPixels * 0.90f);
        layoutParams.gravity = Gravity.CENTER;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);


    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        // Returns early on a null result, so billingResponseCode keeps its previous value.
        if (billingResult == null) {
            Log.wtf("KM", "onPurchasesUpdated: null BillingResult");

            return;
        }
        billingResponseCode = billingResult.getResponseCode();

        switch (billingResponseCode) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.i("KM", "onPurchasesUpdated: The feature is not supported");
                break;
            case BillingClient.BillingResponseCode.OK:
                // A null list still goes to processPurchases; a non-empty list also sets purchased
                // first, so the acknowledgement callback can read it.
                if (list == null) {
                    BillingHelper.processPurchases(billingClient, null, this);
                } else {
                    if (list.size() > 0)
                        purchased = true;
                    BillingHelper.processPurchases(billingClient, list, this);
                }

                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("KM", "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e("KM", "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i("KM", "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Log.i("KM", "onPurchasesUpdated: The user does not own this item");
                break;
        }

    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // BillingHelper.developerPayload is static and set in setupBillingClient; if another
        // screen has since put its own name there, this callback returns at once.
        if (!BillingHelper.developerPayload.equals(UpgradeAICutScreen.class.getSimpleName())) return;
        int responseCode = billingResult.getResponseCode();


        // Success when the acknowledgement is OK or an earlier update delivered purchases; e.g. a
        // non-empty purchase list with a failed acknowledgement still unlocks pro. Both response
        // codes go into the report.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || purchased) {
            new BillingHelper.PurchaseReportTask(this, billingResponseCode, responseCode, true).execute();

            // Stores the pro flag and turns ads off, then opens the AI editor with url, licence
            // and iscut and finishes this screen.
            BillingHelper.saveProFlag(this, true);
            AdManager.setAdsDisabled(true);

            //launch further
            Intent intent = new Intent();
            intent.setClass(this, com.km.cutpaste.inpaint.AICutActivityInPaint.class);
            intent.putExtra("url", url);
            intent.putExtra("iscut", true);
            intent.putExtra("licence", licence);
            startActivity(intent);
            finish();

        } else {
            // On failure only the report runs and the user stays on this screen.
            new BillingHelper.PurchaseReportTask(this, billingResponseCode, responseCode, false).execute();
        }

    }

    public void setupBillingClient() {

        // Sets the static payload that onAcknowledgePurchaseResponse checks, before the client
        // that delivers those callbacks is built.
        BillingHelper.developerPayload = UpgradeAICutScreen.class.getSimpleName();

        billingClient = BillingHelper.buildBillingClient(this)
                .setListener(this)
                .build();
        // Setup completion triggers the SKU query; a disconnect is ignored and no reconnect is
        // attempted.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                loadSkuDetails();
            }
        });


    }

    private void updatePrices() {
        onetimeText.setText(BillingHelper.getProductLabel(this, "cutpaste.onetime02"));

        monthlyText.setText(BillingHelper.getProductLabel(this, "cutpaste.subscription.monthly03"));

        weeklyText.setText(BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly04"));

        // The weekly05 label is inserted into the after_that string rather than shown on its own
        // like the other three.
        weeklyFreeText.setText(getString(R.string.after_that, BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly05")));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) return;

        if (requestCode == videoProRequestCode) {

            Toast.makeText(this, getString(R.string.video_proenabled), Toast.LENGTH_LONG).show();
        } else if (requestCode == subscriptionRequestCode && data != null && billingClient!=null) {

            // Buys the product named in the purcaseType extra, or monthly01 when absent; this
            // branch needs a returned intent and a built billing client.
            String purcaseType = data.getStringExtra("purcaseType");
            if (purcaseType == null)
                purcaseType = "cutpaste.subscription.monthly01";

            BillingHelper.purchase2(billingClient, this, purcaseType, this);
        }
    }


}
