/*
 * Talks to the avatar server over one shared OkHttpClient. Each public call builds a URL from
 * baseUrl, a path and the device's user id, enqueues the request, and hands the outcome to an
 * ApiCallback on the main thread through mainHandler. Most calls go through send, which parses the
 * body with Gson into the requested class or passes the raw text through for String, then fills a
 * missing guid from the job id. createAnimation parses its own answer to take out the url field. A
 * failed connection, a non-success status, a missing body or a parse error all reach the callback
 * as success false with a null result.
 */
package com.km.cutpaste.aiavatars.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.km.cutpaste.ApplicationController;
import com.km.cutpaste.aiavatars.model.Avatar;
import com.km.cutpaste.aiavatars.model.AvatarList;
import com.km.cutpaste.aiavatars.model.AvatarPack;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.image.loader.AppPreferences;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the avatar server: lists this device's avatar jobs, creates a job from the uploaded
 * photos and the bought pack, polls a job, asks for a push message when a job is done, reads a
 * finished pack and asks for an animation of one avatar. Answers are JSON read with Gson; every
 * callback runs on the main thread. The device is named by a random id kept in preferences.
 */
public class AvatarApiClient {

    /** Base address of the avatar server (a placeholder host; a setting may point it elsewhere). */
    public static String baseUrl = "https://mlservices.example/mlservices/avatars/";

    public interface ApiCallback<T> {
        void onResult(boolean success, T result);
    }

    /**
     * Built lazily by getInstance, which is synchronized so two threads cannot each create a
     * client.
     */
    private static AvatarApiClient instance;

    private final OkHttpClient client;
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AvatarApiClient() {
        // A call reaches onFailure after 60 s without a connection, or after 5 minutes without
        // data read or written.
        client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .build();
    }

    public static synchronized AvatarApiClient getInstance() {
        if (instance == null) {
            instance = new AvatarApiClient();
        }
        return instance;
    }

    /**
     * A random UUID is created on first use and stored in the avatar_api preferences, so every
     * later request from this install carries the same user.
     */
    private static String userId() {
        Context context = ApplicationController.getInstance();
        SharedPreferences prefs = context.getSharedPreferences("avatar_api", Context.MODE_PRIVATE);
        String id = prefs.getString("user_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", id).apply();
        }
        return id;
    }

    private HttpUrl.Builder url(String path) {
        // HttpUrl.get throws on a malformed baseUrl. addPathSegments splits the path on slashes,
        // so "list" becomes baseUrl + "list?user=<id>".
        HttpUrl base = HttpUrl.get(baseUrl);
        return base.newBuilder().addPathSegments(path).addQueryParameter("user", userId());
    }

    public void fetchAvatars(ApiCallback<AvatarList> callback) {
        Request request = new Request.Builder().url(url("list").build()).get().build();
        send(request, AvatarList.class, callback);
    }

    public void getPackDetails(String guid, ApiCallback<AvatarPack> callback) {
        Request request = new Request.Builder().url(url("pack").addQueryParameter("guid", guid).build()).get().build();
        send(request, AvatarPack.class, callback);
    }

    public void createAvatars(File[] files, String gender, String sku, String purchaseToken, ApiCallback<Avatar> callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Entries that are not regular files are skipped without notice, so the job may get fewer
        // photos than were passed in; each part is labelled image/jpeg whatever its real format.
        for (File file : files) {
            if (file.isFile()) {
                body.addFormDataPart("images", file.getName(), RequestBody.create(file, MediaType.get("image/jpeg")));
            }
        }
        // A null gender, sku or token is sent as an empty field rather than left out.
        body.addFormDataPart("gender", gender == null ? "" : gender);
        body.addFormDataPart("sku", sku == null ? "" : sku);
        body.addFormDataPart("purchaseToken", purchaseToken == null ? "" : purchaseToken);
        Request request = new Request.Builder().url(url("create").build()).post(body.build()).build();
        send(request, Avatar.class, callback);
    }

    public void fetchStatus(String id, ApiCallback<Avatar> callback) {
        Request request = new Request.Builder().url(url("status").addQueryParameter("id", id).build()).get().build();
        send(request, Avatar.class, callback);
    }

    public void requestNotification(String id, ApiCallback<String> callback) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("id", id == null ? "" : id)
                .addFormDataPart("token", AppPreferences.getFcmToken(ApplicationController.getInstance()))
                .build();
        Request request = new Request.Builder().url(url("notify").build()).post(body).build();
        send(request, String.class, callback);
    }

    /**
     * Sends the avatar image with the number of the chosen animation; the answer names the address
     * of the finished clip ({"url": ...}).
     */
    public void createAnimation(String path, int animation, ApiCallback<String> callback) {
        File file = new File(path);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", file.getName(), RequestBody.create(file, MediaType.get("image/jpeg")))
                .addFormDataPart("animation", String.valueOf(animation))
                .build();
        Request request = new Request.Builder().url(url("animate").build()).post(body).build();
        // This call is handled outside send because its result is the url field of a JSON object,
        // not a whole model.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(callback, false, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String url = null;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        JsonObject obj = gson.fromJson(response.body().string(), JsonObject.class);
                        // A missing or JSON-null url leaves url null, and the callback then
                        // reports failure even though the server answered with success.
                        if (obj != null && obj.has("url") && !obj.get("url").isJsonNull()) {
                            url = obj.get("url").getAsString();
                        }
                    }
                } catch (Exception e) {
                    url = null;
                } finally {
                    // Closing in finally releases the connection whether parsing succeeded or
                    // threw.
                    response.close();
                }
                post(callback, url != null, url);
            }
        });
    }

    private <T> void send(Request request, Class<T> type, ApiCallback<T> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(callback, false, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                T result = null;
                boolean ok = false;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        String text = response.body().string();
                        // String is a special case because Gson would parse the text as JSON
                        // instead of returning it as is; type.cast keeps the generic type checked.
                        result = type == String.class ? type.cast(text) : gson.fromJson(text, type);
                        // named runs before delivery, so every Avatar, whether alone or inside an
                        // AvatarList, arrives with a guid.
                        if (result instanceof Avatar) {
                            named((Avatar) result);
                        } else if (result instanceof AvatarList && ((AvatarList) result).avatars != null) {
                            for (Avatar avatar : ((AvatarList) result).avatars) {
                                named(avatar);
                            }
                        }
                        // Gson returns null for an empty body, so for a model type a success
                        // status with body "" still reports failure.
                        ok = result != null;
                    }
                } catch (Exception e) {
                    ok = false;
                    result = null;
                } finally {
                    response.close();
                }
                post(callback, ok, result);
            }
        });
    }

    /** A job's pack is named by the job's id when the server gives no guid of its own. */
    private static void named(Avatar avatar) {
        // Only a null guid is filled in; a guid from the server is kept, and a null avatar is
        // skipped.
        if (avatar != null && avatar.guid == null) {
            avatar.guid = avatar.id;
        }
    }

    private <T> void post(ApiCallback<T> callback, boolean success, T result) {
        // OkHttp calls onFailure and onResponse on its own background threads; posting to the main
        // looper lets callbacks touch views.
        mainHandler.post(() -> callback.onResult(success, result));
    }
}
