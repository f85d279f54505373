/*
 * Shows a horizontal row of collections and a two-column grid of one collection's photos, and
 * saves a chosen photo to local storage. fetchCategories loads the collections into the row, and a
 * tap on one starts CollectionPhotosTask, whose JSON is parsed by parsePhotos and shown by
 * showPhotos. A tap on a photo runs DownloadLinkTask to get a per-download link, and
 * PhotoDownloadTask then writes the file and hands its path and a page link to the listener. Views
 * and the Glide request manager must exist before any task reports back, and the download and
 * collection tasks share one progress-dialog field.
 */
package app.gallery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.km.cutpaste.gallerywithflicker.UnsplashSearchActivity;

import com.km.cutpaste.util.R;

import app.photo.AuthorPhotoAdapter;
import model.Photo;

import app.category.adapter.CategoryAdapter;

import callbacks.SecondaryCallback;
import callbacks.StringPairListener;

import app.ui.CollectionsFetchTask;
import app.ui.LifecycleUtils;
import app.ui.NetworkChecker;
import app.ui.ProcessDialog;

import segmentation.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class GalleryFragment extends Fragment {

    /**
     * Only the flickr constant is used here, as the starting value of sourceName before the
     * launching intent replaces it.
     */
    public enum ImageSource {unsplash, flickr, bing}

    private RequestManager requestManager;
    private RecyclerView categoryList;
    private RecyclerView photoList;
    private AuthorPhotoAdapter photoAdapter;
    private StringPairListener callback;
    private LinearLayout noResultLayout;
    private TextView warningText;
    private ProcessDialog loadingDialog;
    String searchQuery = null;
    /**
     * Collection entries from fetchCategories; the category row's click position indexes into this
     * list to find the collection id.
     */
    private ArrayList<Photo> photos;
    /**
     * Vertical scroll distance per scroll event above which image loading pauses; for example dy =
     * 45 pauses and dy = -10 resumes.
     */
    private int scrollThreshold = 30;
    private StaggeredGridLayoutManager layoutManager;
    private String sourceName = ImageSource.flickr.toString();
    /**
     * Starting list handed to the photo adapter; later results are swapped in through
     * replacePhotos rather than by changing this field.
     */
    private ArrayList<Photo> displayedPhotos = new ArrayList<>();

    /**
     * True only when there is an active network that reports itself connected; it calls
     * getActivity, so it needs an attached fragment.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Runs when the collections have loaded; a detached fragment returns early, and a null or
     * empty list leaves the category row without an adapter.
     */
    private void setupAdapter() {
        if (getActivity() == null) return;

        requestManager = Glide.with(this);

        if (null != photos && photos.size() > 0) {
            ArrayList<Photo> adapterPhotos = photos;

            CategoryAdapter linesAdapter = new CategoryAdapter(
                    getActivity(),
                    adapterPhotos,
                    requestManager
            );

            categoryList.setAdapter(linesAdapter);

            linesAdapter.setOnCategoryClickListener(
                    (position, categoryName) -> {
                        // An offline tap is ignored silently, unlike openCollection, which shows a
                        // toast.
                        if (NetworkChecker.isOnline(getActivity())){
                            new CollectionPhotosTask(photos.get(position).getId())
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
            );
        }
    }

    /**
     * The listener is kept in a field rather than in the arguments bundle, so only instances made
     * here have one.
     */
    public static GalleryFragment newInstance(StringPairListener callback) {
        GalleryFragment galleryFragment = new GalleryFragment();
        galleryFragment.setCallback(callback);
        return galleryFragment;
    }

    /**
     * The validity check keeps scroll events from touching the request manager once LifecycleUtils
     * no longer accepts the fragment.
     */
    private void resumeRequests() {
        if (!LifecycleUtils.isFragmentValid(this)) return;

        requestManager.resumeRequests();
    }

    /**
     * A null list, which parsePhotos returns on malformed JSON, leaves the grid as it was. The
     * photo listener is registered again on each call, and a tap first asks for a download link
     * rather than downloading at once.
     */
    private void showPhotos(ArrayList<Photo> photos) {

        if (null != photos) {
            photoAdapter.replacePhotos(photos);
            photoAdapter.notifyDataSetChanged();

            photoAdapter.setListener(new SecondaryCallback() {
                @Override
                public void onSecondaryResult(Photo object) {
                    if (isNetworkAvailable()) {
                        new DownloadLinkTask(object.getId()).execute();
                    } else {
                        Toast.makeText(getContext(),
                                        getString(R.string.__gallery_msg_check_internet_connection),
                                        Toast.LENGTH_SHORT)
                                .show();
                    }

                }
            });

        }

    }


    /**
     * Each element must have id, urls.thumb, user.username and user.links.html; one missing key
     * throws, is recorded, and makes the whole call return null instead of a partial list. An
     * empty array gives an empty list.
     */
    public ArrayList<Photo> parsePhotos(JSONArray results) {

        ArrayList<Photo> photos = new ArrayList<Photo>();
        JSONObject json_data;

        try {

            for (int i = 0; i < results.length(); i++) {

                json_data = results.getJSONObject(i);

                Photo photo = new Photo();

                photo.setId(json_data.getString("id"));
                photo.setThumbUrl(json_data.getJSONObject("urls").getString("thumb"));

                JSONObject user = json_data.getJSONObject("user");
                photo.setAuthorName(user.getString("username"));

                photo.setProfileUrl(user.getJSONObject("links").getString("html"));
                // From Android N on, only photos with https links are kept
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && (photo.getProfileUrl().contains("https")))
                    photos.add(photo);
                else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                    photos.add(photo);
            }

            return photos;

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;

    }

    /**
     * Runs on the thread pool, so it can overlap any other task still running.
     */
    protected void startDownload(Photo photo) {
        new PhotoDownloadTask(photo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks the photo's download endpoint for a link; response stays null on any network or parse
     * failure, which makes onPostExecute do nothing beyond closing the dialog.
     */
    public class DownloadLinkTask extends AsyncTask<Void, Void, Void> {

        private String photoId;

        public DownloadLinkTask(String photoId) {
            this.photoId = photoId;
        }

        JSONObject response;


        @Override
        protected Void doInBackground(Void... params) {
            try {

                URL url = new URL("https://api.unsplash.com/photos/" + photoId + "/download?client_id=YOUR_UNSPLASH_ACCESS_KEY&safesearch=true");

                URLConnection conn = url.openConnection();
                StringBuilder sb = new StringBuilder();
                // The whole body is joined line by line; dropping the line breaks does not change
                // how the JSON parses.
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }

                response = new JSONObject(sb.toString());

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // loadingDialog is shared with CollectionPhotosTask, so this closes whichever dialog
            // either task created last.
            if (loadingDialog != null)
                loadingDialog.dismissDialog();

            // Nothing is downloaded for a fragment that was left while the link loaded.
            if (response != null && isAdded()) {

                try {


                    // A response without a url key throws here and is recorded, and no download
                    // starts.
                    String perDownloadUrl = response.getString("url");

                    // The photo id is kept because PhotoDownloadTask builds the page link from it.
                    Photo p = new Photo(photoId, "", perDownloadUrl);

                    startDownload(p);

                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            }

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Created on the main thread before the request starts and stored in the shared field
            // that onPostExecute closes.
            loadingDialog = new ProcessDialog(getActivity());

        }

    }

    /**
     * Loads a collection's photos as a JSON array; if the body is not an array, results stays null
     * and the screen is left unchanged.
     */
    public class CollectionPhotosTask extends AsyncTask<Void, Void, Void> {

        private String collectionId;

        public CollectionPhotosTask(String collectionId) {
            this.collectionId = collectionId;
        }

        JSONArray results;


        @Override
        protected Void doInBackground(Void... params) {
            try {

                URL url = new URL(" https://api.unsplash.com/collections/" + collectionId + "/photos?client_id=YOUR_UNSPLASH_ACCESS_KEY");

                URLConnection conn = url.openConnection();
                StringBuilder sb = new StringBuilder();
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                results = new JSONArray(sb.toString());

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            if (loadingDialog != null)
                loadingDialog.dismissDialog();

            if (results != null) {

                try {

                    // May be null when an entry lacks a key; showPhotos then keeps the old grid
                    // while the visibility changes below still apply.
                    ArrayList<Photo> uPhotos = parsePhotos(results);

                    // Emptiness is judged on the raw array, not the filtered list: on Android N or
                    // later, five entries that all have http profile links give an empty grid with
                    // the no-result layout hidden.
                    if (results.length() == 0) {
                        noResultLayout.setVisibility(View.VISIBLE);
                    } else {
                        noResultLayout.setVisibility(View.GONE);
                    }

                    showPhotos(uPhotos);

                    photoList.setVisibility(View.VISIBLE);
                    warningText.setVisibility(View.GONE);

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            }

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            loadingDialog = new ProcessDialog(getActivity());

        }

    }

    /**
     * Copies the photo behind its download link into the background folder and reports the saved
     * path to the listener.
     */
    private class PhotoDownloadTask extends AsyncTask<Object, Object, String> {

        private Photo photo;
        /**
         * This task's own dialog, separate from the shared loadingDialog, so each task closes only
         * what it opened.
         */
        private ProcessDialog loader;

        public PhotoDownloadTask(Photo photo) {
            this.photo = photo;
        }

        // Saves the photo into the background folder; returns the file path or null on failure
        @Override
        protected String doInBackground(Object... arg0) {

            // mkdirs also creates any missing parent folders of the background directory.
            String pathname = StoragePaths.create(getActivity()).backgroundDir;
            File dir = new File(pathname);

            if (!dir.exists()) {
                dir.mkdirs();

            }

            // The current time in milliseconds goes into the name so repeated downloads do not
            // overwrite each other.
            File file = new File(dir, "bg_" + System.currentTimeMillis() + ".jpeg");
            HttpURLConnection urlConnection = null;
            String result = null;
            try {
                URL url = new URL(photo.getDownloadUrl());
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream input = null;
                OutputStream output = null;

                try {
                    urlConnection.connect();

                    // A status other than 200 is only logged; result stays null, which leads to
                    // the failure toast.
                    if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
                        Log.e("Gallery", "Server returned HTTP " + urlConnection.getResponseCode()
                                + " " + urlConnection.getResponseMessage());
                    else {
                        urlConnection.getContentLength();

                        input = urlConnection.getInputStream();
                        output = new FileOutputStream(file);

                        // The stream is copied in 4096-byte chunks, and only the count actually
                        // read is written, since the last read is usually shorter than the buffer.
                        byte data[] = new byte[4096];
                        for (; ; ) {
                            int count = input.read(data);
                            if (count != -1) {

                                // Cancelling stops the copy with result still null, so a partly
                                // written file is never reported.
                                if (isCancelled()) {
                                    input.close();
                                    break;
                                } else {
                                    output.write(data, 0, count);
                                }

                            } else {

                                // The path is set only when the end of the stream is reached.
                                result = file.getAbsolutePath();
                                break;

                            }

                        }

                    }
                } catch (Exception e) {
                    Log.e("Gallery", "Download failed :" + e.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(e);
                } finally {
                    // Close failures are logged and recorded but do not change a result already
                    // set.
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (IOException e) {
                        Log.e("Gallery", "close stream failed 2:" + e.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    if (urlConnection != null)
                        urlConnection.disconnect();
                }

            } catch (Exception e) {
                Log.e("Gallery", "Download failed :" + e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (loader != null)
                loader.dismissDialog();

            // A null result means the download failed, was cancelled or got a non-200 status.
            if (null != result) {

                // Passes the saved file path together with a page link built from the photo's id.
                String unsplashPageUrl = "https://unsplash.com/photos/" + photo.getId();
                // The listener receives the local file path first and the page link second.
                callback.onPairReceived(result, unsplashPageUrl);

            } else if (isAdded()) {
                // A fragment that was left while the download ran has no context for the toast.
                Toast.makeText(getContext(),
                                getString(R.string.__gallery_msg_check_internet_connection),
                                Toast.LENGTH_LONG)
                        .show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loader = new ProcessDialog(getActivity());

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Created here so the adapter built in onCreateView already has a request manager.
        requestManager = Glide.with(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.__gallery_fragment_unsplash, viewGroup, false);

        categoryList = v.findViewById(R.id.recycler_view_categories);

        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(
                getActivity(),
                LinearLayoutManager.HORIZONTAL,
                false
        );
        categoryList.setLayoutManager(categoryLayoutManager);

        photoList = (RecyclerView) v.findViewById(R.id.list);

        int orientation = StaggeredGridLayoutManager.VERTICAL;
        // Two columns, filled from top to bottom.
        int spanCount = 2;

        layoutManager = new StaggeredGridLayoutManager(spanCount, orientation);
        photoList.setLayoutManager(layoutManager);


        photoAdapter = new AuthorPhotoAdapter(getContext(),
                requestManager,
                displayedPhotos,
                3);
        photoList.setLayoutManager(layoutManager);
        photoList.setAdapter(photoAdapter);

        // Pause image loading while scrolling fast
        photoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fast scrolls pause Glide requests, and slow ones resume them when LifecycleUtils
                // still accepts the fragment.
                if (Math.abs(dy) > scrollThreshold)
                    requestManager.pauseRequests();
                else
                    resumeRequests();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Stopping always resumes loading, even when the last scroll event paused it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    resumeRequests();
                }
            }
        });


        warningText = (TextView) v.findViewById(R.id.textWarn);
        noResultLayout = (LinearLayout) v.findViewById(R.id.ll_no_result_found);
        warningText.setVisibility(View.GONE);

        // The intent extras replace the defaults; a missing source extra sets sourceName to null.
        if (getActivity() != null && getActivity().getIntent() != null) {
            searchQuery = getActivity().getIntent().getStringExtra(UnsplashSearchActivity.EXTRA_QUERY);
            sourceName = getActivity().getIntent().getStringExtra(UnsplashSearchActivity.EXTRA_SOURCE);
        }


        if (getActivity().getIntent() != null) {
            // The photo passed in the data extra supplies the collection id that is loaded at
            // once.
            openCollection((Photo) getActivity().getIntent().getSerializableExtra("data"));
        }

        // The category row is requested after the first collection's photos, and either may finish
        // first.
        fetchCategories();
        return v;

    }


    /**
     * The result is stored in photos before setupAdapter runs, because the click listener reads
     * the collection ids from that field.
     */
    public void fetchCategories() {
        new CollectionsFetchTask(getActivity(), new CollectionsFetchTask.CollectionsCallback() {
            @Override
            public void onCollectionsLoaded(ArrayList<Photo> uPhotos) {
                photos = uPhotos;
                setupAdapter();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Needs a network connection; offline it shows a short toast and loads nothing.
     */
    public void openCollection(Photo photo) {

        if (isNetworkAvailable()) {
            new CollectionPhotosTask(photo.getId())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(getActivity(), getString(R.string.__gallery_msg_check_internet_connection), Toast.LENGTH_SHORT).show();
        }

    }

    private void setCallback(StringPairListener callback) {
        this.callback = callback;
    }

}
