package com.km.inapppurchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.vending.billing.IInAppBillingService;
import com.km.cutpaste.util.R;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.image.loader.AppPreferences;

/**
 * The app's one billing helper over Play Billing (older callers named it InAppPurchaseHelper and
 * PurchaseHelper). It keeps the pro flag, the order id and the prices the store last gave in the
 * app's preferences file, queries products, launches and acknowledges purchases, and reports
 * purchase results to the server. Nothing is paid until a purchase is acknowledged: where the
 * store cannot be reached the client never connects and every answer stays unpaid.
 */
public class BillingHelper {

    private static final String TAG = "BillingHelper";

    /** Same key as AdPrefs.hasPurchased, so a purchase also turns the ads off. */
    private static final String KEY_PRO = "purchaseSignal";
    private static final String KEY_ORDER_ID = "order_id";
    private static final String KEY_FREE_TRIAL = "free_trial_available";
    private static final String PRICE_PREFIX = "price_";

    static final List<String> SUBSCRIPTIONS = Arrays.asList(
            "cutpaste.subscription.weekly03", "cutpaste.subscription.weekly04", "cutpaste.subscription.weekly05",
            "cutpaste.subscription.weekly06", "cutpaste.subscription.weekly07", "cutpaste.subscription.weekly08",
            "cutpaste.subscription.monthly01", "cutpaste.subscription.monthly03", "cutpaste.subscription.monthly04",
            "cutpaste.subscription.yearly03", "cutpaste.subscription.yearly04", "cutpaste.subscription.yearly05");
    static final List<String> ONE_TIME_PRODUCTS = Arrays.asList(
            "cutpaste.onetime01", "cutpaste.onetime02", "cutpaste.onetime03", "cutpaste.onetime04", "cutpaste.onetime05",
            "pics.onetime.100avatars.prouser", "pics.onetime.100avatars.guestuser",
            "pics.onetime.100avatars5animations.prouser", "pics.onetime.100avatars5animations.guestuser");

    /** Server that receives purchase reports (placeholder host). */
    public static String reportUrl = "https://api.example/adserver/api/2/cutpastephotospurchase";

    /**
     * Simple name of the screen that set up billing last; its acknowledge handler acts, the
     * others return. Older screens use the other names.
     */
    public static String developerPayload = "";
    public static String billingOwner = "";
    public static String currentScreen = "";
    public static String activeCaller = "";
    public static String source = "";
    public static String purchaseSource = "";
    /** Token of the last purchase seen. */
    public static String purchaseToken;

    private static final Map<String, ProductDetails> productDetails = new HashMap<>();

    /** Told of a one-time avatar pack bought, before it is consumed. */
    public interface PurchaseListener {
        void onPurchaseSuccess(String orderId, String purchaseToken, String sku);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    // Pro status

    public static boolean isProUser(Context context) {
        return prefs(context).getBoolean(KEY_PRO, false);
    }

    public static void saveProFlag(Context context, boolean pro) {
        prefs(context).edit().putBoolean(KEY_PRO, pro).apply();
    }

    public static boolean isPremiumActive(Context context) {
        return isProUser(context);
    }

    public static boolean isPurchased(Context context) {
        return isProUser(context);
    }

    public static boolean isSubscribed(Context context) {
        return isProUser(context);
    }

    public static boolean hasActivePurchase(Context context) {
        return isProUser(context);
    }

    public static boolean isPremium(Context context) {
        return isProUser(context);
    }

    public static void setProUser(Context context, boolean pro) {
        saveProFlag(context, pro);
    }

    public static void saveProStatus(Context context, boolean pro) {
        saveProFlag(context, pro);
    }

    public static void setSubscribed(Context context, boolean pro) {
        saveProFlag(context, pro);
    }

    public static void setPurchased(Context context, boolean pro) {
        saveProFlag(context, pro);
    }

    public static void saveAcknowledged(Context context, boolean pro) {
        saveProFlag(context, pro);
    }

    public static String getOrderId(Context context) {
        return prefs(context).getString(KEY_ORDER_ID, null);
    }

    public static void saveOrderId(Context context, String orderId) {
        prefs(context).edit().putString(KEY_ORDER_ID, orderId).apply();
    }

    /** True when the store offered a free trial on a subscription the last time prices loaded. */
    public static boolean hasFreeTrial(Context context) {
        return prefs(context).getBoolean(KEY_FREE_TRIAL, false);
    }

    /** Remembers that a free trial was offered to this user. */
    public static void setFreeTrialFlag(Context context, boolean offered) {
        prefs(context).edit().putBoolean("free_trial_flag", offered).apply();
    }

    // Client

    public static BillingClient.Builder buildBillingClient(Context context) {
        return BillingClient.newBuilder(context)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());
    }

    public static BillingClient.Builder newBillingClientBuilder(Context context) {
        return buildBillingClient(context);
    }

    public static BillingClient.Builder billingClientBuilder(Context context) {
        return buildBillingClient(context);
    }

    public static BillingClient.Builder createBillingClientBuilder(Context context) {
        return buildBillingClient(context);
    }

    public static BillingClient.Builder builder(Context context) {
        return buildBillingClient(context);
    }

    // Products and prices

    /**
     * Asks the store for every product of the app and keeps their prices; the listener is told
     * once both answers are in and the store gave prices.
     */
    public static void queryInAppDetails(BillingClient client, Context context, final OnSkuLoadedListener listener) {
        if (client == null) {
            if (listener != null) listener.onSkuLoaded();
            return;
        }
        final Context appContext = context.getApplicationContext();
        final int[] pending = {2, 0};
        ProductDetailsResponseListener onDetails = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    for (ProductDetails details : list) {
                        saveDetails(appContext, details);
                    }
                    synchronized (pending) {
                        pending[1]++;
                    }
                }
                synchronized (pending) {
                    if (--pending[0] > 0 || pending[1] == 0) return;
                }
                if (listener != null) listener.onSkuLoaded();
            }
        };
        client.queryProductDetailsAsync(productQuery(SUBSCRIPTIONS, BillingClient.ProductType.SUBS), onDetails);
        client.queryProductDetailsAsync(productQuery(ONE_TIME_PRODUCTS, BillingClient.ProductType.INAPP), onDetails);
    }

    public static void querySkuDetails(BillingClient client, Context context, OnSkuLoadedListener listener) {
        queryInAppDetails(client, context, listener);
    }

    public static void loadSkuDetails(BillingClient client, Context context, OnSkuLoadedListener listener) {
        queryInAppDetails(client, context, listener);
    }

    private static QueryProductDetailsParams productQuery(List<String> ids, String type) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : ids) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(type).build());
        }
        return QueryProductDetailsParams.newBuilder().setProductList(products).build();
    }

    private static void saveDetails(Context context, ProductDetails details) {
        String id = details.getProductId();
        synchronized (productDetails) {
            productDetails.put(id, details);
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        if (details.getOneTimePurchaseOfferDetails() != null) {
            editor.putString(PRICE_PREFIX + id, details.getOneTimePurchaseOfferDetails().getFormattedPrice());
        }
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers != null && !offers.isEmpty()) {
            List<ProductDetails.PricingPhase> phases = offers.get(0).getPricingPhases().getPricingPhaseList();
            if (!phases.isEmpty()) {
                // The last phase is the recurring price; a free first phase is a trial.
                ProductDetails.PricingPhase recurring = phases.get(phases.size() - 1);
                editor.putString(PRICE_PREFIX + id, recurring.getFormattedPrice());
                editor.putString(id + "_duration", recurring.getBillingPeriod());
                if (phases.get(0).getPriceAmountMicros() == 0) {
                    editor.putBoolean(KEY_FREE_TRIAL, true);
                }
            }
        }
        editor.apply();
    }

    /** Price of the product as the store formats it; empty until the store has given it. */
    public static String getProductLabel(Context context, String sku) {
        return prefs(context).getString(PRICE_PREFIX + sku, "");
    }

    public static String getPrice(Context context, String sku) {
        return getProductLabel(context, sku);
    }

    /** Billing period of a subscription (ISO 8601, e.g. P1W) saved under sku + "_duration". */
    public static String getSavedPeriod(Context context, String key) {
        return prefs(context).getString(key, "P1W");
    }

    /** Format (one %s for the price) that names the billing period. */
    public static String getPriceForPeriod(Context context, String period) {
        return context.getString(periodFormat(periodDays(period)));
    }

    /** Line under the price that says how often the subscription renews. */
    public static String getBillingPeriodNote(Context context, String period) {
        int days = periodDays(period);
        int label = days >= 365 ? R.string.yearly_subscription : days >= 28 ? R.string.monthly_subscription
                : R.string.week_subscription_tier2_info;
        return context.getString(label);
    }

    /** Billing period saved under the key, in days. */
    public static long getPromoDuration(Context context, String key) {
        return periodDays(getSavedPeriod(context, key));
    }

    /** Format (one %s for the price) for a billing period given in days. */
    public static String getDurationText(Context context, long days) {
        return context.getString(periodFormat((int) days));
    }

    private static int periodFormat(int days) {
        if (days >= 365) return R.string.txt_iap_yearly_rate_tier1;
        if (days >= 28) return R.string.txt_iap_monthly_rate;
        return R.string.iap_price_weekly;
    }

    private static int periodDays(String period) {
        if (period == null) return 7;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?").matcher(period);
        if (!m.matches()) return 7;
        int days = 0;
        if (m.group(1) != null) days += 365 * Integer.parseInt(m.group(1));
        if (m.group(2) != null) days += 30 * Integer.parseInt(m.group(2));
        if (m.group(3) != null) days += 7 * Integer.parseInt(m.group(3));
        if (m.group(4) != null) days += Integer.parseInt(m.group(4));
        return days == 0 ? 7 : days;
    }

    // Purchase flow

    /** Opens the paywall; it returns the chosen product id in the "purcaseType" extra. */
    public static void startPurchaseActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, InAppPurchaseOptionsActivity.class), requestCode);
    }

    public static void launchSubscriptionScreen(Activity activity, int requestCode) {
        startPurchaseActivity(activity, requestCode);
    }

    /**
     * Starts the store's purchase dialog for the product. Nothing happens while the client is not
     * connected or the product's details have not come from the store. An item already owned is
     * restored instead.
     */
    public static void purchase2(BillingClient client, Activity activity, String sku, AcknowledgePurchaseResponseListener listener) {
        ProductDetails details;
        synchronized (productDetails) {
            details = productDetails.get(sku);
        }
        if (client == null || !client.isReady() || details == null) {
            Log.w(TAG, "Purchase of " + sku + " not possible: billing not ready");
            return;
        }
        BillingFlowParams.ProductDetailsParams.Builder product = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details);
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers != null && !offers.isEmpty()) {
            product.setOfferToken(offers.get(0).getOfferToken());
        }
        BillingResult result = client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(product.build())).build());
        if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            checkAlreadyPurchased(client, activity, listener);
        }
    }

    public static void launchPurchase(BillingClient client, Activity activity, String sku, AcknowledgePurchaseResponseListener listener) {
        purchase2(client, activity, sku, listener);
    }

    public static void launchPurchaseFlow(BillingClient client, Activity activity, String sku, AcknowledgePurchaseResponseListener listener) {
        purchase2(client, activity, sku, listener);
    }

    public static void startPurchase(BillingClient client, Activity activity, String sku, AcknowledgePurchaseResponseListener listener) {
        purchase2(client, activity, sku, listener);
    }

    /**
     * Handles purchases the store reported. A bought avatar pack goes to a PurchaseListener (it is
     * consumed once used); any other bought product is acknowledged, and the listener hears the
     * store's answer (an already acknowledged one counts as OK). Pending purchases wait.
     */
    public static void processPurchases(BillingClient client, List<Purchase> purchases, AcknowledgePurchaseResponseListener listener) {
        if (purchases == null) return;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            purchaseToken = purchase.getPurchaseToken();
            String sku = purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0);
            if (isAvatarPack(sku)) {
                if (listener instanceof PurchaseListener) {
                    ((PurchaseListener) listener).onPurchaseSuccess(purchase.getOrderId(), purchase.getPurchaseToken(), sku);
                }
                continue;
            }
            if (purchase.getOrderId() != null && listener instanceof Context) {
                saveOrderId((Context) listener, purchase.getOrderId());
            }
            if (!purchase.isAcknowledged() && client != null) {
                client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), listener);
            } else if (listener != null) {
                listener.onAcknowledgePurchaseResponse(BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.OK).build());
            }
        }
    }

    public static void handlePurchases(BillingClient client, List<Purchase> purchases, AcknowledgePurchaseResponseListener listener) {
        processPurchases(client, purchases, listener);
    }

    public static void acknowledgePurchases(BillingClient client, List<Purchase> purchases, AcknowledgePurchaseResponseListener listener) {
        processPurchases(client, purchases, listener);
    }

    private static boolean isAvatarPack(String sku) {
        return sku.startsWith("pics.");
    }

    /**
     * Restore: asks the store for the app's owned products and passes them on as new purchases
     * (so the listener saves the pro flag). Answers whether the user is pro now, as saved.
     */
    public static boolean checkAlreadyPurchased(final BillingClient client, Activity activity, final AcknowledgePurchaseResponseListener listener) {
        if (client != null && client.isReady()) {
            PurchasesResponseListener owned = new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                    List<Purchase> pro = new ArrayList<>();
                    for (Purchase purchase : list) {
                        if (!purchase.getProducts().isEmpty() && !isAvatarPack(purchase.getProducts().get(0))) {
                            pro.add(purchase);
                        }
                    }
                    processPurchases(client, pro, listener);
                }
            };
            client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), owned);
            client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), owned);
        }
        return isProUser(activity);
    }

    public static boolean restorePurchases(BillingClient client, Activity activity, AcknowledgePurchaseResponseListener listener) {
        return checkAlreadyPurchased(client, activity, listener);
    }

    /** Consumes the owned avatar pack of this product, so it can be bought again. */
    public static void checkPurchases(Activity activity, BillingClient client, final String productId) {
        consumeOwned(client, productId, null);
    }

    /** Consumes the avatar pack bought with this order once its avatars have been created. */
    public static void completePurchase(Context context, BillingClient client, String orderId) {
        if (orderId != null) consumeOwned(client, null, orderId);
    }

    private static void consumeOwned(final BillingClient client, final String productId, final String orderId) {
        if (client == null || !client.isReady()) return;
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                        for (Purchase purchase : list) {
                            boolean match = productId != null ? purchase.getProducts().contains(productId)
                                    : orderId.equals(purchase.getOrderId());
                            if (match && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                                        (consumeResult, token) -> Log.i(TAG, "Consumed " + purchase.getProducts() + ": " + consumeResult.getResponseCode()));
                            }
                        }
                    }
                });
    }

    // Legacy in-app billing service (older screens bind it themselves; null while unbound)

    /** Asks the legacy service for a buy intent and starts it; the result comes back as 2001. */
    public static void purchase(IInAppBillingService service, Activity activity, String sku) {
        if (service == null) return;
        try {
            String type = SUBSCRIPTIONS.contains(sku) ? "subs" : "inapp";
            Bundle buy = service.getBuyIntent(3, activity.getPackageName(), sku, type, developerPayload);
            if (buy != null && buy.getInt("RESPONSE_CODE", -1) == 0) {
                PendingIntent intent = buy.getParcelable("BUY_INTENT");
                if (intent != null) {
                    activity.startIntentSenderForResult(intent.getIntentSender(), 2001, new Intent(), 0, 0, 0);
                }
            } else {
                Log.w(TAG, "Legacy purchase of " + sku + " refused: " + (buy == null ? null : buy.getInt("RESPONSE_CODE", -1)));
            }
        } catch (Exception e) {
            Log.e(TAG, "Legacy purchase failed", e);
        }
    }

    public static void launchPurchase(IInAppBillingService service, Activity activity, String sku) {
        purchase(service, activity, sku);
    }

    /** Owned product ids of the app on the legacy service. */
    private static List<String> ownedOnLegacyService(IInAppBillingService service, Context context, String type) {
        List<String> owned = new ArrayList<>();
        try {
            Bundle items = service.getPurchases(3, context.getPackageName(), type, null);
            if (items != null && items.getInt("RESPONSE_CODE", -1) == 0) {
                ArrayList<String> ids = items.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> data = items.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                for (int i = 0; ids != null && i < ids.size(); i++) {
                    if (isAvatarPack(ids.get(i))) continue;
                    owned.add(ids.get(i));
                    if (data != null && i < data.size()) {
                        JSONObject jo = new JSONObject(data.get(i));
                        if (jo.has("orderId")) saveOrderId(context, jo.getString("orderId"));
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Legacy purchase query failed", e);
        }
        return owned;
    }

    /** True (and saved as pro) when the legacy service says the user owns a product of the app. */
    public static boolean restorePurchase(IInAppBillingService service, Context context) {
        if (service == null) return false;
        boolean owned = !ownedOnLegacyService(service, context, "subs").isEmpty()
                || !ownedOnLegacyService(service, context, "inapp").isEmpty();
        if (owned) saveProFlag(context, true);
        return owned;
    }

    /** Whether a subscription is still owned; without the service the saved flag stands. */
    public static boolean isSubscriptionActive(IInAppBillingService service, Context context) {
        if (service == null) return isProUser(context);
        return !ownedOnLegacyService(service, context, "subs").isEmpty()
                || !ownedOnLegacyService(service, context, "inapp").isEmpty();
    }

    // Reports

    /**
     * Sends a purchase result to the server: the store's purchase and acknowledge response codes,
     * success, the order id and the launch count, or a JSON object the caller built.
     */
    public static class PurchaseReportTask extends AsyncTask<Void, Void, Void> {
        private final JSONObject report;

        public PurchaseReportTask(Context context, int purchaseResponseCode, int acknowledgeResponseCode, boolean success) {
            report = new JSONObject();
            try {
                report.put("RESULT", success ? "SUCCESS" : "FAIL");
                report.put("RESPONSE_CODE", purchaseResponseCode);
                report.put("ACK_RESPONSE_CODE", acknowledgeResponseCode);
                report.put("orderId", getOrderId(context));
                report.put("launchNumber", AppPreferences.getAppLaunchCount(context));
                report.put("source", context.getClass().getSimpleName());
            } catch (Exception e) {
                Log.e(TAG, "Report not built", e);
            }
        }

        public PurchaseReportTask(JSONObject report) {
            this.report = report;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(reportUrl).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(report.toString().getBytes("UTF-8"));
                out.close();
                Log.i(TAG, "Purchase report sent: " + connection.getResponseCode());
            } catch (Exception e) {
                Log.w(TAG, "Purchase report not sent: " + e);
            } finally {
                if (connection != null) connection.disconnect();
            }
            return null;
        }
    }

    public static class PurchaseLogTask extends PurchaseReportTask {
        public PurchaseLogTask(Context context, int purchaseResponseCode, int acknowledgeResponseCode, boolean success) {
            super(context, purchaseResponseCode, acknowledgeResponseCode, success);
        }

        public PurchaseLogTask(JSONObject report) {
            super(report);
        }
    }

    public static class SendPurchaseTask extends PurchaseReportTask {
        public SendPurchaseTask(JSONObject report) {
            super(report);
        }
    }

    public static class AcknowledgeTask extends PurchaseReportTask {
        public AcknowledgeTask(Context context, int purchaseResponseCode, int acknowledgeResponseCode, boolean success) {
            super(context, purchaseResponseCode, acknowledgeResponseCode, success);
        }
    }

    public static class PurchaseResultTask extends PurchaseReportTask {
        public PurchaseResultTask(Context context, int purchaseResponseCode, int acknowledgeResponseCode, boolean success) {
            super(context, purchaseResponseCode, acknowledgeResponseCode, success);
        }
    }
}
