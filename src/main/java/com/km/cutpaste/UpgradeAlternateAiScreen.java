/*
 * Offers AI-cut upgrade options and routes the user on to a cut screen once a purchase succeeds or
 * a rewarded video pays out. onCreate binds to the in-app billing service, and billingService
 * holds the binder from its callback until disconnect. The purchase buttons and the dialog hand
 * that binder to BillingHelper. onActivityResult handles the purchase outcome and starts the AI
 * cut screen after a success. The "url" and "licence" extras are read once in onCreate and passed
 * to whichever cut screen is opened.
 */
package com.km.cutpaste;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.rennero.ads.AdHelper;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.util.R;
import com.km.inapppurchase.BillingHelper;

import org.json.JSONException;
import org.json.JSONObject;

import app.image.ImageUtils;
import listeners.OnRewardListener;

public class UpgradeAlternateAiScreen extends AppCompatActivity {
    /**
     * Each code is compared with requestCode in onActivityResult, and each selects its own branch
     * there.
     */
    private final int videoAdRequestCode = 20004;
    private final int subscriptionRequestCode = 204;
    private final int purchaseRequestCode = 2001;

    /**
     * Taken from the launching intent and forwarded unchanged to both cut screens. It stays null
     * when the intent has no extras.
     */
    private String videoUrl;
    private String licenceKey;
    /**
     * Set only in the rewarded-video callback and read in onResume, which opens the AI cut screen
     * when it is true.
     */
    private boolean videoRewardGranted;
    /**
     * Binding is asynchronous, so billingService is null until onServiceConnected runs and again
     * after a disconnect. Any purchase tapped before then gets a null service.
     */
    private ServiceConnection billingConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
        }
    };
    private IInAppBillingService billingService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_alternate_ai_screen);

        Intent serviceIntent = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        // Bindings need an explicit intent on newer Android versions, so the package is pinned to
        // the vending app.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            //store to use in cut screen
            videoUrl = extras.getString("url");
            licenceKey = extras.getString("licence");
        }

        TextView txtManual = ((TextView) findViewById(R.id.txtManual));

        String manualStr = getString(R.string.btn_manual_cut_html);
        // The flagged Html.fromHtml overload exists only from API 24, and older versions fall back
        // to the deprecated one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            txtManual.setText(Html.fromHtml(manualStr, Html.FROM_HTML_MODE_LEGACY));
        } else {
            // making it work for lower versions (below Android N)
            txtManual.setText(Html.fromHtml(manualStr));
        }
        // Without LinkMovementMethod, links inside the HTML text would render but not respond to
        // taps.
        txtManual.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Starts the yearly subscription purchase with whatever billingService holds when the button
     * is tapped.
     */
    public void onFreeUpgrade(View view) {
       BillingHelper.launchPurchase(billingService,this, "cutpaste.subscription.yearly03");
    }

    public void onMonthlyUpgrade(View view) {
        BillingHelper.launchPurchase(billingService,this, "cutpaste.subscription.monthly03");
    }

    public void onManualClick(View view) {
        showManualDialog(false);
    }

    /**
     * shouldFinish is true when the dialog is opened from back, so closing it also ends the
     * activity. From the manual button it is false and the screen stays.
     */
    private void showManualDialog(final boolean shouldFinish) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_free_trail_manual);

        final TextView txtFeatures = (TextView) dialog.findViewById(R.id.textFeatures);
        String txt = getString(R.string.txt_iap_features_free_trail);
        Button btnWatchVideo = (Button) dialog.findViewById(R.id.btnWatchVideo);
        TextView txtOrWatchVideo = (TextView) dialog.findViewById(R.id.txt_videoads);
        String txtVideoAds= getString(R.string.or_watch_a_video_for_1_free_use_of_extractor);
        if (Build.VERSION.SDK_INT >= 24) {
            txtOrWatchVideo.setText(Html.fromHtml(txtVideoAds, Html.FROM_HTML_MODE_LEGACY));
        } else {
            // making it work for lower versions (below Android N)
            txtOrWatchVideo.setText(Html.fromHtml(txtVideoAds));
        }
        txtOrWatchVideo.setMovementMethod(LinkMovementMethod.getInstance());
        // The watch-video prompt and button are shown only when AdHelper reports rewarded video as
        // enabled.
        boolean enableVideoAds = AdHelper.isRewardedVideoEnabled();
        if (enableVideoAds) {
            txtOrWatchVideo.setVisibility(View.VISIBLE);
            btnWatchVideo.setVisibility(View.VISIBLE);
        } else {
            txtOrWatchVideo.setVisibility(View.GONE);
            btnWatchVideo.setVisibility(View.GONE);
        }
        btnWatchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The reward callback only decrements the saved counter and sets the flag. Moving
                // on to the AI cut screen is left to onResume.
                AdHelper.showRewardedVideo(1, UpgradeAlternateAiScreen.this, new OnRewardListener() {
                    @Override
                    public void onRewarded() {
                        ImageUtils.decrementSavedCounter(UpgradeAlternateAiScreen.this);
                        videoRewardGranted = true;
                    }
                });
            }
        });
        if (Build.VERSION.SDK_INT >= 24) {
            txtFeatures.setText(Html.fromHtml(txt, Html.FROM_HTML_MODE_LEGACY));
        } else {
            // making it work for lower versions (below Android N)
            txtFeatures.setText(Html.fromHtml(txt));
        }
        txtFeatures.setMovementMethod(LinkMovementMethod.getInstance());
        // Dismisses the dialog before launching the weekly subscription purchase.
        dialog.findViewById(R.id.btnFreeUpgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BillingHelper.launchPurchase(billingService,UpgradeAlternateAiScreen.this, "cutpaste.subscription.weekly03");
            }
        });
        dialog.findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (shouldFinish)
                    finish();
            }
        });
        TextView txtManual = ((TextView) dialog.findViewById(R.id.btnManual));
        // Adds the underline flag to txtFeatures' existing paint flags and applies the result to
        // the manual button.
        txtManual.setPaintFlags(txtFeatures.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Skips the upgrade and opens the manual CutPhotoScreen with the stored url and licence,
        // then closes this screen.
        dialog.findViewById(R.id.btnManual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent cutIntent = new Intent();
                cutIntent.setClass(UpgradeAlternateAiScreen.this, CutPhotoScreen.class);
                cutIntent.putExtra("url", videoUrl);
                cutIntent.putExtra("iscut", true);
                cutIntent.putExtra("licence", licenceKey);
                cutIntent.putExtra("iscollage", false);
                startActivity(cutIntent);
                finish();
            }
        });
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // dialog takes 90% of the screen width, centered
        int popupWidth = (int) (0.9f * metrics.widthPixels);
        int popupHeight = (int) metrics.heightPixels;
        layoutParams.width = popupWidth;
        layoutParams.gravity = Gravity.CENTER;
        // The layout params are applied after show(), once the dialog's window has been set up.
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    @Override
    protected void onResume() {
        // This check runs before super.onResume. If a reward was granted, the activity opens the
        // AI cut screen with the stored extras and finishes.
        if (videoRewardGranted) {
            Intent aiCutIntent = new Intent();
            aiCutIntent.setClass(this, com.km.cutpaste.inpaint.AICutActivityInPaint.class);
            aiCutIntent.putExtra("url", videoUrl);
            aiCutIntent.putExtra("iscut", true);
            aiCutIntent.putExtra("licence", licenceKey);
            aiCutIntent.putExtra("iscollage", false);
            startActivity(aiCutIntent);
            finish();
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        showManualDialog(true);
    }

    @Override
    protected void onDestroy() {
        // Unbinds only while billingService is non-null, which is the window between
        // onServiceConnected and onServiceDisconnected.
        if (billingService != null) {
            unbindService(billingConnection);
        }
        super.onDestroy();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Reads "purcaseType" from the returned data, the same key IAPAlternateScreen writes.
            // When it is missing, the purchase falls back to "cutpaste.subscription.monthly01".
            // Nothing happens if the service is not bound yet.
            if (requestCode == subscriptionRequestCode) {// this is from intro dialog box
                if (data != null) {
                    // user did not cancel
                    if (billingService == null) {
                        return;
                    }
                    final String purchaseType = data.getStringExtra("purcaseType");
                    String cutType = purchaseType == null ? "cutpaste.subscription.monthly01" : purchaseType;
                    BillingHelper.launchPurchase(billingService, this, cutType);
                }
            } else if (requestCode == purchaseRequestCode) {
                if (data != null) {
                    // user did not cancel
                    int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    try {
                        // Any JSON parse failure skips all of the following: premium marking,
                        // logging and navigation. Only the catch log runs.
                        JSONObject jo = new JSONObject(purchaseData);
                        String sku = jo.getString("productId");
                        // Marks the purchase locally and saves the orderId when present. It then
                        // enables premium ads mode and sends the purchase JSON, extended with the
                        // result and launch fields, to PurchaseLogTask.
                        BillingHelper.setPurchased(this, true);
                        if (jo.has("orderId")) {
                            String sku2 = jo.getString("orderId");
                            BillingHelper.saveOrderId(this, sku2);
                        }
                        AdHelper.setPremium(true);
                        jo.put("RESULT", "SUCCESS");
                        jo.put("RESPONSE_CODE", responseCode);
                        jo.put("launchNumber", MainActivity.launchNumber);
                        jo.put("iapModel", MainActivity.iapModel);
                        new BillingHelper.PurchaseLogTask(jo).execute();
                        final Intent cutIntent = new Intent();
                        // Unlike the manual and onResume routes, this intent carries no
                        // "iscollage" extra.
                        cutIntent.setClass(this, com.km.cutpaste.inpaint.AICutActivityInPaint.class);
                        cutIntent.putExtra("url", videoUrl);
                        cutIntent.putExtra("iscut", true);
                        cutIntent.putExtra("licence", licenceKey);
                        startActivity(cutIntent);
                        finish();
                        Log.v("KM", "Success in purchasing :" + sku);
                    } catch (JSONException e) {
                        Log.v("KM", "Error finishing purchase", e);
                    }
                }
            } else if (requestCode == videoAdRequestCode) {
                Toast.makeText(this, getString(R.string.video_proenabled), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == purchaseRequestCode) {
            try {
                Log.v("KM", "Second Purchase failed result :" + resultCode + ", data=" + data.getExtras());
                JSONObject jo = new JSONObject();
                jo.put("RESPONSE_CODE", data.getExtras().getInt("RESPONSE_CODE"));
                jo.put("RESULT", "FAIL");
                jo.put("launchNumber", MainActivity.launchNumber);
                jo.put("iapModel", MainActivity.iapModel);
                new BillingHelper.PurchaseLogTask(jo).execute();
            } catch (Throwable e) {
                Log.v("KM", "Error finishing purchase", e);
            }
        }

    }
}
