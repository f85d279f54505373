/*
 * Shows a two-column grid of postcard templates loaded on a background task, and opens the
 * postcard editor with the tapped template's first entry, passing along the image path this screen
 * was started with. onCreate sets up the toolbar, starts the billing connection and launches the
 * catalogue load. The load task fills the shared postcard list, category map and tag set off the
 * UI thread, and its onPostExecute hands the list to the grid adapter. Taps are acted on only
 * while the activity is resumed. Purchase results flow from onPurchasesUpdated through
 * BillingHelper into onAcknowledgePurchaseResponse, which on success stores a pro flag and
 * restarts the app at the splash screen.
 */
package com.km.cutpaste.postcards;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.RestorePurchaseActivity;
import com.km.cutpaste.util.R;
import com.km.cutpaste.util.SplashScreen;
import com.km.inapppurchase.BillingHelper;

import app.callback.DownloadSelectionListener;

import app.sticker.DownloadTask;
import app.sticker.StickerOptions;
import app.databinding.AllPostcardsBinding;
import app.postcard.PostcardLoader;
import app.template.AppUtils;
import app.template.CatalogPrefs;
import app.template.LayerManager;
import app.ui.adapters.DownloadAdapter;
import ads.AdManager;
import com.km.inapppurchase.OnSkuLoadedListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class PostcardListingActivity extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener, DownloadSelectionListener {

    private AllPostcardsBinding binding;
    /**
     * Distinct category names gathered by the load task, sorted with "Others" moved to the end;
     * entries are only ever added in this class, never cleared.
     */
    private final ArrayList<String> categories = new ArrayList<>();
    /**
     * Replaced with the tag set from the latest successful load, and left unchanged when that load
     * found no tags.
     */
    private final ArrayList<String> selectedTags = new ArrayList<>();

    /**
     * True between onResume and onPause; onDownloadSelected ignores taps while it is false.
     */
    private boolean resumed;

    /**
     * Catalogue items grouped by their referrer value, built on the background thread.
     */
    private HashMap<String, ArrayList<DownloadTask>> postcardsByCategory;
    /**
     * Every catalogue item in load order; this list, not the grouped map, backs the grid.
     */
    private ArrayList<DownloadTask> postcards;
    /**
     * Last template tapped; openEditor reads its first entry.
     */
    private DownloadTask selectedTemplate;
    /**
     * Set when a successful purchase update carries at least one purchase, which lets
     * onAcknowledgePurchaseResponse treat a failed acknowledgement as a success.
     */
    private boolean hasPurchases;
    private BillingClient billingClient;
    /**
     * Response code of the latest purchase update, reported together with the acknowledgement
     * code.
     */
    private int responseCode;


    private void setupToolbar() {
        setSupportActionBar(binding.toolbarAllTemplates);
        binding.toolbarAllTemplates.setTitle(R.string.lbl_postcards);
        // The navigation icon goes through onBackPressed, so toolbar back gets the same
        // interstitial handling as the system back key.
        binding.toolbarAllTemplates.setNavigationOnClickListener(this::onNavigationClick);
    }

    /**
     * Loads the postcard catalogue in the background, from the network or from the local cache.
     * If loading fails, a toast message is displayed.
     */
    private void loadPostcards() {
        new LoadPostcardsTask().execute();
    }

    /**
     * Requires selectedTemplate to have at least one entry, which onDownloadSelected checks before
     * calling; the first entry is sent as a Serializable extra and the incoming imgPath extra is
     * forwarded as is, null if it was absent.
     */
    private void openEditor() {
        startActivity(
                new Intent(this, EditPostcardsScreen.class)
                        .putExtra("template_style", (Serializable) selectedTemplate.getEntries().get(0))
                        .putExtra("imgPath", getIntent().getStringExtra("imgPath"))
        );
    }

    /**
     * Only an OK result passes purchases on to BillingHelper.processPurchases; every other code is
     * just logged. With OK and a null list, processPurchases still runs, receiving null.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf("KM", "onPurchasesUpdated: null BillingResult");
            return;
        }
        // Stored so onAcknowledgePurchaseResponse can report it alongside its own code.
        responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("KM", "onPurchasesUpdated: User canceled the purchase");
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
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.i("KM", "onPurchasesUpdated: The feature is not supported");
                break;
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    BillingHelper.processPurchases(billingClient, null, this);
                } else {
                    // An empty list still goes to processPurchases but does not set hasPurchases.
                    if (purchases.size() > 0) {
                        hasPurchases = true;
                    }
                    BillingHelper.processPurchases(billingClient, purchases, this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns early if the shared static payload in BillingHelper no longer equals the value
     * initBilling stored.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (!BillingHelper.developerPayload.equals(MainActivity.class.getSimpleName())) {
            return;
        }
        int code = billingResult.getResponseCode();
        // An OK acknowledgement, or any failure once hasPurchases is set, reports success, saves
        // the pro flag and restarts at the splash screen with a cleared task, so no screen stays
        // on the back stack.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            new BillingHelper.PurchaseReportTask(this, responseCode, code, true).execute();
            BillingHelper.saveProFlag(this, true);
            Intent intent = new Intent(this, SplashScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(intent);
            finish();
        } else if (hasPurchases) {
            new BillingHelper.PurchaseReportTask(this, responseCode, code, true).execute();
            BillingHelper.saveProFlag(this, true);
            Intent intent = new Intent(this, SplashScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(intent);
            finish();
        } else {
            // A failed acknowledgement with no purchases seen is reported as unsuccessful, and the
            // user stays on this screen.
            new BillingHelper.PurchaseReportTask(this, responseCode, code, false).execute();
        }
    }

    /**
     * Handles only a RESULT_OK (-1) reply to request code 104, the same code used below to
     * relaunch RestorePurchaseActivity; the purcaseType extra picks the action.
     */
    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i2 == -1 && i == 104 && intent != null) {
            String stringExtra = intent.getStringExtra("purcaseType");
            // A missing type falls back to the monthly subscription product id.
            if (stringExtra == null) {
                stringExtra = "cutpaste.subscription.monthly01";
            }

            // Restore: if BillingHelper finds an existing purchase, go to MainActivity and close;
            // otherwise open the restore screen again and await another result under 104.
            if (stringExtra.equals("cutpaste.restore")) {
                if (BillingHelper.checkAlreadyPurchased(billingClient, this, this)) {
                    Intent intent2 = new Intent(this, MainActivity.class);
                    startActivity(intent2);
                    finish();
                } else {
                    Intent intent3 = new Intent(this, RestorePurchaseActivity.class);
                    startActivityForResult(intent3, 104);
                }
            } else if (!stringExtra.equals("freetrail.show.dialog")) {
                BillingClient client = this.billingClient;
                if (client != null) {
                    BillingHelper.launchPurchase(client, this, stringExtra, this);
                } else {
                    Toast.makeText(this, getString(R.string.error_processing_purchase), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Shows an interstitial first if one is ready, then handles back as usual.
     */
    @Override
    public void onBackPressed() {
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial(this);
        }
        super.onBackPressed();
    }

    /**
     * binding must be inflated before setupToolbar and before the load task's onPostExecute
     * touches the grid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AllPostcardsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupToolbar();
        initBilling();
        loadPostcards();

        // An interstitial can also show on entry, when one is ready.
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial(this);
        }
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

    /**
     * Stores this screen's payload marker in the shared BillingHelper static, which
     * onAcknowledgePurchaseResponse later checks, then connects; SKU details are queried once
     * setup finishes, whatever its result code.
     */
    public void initBilling() {
        BillingHelper.developerPayload = MainActivity.class.getSimpleName();
        billingClient = BillingHelper.buildBillingClient(this).setListener(this).build();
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
     * Resets the shared LayerManager even for an item without entries, then returns for such an
     * item. Otherwise it registers the item as the current template, makes its first entry the
     * active tool, and gives every justified StickerOptions chunk of that entry the incoming image
     * path as its label before opening the editor.
     */
    @Override
    public void onDownloadSelected(DownloadTask item) {
        if (resumed) {
            LayerManager.getInstance().reset();
            selectedTemplate = item;
            if (selectedTemplate == null || selectedTemplate.getEntries() == null || selectedTemplate.getEntries().size() <= 0) {
                return;
            }
            LayerManager.getInstance().setCurrentTemplate(selectedTemplate);
            LayerManager.getInstance().setActiveTool(selectedTemplate.getEntries().get(0));
            for (Object obj : selectedTemplate.getEntries().get(0).getChunks()) {
                if (obj != null && (obj instanceof StickerOptions)) {
                    StickerOptions sticker = (StickerOptions) obj;
                    if (sticker.isJustified()) {
                        sticker.setLabel(getIntent().getStringExtra("imgPath"));
                    }
                }
            }
            openEditor();
        }
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * The callback only logs; nothing on this screen is refreshed when details arrive.
     */
    private void loadSkuDetails() {
        BillingHelper.queryInAppDetails(billingClient, this, new OnSkuLoadedListener() {
            @Override
            public void onSkuLoaded() {
                Log.e("KM", "onSkuLoaded : updating IAP charges in UI");
            }
        });
    }

    /**
     * Runs the catalogue load off the UI thread. doInBackground writes the outer fields postcards,
     * postcardsByCategory and categories, which onPostExecute then reads on the UI thread, while
     * onPreExecute and onPostExecute show and dismiss a blocking progress dialog.
     */
    private class LoadPostcardsTask extends AsyncTask<String, Integer, Boolean> {
        private ProgressDialog progressDialog;
        /**
         * Stays null when the catalogue is empty; onPostExecute checks it before copying.
         */
        private HashSet<String> tags = null;

        private LoadPostcardsTask() {
        }

        @Override
        protected Boolean doInBackground(String... strArr) {
            List<DownloadTask> loadTemplatesCatalogue;
            // Fetches from the network only when the preview cache has expired; otherwise it
            // parses the catalogue string saved in CatalogPrefs.
            if (AppUtils.isPreviewCacheExpired(PostcardListingActivity.this)) {
                loadTemplatesCatalogue = PostcardLoader.loadTemplates(PostcardListingActivity.this, "https://cdn.postcards.example/cards/PostcardDashboard.json");
            } else {
                loadTemplatesCatalogue = PostcardLoader.parseTemplates(PostcardListingActivity.this, CatalogPrefs.getPostcardCatalogue(PostcardListingActivity.this));
            }
            // An empty result returns false, which shows an error toast instead of the grid.
            if (AppUtils.isCollectionNotEmpty(loadTemplatesCatalogue)) {
                postcardsByCategory = new HashMap<>();
                tags = new HashSet<>();
                postcards = new ArrayList<>();
                for (DownloadTask gridItem : loadTemplatesCatalogue) {
                    if (AppUtils.isNotBlank(gridItem.getCacheKey())) {
                        // The cache key holds comma-separated tags; for example "love, birthday"
                        // adds "love" and "birthday" after trimming, and the set drops duplicates.
                        for (String str : gridItem.getCacheKey().split(",")) {
                            tags.add(str.trim());
                        }
                    }
                    String category = gridItem.getReferrer();
                    // The first item of a category creates its list already holding that item; the
                    // contains check below then keeps it from being added twice.
                    if (!postcardsByCategory.containsKey(category)) {
                        ArrayList<DownloadTask> arrayList = new ArrayList<>();
                        arrayList.add(gridItem);
                        postcardsByCategory.put(category, arrayList);
                    }
                    if (!categories.contains(category)) {
                        categories.add(category);
                    }
                    ArrayList<DownloadTask> list = postcardsByCategory.get(category);
                    if (list != null && !list.contains(gridItem)) {
                        list.add(gridItem);
                    }
                    // Every item is kept here regardless of category, so the grid shows the whole
                    // catalogue.
                    postcards.add(gridItem);
                }
                // Natural String order puts uppercase before lowercase; for example ["birthday",
                // "Others", "Anniversary"] becomes ["Anniversary", "Others", "birthday"], and then
                // "Others" is moved to the end.
                Collections.sort(categories);
                // "Others" always goes last
                if (categories.contains("Others")) {
                    categories.remove("Others");
                    categories.add("Others");
                }
                return Boolean.valueOf(true);
            }
            return Boolean.valueOf(false);
        }

        @Override
        protected void onPostExecute(Boolean loadStatus) {
            super.onPostExecute(loadStatus);
            Dialog dialog = progressDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            if (loadStatus.booleanValue()) {
                // Two columns; pro status is read once, when the adapter is built.
                binding.recyclerPostcards.setLayoutManager(new GridLayoutManager(PostcardListingActivity.this, 2));
                DownloadAdapter downloadAdapter = new DownloadAdapter(
                        postcards,
                        PostcardListingActivity.this,
                        PostcardListingActivity.this,
                        BillingHelper.isProUser(PostcardListingActivity.this),
                        R.layout.grid_item_poster_catalog
                );
                binding.recyclerPostcards.setAdapter(downloadAdapter);
                // selectedTags changes only when the new tag set is non-empty.
                if (AppUtils.isCollectionNotEmpty(tags)) {
                    selectedTags.clear();
                    selectedTags.addAll(tags);
                }
            } else {
                Toast.makeText(PostcardListingActivity.this, PostcardListingActivity.this.getString(R.string.error_unable_to_get_template), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and non-cancelable, so the user waits until onPostExecute dismisses
            // it.
            progressDialog = ProgressDialog.show(PostcardListingActivity.this, null, PostcardListingActivity.this.getString(R.string.text_loading), true);
            progressDialog.setCancelable(false);
        }
    }
}
