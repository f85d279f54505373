package com.km.cutpaste.gallerywithflicker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.util.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.image.loader.AppPreferences;
import model.Photo;

/**
 * Photos of one online photo collection (extra "data", the collection picked in the gallery) in a
 * three-column grid. A tap downloads the full picture into the cache and returns its file under
 * "path". The photo service is the one the collections come from: the stored service URL
 * (AppPreferences "unsplash") or the built-in one, with the path /collections/&lt;id&gt;/photos
 * and the same query (access key).
 */
public class UnsplashSearchActivity extends AppCompatActivity {

    private static final String DEFAULT_SERVICE =
            "https://api.unsplash.com/users/sample_user/collections?client_id=YOUR_UNSPLASH_ACCESS_KEY";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String[]> photos = new ArrayList<>();
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private boolean downloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        root.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(this);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        Object data = getIntent().getSerializableExtra("data");
        if (!(data instanceof Photo) || ((Photo) data).getId() == null) {
            finish();
            return;
        }
        final Photo collection = (Photo) data;
        if (getSupportActionBar() != null && collection.getTitle() != null) {
            getSupportActionBar().setTitle(collection.getTitle());
        }
        recyclerView.setAdapter(new PhotoAdapter());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<String[]> loaded = loadPhotos(collection.getId());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;
                        progressBar.setVisibility(View.GONE);
                        if (loaded == null) {
                            Toast.makeText(UnsplashSearchActivity.this, R.string.check_network, Toast.LENGTH_LONG).show();
                            return;
                        }
                        photos.clear();
                        photos.addAll(loaded);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    /** The collection's photos URL, built on the service URL the collections came from. */
    String photosUrl(String collectionId) {
        String service = AppPreferences.getSetUnsplash(this);
        Uri base = Uri.parse(service != null ? service : DEFAULT_SERVICE);
        Uri.Builder builder = new Uri.Builder().scheme(base.getScheme()).encodedAuthority(base.getEncodedAuthority())
                .appendPath("collections").appendPath(collectionId).appendPath("photos");
        String key = base.getQueryParameter("client_id");
        if (key != null) {
            builder.appendQueryParameter("client_id", key);
        }
        builder.appendQueryParameter("per_page", "30");
        return builder.build().toString();
    }

    /** Each entry: thumbnail URL, full picture URL. Null when the service can't be read. */
    private List<String[]> loadPhotos(String collectionId) {
        try {
            URLConnection connection = new URL(photosUrl(collectionId)).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept", "application/json");
            StringBuilder body = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
            }
            JSONArray array = new JSONArray(body.toString());
            List<String[]> result = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject urls = array.getJSONObject(i).optJSONObject("urls");
                if (urls == null) continue;
                String thumb = urls.optString("thumb", urls.optString("small", null));
                String full = urls.optString("regular", urls.optString("full", thumb));
                if (thumb != null && full != null) {
                    result.add(new String[]{thumb, full});
                }
            }
            return result;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    private void pick(final String url) {
        if (downloading) return;
        downloading = true;
        progressBar.setVisibility(View.VISIBLE);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String path = null;
                try {
                    File downloaded = Glide.with(getApplicationContext()).asFile().load(url).submit().get();
                    File out = new File(getCacheDir(), "unsplash_" + System.currentTimeMillis() + ".jpg");
                    try (InputStream in = new FileInputStream(downloaded); OutputStream os = new FileOutputStream(out)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            os.write(buf, 0, n);
                        }
                    }
                    path = out.getAbsolutePath();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                final String result = path;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloading = false;
                        progressBar.setVisibility(View.GONE);
                        if (result == null) {
                            Toast.makeText(UnsplashSearchActivity.this, R.string.check_network, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("path", result);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });
    }

    private class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView iv = new ImageView(parent.getContext());
            int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : getResources().getDisplayMetrics().widthPixels / 3;
            iv.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int pad = Math.round(2 * getResources().getDisplayMetrics().density);
            iv.setPadding(pad, pad, pad, pad);
            return new RecyclerView.ViewHolder(iv) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            Glide.with(UnsplashSearchActivity.this).load(photos.get(position)[0]).into((ImageView) holder.itemView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        pick(photos.get(pos)[1]);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }
}
