/*
 * Shows a subscription screen whose layout and wording depend on the variant stored in
 * AppPreferences, and reports the user's choice to the caller as an activity result. onCreate
 * picks the layout, fills the disclaimer, moves the close button below the status bar and then
 * connects a BillingClient. Once setup reports back, product details are queried through
 * BillingHelper and the weekly price is written into the free-trial text on the main thread. No
 * purchase is launched here: the free-trial and restore handlers put a product id or a restore
 * marker under the "purcaseType" extra, set RESULT_OK and finish.
 */
package com.km.inapppurchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.km.inapppurchase.OnSkuLoadedListener;
import app.image.loader.AppPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.km.cutpaste.util.R;

import java.util.List;
import java.util.Objects;

public class IapV2Activity extends AppCompatActivity implements PurchasesUpdatedListener {

    private BillingClient billingClient;
    /**
     * Overwritten in onCreate; updatePriceText reads it later to pick its wording, so it must keep
     * the value used to choose the layout.
     */
    private String variant="A";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Lay the content out behind the status bar. */
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The transparent status bar and the flags above let the layout draw under it; the insets
        // listener below pushes the close button back into view.
        getWindow().setStatusBarColor(
                ResourcesCompat.getColor(getResources(), R.color.transparent, null));

        // "B" and "C" have their own layouts, and any other value gets layout 1; Objects.equals
        // also copes with a null value.
        variant = AppPreferences.getAbcValue(this);
        if (Objects.equals(variant, "B")) {
            setContentView(R.layout.activity_iap_4);
        } else if (Objects.equals(variant, "C")) {
            setContentView(R.layout.activity_iap_5);
        } else {
            setContentView(R.layout.activity_iap_1);
        }

        TextView disclaimer = findViewById(R.id.tv_disclaimer);
        disclaimer.setMovementMethod(new LinkMovementMethod());
        // Only an exact "A" gets the disclaimer string; "B", "C" and any other value get
        // terms_privacy. Both take the terms and privacy URLs, and LinkMovementMethod makes the
        // HTML links tappable.
        if (Objects.equals(variant, "A")) {
            disclaimer.setText(Html.fromHtml(getString(R.string.disclaimer, getString(R.string.terms_url), getString(R.string.privacy_url))));
        } else {
            disclaimer.setText(Html.fromHtml(getString(R.string.terms_privacy, getString(R.string.terms_url), getString(R.string.privacy_url))));
        }

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.iv_close_iap), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // Apply the status bar inset as the view's top margin.
                Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());;
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                // Replaces the top margin with the status bar height, e.g. an inset of 63 px gives
                // topMargin 63; setLayoutParams triggers a new layout so the change shows.
                mlp.topMargin = statusBars.top;
                v.setLayoutParams(mlp);
                // Return CONSUMED if we don't want the window insets to keep being
                // passed down to descendant views.
                return WindowInsetsCompat.CONSUMED;
            }
        });

        startBillingConnection();
    }

    public void onCloseClick(View view) {
        // Finishes without setResult, so the caller gets RESULT_CANCELED and no product id.
        finish();
    }

    public void onFreeTrialClick(View view) {
        Intent intent = new Intent();
        // Same tier test as updatePriceText, so the product returned matches the price shown:
        // tier1 maps to weekly07, every other tier to weekly05.
        if (AppPreferences.getIapTier(this).equals("tier1")) {
            intent.putExtra("purcaseType", "cutpaste.subscription.weekly07");
        } else {
            intent.putExtra("purcaseType", "cutpaste.subscription.weekly05");
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void onPurchaseRestore(View view) {
        Intent intent = new Intent();
        // Sends a restore marker in the same extra in place of a product id.
        intent.putExtra("purcaseType", "cutpaste.restore");
        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    private void updatePriceText() {
        TextView freeTrailText = findViewById(R.id.tv_free_trial);
        String priceWithCurrencySymbol = "";
        Log.e("km", "tier :" + AppPreferences.getSetTier(this));
        if (AppPreferences.getIapTier(this).equals("tier1")) {
            priceWithCurrencySymbol = BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly07");
        } else {
            priceWithCurrencySymbol = BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly05");
        }

        // Variants C and B use HTML strings parsed with Html.fromHtml; A and any other value get
        // plain formatted text.
        if (Objects.equals(variant, "C")) {
            freeTrailText.setText(Html.fromHtml(getString(R.string.per_week_price_post_free_trial_2, priceWithCurrencySymbol)));
        } else if (Objects.equals(variant, "B")) {
            freeTrailText.setText(Html.fromHtml(getString(R.string.per_week_price_post_free_trial_3, priceWithCurrencySymbol)));
        } else {
            freeTrailText.setText(getString(R.string.per_week_price_post_free_trial, priceWithCurrencySymbol));
        }

        freeTrailText.invalidate();
    }

    /**
     * get notified about the purchases made
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

    }

    public void startBillingConnection() {
        // Registers this activity as the purchases listener; its callback is empty, as this screen
        // starts no purchase flow.
        billingClient = BillingHelper.newBillingClientBuilder(this).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Product details are requested only once setup has reported back.
                loadSkuDetails();
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    private void loadSkuDetails() {

        BillingHelper.querySkuDetails(billingClient, this, new OnSkuLoadedListener() {
            @Override
            public void onSkuLoaded() {
                Log.e("TAG", "onSkuLoaded : updating IAP charges in UI");
                // The SKU callback is not assumed to run on the main thread, and updatePriceText
                // changes views, so the update is posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updatePriceText();
                    }
                });
            }
        });
    }
}
