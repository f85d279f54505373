/*
 * Fetches a remote JSON configuration on a background thread, turns it into a ConfigData object,
 * hands it to a callback and saves it. doInBackground builds the request URL by appending locale,
 * purchase, usage and device values as query parameters. It calls fetchUrl, which reads the body
 * through readStream, and copies each recognised JSON key into ConfigData. onPostExecute runs on
 * the main thread, notifies the ConfigCallback and then writes the values into AppPreferences and
 * three FileStorage files. With no network or an unusable response, an empty ConfigData still
 * takes the same path.
 */
package app.image;

import app.image.loader.AppPreferences;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import app.config.AdInfo;
import app.config.ConfigData;
import app.config.CrossPromotionAd;
import app.model.FaceItem;
import app.ui.NetworkChecker;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.inapppurchase.BillingHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single String parameter is the base config URL; doInBackground returns a ConfigData on every
 * path that completes.
 */
public class RemoteConfigTask extends AsyncTask<String, Void, ConfigData> {

    private Context context;
    private ConfigCallback listener;

    public RemoteConfigTask(Context context, ConfigCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns the body on HTTP 200; on any other status or an exception it returns a text
     * describing the failure instead of null, which doInBackground then fails to parse as JSON,
     * keeping the default ConfigData.
     */
    private String fetchUrl(String configUrl, String fileName) {
        BufferedInputStream inputStream = null;
        HttpURLConnection connection = null;
        String content = "";
        try {
            URL url = new URL(configUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            int status = connection.getResponseCode();

            if (status == HttpURLConnection.HTTP_OK) {
                inputStream = new BufferedInputStream(connection.getInputStream());
                content = readStream(inputStream);
            } else
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();

        } catch (Exception e) {
            // Exceptions such as a malformed URL or a failed connection are recorded in
            // Crashlytics and their toString becomes the returned content.
            FirebaseCrashlytics.getInstance().recordException(e);
            return e.toString();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // Disconnecting in finally releases the connection on every path, including the early
            // returns above.
            if (connection != null)
                connection.disconnect();
        }
        return content;
    }

    /**
     * Reads with the platform default charset, re-adds a newline after each line and closes the
     * stream itself; an IOException midway is recorded and the text read so far is returned.
     */
    private String readStream(InputStream is) {
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        StringBuilder buff = new StringBuilder();
        try {
            String line;
            while ((line = rd.readLine()) != null) {
                buff.append(line).append('\n');
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return buff.toString();
    }

    @Override
    protected ConfigData doInBackground(String... strings) {
        int index = strings[0].lastIndexOf("/");
        String fileName = strings[0].substring(index+1, strings[0].length());
        // Parameters are appended after ?language=, so strings[0] must not already carry a query
        // string.
        String urlString = strings[0] + "?language=" + Locale.getDefault().getLanguage();
        // subid is sent only when BillingHelper returns an order id; the other parameters are
        // always sent.
        if(BillingHelper.getOrderId(context) != null)
          urlString+= ("&subid="+BillingHelper.getOrderId(context));
        urlString+=("&purchased="+BillingHelper.isProUser(context));
        urlString+=("&launchnumber="+AppPreferences.getAppLaunchCount(context));
        // Product and manufacturer are URL-encoded since device strings can hold spaces; the
        // remaining values are appended without encoding.
        urlString+=("&product="+ URLEncoder.encode(Build.PRODUCT)+"&manufacturer="+
                URLEncoder.encode(Build.MANUFACTURER)+"&appversion=104"+
                "&osversion="+Build.VERSION.SDK_INT+"&arch="+System.getProperty("os.arch"));
        urlString+=("&aicuts="+AppPreferences.getAiScreenLaunchCount(context));
        String content = null;
        // Without a network connection content stays null, parsing is skipped and an empty
        // ConfigData is returned.
        if(NetworkChecker.isNetworkAvailable(context))
        content = fetchUrl(urlString, fileName);
        ConfigData configData = new ConfigData();
        ArrayList<AdInfo> adslist = new ArrayList<>();
        ArrayList<CrossPromotionAd> endAdslist = new ArrayList<>();
        if(content != null)
        try {
            // Error text from fetchUrl is not a JSON object, so this constructor throws
            // JSONException and every field keeps its ConfigData default.
            JSONObject obj = new JSONObject(content);
            // Each top-level key is optional and checked with has; a present value that its getter
            // cannot convert throws and stops all parsing that follows it.
            if (obj.has("aicut"))
                configData.setAicut(obj.getBoolean("aicut"));
            if (obj.has("aicuttotal"))
                configData.setAicutLeft(obj.getInt("aicuttotal"));
            if (obj.has("forceprospect"))
                configData.setForceProspect(obj.getBoolean("forceprospect"));
            if (obj.has("upgrade"))
                configData.setUpgrade(obj.getInt("upgrade"));

            if (obj.has("upgradeforced"))
                configData.setUpgradeForced(obj.getInt("upgradeforced"));
            if (obj.has("rating"))
                configData.setRating(obj.getBoolean("rating"));
            if (obj.has("watermark"))
                configData.setWatermark(obj.getBoolean("watermark"));

            if (obj.has("ratingstyle"))
                configData.setRatingStyle(obj.getString("ratingstyle"));

            if (obj.has("scenemaker"))
                configData.setSceneMaker(obj.getString("scenemaker"));
            if (obj.has("aicuttotalrealfree"))
                configData.setAicutTotalRealFree(obj.getInt("aicuttotalrealfree"));
            if (obj.has("aicutvideofree"))
                configData.setAicutVideoFree(obj.getInt("aicutvideofree"));


            if (obj.has("peoplesearch"))
                configData.setPeopleSearch(obj.getString("peoplesearch"));

            if (obj.has("searchtotal"))
                configData.setSearchTotal(obj.getInt("searchtotal"));

            if (obj.has("facecopy"))
                configData.setFaceCopy(obj.getInt("facecopy"));

            if (obj.has("facecopyrealfree"))
                configData.setFaceCopyRealFree(obj.getInt("facecopyrealfree"));

            if (obj.has("facecopyvideofree"))
                configData.setFaceCopyVideoFree(obj.getInt("facecopyvideofree"));

            if (obj.has("iap"))
                configData.setIap(obj.getString("iap"));

            if (obj.has("tier"))
                configData.setTier(obj.getString("tier"));

            if (obj.has("country"))
                configData.setCountry(obj.getString("country"));

            if (obj.has("forceaicutupdate"))
                configData.setForceAicutUpdate(obj.getBoolean("forceaicutupdate"));

            if (obj.has("unsplash"))
                configData.setUnsplash(obj.getString("unsplash"));

            if (obj.has("AB"))
                configData.setDisplayName(obj.getString("AB"));

            // Every ads element must hold app, icon, video, name and description; one missing key
            // throws, leaving ads unset and skipping every key parsed after this block.
            if (obj.has("ads")) {
                AdInfo adInfo = null;
                JSONArray array = obj.getJSONArray("ads");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject adObj = array.getJSONObject(i);
                    adInfo =  new AdInfo();
                    // JSON keys map onto setters with other names (icon to setUnsplashId, video to
                    // setAppId, name to setSubtitle), so a change on either side must keep this
                    // pairing.
                    adInfo.setTitle(adObj.getString("app"));
                    adInfo.setUnsplashId(adObj.getString("icon"));
                    adInfo.setAppId(adObj.getString("video"));
                    adInfo.setSubtitle(adObj.getString("name"));
                    adInfo.setDescription(adObj.getString("description"));
                    adslist.add(adInfo);
                }
                configData.setAds(adslist);
            }

            if (obj.has("upgradesku"))
                configData.setUpgradeSku(obj.getString("upgradesku"));
            // endads elements need app, icon and name; the list is set only after the whole array
            // parses.
            if (obj.has("endads")) {
                CrossPromotionAd cpInfo = null;
                JSONArray array = obj.getJSONArray("endads");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject adObj = array.getJSONObject(i);
                    cpInfo =  new CrossPromotionAd();
                    cpInfo.setApp(adObj.getString("app"));
                    cpInfo.setIcon(adObj.getString("icon"));
                    cpInfo.setName(adObj.getString("name"));
                    endAdslist.add(cpInfo);
                }
                configData.setEndAdList(endAdslist);
            }
            // popularfacebase is read before the faces so each FaceItem can carry it; it stays
            // null when the key is absent.
            String popularFaceBase = null;
            if(obj.has("popularfacebase")) {
                popularFaceBase = obj.getString("popularfacebase");
            }
            if (obj.has("popularfaces")) {
                ArrayList<FaceItem> popularFaces = new ArrayList<>();
                FaceItem fa = null;
                JSONArray array = obj.getJSONArray("popularfaces");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject adObj = array.getJSONObject(i);
                    fa =  new FaceItem();
                    fa.setUrl(adObj.getString("url"));
                    fa.setName(adObj.getString("name"));
                    fa.setThumb(adObj.getString("thumb"));
                    fa.setPopularFaceBase(popularFaceBase);
                    popularFaces.add(fa);

                }
                configData.setPopularFaceList(popularFaces);
            }

        } catch (JSONException e) {
            // Fields set before a failing key are kept, so a partly valid response yields a partly
            // filled ConfigData.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return configData;
    }

    @Override
    protected void onPostExecute( ConfigData data) {
        // The callback runs before the preferences below are written, so a listener reading
        // AppPreferences here still sees the previous fetch's values.
        listener.onConfigLoaded(data);
        // The last fetch time is stored even when the fetch failed, because doInBackground still
        // returns a ConfigData.
        if(context !=null && data != null) {
            AppPreferences.setLastAiCutEnableDate(context, System.currentTimeMillis());
            // These setters run unconditionally, so keys missing from the response overwrite
            // stored values with whatever ConfigData holds for them.
            AppPreferences.setAiCutEnabled(context, data.isAicut());
            AppPreferences.setUpgradeNew(context, data.getUpgrade());
            AppPreferences.setTotalAiCut(context, data.getAicutLeft());
            AppPreferences.setForcedUpgradeNew(context, data.getUpgradeForced());
            AppPreferences.setWatermarkEnabled(context, data.isWatermark());
            AppPreferences.setRatingEnabled(context, data.isRating());
            AppPreferences.setRatingStyle(context, data.getRatingStyle());
            AppPreferences.setAiCutTotalRealFree(context, data.getAicutTotalRealFree());
            AppPreferences.setSaiCutVideoFree(context, data.getAicutVideoFree());
            AppPreferences.setSceneMaker(context, data.getSceneMaker());
            AppPreferences.setPeopleSearch(context, data.getPeopleSearch());
            AppPreferences.setIapTier(context, data.getIap());
            AppPreferences.setForceProspect(context, data.isForceProspect());
            AppPreferences.setForceAiProspect(context, data.isForceAicutUpdate());
            AppPreferences.setUpgradeSku(context, data.getUpgradeSku());
            AppPreferences.setAbc(context, data.getDisplayName());
            // unsplash, tier and country are written only when present, so a failed fetch keeps
            // the previously stored values for these three.
            if(data.getUnsplash() != null)
            AppPreferences.setUnsplash(context, data.getUnsplash());
            if(data.getTier() != null)
                AppPreferences.setTier(context, data.getTier());
            if(data.getCountry() != null)
                AppPreferences.setCountry(context, data.getCountry());
            // The same ConfigData is written to three files, one in the data directory and two in
            // the files directory.
            FileStorage.writeToDataDir(context, data, FileStorage.FACE_SWAP_FILE);
        FileStorage.writeToFilesDir(context, data, FileStorage.ADS_INFO_FILE);
            FileStorage.writeToFilesDir(context, data, FileStorage.POPULAR_FACE_INFO_FILE);
        }
    }

    /**
     * Implemented by the caller to receive the parsed config on the main thread.
     */
    public interface ConfigCallback {
        void onConfigLoaded(ConfigData data);
    }
}
