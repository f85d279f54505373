/*
 * Shows a grid of design templates gathered from bundled assets, locally downloaded templates and
 * a remote preview list, and opens the image selection screen for the template that is tapped.
 * Each loadTemplates call, made from onCreate and again from every onResume, builds a fresh
 * TemplateAdapter over the shared templates list and starts two background loads that append to
 * that list. A load whose adapter has since been replaced drops its results. Below Android Q the
 * storage permissions are checked first, and the dialogs and reject screen route back through
 * onActivityResult. Billing runs through BillingHelper: an OK purchase update leads to
 * acknowledgement, which saves the pro flag and refreshes the grid, while the restore screen's
 * result picks which product to buy.
 */
package com.km.cutpaste.crazaart;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.PermissionRejectActivity;
import com.km.cutpaste.RestorePurchaseActivity;
import com.km.cutpaste.videointro.intro.AppIntroScreen;
import com.km.cutpaste.crazaart.jsonutil.Template;
import com.km.cutpaste.util.R;

import com.km.inapppurchase.BillingHelper;
import app.ui.filters.TemplateAdapter;
import app.image.loader.AppPreferences;
import app.session.DownloadPolicy;
import app.session.EditSession;
import ads.AdManager;
import template.loader.TemplateLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import listeners.TemplateSelectListener;
import listeners.TemplateListener;
import listeners.ProUpgradeListener;

/**
 * Acts as its own listener for template taps, upgrade taps, purchase updates and acknowledgements,
 * so the adapter and BillingHelper call straight back into this activity.
 */
public class CrazaartHomeActivity extends AppCompatActivity implements TemplateListener, ProUpgradeListener,
        TemplateSelectListener, PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    static {
        // Lets AppCompat inflate vector drawables from resources on older platform versions; it is
        // set once, when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * TAG is name of this class.
     */
    private String tag = CrazaartHomeActivity.class.getSimpleName();
    /**
     * template list
     */
    private List<Template> templates = new ArrayList<>();

    /**
     * Replaced on every loadTemplates call; the background tasks compare the adapter they captured
     * against this field to tell whether they are still current.
     */
    private TemplateAdapter adapter;
    private RequestManager preferences;
    private RecyclerView recyclerView;
    /**
     * The last template handed to EditSession; both click handlers set it.
     */
    private Template selectedTemplate;
    private ImageView backButton;

    /**
     * Request code for RestorePurchaseActivity results, handled in onActivityResult.
     */
    private final int requestCodeRestore = 104;
    /**
     * Request code for the app settings screen; on return, both storage permissions are checked
     * again.
     */
    private final int requestCodeSettings = 109;

    /**
     * Read from BillingHelper in onCreate and passed to each new adapter; set to true once a
     * purchase is acknowledged.
     */
    private boolean isPurchased;
    /**
     * True only between onResume and onPause or onDestroy; onTemplateClick ignores taps at other
     * times.
     */
    private boolean isResumed;
    /**
     * Taken from the launching intent's surpriseKey extra and consumed once by the remote load,
     * which then opens a random template and finishes this screen.
     */
    private boolean surpriseMode;
    /**
     * Set when onPurchasesUpdated gets an OK result with at least one purchase, and never cleared
     * afterwards; it lets a failed acknowledgement still count as a success.
     */
    private boolean hasPurchasedItems;
    /**
     * Response code of the latest purchase update, sent with the acknowledgement result in the
     * purchase report.
     */
    private int lastResponseCode;

    /**
     * Built in setupBilling, which runs after the first template load starts; the purchase and
     * restore paths use it.
     */
    private BillingClient billingClient;
    private int pageSize =30;

    /**
     * The last step after storage permission is refused. The dialog cannot be cancelled, so the
     * user must either quit the process or open the app's settings page, and returning from
     * settings re-runs the permission check in onActivityResult.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(this).
                setTitle(R.string.exit).
                setMessage(R.string.permission_dialouge).
                setPositiveButton(R.string.postive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                }).
                setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, requestCodeSettings);
                    }
                }).setCancelable(false).
                show();
    }

    /**
     * Opens PermissionRejectActivity with the failed request code; its result comes back under
     * code 310.
     */
    private void showPermissionRejectScreen(int requestCode){
        Intent permissionIntent = new Intent(this, PermissionRejectActivity.class);
        permissionIntent.putExtra("permission_request_for_feature", requestCode);
        startActivityForResult(permissionIntent, 310);
    }

    private List<Template> cachedTemplates = null;

    /**
     * Swaps in a new adapter over the emptied shared list, then appends local and remote templates
     * as they arrive. Because execute() runs AsyncTasks one after another on the shared serial
     * executor, the local batch is posted before the remote one.
     */
    private void loadTemplates() {
        adapter = new TemplateAdapter(templates, this, this, this, this, isPurchased);
        // onCreate and onResume both load; only the latest load fills the list
        final TemplateAdapter current = adapter;
        recyclerView.setAdapter(adapter);
        // The list is cleared after setAdapter, so the new adapter shows an empty grid until the
        // tasks append to it.
        templates.clear();

        //add local templates
        new AsyncTask<String, Integer, List<Template>>() {
            @Override
            protected List<Template> doInBackground(String... local) {
                // A null asset list is returned as is, and the downloaded templates are dropped
                // with it; a null downloaded list just leaves the asset list unchanged.
                List<Template>  templates = TemplateLoader.loadAssetTemplates(CrazaartHomeActivity.this);
                List<Template>  templateDownloaded =  TemplateLoader.loadDownloadedTemplates(CrazaartHomeActivity.this);
                if(templates != null && templateDownloaded != null) {
                    templates.addAll(templateDownloaded);
                }
                return templates;
            }

            @Override
            protected void onPostExecute(List<Template> local) {
                super.onPostExecute(local);
                // A later loadTemplates call has replaced the adapter, and appending here would
                // add duplicates to the list that the newer load is filling.
                if (current != adapter) return;
                if (local != null && local.size() > 0 && CrazaartHomeActivity.this.templates != null) {
                    // Items are added at the end, so only the new range is announced: with 12
                    // items present and 8 loaded, positions 12 to 19 are inserted.
                    int end  = CrazaartHomeActivity.this.templates.size();
                    CrazaartHomeActivity.this.templates.addAll(local);
                    CrazaartHomeActivity.this.adapter.notifyItemRangeInserted(end, local.size() );
                }
            }
        }.execute();

        //add downloaded pages
        new AsyncTask<String, Integer, List<Template>>() {
            @Override
            protected List<Template> doInBackground(String... pageID) {

               List<Template> templates;
                // When DownloadPolicy reports the data as stale, the list is fetched from the
                // preview URL; otherwise TemplateLoader.parseRemoteTemplates is given the same
                // URL.
                if (DownloadPolicy.isDownloadStale(CrazaartHomeActivity.this)) {
                    templates = TemplateLoader.fetchRemoteTemplates(CrazaartHomeActivity.this, CrazaartHomeActivity.this.getString(R.string.template_preview_json_url));
                } else {
                    templates = TemplateLoader.parseRemoteTemplates(CrazaartHomeActivity.this, CrazaartHomeActivity.this.getString(R.string.template_preview_json_url));
                }
                return templates;
            }

            @Override
            protected void onPostExecute(List<Template> templateList) {
                super.onPostExecute(templateList);
                // The spinner and back button are reset before the staleness check, so even a
                // superseded load ends the progress state.
                findViewById(R.id.toolbar_progress_bar).setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                if (current != adapter) return;

                if (templateList != null && templateList.size() > 0) {
                    if (CrazaartHomeActivity.this.templates != null) {
                        int end = CrazaartHomeActivity.this.templates.size();
                        CrazaartHomeActivity.this.templates.addAll(templateList);
                        if(surpriseMode) {
                            surpriseMode = false;
                            // The pick covers everything in the list at this moment, local
                            // templates included; with 40 items, nextInt(40) gives 0 to 39. Ready
                            // templates open at once and the others go to the downloader, then
                            // this screen finishes so it is not left behind them.
                            Template random = CrazaartHomeActivity.this.templates.get(new Random().nextInt(CrazaartHomeActivity.this.templates.size()));
                            if (random.isReady()) {
                                onDownloadedTemplateClick(random);
                            } else {
                                openTemplateDownloader(random);
                            }
                            finish();

                        } else {
                            adapter.notifyItemRangeInserted(end, templateList.size());
                        }
                    }
                } else if (CrazaartHomeActivity.this.templates!= null && CrazaartHomeActivity.this.templates.size() == 0){
                    Toast.makeText(CrazaartHomeActivity.this, CrazaartHomeActivity.this.getString(R.string.check_network), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the fetch, showing the spinner and hiding the
                // back button while loading.
                findViewById(R.id.toolbar_progress_bar).setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
            }
        }.execute();
    }

    /**
     * Shown when the system says a rationale is due: yes opens the app settings, and no escalates
     * to the exit dialog.
     */
    private void showPermissionDeniedDialog(){
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.grantPermission)).setMessage(R.string.all_permissions_not_granted).
                setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, requestCodeSettings);
                    }
                }).setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showExitDialog();
            }
        }).setCancelable(false).show();
    }

    /**
     * When no rationale is due for either permission, the system prompt is shown with request code
     * 0 and answered in onRequestPermissionsResult; otherwise the explanatory dialog comes first.
     */
    private void requestStoragePermissions() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            showPermissionDeniedDialog();
        }
    }

    /**
     * A custom dialog offering the weekly subscription, with its price label taken from
     * BillingHelper.
     */
    private void showFreeTrialDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_free_trail);

        TextView txt_weekly = (TextView)dialog.findViewById(R.id.txt_weekly);

        // Users on tier1 see the label of the weekly07 product, and everyone else sees the label
        // of weekly05.
        if(AppPreferences.getIapTier(this).equals("tier1")) {
            txt_weekly.setText(getString(R.string.after_that, BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly07")));;
        }else{
            txt_weekly.setText(getString(R.string.after_that, BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly05")));;
        }

        View btnFreeUpgrade = dialog.findViewById(R.id.btnFreeUpgrade);
        btnFreeUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The purchase flow starts only when checkAlreadyPurchased returns false; the
                // dialog closes either way.
                if (!BillingHelper.checkAlreadyPurchased(billingClient, CrazaartHomeActivity.this, CrazaartHomeActivity.this)) {
                    dialog.dismiss();
                    BillingHelper.purchase2(billingClient, CrazaartHomeActivity.this, "cutpaste.subscription.weekly05", CrazaartHomeActivity.this);

                } else {
                    dialog.dismiss();
                }

            }
        });

        View imgClose = dialog.findViewById(R.id.imageClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        /*** Set Dialog Width & Height  ***/

        // Get device window width & heigth

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        // Calculate new width and heigth of dialog
        int dialogWindowWidth = (int) (width * 0.8f);
        int dialogWindowHeight = (int) (height * 0.4f);

        // Apply the new dialog width & heigth
        layoutParams.width = dialogWindowWidth;
        layoutParams.height = dialogWindowHeight;
        layoutParams.gravity = Gravity.CENTER;

        dialog.show();
        // The computed size and gravity are applied to the dialog's window once it is showing.
        dialog.getWindow().setAttributes(layoutParams);

    }

    /**
     * Hands a template that is not yet ready to TemplateProDownloaderScreen through the tempInfo
     * extra.
     */
    private void openTemplateDownloader(Template template){
        Intent intent = new Intent(this, TemplateProDownloaderScreen.class);
        intent.putExtra("tempInfo", template);
        startActivity(intent);
    }

    @Override
    public void onUpgradeClick() {
        // An upgrade tap in the grid goes to the restore and purchase screen.
        startRestorePurchase();
    }

    /**
     * Ignored unless the activity is resumed, so a tap that lands after onPause starts nothing; a
     * template with no styles is ignored too. Otherwise its first style goes to EditSession and to
     * ImageSelectionScreen.
     */
    @Override
    public void onTemplateClick(Template template) {
        if (isResumed) {
            selectedTemplate = template;

            if(selectedTemplate != null && selectedTemplate.getStyles() != null && selectedTemplate.getStyles().size() > 0 ) {
                EditSession.getInstance().setTemplate(selectedTemplate);
                EditSession.getInstance().setTemplateStyle(selectedTemplate.getStyles().get(0));
                Intent intent = new Intent(CrazaartHomeActivity.this, ImageSelectionScreen.class);
                intent.putExtra("template_style", selectedTemplate.getStyles().get(0));
                startActivity(intent);
            }
        }


    }

    /**
     * The same hand-off as onTemplateClick, without the resumed and style checks; the
     * surprise-mode path calls it directly.
     */
    @Override
    public void onDownloadedTemplateClick(Template item) {
        selectedTemplate = item;

        EditSession.getInstance().setTemplate(selectedTemplate);
        EditSession.getInstance().setTemplateStyle(selectedTemplate.getStyles().get(0));
        Intent intent = new Intent(CrazaartHomeActivity.this, ImageSelectionScreen.class);
        intent.putExtra("template_style", selectedTemplate.getStyles().get(0));
        startActivity(intent);
    }

    /**
     * Records the response code for the later purchase report. Codes follow
     * BillingClient.BillingResponseCode, where 0 is OK, and only 0 leads to processing; the other
     * codes are just logged.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf(tag, "onPurchasesUpdated: null BillingResult");
            return;
        }

        lastResponseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        new StringBuilder().append("onPurchasesUpdated: responseCode:")
                .append(lastResponseCode).append(",debugMessage")
                .append(debugMessage);

        switch (lastResponseCode) {
            case 0:
                // An OK result with no purchase list is still passed on to
                // BillingHelper.processPurchases, as null.
                if (purchases == null) {
                    BillingHelper.processPurchases(billingClient, null, this);
                }else{
                    if(purchases.size()>0) hasPurchasedItems = true;
                    BillingHelper.processPurchases(billingClient, purchases, this);
                }

                break;
            case 1:
                Log.i(tag, "onPurchasesUpdated: User canceled the purchase");
                break;
            case 7:
                Log.i(tag, "onPurchasesUpdated: The user already owns this item");
                break;
            case 8:
                Log.i(tag, "onPurchasesUpdated: The user does not own this item");
                break;
            case 5:
                Log.e(tag, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            case -2:
                Log.i(tag, "onPurchasesUpdated: The feature is not supported");
                break;
            default:
                break;

        }
    }

    /**
     * Acts only when this activity was the last to set BillingHelper.developerPayload, which
     * setupBilling does.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        //check if this this class created the BillingClient instance.
        if(!BillingHelper.developerPayload.equals(CrazaartHomeActivity.class.getSimpleName())){
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        new StringBuilder().append("onAcknowledgePurchaseResponse: responseCode:")
                .append(responseCode).append(",debugMessage")
                .append(debugMessage);

        // A non-OK acknowledgement counts as a failure only if no update carried purchases. For
        // example, an OK update with one purchase followed by acknowledgement code 5 is still
        // reported as a success and unlocks pro.
        if(billingResult.getResponseCode() != 0 && !hasPurchasedItems){
            new BillingHelper.PurchaseReportTask(this, lastResponseCode,responseCode ,false).execute();

        }else {

            new BillingHelper.PurchaseReportTask(this, lastResponseCode,responseCode, true).execute();
            // Persists the pro flag, then calls setLocked(true) on the adapter and redraws every
            // item.
            BillingHelper.saveProFlag(this, true);
            isPurchased = true;
            adapter.setLocked(true);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * From Android Q on, templates load with no storage check. Below Q, the request path is taken
     * only when neither permission is granted, and holding either one loads directly.
     */
    public void checkPermissionsAndLoad(){
        // Checking Permissions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermissions();
            } else {
                loadTemplates();
            }
        } else {
            loadTemplates();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the app settings: both permissions must now be granted to load, or else the
        // request or denial dialog runs again.
        if (requestCode == requestCodeSettings) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // All permissions are already granted
                loadTemplates();
            } else {
                requestStoragePermissions();
            }
        } else if (requestCode == requestCodeRestore) {

            // RestorePurchaseActivity names what to do in the purcaseType extra, and a missing
            // value defaults to the monthly subscription product.
            if (resultCode == RESULT_OK && data != null) {
                String result = data.getStringExtra("purcaseType");
                if (result == null) result = "cutpaste.subscription.monthly01";

                new StringBuilder().append("Got Purchase result :").append(result);

                if (result.equals("cutpaste.restore")) {

                    // Restore re-opens the restore screen under the same request code unless
                    // BillingHelper finds an existing purchase.
                    if (!BillingHelper.checkAlreadyPurchased(billingClient, this, this)) {
                        startActivityForResult(new Intent(this, RestorePurchaseActivity.class), requestCodeRestore);
                    }

                } else if (result.equals("cutpaste.freetrail")) {

                    showFreeTrialDialog();

                } else if (result.equals("freetrail.show.dialog")) {
                    // no purchase is started for this result

                } else {
                    // Any other value is treated as a product id and passed to purchase2.
                    BillingHelper.purchase2(billingClient, this, result, this);
                }
            }
        }else if(requestCode == 310){
            if(resultCode == RESULT_OK){
                if(data != null) {
                    checkPermissionsAndLoad();
                }
            } else if(resultCode == RESULT_CANCELED){
                finish();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // An interstitial, when one is ready, is shown before the default back handling finishes
        // this screen.
        if(AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the first load, since each new adapter is built with this flag.
        isPurchased = BillingHelper.isProUser(this);
        setContentView(R.layout.activity_home);

        preferences = Glide.with(this);

        Intent intent = getIntent();
        surpriseMode = intent.getBooleanExtra("surpriseKey", false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        recyclerView = (RecyclerView) findViewById(R.id.list);
        // Two columns in portrait and four in any other orientation.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        }

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Runs after recyclerView and backButton are assigned, since loadTemplates and its tasks
        // use both. onResume loads again right after, and the stale-adapter check then drops the
        // results of this first load.
        checkPermissionsAndLoad();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        // The banner loads only once the session count reaches AdManager.maxLoadRetries and the
        // user is not pro. Otherwise it is hidden and the list is aligned to the parent's bottom
        // edge.
        if(MainActivity.sessionCount >= AdManager.maxLoadRetries && !MainActivity.isPro) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        // Claims BillingHelper.developerPayload for this activity and connects the billing client.
        setupBilling();

        // An interstitial that is already loaded is shown on entry as well as on back.
        if(AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isResumed = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * Opens the intro screen marked with fromInner, so it knows it was reached from inside the
     * app.
     */
    public void onQuickPixHelp(View view) {
        Intent intent = new Intent(this, AppIntroScreen.class);
        intent.putExtra("fromInner", true);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0, from requestStoragePermissions, is handled, and only the first
        // result, READ_EXTERNAL_STORAGE, decides between loading and the reject screen.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadTemplates();
            } else {
                showPermissionRejectScreen(requestCode);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any earlier pick's edit session is released on each return, then the grid reloads and
        // taps are accepted again.
        EditSession.getInstance().release();
        loadTemplates();
        isResumed = true;
    }

    /**
     * Marks this activity as the acknowledgement owner through the static developerPayload, then
     * builds a client that reports purchases to onPurchasesUpdated and starts its connection;
     * neither the setup nor the disconnect callback takes any action.
     */
    public void setupBilling(){
        BillingHelper.developerPayload = CrazaartHomeActivity.class.getSimpleName();
        this.billingClient = BillingHelper.buildBillingClient(this).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // nothing to do once connected
            }

            @Override
            public void onBillingServiceDisconnected() {
                // no reconnect is attempted
            }
        });
    }

    /**
     * Opens the purchase screen under requestCodeRestore, and its choice comes back through
     * onActivityResult.
     */
    private void startRestorePurchase() {
        BillingHelper.startPurchaseActivity(this, requestCodeRestore);
    }
}
