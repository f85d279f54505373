package com.km.cutpaste.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.km.network.model.ServerResponse;

import org.json.JSONObject;

import ads.HttpJsonClient;

/**
 * Fetches a JSON document from the given URL off the main thread and hands it to the callback.
 * A successful fetch is remembered (UiUtils.getLastAdFetchTime), so the caller waits before the
 * next one; a failed fetch is answered with an unsuccessful response.
 */
public class BackgroundJsonCall extends AsyncTask<String, Void, ServerResponse> {

    public interface Callback {
        void onResponse(ServerResponse response);
    }

    private final Context context;
    private final Callback callback;

    public BackgroundJsonCall(Context context, Callback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected ServerResponse doInBackground(String... urls) {
        JSONObject json = urls.length > 0 ? HttpJsonClient.fetchJson(urls[0]) : null;
        if (json != null) {
            UiUtils.setLastAdFetchTime(context, System.currentTimeMillis());
        }
        return new ServerResponse(json);
    }

    @Override
    protected void onPostExecute(ServerResponse response) {
        if (callback != null) {
            callback.onResponse(response);
        }
    }
}
