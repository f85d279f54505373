/*
 * Shows a three-column grid of profile templates around the image path passed in the "imgPath"
 * extra, opens the profile editor for a chosen template and runs subscription purchases for
 * templates reserved for pro users. onCreate starts a background catalogue load, which fills the
 * grid through showTemplates, and connects a BillingClient whose purchase and acknowledgement
 * callbacks come back to this activity. A locked template click goes through onPurchaseRequested
 * to a purchase screen started with request code 104, and its result is routed in onActivityResult
 * to restore, free trial or a direct purchase. BillingHelper.developerPayload is set to this
 * class's simple name so that acknowledgements are only acted on when they belong to this screen.
 */
package com.km.cutpaste.profile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.km.cutpaste.RestorePurchaseActivity;
import com.km.cutpaste.util.R;
import com.km.cutpaste.util.SplashScreen;
import com.km.inapppurchase.BillingHelper;

import app.databinding.ProfileBinding;
import app.image.loader.AppPreferences;
import app.template.AppUtils;
import app.template.CatalogPrefs;
import app.templates.TemplateLoader;

import java.util.List;

public class ProfileActivity extends AppCompatActivity implements TemplateAdapter.TemplateClickListener, PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    private ProfileBinding binding;
    /**
     * Written by LoadTemplatesTask on its background thread and read in onPostExecute on the UI
     * thread, so it is only safe to read once the task has finished.
     */
    private List<Template2> templates;
    private GridLayoutManager layoutManager;
    private BillingClient billingClient;
    /**
     * Set only when an OK purchase update carries at least one purchase;
     * onAcknowledgePurchaseResponse then grants pro even if the acknowledgement itself did not
     * return OK.
     */
    private boolean hasPurchases;
    /**
     * Response code of the latest purchase update, kept so the purchase report sent after
     * acknowledgement can include it next to the acknowledgement code.
     */
    private int responseCode;
    /**
     * True between onResume and onPause; used to stop a late download callback from opening the
     * editor while this screen is not in front.
     */
    private boolean resumed;

    private void loadTemplates() {
        new LoadTemplatesTask().execute();
    }

    private void showTemplates(List<Template2> templateList) {
        binding.profileRv.setLayoutManager(layoutManager);
        // The same image path extra is handed to the adapter, which draws it as the photo layer in
        // every grid cell.
        TemplateAdapter adapter = new TemplateAdapter(this, templateList, this,
                getIntent().getStringExtra("imgPath"));
        binding.profileRv.setHasFixedSize(true);
        binding.profileRv.setAdapter(adapter);
    }

    private void showFreeTrialDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_free_trail);
        TextView textView = (TextView) dialog.findViewById(R.id.txt_weekly);
        // The label shown depends on the stored pricing tier, but the upgrade button below always
        // buys the weekly05 product.
        if (AppPreferences.getIapTier(this).equals("tier1"))
            textView.setText(getString(R.string.after_that, BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly07")));
        else
            textView.setText(getString(R.string.after_that, BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly05")));

        dialog.findViewById(R.id.btnFreeUpgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If an owned subscription is found, the activity restarts itself so the grid is
                // rebuilt with the new pro state instead of starting a purchase.
                boolean alreadyPurchased = BillingHelper.checkAlreadyPurchased(billingClient, ProfileActivity.this, ProfileActivity.this);
                if (alreadyPurchased) {
                    dialog.dismiss();
                    Intent i = new Intent(ProfileActivity.this, ProfileActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    dialog.dismiss();
                    BillingHelper.purchase2(billingClient, ProfileActivity.this, "cutpaste.subscription.weekly05", ProfileActivity.this);
                }

            }
        });

        dialog.findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The dialog takes 80% of the screen width and 40% of its height; on a 1080x1920 display
        // that is 864x768 pixels.
        int dialogWindowWidth = (int) (displayMetrics.widthPixels * 0.8f);
        int dialogWindowHeight = (int) (displayMetrics.heightPixels * 0.4f);
        layoutParams.width = dialogWindowWidth;
        layoutParams.height = dialogWindowHeight;
        layoutParams.gravity = Gravity.CENTER;

        // The computed size is applied after show(), so these are the attributes the visible
        // dialog window ends up with.
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf("ProfileActivity", "onPurchasesUpdated: null BillingResult");
            return;
        }

        // Stored before the switch so that a later acknowledgement callback can report the code of
        // this update.
        responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    // A null purchase list is still passed on, so BillingHelper handles an OK
                    // result with no purchases in the same way as one with purchases.
                    BillingHelper.processPurchases(billingClient, null, ProfileActivity.this);
                } else {
                    if (purchases.size() > 0) {
                        hasPurchases = true;
                    }
                    BillingHelper.processPurchases(billingClient, purchases, ProfileActivity.this);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("ProfileActivity", "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e("ProfileActivity", "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i("ProfileActivity", "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Log.i("ProfileActivity", "onPurchasesUpdated: The user does not own this item");
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.i("ProfileActivity", "onPurchasesUpdated: The feature is not supported");
                break;
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // The payload is a shared static value, so this check makes the callback return early
        // unless this screen was the last one to claim it in setupBillingClient or
        // onActivityResult.
        if (!BillingHelper.developerPayload.equals(ProfileActivity.class.getSimpleName()))
            return;
        int billingResponse = billingResult.getResponseCode();
        // On success the pro flag is saved and the app restarts at the splash screen in a cleared
        // task, so no screen keeps the old non-pro state; on failure only the report is sent.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || hasPurchases) {
            new BillingHelper.PurchaseReportTask(this, responseCode, billingResponse, true).execute();
            BillingHelper.saveProFlag(this, true);
            Intent i = new Intent(this, SplashScreen.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            return;
        }
        new BillingHelper.PurchaseReportTask(this, responseCode, billingResponse, false).execute();
    }

    public void setupBillingClient() {
        // Claims the shared payload for this screen before any purchase can start, so later
        // acknowledgements are routed here.
        BillingHelper.developerPayload = ProfileActivity.class.getSimpleName();

        // Both purchase updates and, through the helper calls that receive this activity,
        // acknowledgement results are delivered to this activity.
        billingClient = BillingHelper.buildBillingClient(this)
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onTemplateSelected(Template2 template) {
        // A download that completes while the activity is paused also calls this method, and
        // without this check it would open the editor from the background.
        if (resumed) {
            startActivity(new Intent(ProfileActivity.this, EditProfileScreen.class)
                    .putExtra("imgPath", getIntent().getStringExtra("imgPath"))
                    .putExtra("template", template));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 104 is the request code used by onPurchaseRequested and by the restore path below,
        // so both purchase flows return here.
        if ((requestCode == 104) && (resultCode == RESULT_OK) && data != null) {
            BillingHelper.developerPayload = ProfileActivity.class.getSimpleName();
            String purchase = data.getStringExtra("purcaseType");
            // With no purchase type in the result, the monthly subscription is bought.
            if (purchase == null)
                purchase = "cutpaste.subscription.monthly01";

            if (purchase.equals("cutpaste.restore")) {
                boolean alreadyPurchased = BillingHelper.checkAlreadyPurchased(billingClient, this, this);
                if (alreadyPurchased) {
                    startActivity(new Intent(ProfileActivity.this, ProfileActivity.class));
                    finish();
                } else {
                    // Nothing owned was found, so the restore screen is opened with the same
                    // request code and its result comes back through this method.
                    startActivityForResult(new Intent(this, RestorePurchaseActivity.class), 104);
                }
                return;
            }

            if (purchase.equals("cutpaste.freetrail")) {
                showFreeTrialDialog();
                return;
            }

            // This result type is accepted and intentionally ends with no action.
            if (purchase.equals("freetrail.show.dialog")) {
                return;
            }

            // The billing client is only created in setupBillingClient, so a missing client shows
            // an error toast instead of starting a purchase.
            if (billingClient != null) {
                BillingHelper.purchase2(billingClient, this, purchase, this);
            } else {
                Toast.makeText(this, getString(R.string.error_processing_purchase), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ProfileBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Three templates per row.
        layoutManager = new GridLayoutManager(this, 3);
        binding.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The catalogue load runs on a background task while the billing connection is being set
        // up, so the grid and billing become ready independently.
        loadTemplates();
        setupBillingClient();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPurchaseRequested() {
        // The purchase screen's answer is handled in onActivityResult under request code 104.
        BillingHelper.startPurchaseActivity(this, 104);
    }

    /**
     * Loads the template list in the background behind a progress dialog that cannot be cancelled,
     * then either fills the grid or shows an error toast.
     */
    private class LoadTemplatesTask extends AsyncTask<String, Integer, Boolean> {
        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... strings) {
            // After the cache has expired the catalogue is downloaded again from the fixed remote
            // JSON; otherwise the copy kept in CatalogPrefs is parsed, so no network is needed.
            if (AppUtils.isResourceCacheExpired(ProfileActivity.this)) {
                templates = TemplateLoader.loadTemplates(ProfileActivity.this, "https://cdn.templates.example/ProfMeme/ProfileMeme.json");
            } else {
                templates = TemplateLoader.parseTemplates(ProfileActivity.this, CatalogPrefs.getProfileCatalogue(ProfileActivity.this));
            }
            // An empty or missing list counts as a failure, and onPostExecute then shows an error
            // toast instead of an empty grid.
            return AppUtils.isCollectionNotEmpty(templates);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog is created in onPreExecute, which runs before this method, and is
            // dismissed here whether the load worked or not.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result) {
                showTemplates(templates);
            } else {
                Toast.makeText(ProfileActivity.this, getString(R.string.error_unable_to_get_template), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(ProfileActivity.this, null, getString(R.string.text_loading), true);
            progressDialog.setCancelable(false);
        }
    }
}
