/*
 * Runs the upgrade screen for a limited feature: it shows one of two price layouts chosen by the
 * stored user tier and connects a billing client as soon as it is created. When product details
 * load, it refreshes the price labels. Purchase buttons launch billing flows whose results arrive
 * in onPurchasesUpdated and are handed to BillingHelper. onAcknowledgePurchaseResponse then saves
 * pro status and closes with RESULT_OK, or closes with RESULT_CANCELED. Rewarded video ads update
 * the stored UserProfile counters and also close with RESULT_OK. On back press, a free-trial
 * dialog may appear before the screen closes. The static BillingHelper.billingOwner is shared with
 * other screens and decides which screen's acknowledge callback acts.
 */
package com.km.cutpaste;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.km.cutpaste.util.R;
import com.km.inapppurchase.BillingHelper;

import java.util.List;

import app.image.loader.AppPreferences;
import app.image.FileStorage;

import ads.AdManager;

import model.UserProfile;

public class UpgradeFaceSwapForLimitedAccess extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    /**
     * The three text views below show prices in the non-tier1 layout; proTier1Layout holds the
     * tier1 layout.
     */
    private TextView monthlyText;
    private TextView weeklyText;
    private TextView onetimeText;
    private RelativeLayout proTier1Layout;
    private Bitmap originalBitmap;
    private BillingClient billingClient;
    /**
     * Set true when an OK purchase update carries at least one purchase. It is never reset in this
     * instance, and onAcknowledgePurchaseResponse treats it as success even if the acknowledge
     * code is not OK.
     */
    private boolean hasPurchases = false;
    /**
     * Response code of the latest purchase update, kept so it can be logged alongside the
     * acknowledge code.
     */
    private int lastResponseCode;
    private LinearLayout proLayout;
    private AppCompatImageView processedImage;
    private boolean purchaseInProgress;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Shows the video-ad panel only when there is no free trial and a video ad is available, and
     * then hides both pro layouts. Both click listeners are attached whether or not the panel is
     * visible.
     */
    private void setupVideoAds() {
        final LinearLayout videoLayout = findViewById(R.id.layout_video_ads);
        final CardView videoCard = findViewById(R.id.card_video_ads);
        final AppCompatButton upgrade = findViewById(R.id.btn_upgrade);
        if (!BillingHelper.hasFreeTrial(getBaseContext()) && ads.AdManager.isVideoAdAvailable()) {
            videoLayout.setVisibility(View.VISIBLE);
            proTier1Layout.setVisibility(View.GONE);
            proLayout.setVisibility(View.GONE);
        } else {
            videoLayout.setVisibility(View.GONE);
        }
        videoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ads.AdManager.showRewardedAd(1, UpgradeFaceSwapForLimitedAccess.this, new callbacks.RewardCallback() {
                    @Override
                    public void onRewardEarned() {
                        // Read-modify-write of the stored profile. If no profile is stored,
                        // nothing is saved, but the screen still finishes with RESULT_OK.
                        UserProfile userProfile = (UserProfile) FileStorage.readFromFilesDir(UpgradeFaceSwapForLimitedAccess.this, FileStorage.PROFILE_KEY);
                        if (userProfile != null) {
                            int videoAdCount = userProfile.getVideoAdCount();
                            videoAdCount++;
                            userProfile.setVideoAdCount(videoAdCount);
                            FileStorage.writeToFilesDir(UpgradeFaceSwapForLimitedAccess.this, userProfile, FileStorage.PROFILE_KEY);
                        }
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
            }
        });
        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subscription screen's result comes back to onActivityResult under
                // iapRequestCode (204).
                com.km.inapppurchase.BillingHelper.launchSubscriptionScreen(UpgradeFaceSwapForLimitedAccess.this, iapRequestCode);
            }
        });
    }

    /**
     * Builds a custom dialog that is 90% of the screen width. The finish flag decides whether
     * closing the dialog also ends this activity; onBackPressed passes true.
     */
    private void showFreeTrialDialog(final boolean finish) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_free_trail_manual);
        TextView featuresText = dialog.findViewById(R.id.textFeatures);
        String features = getString(R.string.txt_iap_features_free_trail);
        View videoAds = dialog.findViewById(R.id.btnWatchVideo);
        TextView videoAdsText = dialog.findViewById(R.id.txt_videoads);
        TextView weekly = dialog.findViewById(R.id.txt_weekly);
        // The price line uses the user tier, while the video row below uses the active tier, which
        // is read through a different preference getter.
        if (AppPreferences.getUserTier(UpgradeFaceSwapForLimitedAccess.this).equals("tier1")) {
            weekly.setText(getString(R.string.after_that,com.km.inapppurchase.BillingHelper.getPrice(UpgradeFaceSwapForLimitedAccess.this, "cutpaste.subscription.weekly07")));
        } else {
            weekly.setText(getString(R.string.after_that,com.km.inapppurchase.BillingHelper.getPrice(UpgradeFaceSwapForLimitedAccess.this, "cutpaste.subscription.weekly05")));
        }
        String videoAdsLabel = getString(R.string.or_watch_a_video_for_1_free_use_of_other);
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.N) {
            Spanned result = Html.fromHtml(videoAdsLabel, Html.FROM_HTML_MODE_LEGACY);
            videoAdsText.setText(result);
        } else {
            Spanned result = Html.fromHtml(videoAdsLabel);
            videoAdsText.setText(result);
        }
        videoAdsText.setMovementMethod(LinkMovementMethod.getInstance());
        // The video-ad row is shown only when the active tier is "tier2" and a video ad is
        // available right now.
        if (AppPreferences.getActiveTier(getBaseContext()).equals("tier2") && ads.AdManager.isVideoAdAvailable()) {
            videoAdsText.setVisibility(View.VISIBLE);
            videoAds.setVisibility(View.VISIBLE);
        } else {
            videoAdsText.setVisibility(View.GONE);
            videoAds.setVisibility(View.GONE);
        }
        videoAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Conditions are checked again at click time. A premium reward (active tier2, free
                // trial, premium ad available) adds one to videoAdCount. Otherwise a standard
                // rewarded ad adds creditsPerAd to creditCount; for example, 3 credits per ad
                // added to 2 stored credits saves 5.
                if (AppPreferences.getActiveTier(UpgradeFaceSwapForLimitedAccess.this.getBaseContext()).equals("tier2")
                        && BillingHelper.hasFreeTrial(UpgradeFaceSwapForLimitedAccess.this.getBaseContext())
                        && ads.AdManager.isPremiumRewardAvailable()) {
                    ads.AdManager.showPremiumRewardedAd(1, UpgradeFaceSwapForLimitedAccess.this, new callbacks.RewardCallback() {
                        @Override
                        public void onRewardEarned() {
                            UserProfile userProfile = (UserProfile) FileStorage.readFromFilesDir(UpgradeFaceSwapForLimitedAccess.this, FileStorage.PROFILE_KEY);
                            if (userProfile != null) {
                                int videoAdCount = userProfile.getVideoAdCount();
                                videoAdCount++;
                                userProfile.setVideoAdCount(videoAdCount);
                                FileStorage.writeToFilesDir(UpgradeFaceSwapForLimitedAccess.this, userProfile, FileStorage.PROFILE_KEY);
                            }
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                } else {
                    ads.AdManager.showRewardedAd(1, UpgradeFaceSwapForLimitedAccess.this, new callbacks.RewardCallback() {
                        @Override
                        public void onRewardEarned() {
                            UserProfile userProfile = (UserProfile) FileStorage.readFromFilesDir(UpgradeFaceSwapForLimitedAccess.this, FileStorage.PROFILE_KEY);
                            if (userProfile != null) {
                                int credits = userProfile.getCreditsPerAd();
                                credits += userProfile.getCreditCount();
                                userProfile.setCreditCount(credits);
                                FileStorage.writeToFilesDir(UpgradeFaceSwapForLimitedAccess.this, userProfile, FileStorage.PROFILE_KEY);
                            }
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                }
            }
        });
        if (sdk >= Build.VERSION_CODES.N) {
            Spanned result = Html.fromHtml(features, Html.FROM_HTML_MODE_LEGACY);
            featuresText.setText(result);
        } else {
            Spanned result = Html.fromHtml(features);
            featuresText.setText(result);
        }
        featuresText.setMovementMethod(LinkMovementMethod.getInstance());
        // Chooses the weekly product with the same tier test used for the price label, so the flow
        // matches the price the user saw.
        dialog.findViewById(R.id.btnFreeUpgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                clearPurchaseInProgress();
                if (AppPreferences.getUserTier(UpgradeFaceSwapForLimitedAccess.this).equals("tier1")) {
                    com.km.inapppurchase.BillingHelper.launchPurchaseFlow(billingClient, UpgradeFaceSwapForLimitedAccess.this, "cutpaste.subscription.weekly07", UpgradeFaceSwapForLimitedAccess.this);
                } else {
                    com.km.inapppurchase.BillingHelper.launchPurchaseFlow(billingClient, UpgradeFaceSwapForLimitedAccess.this, "cutpaste.subscription.weekly05", UpgradeFaceSwapForLimitedAccess.this);
                }
            }
        });
        dialog.findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                clearPurchaseInProgress();
                if (finish) {
                    finish();
                    setResult(Activity.RESULT_CANCELED);
                }
            }
        });
        TextView manual = dialog.findViewById(R.id.btnManual);
        manual.setVisibility(View.GONE);
        // Copies the window's current attributes so only width and gravity change. For example, a
        // 1080 px wide display gives 1080 × 0.9 = 972 px.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final float width = displayMetrics.widthPixels * 0.9f;
        params.width = (int) width;
        params.gravity = Gravity.CENTER;
        dialog.show();
        dialog.getWindow().setAttributes((WindowManager.LayoutParams) params);
    }

    /**
     * Also called from onSkuLoaded, so labels set in onCreate before product details arrive are
     * filled again once the query completes.
     */
    private void updatePrices() {
        if (AppPreferences.getUserTier(UpgradeFaceSwapForLimitedAccess.this).equals("tier1")) {
            findViewById(R.id.imageBGCover).setVisibility(View.INVISIBLE);
            findViewById(R.id.txtNonProText).setVisibility(View.GONE);
            TextView txt_free_trail = findViewById(R.id.txt_free_trail_tier_1);
            final TextView txt_yearly = findViewById(R.id.txt_yearly_tier_1);
            final TextView txt_onetime = findViewById(R.id.txt_onetime_tier_1);
            proTier1Layout.setBackgroundColor(getResources().getColor(R.color.transparent));
            txt_onetime.setText(com.km.inapppurchase.BillingHelper.getPrice(UpgradeFaceSwapForLimitedAccess.this, "cutpaste.onetime04"));
            // Puts the tier1 weekly price into the format string of the weekly-rate template.
            txt_free_trail.setText(String.format(getString(R.string.txt_iap_weeklyrate_tier1), com.km.inapppurchase.BillingHelper.getPrice(UpgradeFaceSwapForLimitedAccess.this, "cutpaste.subscription.weekly07")));
            txt_yearly.setText(com.km.inapppurchase.BillingHelper.getPrice(UpgradeFaceSwapForLimitedAccess.this, "cutpaste.subscription.yearly04"));
        } else {
            onetimeText.setText(com.km.inapppurchase.BillingHelper.getPrice(UpgradeFaceSwapForLimitedAccess.this, "cutpaste.onetime02"));
            monthlyText.setText(com.km.inapppurchase.BillingHelper.getPrice(UpgradeFaceSwapForLimitedAccess.this, "cutpaste.subscription.monthly03"));
            weeklyText.setText(com.km.inapppurchase.BillingHelper.getPrice(UpgradeFaceSwapForLimitedAccess.this, "cutpaste.subscription.weekly04"));
        }
    }

    /**
     * Both codes are constant variables, which lets them serve as case labels in onActivityResult.
     */
    private final int videoProRequestCode = 20004;
    private final int iapRequestCode = 204;
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf("KM", "onPurchasesUpdated: null BillingResult");
            return;
        }
        // Stored so the later acknowledge callback can log the purchase response code too.
        lastResponseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d("KM", "onPurchasesUpdated: " + "responseCode:" + lastResponseCode + ",debugMessage" + debugMessage);
        switch (lastResponseCode) {
            case BillingClient.BillingResponseCode.OK:
                // An OK result with a null list is still passed on to handlePurchases, as null.
                if (purchases == null) {
                    com.km.inapppurchase.BillingHelper.handlePurchases(billingClient,null, this);
                } else {
                    if (purchases.size() >0) {
                        hasPurchases = true;
                    }
                    com.km.inapppurchase.BillingHelper.handlePurchases(billingClient,purchases, this);
                }
                break;
            // Every non-OK case below only logs and leaves the screen open; codes not listed fall
            // through the switch without any action.
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e("KM", "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.i("KM", "onPurchasesUpdated: The feature is not supported");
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
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Returns early unless this class was the last one to start a billing connection, since
        // billingOwner is a static shared with other screens.
        if (!BillingHelper.billingOwner.equals(UpgradeFaceSwapForLimitedAccess.class.getSimpleName()))return;
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d("KM","onAcknowledgePurchaseResponse: responseCode:"+responseCode+",debugMessage"+debugMessage);
        // Success is logged with both codes and a true flag; pro status is saved, ad-side pro
        // access is granted, and the screen closes with RESULT_OK. Any other outcome is logged
        // with false and the screen closes with RESULT_CANCELED.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || hasPurchases) {
            new BillingHelper.PurchaseLogTask(UpgradeFaceSwapForLimitedAccess.this,lastResponseCode,responseCode,true).execute();
            com.km.inapppurchase.BillingHelper.saveProStatus(this, true);
            AdManager.setProAccessGranted(true);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            new BillingHelper.PurchaseLogTask(UpgradeFaceSwapForLimitedAccess.this,lastResponseCode,responseCode,false).execute();
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case iapRequestCode: {
                    // Needs billingClient, which startBillingConnection builds in onCreate. The
                    // product ID comes from the "purcaseType" extra, falling back to the monthly01
                    // ID when the extra is absent.
                    if (data != null && billingClient!=null) {
                        String purId = data.getStringExtra("purcaseType");
                        if (purId == null) purId = "cutpaste.subscription.monthly01";
                        com.km.inapppurchase.BillingHelper.launchPurchaseFlow(billingClient, this, purId, this);
                    }
                    break;
                }
                case videoProRequestCode: {
                    Toast.makeText(this, getString(R.string.video_proenabled), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Without an active purchase, an active tier of "tier1" or "tier2" with a free trial
        // available shows the dialog, whose close button ends the screen. All other cases return
        // RESULT_CANCELED and close at once.
        if (!BillingHelper.hasActivePurchase(UpgradeFaceSwapForLimitedAccess.this)) {
            if (AppPreferences.getActiveTier(UpgradeFaceSwapForLimitedAccess.this).equals("tier1") && BillingHelper.hasFreeTrial(UpgradeFaceSwapForLimitedAccess.this)) {
                showFreeTrialDialog(true);
            } else if (AppPreferences.getActiveTier(UpgradeFaceSwapForLimitedAccess.this).equals("tier2") && BillingHelper.hasFreeTrial(UpgradeFaceSwapForLimitedAccess.this)) {
                showFreeTrialDialog(true);
            } else {
                setResult(Activity.RESULT_CANCELED);
                super.onBackPressed();
            }
        } else {
            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /**
     * Each purchase handler launches a flow on billingClient with this activity as listener; the
     * outcome arrives through onPurchasesUpdated, which is registered on the client.
     */
    public void onClickSubscribeYearlyTier1(View view) {
        com.km.inapppurchase.BillingHelper.launchPurchaseFlow(billingClient, this, "cutpaste.subscription.yearly04", this);

    }

    public void onClickSubscribeLifeTimeTier1(View view) {
        com.km.inapppurchase.BillingHelper.launchPurchaseFlow(billingClient, this, "cutpaste.onetime04", this);
    }

    public void onClickSubscribeFreeTrailTier1(View view) {
        com.km.inapppurchase.BillingHelper.launchPurchaseFlow(billingClient, this, "cutpaste.subscription.weekly07", this);
    }

    /**
     * The handlers below serve the non-tier1 layout; each passes the product ID written in its
     * call.
     */
    public void onClickSubscribeOneTime(View view) {
        com.km.inapppurchase.BillingHelper.launchPurchaseFlow(billingClient, this, "cutpaste.onetime02", this);
    }

    public void onClickSubscribeMonthly(View view) {
        com.km.inapppurchase.BillingHelper.launchPurchaseFlow(billingClient, this, "cutpaste.subscription.weekly04", this);
    }

    public void onClickSubscribeYearly(View view) {
        com.km.inapppurchase.BillingHelper.launchPurchaseFlow(billingClient, this, "cutpaste.subscription.monthly03", this);
    }

    public void onClickSubscribeWeekly(View view) {
        com.km.inapppurchase.BillingHelper.launchPurchaseFlow(billingClient, this, "cutpaste.subscription.weekly04", this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_face_for_limited_access);
        // Billing starts before the views are looked up; its async product-details callback later
        // calls updatePrices, which uses the fields set below.
        startBillingConnection();


        onetimeText = findViewById(R.id.txt_onetime);
        monthlyText = findViewById(R.id.txt_monthly);
        weeklyText = findViewById(R.id.txt_weekly);
        proLayout = findViewById(R.id.layout_pro);
        proTier1Layout = findViewById(R.id.layout_pro_tier_1);
        // The stored user tier picks which of the two pro layouts is visible.
        if (AppPreferences.getUserTier(this).equals("tier1")) {
            proTier1Layout.setVisibility(View.VISIBLE);
            proLayout.setVisibility(View.GONE);
        } else {
            proTier1Layout.setVisibility(View.GONE);
            proLayout.setVisibility(View.VISIBLE);
        }
        updatePrices();

        processedImage = findViewById(R.id.image_processed);
        // Must run after both pro layouts are found, because it may hide them.
        setupVideoAds();
    }

    @Override
    protected void onDestroy() {
        // Releases the bitmap's pixel memory only when one was assigned.
        if (originalBitmap != null) originalBitmap.recycle();
        super.onDestroy();
    }
    public void startBillingConnection() {
        // Claims the shared owner slot so onAcknowledgePurchaseResponse accepts callbacks for this
        // screen.
        BillingHelper.billingOwner = UpgradeFaceSwapForLimitedAccess.class.getSimpleName();
        billingClient = com.km.inapppurchase.BillingHelper.billingClientBuilder(this).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                // Queries product details whatever the setup result code is; a disconnect is
                // ignored and no reconnect is attempted.
                loadSkuDetails();
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    private void loadSkuDetails() {
        // When details load, prices are refreshed so labels show the queried prices.
        com.km.inapppurchase.BillingHelper.querySkuDetails(billingClient, this, new com.km.inapppurchase.OnSkuLoadedListener() {
            @Override
            public void onSkuLoaded() {
                Log.e("KM","onSkuLoaded : updating IAP charges in UI");
                updatePrices();
            }
        });
    }

    private void clearPurchaseInProgress() {
        purchaseInProgress = false;
    }
}
