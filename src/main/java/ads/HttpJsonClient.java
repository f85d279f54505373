/*
 * Sends a blocking HTTP GET with the Apache client and parses the whole response body as one JSON
 * object. Any failure, whether from the network, from I/O or from a body that is not a JSON
 * object, is recorded to Crashlytics and yields null; the status code is not checked, so any body
 * that parses as JSON is returned.
 */
package ads;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class HttpJsonClient {
    public static JSONObject fetchJson(String url) {
        HttpClient client = null;
        try {
            client = new DefaultHttpClient();
            org.apache.http.client.methods.HttpGet get = new HttpGet(url);
            HttpResponse resp = client.execute(get);
            String respStr = EntityUtils.toString(resp.getEntity());
            return new JSONObject(respStr);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return null;
    }
}
