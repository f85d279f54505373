/*
 * Downloads a JSON sticker catalog and turns it into either category entries or full sticker
 * addresses for a StickerLoadListener. load records the requested category and starts a
 * DownloadTask. The task checks connectivity and reads the response body on a background thread.
 * Back on the main thread it reports onNoConnection or onError and passes the body to
 * dispatchResult, which uses parseCategories for the category Index and parseStickers otherwise.
 * The listener, category and progress dialog are instance fields that each new task overwrites.
 */
package com.km.cutpaste.stickers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import app.ui.ProcessDialog;

import app.model.ShareInfo;
import app.model.ValueHolder;

import network.AppHostnameVerifier;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import app.image.ImageUtils;

/**
 * Fetches a JSON sticker catalog over HTTPS on an AsyncTask and hands the parsed result to a
 * listener. The listener is held per instance; each task keeps the category it was started
 * with, so its result is parsed under that category.
 */
public class StickerDownloader {

    private final static String TAG = "StickerDownloader";
    /**
     * Shared by all tasks of this instance; each DownloadTask constructor overwrites it, so a
     * finishing task reports to the listener of the task created last, not necessarily the one
     * passed with it.
     */
    private StickerLoadListener listener;
    /**
     * Created in onPreExecute and dismissed on every outcome; one field serves all tasks, so a
     * newer task replaces an older task's reference.
     */
    private ProcessDialog progressDialog;
    /**
     * Chooses the parser in dispatchResult; load writes it, and each task writes back its own copy
     * just before dispatching.
     */
    private String category;

    /**
     * Builds one ShareInfo per element of the categories array, filling title, subtitle and url
     * only from the keys that element has. Without a base key the list stays empty; a JSON error
     * is recorded and the entries added before it are still returned, so the result is never null.
     */
    public static ArrayList<ShareInfo> parseCategories(String result) {

        ArrayList<ShareInfo> packs = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(result);

            if (jsonObj.has("base")) { //pack exists
                JSONArray categories = jsonObj.getJSONArray("categories");
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject c = categories.getJSONObject(i);
                    ShareInfo shareInfo = new ShareInfo();
                    if (c.has("icon")) {
                        shareInfo.setTitle(c.getString("icon"));
                    }
                    if (c.has("name")) {
                        shareInfo.setSubtitle(c.getString("name"));
                    }
                    if (c.has("url")) {
                        shareInfo.setUrl(c.getString("url"));
                    }

                    // Every entry gets the catalog's base value as its name, whatever the element
                    // holds.
                    shareInfo.setName(jsonObj.getString("base"));

                    packs.add(shareInfo);

                }
            }
        } catch (final Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return packs;
    }

    /**
     * Like parseCategories, returns an empty or partial list instead of throwing.
     */
    private ArrayList<ValueHolder> parseStickers(String result) {
        ArrayList<ValueHolder> stickers = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(result);

            if (jsonObj.has("base")) { //pack exists
                JSONArray labels = jsonObj.getJSONArray("stickers");
                for (int i = 0; i < labels.length(); i++) {
                    JSONObject c = labels.getJSONObject(i);
                    ValueHolder sticker = new ValueHolder();
                    if (c.has("url")) {
                        // The value is base followed by the element's url, for example base b/ and
                        // url 1.png give b/1.png.
                        sticker.setValue(jsonObj.getString("base") + c.getString("url"));
                    }
                    // Elements without a url key are still added with no value, so list positions
                    // match the JSON array.
                    stickers.add(sticker);
                }
            }
        } catch (final Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return stickers;
    }

    /**
     * Receives the parsed sticker catalog or the reason why loading failed.
     */
    public interface StickerLoadListener {
        void onStickersLoaded(String category, ArrayList<ValueHolder> stickers);

        void onCategoriesLoaded(ArrayList<ShareInfo> categories);

        void onNoConnection();

        void onError();
    }

    /**
     * catalog is the address the task opens; the connection is cast to HttpsURLConnection, so a
     * non-HTTPS address fails inside the task and ends in onError.
     */
    public void load(Context context, StickerLoadListener listener, String ctg, String catalog) {
        // The category has to be set before the task is created, because the task keeps it for
        // dispatchResult once the download ends.
        category = ctg;
        DownloadTask downloadTask = new DownloadTask(context, listener);
        downloadTask.execute(catalog);
    }

    public class DownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private String taskCategory;
        private boolean failed;
        private boolean noConnection;

        public DownloadTask(Context context, StickerLoadListener listener) {
            this.context = context;
            StickerDownloader.this.listener = listener;
            taskCategory = category;
        }

        private boolean isNetworkAvailable() {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A null active network, as when every network is off, counts as no connection.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }

        @Override
        protected String doInBackground(String... sUrl) {
            if (isNetworkAvailable()) {
                HttpsURLConnection connection = null;
                InputStream input = null;
                try {
                    URL url = new URL(sUrl[0]);
                    connection = (HttpsURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Both timeouts are 95,000 ms, so a stalled server can hold the background
                    // thread for about 95 seconds per phase.
                    connection.setReadTimeout(95000);
                    connection.setConnectTimeout(95000);
                    connection.setDoInput(true);
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestProperty("X-Environment", "android");
                    connection.setRequestProperty("User-Agent", System.getProperty("http.agent"));

                    connection.setHostnameVerifier(new AppHostnameVerifier());
                    connection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());

                    connection.connect();
                    // Responses larger than 1 MB are dropped
                    int length = 1048576;
                    input = new BufferedInputStream(connection.getInputStream(), 8192);
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    ByteArrayOutputStream filedata = new ByteArrayOutputStream();
                    // Reads 1,024-byte chunks from an 8,192-byte buffered stream; the size check
                    // runs before each chunk is appended, and the oversized return sets neither
                    // failed nor noConnection.
                    while ((count = input.read(data)) != -1) {
                        if (total >= length) {
                            return "";
                        }
                        total += count;
                        filedata.write(data, 0, count);
                    }
                    input.close();
                    return filedata.toString("UTF-8");

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // This runs on the background thread, so onError is called from
                    // onPostExecute. The null returned below parses there to an empty list and
                    // no further callback happens.
                    failed = true;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    return null;
                } finally {
                    // Runs on every exit, including the oversized early return, so the stream is
                    // closed and the connection released whichever way the read ends.
                    ImageUtils.closeQuietly(input);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                noConnection = true;
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // onNoConnection takes precedence over onError; either way dispatchResult still runs
            // afterwards with the null result.
            if (noConnection) {
                listener.onNoConnection();
            } else if (failed) {
                listener.onError();
            }
            // dispatchResult reads the shared field, and a newer load may have changed it since
            // this task started, so the task's own value is put back first.
            StickerDownloader.this.category = taskCategory;
            dispatchResult(context, listener, result);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Casts the context to Activity, so the task must be started with an Activity context
            // or onPreExecute throws before any download begins.
            progressDialog = new ProcessDialog((Activity) context);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }
    }

    /**
     * Parses result and calls back at most once, and replaces the stored listener with the one
     * passed in.
     */
    public void dispatchResult(Context context, StickerLoadListener listener, String result) {
        this.listener = listener;
        // Case-insensitive, so index or INDEX also select category parsing; category must not be
        // null here.
        if (category.equalsIgnoreCase("Index")) {
            ArrayList<ShareInfo> catList = parseCategories(result);
            // Neither parser returns null, so the size test alone decides: an empty list, as from
            // a failed or empty download, produces no callback.
            if (catList != null && catList.size() > 0) {
                this.listener.onCategoriesLoaded(catList);
            }
        } else {
            ArrayList<ValueHolder> stickerList = parseStickers(result);
            if (stickerList != null && stickerList.size() > 0) {
                this.listener.onStickersLoaded(category, stickerList);
            }

        }
    }
}
