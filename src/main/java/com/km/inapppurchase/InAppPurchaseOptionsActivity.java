/*
 * Shows weekly, monthly and one-time purchase options with prices from BillingHelper and returns
 * the chosen product id under the "purcaseType" extra with RESULT_OK. When AppPreferences reports
 * offer time left, each button shows the regular price struck through beside an offer price, a
 * countdown runs, and the purchase handlers return the offer ids instead. onCreate renders prices
 * once, wires the links and restore text, then connects a BillingClient; when product details
 * load, updatePrices runs again. Back and close return a free-trial dialog marker, and purchase
 * updates with result OK go to BillingHelper.processPurchases.
 */
package com.km.inapppurchase;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.DEVELOPER_ERROR;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.OK;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.km.inapppurchase.OnSkuLoadedListener;
import app.image.loader.AppPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.km.cutpaste.util.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class InAppPurchaseOptionsActivity extends AppCompatActivity implements PurchasesUpdatedListener,
        AcknowledgePurchaseResponseListener {

  static {
    // Runs once when the class loads and changes a process-wide AppCompat setting, so vector
    // drawables referenced from resources can be inflated.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  private Button weeklyButton;
  private Button monthlyButton;
  private Button oneTimeButton;
  private TextView proText;
  private LinearLayout restoreLayout;
  private LinearLayout timerLayout;
  TextView timerText;
  TextView restoreText;
  private CountDownTimer countDownTimer;
  /**
   * Set only by startOfferTimer and never reset for this instance; the three purchase handlers
   * read it to choose offer or regular ids.
   */
  private boolean freeTrialOffer = false;

  @Override
  public void onBackPressed() {
    // Back does more than close: it returns RESULT_OK with the free-trial dialog marker, like the
    // close button.
    finishWithFreeTrialDialog();

  }

  private void showOfferPrices(){

    timerLayout.setVisibility(View.VISIBLE);
    restoreLayout.setVisibility(View.GONE);

    proText.setText(getString(R.string.label_offer_title));
    proText.setTextColor(getResources().getColor(R.color.colorSecondaryNormal));

    // The strike span covers the first quantityEnd characters of the formatted text, so it marks
    // the regular price only if the offer string begins with that first argument; e.g. a
    // 5-character label "$4.99" strikes characters 0 to 4. The monthly and one-time texts below
    // follow the same rule.
    int quantityEnd = BillingHelper.getProductLabel(InAppPurchaseOptionsActivity.this, "cutpaste.subscription.weekly04").length();
    SpannableString spanString = new SpannableString(String.format(
        getString(R.string.txt_iap_weeklyrate_offer), BillingHelper.getProductLabel(InAppPurchaseOptionsActivity.this, "cutpaste.subscription.weekly04"),
        BillingHelper.getProductLabel(InAppPurchaseOptionsActivity.this, "cutpaste.subscription.weekly06")));
    spanString.setSpan(new StrikethroughSpan(), 0, quantityEnd, 0);
    weeklyButton.setText(spanString);

    int yearlyQuantityEnd = BillingHelper.getProductLabel(InAppPurchaseOptionsActivity.this, "cutpaste.subscription.monthly03").length();
    // monthly03 is the regular price and monthly04 the offer price, matching what
    // onClickSubscribeMonthly returns during an offer.
    SpannableString spanStringYearly = new SpannableString(
        String.format(getString(R.string.txt_iap_monthly_rate_offer), BillingHelper.getProductLabel(this, "cutpaste.subscription.monthly03"),
            BillingHelper.getProductLabel(this, "cutpaste.subscription.monthly04")));
    spanStringYearly.setSpan(new StrikethroughSpan(), 0, yearlyQuantityEnd, 0);
    monthlyButton.setText(spanStringYearly);

    int oneTimeQuantityEnd = BillingHelper.getProductLabel(InAppPurchaseOptionsActivity.this, "cutpaste.onetime02").length();
    SpannableString spanStringLifeTime = new SpannableString(String.format(
        getString(R.string.txt_iap_onetime_rate_offer), BillingHelper.getProductLabel(this, "cutpaste.onetime02"),
        BillingHelper.getProductLabel(this, "cutpaste.onetime03")));
    spanStringLifeTime.setSpan(new StrikethroughSpan(), 0, oneTimeQuantityEnd, 0);
    oneTimeButton.setText(spanStringLifeTime);


  }

  private void startOfferTimer(long timeLeft){
    // Raised before the countdown starts, so purchase clicks return offer ids as soon as offer
    // prices are shown.
    freeTrialOffer = true;
    countDownTimer = new CountDownTimer(timeLeft, 1000) {

      public void onTick(long millisUntilFinished) {
        // Shows minutes and seconds within the hour, dropping whole hours: 3,725,000 ms gives 62 -
        // 60 = 2 minutes and 3725 - 3720 = 5 seconds, so " 02 Minutes  05  Seconds " plus the
        // left-to-upgrade text.
        timerText.setText(String.format(" %02d Minutes  %02d  Seconds ",
            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))) + getString(R.string.txt_iap_offer_left_to_upgrade));

      }

      public void onFinish() {

        // On expiry the screen closes without setResult, so the caller gets RESULT_CANCELED
        // instead of the dialog marker.
        finish();
      }
    }.start();

  }

  private void finishWithFreeTrialDialog(){

    Intent intent = new Intent();
    // A marker, not a product id; RESULT_OK with this extra is what sets back and close apart from
    // a plain cancel.
    intent.putExtra("purcaseType", "freetrail.show.dialog");
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  private void updatePrices() {
    // Regular prices; when an offer is active, showOfferPrices below overwrites these texts.
    weeklyButton.setText(String.format(getString(R.string.txt_iap_weeklyrate), BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly04")));
    monthlyButton.setText(String.format(getString(R.string.txt_iap_monthly_rate), BillingHelper.getProductLabel(this, "cutpaste.subscription.monthly03")));
    oneTimeButton.setText(String.format(getString(R.string.txt_iap_onetime_rate), BillingHelper.getProductLabel(this, "cutpaste.onetime02")));

    TextView tv_subscription_info = findViewById(R.id.tv_subscription_info);
    // tier1 shows the weekly07 price in the info line; any other tier gets a fixed text with no
    // price.
    if (AppPreferences.getIapTier(this).equals("tier1")) {
      tv_subscription_info.setText(String.format(getString(R.string.week_subscription_info), BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly07")));
    } else {
      tv_subscription_info.setText(getString(R.string.week_subscription_tier2_info));
    }
    long timeLeft = AppPreferences.getOfferRemainingMillis(this);
    new StringBuilder().append("Offer Time left =").append(timeLeft);
    // Above zero turns on offer prices and the timer; zero or negative keeps the regular prices.
    if (timeLeft > 0L){

      showOfferPrices();
      startOfferTimer(timeLeft);

    }
  }

  @Override
  public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    // Logged at wtf level and dropped, so the switch never sees a null result.
    if (billingResult == null) {
      Log.wtf("KM", "onPurchasesUpdated: null BillingResult");
      return;
    }

    int responseCode = billingResult.getResponseCode();
    String debugMessage = billingResult.getDebugMessage();
    new StringBuilder().append("onPurchasesUpdated: responseCode:").append(responseCode).append(",debugMessage").append(debugMessage);

    // Only OK leads to processing; the listed error codes are just logged, and codes not listed
    // pass through without action.
    switch (responseCode) {
      case ITEM_ALREADY_OWNED:
        Log.i("KM", "onPurchasesUpdated: The user already owns this item");
        break;
      case ITEM_NOT_OWNED:
        Log.i("KM", "onPurchasesUpdated: The user does not own this item");
        break;
      case FEATURE_NOT_SUPPORTED:
        Log.i("KM", "onPurchasesUpdated: The feature is not supported");
        break;
      case USER_CANCELED:
        Log.i("KM", "onPurchasesUpdated: User canceled the purchase");
        break;
      case DEVELOPER_ERROR:
        Log.e("KM", "onPurchasesUpdated: Developer error means that Google Play " +
                "does not recognize the configuration. If you are just getting started, " +
                "make sure you have configured the application correctly in the " +
                "Google Play Console. The SKU product ID must match and the APK you " +
                "are using must be signed with release keys."
        );
        break;

      case OK:
        if (purchases == null) {
          // Passes this activity, which implements AcknowledgePurchaseResponseListener; its
          // onAcknowledgePurchaseResponse is empty, so acknowledgement results are not acted on
          // here.
          BillingHelper.processPurchases(billingClient, null, this);
        } else {
          BillingHelper.processPurchases(billingClient, purchases, this);
        }
        break;
    }
  }

  /**
   * Null until startBillingConnection runs from onCreate; onPurchasesUpdated and loadSkuDetails
   * use it.
   */
  private BillingClient billingClient;

  public void startBillingConnection() {
    // developerPayload is a static field of BillingHelper, so this class name stays set for the
    // whole process until reassigned.
    BillingHelper.developerPayload = InAppPurchaseOptionsActivity.class.getSimpleName();
    billingClient = BillingHelper.newBillingClientBuilder(this).setListener(this).build();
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

  public void onClickSubscribeMonthly(View view) {
    Intent intent = new Intent();
    // During an offer the handlers return monthly04, onetime03 and weekly06 in place of monthly03,
    // onetime02 and weekly04.
    if (freeTrialOffer){
      intent.putExtra("purcaseType", "cutpaste.subscription.monthly04");
    } else {
      intent.putExtra("purcaseType", "cutpaste.subscription.monthly03");
    }
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  public void onClickSubscribeOneTime(View view) {
    Intent intent = new Intent();
    if (freeTrialOffer){
      intent.putExtra("purcaseType", "cutpaste.onetime03");
    } else {
      intent.putExtra("purcaseType", "cutpaste.onetime02");
    }
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  public void onClickSubscribeWeekly(View view) {
    Intent intent = new Intent();
    if (freeTrialOffer) {
      intent.putExtra("purcaseType", "cutpaste.subscription.weekly06");
    }  else {
      intent.putExtra("purcaseType", "cutpaste.subscription.weekly04");
    }
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_in_app_purchase_options);

    // The weekly price goes into the view with id btn_monthly_purchase and the monthly price into
    // btn_yearly_purchase, as bound here.
    weeklyButton = (Button) findViewById(R.id.btn_monthly_purchase);
    monthlyButton = (Button) findViewById(R.id.btn_yearly_purchase);
    oneTimeButton = (Button) findViewById(R.id.btn_one_time_purchase);
    proText = findViewById(R.id.txtProText);
    restoreLayout = findViewById(R.id.layoutRestore);
    timerLayout = findViewById(R.id.layoutTimer);
    // Runs before billing connects, so the first labels are whatever getProductLabel returns
    // before details load.
    updatePrices();

    TextView privacyUrl = (TextView) findViewById(R.id.txt_privacy);
    TextView termsUrl = (TextView) findViewById(R.id.txt_terms);
    TextView txtCancel = findViewById(R.id.txt_cancel_subscription);

    privacyUrl.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Each link opens its URL string resource with ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.privacy_url)));
        startActivity(intent);
      }
    });

    txtCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.cancel_url)));
        startActivity(intent);
      }
    });

    termsUrl.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.terms_url)));
        startActivity(intent);
      }
    });

    timerText = findViewById(R.id.txtTimer);
    restoreText = findViewById(R.id.txtRestore);

    Spanned sp;

    String restoreStr = getString(R.string.txt_click_here_to_restore_purchases);

    // API 24 and later take FROM_HTML_MODE_LEGACY, since the one-argument fromHtml is deprecated
    // there; older versions only have that form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      sp = Html.fromHtml(restoreStr, Html.FROM_HTML_MODE_LEGACY);
      restoreText.setText(sp);
    } else {
      sp = Html.fromHtml(restoreStr);
      restoreText.setText(sp);
    }

    restoreText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("purcaseType", "cutpaste.restore");
        setResult(Activity.RESULT_OK, intent);
        finish();
      }
    });

    // Starts with the restore row shown and the timer hidden; showOfferPrices swaps the two when
    // an offer runs.
    timerLayout.setVisibility(View.GONE);
    restoreLayout.setVisibility(View.VISIBLE);

    startBillingConnection();

  }

  public void onClickInAppClose(View view) {

    finishWithFreeTrialDialog();

  }

  @Override
  protected void onDestroy() {
    // Null when no offer started; cancelling stops onTick writing to views and onFinish calling
    // finish once the activity is gone.
    if (countDownTimer != null){
      countDownTimer.cancel();
    }
    super.onDestroy();
  }

  private void loadSkuDetails() {

    BillingHelper.querySkuDetails(billingClient, this, new OnSkuLoadedListener() {
      @Override
      public void onSkuLoaded() {
        Log.e("KM", "onSkuLoaded : updating IAP charges in UI");
        // Re-renders every label with the loaded prices and checks the offer time again.
        updatePrices();
      }
    });
  }
}
