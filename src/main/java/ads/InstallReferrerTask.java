/*
 * Runs off the main thread as an AsyncTask, turning an install-referrer query string into a
 * request to a remote install endpoint. doInBackground pulls five utm_ parameters out of the query
 * and URL-encodes each value. It appends them, along with the package, fixed version fields and
 * the device SDK level, and fetches the response through HttpJsonClient. The parsed JSON, or null
 * on any failure, is handed to onPostExecute.
 */
package ads;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.URLEncoder;

import org.json.JSONObject;

public class InstallReferrerTask extends AsyncTask<Void, Void, JSONObject> {
    private Context context;
    private String referrerQuery;

    public InstallReferrerTask(Context context, String referrers) {
        this.context = context;
        this.referrerQuery = referrers;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        String urlForserver = null;
        JSONObject serverResponse = null;
        try {
            // A null query throws here and is caught below, so the task returns null. Example:
            // utm_source=store&utm_medium=cpc splits into two params, giving utmSource store and
            // utmMedium cpc, with the other three left null.
            String[] params = referrerQuery.split("&");
            String utmSource = null, utmMedium = null, utmTerm = null, utmContent = null, utmCampaign = null;
            try {
                for (String param : params) {
                    // Each substring offset is the length of its prefix including the equals sign,
                    // 12 for utm_content=. A repeated parameter overwrites the earlier value, and
                    // unknown parameters are ignored.
                    if (param.startsWith("utm_content=")) {
                        // URLEncoder.encode without a charset uses the platform default, and a
                        // value that is already percent-encoded is encoded again, so %20 becomes
                        // %2520.
                        utmContent = URLEncoder.encode(param.substring(12));
                    } else if (param.startsWith("utm_source=")) {
                        utmSource = URLEncoder.encode(param.substring(11));
                    } else if (param.startsWith("utm_medium=")) {
                        utmMedium = URLEncoder.encode(param.substring(11));
                    } else if (param.startsWith("utm_term=")) {
                        utmTerm = URLEncoder.encode(param.substring(9));
                    } else if (param.startsWith("utm_campaign=")) {
                        utmCampaign = URLEncoder.encode(param.substring(13));
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            Log.i("KM", "Install referrer Params: " +
                    " utm_content" + utmContent + ", utm_source=" + utmSource +
                    ", utm_medium=" + utmMedium + ", utm_term=" + utmTerm +
                    ", utm_campaign=" + utmCampaign);
            // A parameter that was not found is concatenated as the text null, so the request
            // always carries all five keys.
            urlForserver = "https://adserver.example/adserver/api/2/appinstall?" +
                    "&utm_content=" + utmContent + "&utm_source=" + utmSource + "&utm_medium=" + utmMedium +
                    "&utm_term=" + utmTerm + "&utm_campaign=" + utmCampaign + "&package=com.km.cutpaste.util"
                    + "&clientver=1&appversion=104&osversion=" + Build.VERSION.SDK_INT;
            serverResponse = HttpJsonClient.fetchJson(urlForserver);
        } catch (Throwable th) {
        }
        // Any Throwable, including the null query case, leaves serverResponse null here.
        return serverResponse;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        super.onPostExecute(response);
    }
}
