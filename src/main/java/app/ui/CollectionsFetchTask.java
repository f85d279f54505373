/*
 * Loads a list of photo collections, either downloading it as JSON over HTTPS or reading a cached
 * copy, and hands it to a callback on the main thread. doInBackground chooses the path from the
 * time AppPreferences stored after the last download. A download is parsed by parseCollections,
 * saved with FileStorage and stamped with the current time. Errors are recorded in Crashlytics; a
 * failure before parsing returns the empty list created at the start of the run.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;

import app.image.loader.AppPreferences;
import app.image.FileStorage;
import model.Photo;
import network.AppHostnameVerifier;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionsFetchTask extends AsyncTask<String, Void, ArrayList<Photo>> {

    private Context context;
    private CollectionsCallback listener;

    private ArrayList<Photo> collections ;

    public CollectionsFetchTask(Context context, CollectionsCallback listener) {
        this.context = context;
        this.listener = listener;

    }


    @Override
    protected ArrayList<Photo> doInBackground(String... strings) {
        collections = new ArrayList<>();
        try {
            // Download again only when the cached list is older than three days
            if ( System.currentTimeMillis() - AppPreferences.getLastCollectionsDate(context) > 259200000L) {
                String url = "https://api.unsplash.com/users/sample_user/collections?client_id=YOUR_UNSPLASH_ACCESS_KEY";
                // A URL held in AppPreferences, when non-null, replaces the built-in address.
                if (AppPreferences.getSetUnsplash(context) != null) {
                    url = AppPreferences.getSetUnsplash(context);
                }
                JSONArray array = null;
                final URL urlConfig = new URL(url);
                final HttpsURLConnection http = (HttpsURLConnection) urlConfig.openConnection();
                http.setRequestMethod("GET");
                // Both timeouts are in milliseconds, so each allows up to 95 seconds.
                http.setReadTimeout(95000);
                http.setConnectTimeout(95000);
                http.setDoInput(true);
                http.setRequestProperty("Accept", "application/json");
                http.setRequestProperty("X-Environment", "android");
                http.setRequestProperty("User-Agent", System.getProperty("http.agent"));
                http.setHostnameVerifier(new AppHostnameVerifier());
                http.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
                http.connect();
                StringBuilder sb = new StringBuilder();
                // getInputStream throws IOException for an error status, which the outer catch
                // records; the reader is closed and the connection dropped either way.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream()))) {
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    http.disconnect();
                }
                // A body that is not a JSON array throws here, skipping the date update so the
                // next run downloads again.
                array = new JSONArray(sb.toString());
                try {
                    collections = parseCollections(array);
                }catch (Exception e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                // The date is stamped even when parseCollections returned null, so that null
                // result is cached and no new download happens until the interval passes.
                AppPreferences.setLastCollectionsDate(context, System.currentTimeMillis());
                FileStorage.writeToFilesDir(context, collections, FileStorage.COLLECTIONS_FILE);
            } else {
                // The cast is unchecked, so the file must hold the list written by the download
                // branch.
                collections = (ArrayList<Photo>) FileStorage.readFromFilesDir(context, FileStorage.COLLECTIONS_FILE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return collections;
    }

    /**
     * Each element needs title, id and cover_photo.urls.thumb; one missing key makes the whole
     * method return null rather than a partial list.
     */
    public ArrayList<Photo> parseCollections(JSONArray array){
        Photo p = null;
        ArrayList<Photo> collections = new ArrayList<>();
        try
        {
            for (int i=0; i<array.length(); i++){
                JSONObject object =  array.getJSONObject(i);
                p = new Photo();
                p.setTitle(object.getString("title"));
                p.setId(object.getString("id"));
                p.setThumbUrl(object.getJSONObject("cover_photo").getJSONObject("urls").getString("thumb"));
                collections.add(p);
            }
        }
        catch (JSONException e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            collections = null;
        }
        return collections;
    }

    @Override
    protected void onPostExecute(ArrayList<Photo>  collections) {
        // collections may be empty or null, so listeners must handle both.
        listener.onCollectionsLoaded(collections);
    }

    public interface CollectionsCallback {
        void onCollectionsLoaded(ArrayList<Photo>  collections);
    }
}
