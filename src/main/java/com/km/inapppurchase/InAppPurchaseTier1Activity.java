/*
 * Shows a paywall with three options (weekly, lifetime, and yearly, which becomes monthly outside
 * tier1) and hands the chosen product id back to the calling activity in a "purcaseType" extra
 * instead of buying it here. onCreate wires the views, starts a three-second countdown that gates
 * the close button and Back, and connects a BillingClient. When product details load,
 * OnLoadedListener calls updatePriceLabels on the UI thread. If AppPreferences holds remaining
 * offer time, prices are redrawn struck through and offerTimer runs, setting offerActive so the
 * finishWith methods pick discounted ids. A tier string from AppPreferences chooses between two
 * product sets throughout.
 */
package com.km.inapppurchase;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.km.cutpaste.util.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import com.km.inapppurchase.OnSkuLoadedListener;
import app.image.loader.AppPreferences;

/**
 * Registered as the BillingClient's purchase listener in startBillingConnection, while the
 * purchase itself is chosen here and returned to the caller.
 */
public class InAppPurchaseTier1Activity extends AppCompatActivity implements PurchasesUpdatedListener {
    private RadioButton lifetimeRadioButton;
    private RadioButton freeTrialRadioButton;
    private RadioButton yearlyRadioButton;
    private ImageView closeImageView;
    private TextView counterTextView;
    /**
     * Created while the activity is constructed on the main thread, so the runnables posted by
     * startCloseCountdown run where views may be changed.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left before the close button appears; once it reaches zero, Back also finishes the
     * screen.
     */
    private int secondsLeft = 3;
    private View lifetimeRow, freeTrialRow, yearlyRow;
    private TextView timerTextView;

    private LinearLayout timerLayout, restoreLayout;
    private CountDownTimer offerTimer;

    private TextView oneTimePriceTextView, yearlyPriceTextView, freeTrialPriceTextView, subscriptionInfoTextView, upgradeYearlyTextView, restoreTextView;
    /**
     * Set by startOfferTimer and never cleared afterwards; the finishWith methods read it to
     * choose discounted product ids.
     */
    private boolean offerActive = false;
    private BillingClient billingClient;

    static {
        // Lets AppCompat inflate vector drawables from resources on older Android versions; it
        // runs once when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Rewrites each of the three price labels as "regular price, offer price" with the regular
     * label struck through, and reveals the timer row. Each span covers the first length
     * characters of the formatted text, so it lines up with the regular price only while the
     * format string puts that label first; a six-character label strikes out indexes 0 to 5.
     */
    private void showStrikethroughPrices() {

        timerLayout.setVisibility(View.VISIBLE);

        int length = BillingHelper.getProductLabel(InAppPurchaseTier1Activity.this, "cutpaste.subscription.weekly07").length();
        SpannableString msg = new SpannableString(String.format(getString(R.string.txt_iap_weeklyrate_offer_tier1), BillingHelper.getProductLabel(InAppPurchaseTier1Activity.this, "cutpaste.subscription.weekly07"), BillingHelper.getProductLabel(InAppPurchaseTier1Activity.this, "cutpaste.subscription.weekly08")));
        msg.setSpan(new StrikethroughSpan(), 0, length, 0);
        freeTrialPriceTextView.setText(msg);

        length = BillingHelper.getProductLabel(InAppPurchaseTier1Activity.this, "cutpaste.subscription.yearly04").length();
        msg = new SpannableString(String.format(getString(R.string.txt_iap_yearly_rate_offer_tier1), BillingHelper.getProductLabel(InAppPurchaseTier1Activity.this, "cutpaste.subscription.yearly04"), BillingHelper.getProductLabel(InAppPurchaseTier1Activity.this, "cutpaste.subscription.yearly05")));
        msg.setSpan(new StrikethroughSpan(), 0, length, 0);
        yearlyPriceTextView.setText(msg);

        length = BillingHelper.getProductLabel(InAppPurchaseTier1Activity.this, "cutpaste.onetime04").length();
        msg = new SpannableString(String.format(getString(R.string.txt_iap_onetime_rate_offer_tier1), BillingHelper.getProductLabel(InAppPurchaseTier1Activity.this, "cutpaste.onetime04"), BillingHelper.getProductLabel(InAppPurchaseTier1Activity.this, "cutpaste.onetime05")));
        msg.setSpan(new StrikethroughSpan(), 0, length, 0);
        oneTimePriceTextView.setText(msg);
    }

    /**
     * Enters offer mode: swaps the get-premium heading for the discount layout and counts
     * timeMillis down in one-second ticks. On expiry the activity finishes without setResult, so
     * the caller sees RESULT_CANCELED.
     */
    private void startOfferTimer(long timeMillis) {
        offerActive = true;
        findViewById(R.id.text_view_get_premium).setVisibility(View.GONE);
        findViewById(R.id.linear_layout_discount).setVisibility(View.VISIBLE);
        offerTimer = new CountDownTimer(timeMillis, 1000L) {

            public void onTick(long millisUntilFinished) {
                // Shows only the minutes and seconds within the current hour: for 3,725,000 ms,
                // toMinutes gives 62 minus 60 for the hour, 2, and toSeconds gives 3725 minus
                // 3720, 5, so the text reads " 02 Minutes  05  Seconds "; hours are dropped.
                String hms = String.format(" %02d Minutes  %02d  Seconds ", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                timerTextView.setText(hms + getString(R.string.txt_iap_offer_left_to_upgrade));
            }

            public void onFinish() {
                InAppPurchaseTier1Activity.this.finish();
            }
        }.start();
    }

    /**
     * Called once product details are known; the refresh is posted with runOnUiThread because
     * views may only be changed on the UI thread, and the callback's thread is not assumed.
     */
    private class OnLoadedListener implements OnSkuLoadedListener {
        @Override
        public void onSkuLoaded() {
            Log.e("KM", "onSkuLoaded : updating IAP charges in UI");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updatePriceLabels();
                }
            });
        }

    }

    /**
     * Picks the one-time product id from two switches, offerActive and whether the tier is
     * "tier1". Tier1 gives cutpaste.onetime05 during an offer and cutpaste.onetime04 without one;
     * other tiers give cutpaste.onetime03 or cutpaste.onetime02.
     */
    private void finishWithLifetimePurchase() {
        Intent intent = new Intent();
        if (offerActive) {
            if (AppPreferences.getSetTier(InAppPurchaseTier1Activity.this).equals("tier1")) {
                intent.putExtra("purcaseType", "cutpaste.onetime05");
            } else {
                intent.putExtra("purcaseType", "cutpaste.onetime03");
            }

        } else {
            if (AppPreferences.getSetTier(InAppPurchaseTier1Activity.this).equals("tier1")) {
                intent.putExtra("purcaseType", "cutpaste.onetime04");
            } else {
                intent.putExtra("purcaseType", "cutpaste.onetime02");
            }
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Follows the same pattern for the weekly option; outside tier1, both the offer and regular
     * cases return cutpaste.subscription.weekly05.
     */
    private void finishWithWeeklyPurchase() {
        Intent intent = new Intent();
        if (offerActive) {
            if (AppPreferences.getSetTier(InAppPurchaseTier1Activity.this).equals("tier1")) {
                intent.putExtra("purcaseType", "cutpaste.subscription.weekly08");
            } else {
                intent.putExtra("purcaseType", "cutpaste.subscription.weekly05");
            }

        } else {
            if (AppPreferences.getSetTier(InAppPurchaseTier1Activity.this).equals("tier1")) {
                intent.putExtra("purcaseType", "cutpaste.subscription.weekly07");
            } else {
                intent.putExtra("purcaseType", "cutpaste.subscription.weekly05");
            }
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Outside tier1 the third option is a monthly plan, matching the monthly label
     * updatePriceLabels shows, so monthly04 is returned during an offer and monthly03 otherwise.
     */
    private void finishWithYearlyPurchase() {
        Intent intent = new Intent();
        if (offerActive) {
            if (AppPreferences.getSetTier(InAppPurchaseTier1Activity.this).equals("tier1")) {
                intent.putExtra("purcaseType", "cutpaste.subscription.yearly05");
            } else {
                intent.putExtra("purcaseType", "cutpaste.subscription.monthly04");
            }
        } else {
            if (AppPreferences.getSetTier(InAppPurchaseTier1Activity.this).equals("tier1")) {
                intent.putExtra("purcaseType", "cutpaste.subscription.yearly04");
            } else {
                intent.putExtra("purcaseType", "cutpaste.subscription.monthly03");
            }
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Used when Back is pressed after the countdown; returns the marker "freetrail.show.dialog" in
     * place of a product id.
     */
    private void finishWithFreeTrialDialog() {
        Intent intent = new Intent();
        intent.putExtra("purcaseType", "freetrail.show.dialog");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Fills the price rows once product labels are loaded. The branch reads getIapTier, while the
     * selection and finish methods read getSetTier. The tier1 set is weekly07, onetime04 and
     * yearly04; otherwise it is weekly05, onetime02 and monthly03 with monthly wording. If offer
     * time is left, the plain labels are then overwritten with struck-through pairs and the offer
     * timer starts.
     */
    private void updatePriceLabels() {
        Log.e("km", "tier :" + AppPreferences.getSetTier(InAppPurchaseTier1Activity.this));
        if (AppPreferences.getIapTier(InAppPurchaseTier1Activity.this).equals("tier1")) {
            freeTrialPriceTextView.setText(String.format(getString(R.string.txt_iap_weeklyrate_tier1), BillingHelper.getProductLabel(InAppPurchaseTier1Activity.this, "cutpaste.subscription.weekly07")));
            oneTimePriceTextView.setText(String.format(getString(R.string.txt_iap_onetime_rate_tier1), BillingHelper.getProductLabel(InAppPurchaseTier1Activity.this, "cutpaste.onetime04")));
            yearlyPriceTextView.setText(String.format(getString(R.string.txt_iap_yearly_rate_tier1), BillingHelper.getProductLabel(InAppPurchaseTier1Activity.this, "cutpaste.subscription.yearly04")));
            upgradeYearlyTextView.setText(R.string.yearly_subscription);
            subscriptionInfoTextView.setText(String.format(getString(R.string.week_subscription_info), BillingHelper.getProductLabel(InAppPurchaseTier1Activity.this, "cutpaste.subscription.weekly07")));
            yearlyPriceTextView.invalidate();
            oneTimePriceTextView.invalidate();
            freeTrialPriceTextView.invalidate();

        } else {
            freeTrialPriceTextView.setText(String.format(getString(R.string.txt_iap_weeklyrate_tier1), BillingHelper.getProductLabel(InAppPurchaseTier1Activity.this, "cutpaste.subscription.weekly05")));
            oneTimePriceTextView.setText(String.format(getString(R.string.txt_iap_onetime_rate_tier1), BillingHelper.getProductLabel(InAppPurchaseTier1Activity.this, "cutpaste.onetime02")));
            yearlyPriceTextView.setText(String.format(getString(R.string.txt_iap_monthly_rate), BillingHelper.getProductLabel(InAppPurchaseTier1Activity.this, "cutpaste.subscription.monthly03")));
            yearlyPriceTextView.invalidate();
            oneTimePriceTextView.invalidate();
            freeTrialPriceTextView.invalidate();
            upgradeYearlyTextView.setText(R.string.monthly_subscription);
            subscriptionInfoTextView.setText(String.format(getString(R.string.week_subscription_info), BillingHelper.getProductLabel(InAppPurchaseTier1Activity.this, "cutpaste.subscription.weekly05")));
        }
        // Zero or less means no offer, so the regular prices stay and offerActive remains false.
        long remainingTime = AppPreferences.getOfferRemainingMillis(InAppPurchaseTier1Activity.this);
        new StringBuilder().append("Offer Time left =").append(remainingTime);
        if (remainingTime > 0) {
            showStrikethroughPrices();
            startOfferTimer(remainingTime);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing until secondsLeft reaches zero, and super is not called, so the system
        // never closes the screen directly; after the countdown, Back returns the free-trial
        // marker.
        if (secondsLeft <= 0) {
            finishWithFreeTrialDialog();
        }


    }

    /**
     * Maps the checked radio button to its finishWith method. onRadioButtonClicked keeps only one
     * button checked, so at most one branch applies, and nothing happens if none is checked.
     */
    public void onClickSelectUpgrade(View view) {
        if (freeTrialRadioButton.isChecked()) {
            finishWithWeeklyPurchase();
        } else if (lifetimeRadioButton.isChecked()) {
            finishWithLifetimePurchase();
        } else if (yearlyRadioButton.isChecked()) {
            finishWithYearlyPurchase();
        }

    }

    /**
     * Created in onCreate before startBillingConnection, since loadSkuDetails hands it to
     * BillingHelper.
     */
    private OnLoadedListener iapLoadedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iapLoadedListener = new OnLoadedListener();
        setContentView(R.layout.activity_in_app_purchases_tier1);
        lifetimeRadioButton = (RadioButton) findViewById(R.id.radio_button_lifetime_purchase);
        freeTrialRadioButton = (RadioButton) findViewById(R.id.radio_button_free_trial);
        yearlyRadioButton = (RadioButton) findViewById(R.id.radio_button_yearly_purchase);
        closeImageView = (ImageView) findViewById(R.id.image_view_close);
        counterTextView = (TextView) findViewById(R.id.text_view_counter);
        // Close finishes without setResult, so the caller receives RESULT_CANCELED.
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        freeTrialRow = findViewById(R.id.rl_free_trial);
        lifetimeRow = findViewById(R.id.rl_lifetime_purchase);
        yearlyRow = findViewById(R.id.rl_yearly_purchase);

        timerTextView = (TextView) findViewById(R.id.txtTimer);
        timerLayout = (LinearLayout) findViewById(R.id.layoutTimer);
        restoreLayout = (LinearLayout) findViewById(R.id.layoutRestore);
        restoreLayout.setVisibility(View.VISIBLE);

        oneTimePriceTextView = (TextView) findViewById(R.id.txt_one_time);
        yearlyPriceTextView = (TextView) findViewById(R.id.txt_yearly);
        freeTrialPriceTextView = (TextView) findViewById(R.id.txt_free_trail);
        subscriptionInfoTextView = (TextView) findViewById(R.id.tv_subscription_info);
        upgradeYearlyTextView = (TextView) findViewById(R.id.tv_upgrade_yearly);
        restoreTextView = (TextView) findViewById(R.id.txtRestore);
        String text = getString(R.string.txt_click_here_to_restore_purchases);

        // The FROM_HTML_MODE_LEGACY flag exists only from API 24; earlier versions use the
        // one-argument fromHtml, which behaves the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Spanned styledText = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
            restoreTextView.setText(styledText);
        } else {
            Spanned styledText = Html.fromHtml(text);

            restoreTextView.setText(styledText);
        }

        // Restore is left to the caller through the "cutpaste.restore" marker.
        restoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("purcaseType", "cutpaste.restore");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Hidden until an offer is active; showStrikethroughPrices makes it visible again.
        timerLayout.setVisibility(View.GONE);
        // Tapping anywhere on a row checks its button and runs that button's handler, which clears
        // the other two and highlights the row.
        freeTrialRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                freeTrialRadioButton.setChecked(true);
                InAppPurchaseTier1Activity.this.onRadioButtonClicked(freeTrialRadioButton);
            }
        });
        lifetimeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lifetimeRadioButton.setChecked(true);
                InAppPurchaseTier1Activity.this.onRadioButtonClicked(lifetimeRadioButton);
            }
        });
        yearlyRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearlyRadioButton.setChecked(true);
                InAppPurchaseTier1Activity.this.onRadioButtonClicked(yearlyRadioButton);
            }
        });
        // Begins the three-second countdown that shows the close button; Back stays inert until it
        // ends.
        startCloseCountdown();

        TextView txtPrivacy = (TextView) findViewById(R.id.txt_privacy);
        TextView txtTerms = (TextView) findViewById(R.id.txt_terms);
        TextView txtCancelSubscription = (TextView) findViewById(R.id.txt_cancel_subscription);
        txtPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.privacy_url)));
                startActivity(i);
            }
        });

        txtCancelSubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.cancel_url)));
                startActivity(i);
            }
        });
        txtTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.terms_url)));
                startActivity(i);
            }
        });

        // Weekly is checked by default so an immediate upgrade tap has a choice. The billing
        // connection starts last, after every view its callback updates has been found.
        freeTrialRadioButton.setChecked(true);
        startBillingConnection();
    }

    @Override
    protected void onDestroy() {
        // Cancelled so a pending onFinish cannot call finish and ticks stop touching destroyed
        // views; the field is null when no offer was started.
        if (offerTimer != null) {
            offerTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow follows the same countdown rule as Back.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies a selection: sets the info text for the chosen plan according to the tier, then
     * checks that button, unchecks the other two, and highlights its row in light grey while the
     * others turn white. Nothing changes if the passed button is not checked.
     */
    public void onRadioButtonClicked(View view) {

        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radio_button_lifetime_purchase:
                if (checked) {
                    if (AppPreferences.getSetTier(InAppPurchaseTier1Activity.this).equals("tier1")) {
                        subscriptionInfoTextView.setText(String.format(getString(R.string.lifetime_subscription_info), BillingHelper.getProductLabel(InAppPurchaseTier1Activity.this, "cutpaste.onetime04")));
                    } else {
                        subscriptionInfoTextView.setText(String.format(getString(R.string.lifetime_subscription_info), BillingHelper.getProductLabel(InAppPurchaseTier1Activity.this, "cutpaste.onetime02")));
                    }
                    lifetimeRadioButton.setChecked(true);
                    freeTrialRadioButton.setChecked(false);
                    yearlyRadioButton.setChecked(false);
                    lifetimeRow.setBackgroundColor(Color.parseColor("#ebebeb"));
                    freeTrialRow.setBackgroundColor(getResources().getColor(R.color.white));
                    yearlyRow.setBackgroundColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.radio_button_free_trial:
                if (checked) {
                    if (AppPreferences.getSetTier(InAppPurchaseTier1Activity.this).equals("tier1")) {
                        subscriptionInfoTextView.setText(String.format(getString(R.string.week_subscription_info), BillingHelper.getProductLabel(InAppPurchaseTier1Activity.this, "cutpaste.subscription.weekly07")));
                    } else {
                        subscriptionInfoTextView.setText(String.format(getString(R.string.week_subscription_info), BillingHelper.getProductLabel(InAppPurchaseTier1Activity.this, "cutpaste.subscription.weekly05")));
                    }
                    lifetimeRadioButton.setChecked(false);
                    yearlyRadioButton.setChecked(false);
                    freeTrialRadioButton.setChecked(true);
                    freeTrialRow.setBackgroundColor(Color.parseColor("#ebebeb"));
                    lifetimeRow.setBackgroundColor(getResources().getColor(R.color.white));
                    yearlyRow.setBackgroundColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.radio_button_yearly_purchase:
                if (checked) {

                    if (AppPreferences.getSetTier(InAppPurchaseTier1Activity.this).equals("tier1")) {
                        subscriptionInfoTextView.setText(String.format(getString(R.string.yearly_subscription_info), BillingHelper.getProductLabel(InAppPurchaseTier1Activity.this, "cutpaste.subscription.yearly04")));
                    } else {
                        // Outside tier1 this row is the monthly plan, so the monthly info text and
                        // monthly03 label are used.
                        subscriptionInfoTextView.setText(String.format(getString(R.string.monthly_subscription_info), BillingHelper.getProductLabel(InAppPurchaseTier1Activity.this, "cutpaste.subscription.monthly03")));
                    }
                    lifetimeRadioButton.setChecked(false);
                    freeTrialRadioButton.setChecked(false);
                    yearlyRadioButton.setChecked(true);
                    yearlyRow.setBackgroundColor(Color.parseColor("#ebebeb"));
                    freeTrialRow.setBackgroundColor(getResources().getColor(R.color.white));
                    lifetimeRow.setBackgroundColor(getResources().getColor(R.color.white));

                }
                break;
        }
    }

    /**
     * Builds a BillingClient with this activity as its purchase listener and queries product
     * details once setup finishes; the labels refresh later through OnLoadedListener.
     */
    public void startBillingConnection() {
        billingClient = BillingHelper.buildBillingClient(InAppPurchaseTier1Activity.this)
                .setListener(InAppPurchaseTier1Activity.this)
                .build();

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

    private void loadSkuDetails() {
        BillingHelper.queryInAppDetails(billingClient, InAppPurchaseTier1Activity.this, iapLoadedListener);
    }


    // Counts down once per second; when it reaches zero the close button replaces the counter.
    private void startCloseCountdown() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // With secondsLeft starting at 3, the runs at one, two and three seconds show 2, 1
                // and 0. At 0 the counter is hidden, the close button is shown, and no further run
                // is posted.
                secondsLeft = secondsLeft - 1;

                counterTextView.setText(secondsLeft + "");
                if (secondsLeft <= 0) {
                    counterTextView.setVisibility(View.GONE);
                    closeImageView.setVisibility(View.VISIBLE);
                } else {
                    startCloseCountdown();
                }
            }
        }, 1000);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

    }

}
