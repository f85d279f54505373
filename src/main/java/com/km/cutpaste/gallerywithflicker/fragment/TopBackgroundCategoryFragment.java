/*
 * Shows one background category as a three-column photo grid and turns a tap into a saved local
 * JPEG that is passed to the parent fragment. onCreateView reads a category map and an index from
 * the arguments, maps the index to a category name, takes that category's first entry, and builds
 * the adapter from its url and images. The parent fragment must implement
 * BackgroundSelectListener, because onAttach casts it. One Glide RequestManager is shared by the
 * adapter, the scroll listener and the resume helper, so pausing it stalls every grid load.
 */
package com.km.cutpaste.gallerywithflicker.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import photo.LocalPhoto;
import app.photo.LocalPhotoAdapter;
import app.ui.LifecycleUtils;
import app.ui.ProcessDialog;

import callbacks.PrimaryCallback;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.gallerywithflicker.bean.TopBackground;
import com.km.cutpaste.util.R;
import com.km.inapppurchase.BillingHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class TopBackgroundCategoryFragment extends Fragment {

    private static final String TAG = TopBackgroundCategoryFragment.class.getSimpleName();
    private ArrayList<LocalPhoto> images;
    private RequestManager requestManager;
    private Context context;
    private HashMap<String, ArrayList<TopBackground>> categoryMap;
    private String category;
    private String baseUrl;
    private RecyclerView recyclerView;
    /**
     * Pixels moved in one onScrolled callback; any faster movement pauses image requests.
     */
    private int scrollThreshold = 30;

    /**
     * Parent callback. isLocked is true, with a null path, when premium is inactive. Every call
     * here passes null for color.
     */
    interface BackgroundSelectListener {
        void onBackgroundSelected(String bitmapPath, String color, boolean isLocked);
    }

    private BackgroundSelectListener listener;


    @Override
    public void onAttach(Context activity) {
        this.context = activity;
        // The parent fragment must implement BackgroundSelectListener, otherwise this cast throws
        // ClassCastException.
        listener = (BackgroundSelectListener) getParentFragment();
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tied to this fragment's lifecycle and reused by the adapter and the scroll handling, so
        // pause and resume affect every grid request.
        requestManager = Glide.with(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.__gallery_fragment_background_category, container, false);
        // The arguments must be present; the map is keyed by category name, as chosen by the
        // switch below.
        categoryMap = (HashMap<String, ArrayList<TopBackground>>) getArguments().getSerializable("currentItem");
        int index = getArguments().getInt("index");
        // Any index outside 0 to 3 leaves category null, so the map lookup can miss and images
        // stays null, giving an empty grid.
        switch (index) {
            case 0:
                category = "Forest";
                break;
            case 1:
                category = "Nature";
                break;
            case 2:
                category = "Tajmahal";
                break;
            case 3:
                category = "Waterfall";
                break;
        }
        // A null or empty map skips all list setup, and the inflated layout is returned with no
        // adapter.
        if (categoryMap != null && categoryMap.size() > 0) {
            loadCategoryData();
            recyclerView = rootView.findViewById(R.id.list);
            recyclerView.setHasFixedSize(true);
            if (recyclerView != null) {
                Context context = rootView.getContext();
                recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                setupAdapter(baseUrl, images);
            }
            // Pause image loading while scrolling fast, resume when slow or idle
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Example: a dy of -45 gives 45, which is above 30, so requests pause; a dy of
                    // 10 resumes them.
                    int absDy = Math.abs(dy);
                    if (absDy > scrollThreshold) {
                        requestManager.pauseRequests();
                    } else {
                        resumeImageLoading();
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Idle always resumes, so a fling that paused loading recovers once it stops.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        resumeImageLoading();
                    }
                }
            });
        }
        return rootView;
    }

    private void loadCategoryData() {
        // Only the first TopBackground in the category's list is used; later entries are ignored.
        ArrayList<TopBackground> topData = categoryMap.get(category);
        if (topData != null && topData.size() > 0) {
            baseUrl = topData.get(0).url;
            images = topData.get(0).images;
        }
    }

    /**
     * Resume loading images
     */
    private void resumeImageLoading() {
        // Skips resuming once LifecycleUtils reports the fragment as not valid.
        if (!LifecycleUtils.isFragmentValid(this)) {
            return;
        }
        requestManager.resumeRequests();
    }

    private void setupAdapter(String baseUrl, ArrayList<LocalPhoto> images) {
        // Null images means no adapter is attached, so the grid stays empty.
        if (images != null) {
            LocalPhotoAdapter adapter = new LocalPhotoAdapter(getContext(), requestManager, baseUrl, images, 3);
            recyclerView.setAdapter(adapter);
            adapter.setListener(new PrimaryCallback() {
                @Override
                public void onPrimaryResult(LocalPhoto photo) {
                    // Without premium no download happens; the parent only learns that the item is
                    // locked.
                    if (!BillingHelper.isPremiumActive(context)) {
                        listener.onBackgroundSelected(null, null, true);
                    } else {
                        if (isNetworkAvailable()) {
                            // The download URL is the category's base url plus the photo's file
                            // name, for example base + "tree.jpg".
                            downloadAndSaveImage(TopBackgroundCategoryFragment.this.baseUrl + photo.fileName);
                        } else {
                            Toast.makeText(context, getString(R.string.__gallery_msg_check_internet_connection), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager
                cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    protected void downloadAndSaveImage(final String path) {
        // The AsyncTask captures path; the dialog is built in onPreExecute on the UI thread,
        // before the background work starts.
        class SaveLackadasicalImage extends AsyncTask<Object, Object, String> {
            String fullPath;
            ProcessDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProcessDialog(getActivity());
            }

            @Override
            protected String doInBackground(Object... params) {
                // The file name is fixed, so each download overwrites the previous one.
                fullPath = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/fbsource.jpg";
                File file;
                try {
                    // get() blocks, which is acceptable only because this runs on the AsyncTask
                    // worker thread.
                    Bitmap bitmap = Glide.with(getContext())
                            .asBitmap()
                            .load(path)
                            .submit()
                            .get();
                    file = new File(fullPath);
                    file.getParentFile().mkdirs();
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        // Writes JPEG at quality 90; try-with-resources closes the stream even if
                        // the write throws.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    }
                    return fullPath;
                } catch (InterruptedException | ExecutionException | IOException e) {
                    // Failures are logged to Crashlytics and fall through to a null result, which
                    // onPostExecute treats as failure.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String path) {
                // The dialog is dismissed on both outcomes, before the result is reported.
                if (dialog != null) {
                    dialog.dismissDialog();
                }
                if (path != null) {
                    listener.onBackgroundSelected(path, null, false);
                } else {
                    // Every failure, including file errors, is shown to the user as the connection
                    // message.
                    Toast.makeText(context, getString(R.string.__gallery_msg_check_internet_connection), Toast.LENGTH_LONG).show();
                }
            }
        }

        // Runs on AsyncTask's default serial executor, so taps in quick succession download one
        // after another.
        new SaveLackadasicalImage().execute();
    }


}
