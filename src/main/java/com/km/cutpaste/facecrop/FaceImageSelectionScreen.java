/*
 * Lets the user pick a source face image and a destination body image through
 * CompositeGalleryScreen, previews both, and starts FaceSwapScreen with them. The swap button
 * stays disabled and grey until both paths are set, and onFaceSwapClick checks them again before
 * starting the swap. The chosen paths and FaceItems survive activity recreation through
 * onSaveInstanceState and onRestoreInstanceState. onCreate also refreshes a remote ad
 * configuration when the cached copy is missing or stale, and it shows a banner or gives its space
 * to the image area.
 */
package com.km.cutpaste.facecrop;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import app.image.FileStorage;
import app.image.RemoteConfigTask;
import ads.AdPrefs;

import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.util.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.config.ConfigData;

import consent.ConsentInfo;
import consent.ConsentManager;

import com.bumptech.glide.Glide;

import app.model.FaceItem;

import ads.AdBanner;
import ads.AdManager;

import app.ui.NetworkChecker;

public class FaceImageSelectionScreen extends AppCompatActivity {

    /**
     * Null until the user picks an image; both being non-null enables the swap button and is
     * required by onFaceSwapClick.
     */
    private String srcPath, dstPath;
    private AppCompatImageView srcImageView, dstImageView;
    private AppCompatButton swapButton;

    private FaceItem srcPopularFace;
    private FaceItem dstPopularFace;

    // AD
    private void loadAd() {
        // Use caching for 3 days
        ConfigData cachedAd = (ConfigData) FileStorage.readFromDataDir(this, FileStorage.FACE_SWAP_FILE);
        // The age test below uses this stored time; the cached configuration itself is read from
        // FACE_SWAP_FILE.
        long lastAdFetchTime = AdPrefs.getLastAdTime(this);
        long currentTime = System.currentTimeMillis();

        // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which fits in an int. For example, a fetch
        // made four days ago gives a difference of 345,600,000, which is larger, so a new fetch
        // starts.
        if (cachedAd == null || currentTime - lastAdFetchTime > 3 * 24 * 60 * 60 * 1000) {
            // Fetch ad only if cache is older than 3 days or no cached ad is available
            if (NetworkChecker.isOnline(this)) {
                // The callback ignores the loaded data, so this screen does not read the fetched
                // result directly.
                RemoteConfigTask fetchAdTask = new RemoteConfigTask(this, new RemoteConfigTask.ConfigCallback() {
                    @Override
                    public void onConfigLoaded(ConfigData adData) {
                    }
                });
                // Uses the thread pool executor, so the task runs in parallel with other
                // AsyncTasks instead of on the default serial executor.
                fetchAdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://adserver.example/adserver/api/2/cutpastephotoslaunch");
            }
        }

    }

    /**
     * Caches on disk at every stage but bypasses the memory cache, and it shows the loader
     * drawable until the image is decoded.
     */
    private void loadImage(String path, ImageView imageView) {
        Glide
                .with(this)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .placeholder(R.drawable.ic_loader_01)
                .into(imageView);
    }

    // EVENTS
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 200) {

                // A chosen popular face takes precedence over the plain "path" extra.
                srcPopularFace = (FaceItem) data.getSerializableExtra("popularFace");

                if(srcPopularFace != null) {
                    srcPath = srcPopularFace.getBasePath() + srcPopularFace.getFileName();
                }else {
                    srcPath = data.getStringExtra("path");
                }

                if (srcPath != null) {
                    // Hides the add prompt on the face slot once an image is shown there.
                    findViewById(R.id.button_add_text_1).setVisibility(View.GONE);
                    loadImage(srcPath, srcImageView);
                }

                // No branch in this class disables the button again after it has been enabled.
                if(srcPath != null && dstPath != null) {
                    swapButton.setEnabled(true);
                    swapButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                }

            }

            // Same steps as the face branch, for the body slot.
            if (requestCode == 201) {

                dstPopularFace = (FaceItem) data.getSerializableExtra("popularFace");

                if(dstPopularFace != null) {
                    dstPath = dstPopularFace.getBasePath() + dstPopularFace.getFileName();
                }else {
                    dstPath = data.getStringExtra("path");
                }

                if (dstPath != null) {
                    findViewById(R.id.button_add_text_2).setVisibility(View.GONE);
                    loadImage(dstPath, dstImageView);
                }

                if(srcPath != null && dstPath != null) {
                    swapButton.setEnabled(true);
                    swapButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                }

            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // HOOKS
    @Override
    public void onBackPressed() {
        // SHOW INTERSTITIAL
        if (AdManager.shouldShowInterstitial(getApplication())) {
            // The interstitial is shown before the default back handling finishes the activity.
            AdManager.showInterstitial(this);
        }
        super.onBackPressed();
    }

    /**
     * Request code 201 routes the picked image to the body branch of onActivityResult.
     */
    @SuppressWarnings("unused")
    public void onChangeBodyClick(View view) {
        Intent intent = new Intent(this, CompositeGalleryScreen.class);
        intent.putExtra("extra_feature_type", CompositeGalleryScreen.FeatureType.FACE_SWAP.toString());
        intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.CROPPED.toString());
        startActivityForResult(intent, 201);
    }

    /**
     * Request code 200 routes the picked image to the face branch of onActivityResult.
     */
    @SuppressWarnings("unused")
    public void onChangeFaceClick(View view) {
        Intent intent = new Intent(this, CompositeGalleryScreen.class);
        intent.putExtra("extra_feature_type", CompositeGalleryScreen.FeatureType.FACE_SWAP.toString());
        intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.CROPPED.toString());
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_image_selection_screen);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Ad fetch
        loadAd();

        // These views must be bound here, because onActivityResult and onRestoreInstanceState
        // write to them.
        srcImageView = findViewById(R.id.image_src);
        dstImageView = findViewById(R.id.image_dest);
        swapButton = findViewById(R.id.btn_swap);

        // Starts disabled and grey; it becomes accent-colored only when both paths are set.
        swapButton.setEnabled(false);
        swapButton.setBackgroundColor(getResources().getColor(R.color.color_grey_home));


        FrameLayout adViewContainer = findViewById(R.id.adView);

        // BANNER AD FOR FACE SWAP
        ConsentInfo consentInfo = ConsentManager.getConsentInfo(FaceImageSelectionScreen.this);

        // A banner is shown only when the launch count has reached the minimum, the user is not
        // ad-free, and consent allows ads. Otherwise the container is hidden and the image area
        // gets weight 3 with MATCH_PARENT sizes, so it fills the freed space.
        if (MainActivity.launchCount >= AdManager.minLaunchCount && !MainActivity.adFree && consentInfo.canShowAds()) {
            AdBanner.show(adViewContainer, FaceImageSelectionScreen.this);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 3.0f);
            adViewContainer.setVisibility(View.GONE);
            findViewById(R.id.image_placeholder_container).setLayoutParams(layoutParams);
        }

        // SHOW INTERSTITIAL
        if (AdManager.shouldShowInterstitial(getApplication())) {
            AdManager.showInterstitial(this);
        }
    }

    @SuppressWarnings("unused")
    public void onFaceSwapClick(View view) {
        // A second guard alongside the disabled button; missing images produce a toast instead of
        // starting the swap.
        if (dstPath != null && srcPath != null) {
            Intent intent = new Intent(this, FaceSwapScreen.class);
            intent.putExtra("src", srcPath);
            intent.putExtra("destination", dstPath);

            // Either FaceItem may be null when that image came from a plain path.
            intent.putExtra("popularFaceDataSrc", srcPopularFace);
            intent.putExtra("popularFaceDataDst", dstPopularFace);

            startActivity(intent);
        } else {
            Toast.makeText(FaceImageSelectionScreen.this, "Please select both images", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The two paths and any popular face objects are saved and restored here. Views are already
     * bound by onCreate at this point.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        // Each side is restored only if its path key was saved, and its FaceItem is restored with
        // it, which may be null.
        if (savedInstanceState.getString("SRC_IMG") != null) {
            srcPath = savedInstanceState.getString("SRC_IMG");
            srcPopularFace = (FaceItem) savedInstanceState.getSerializable("SRC_FACE");
            findViewById(R.id.button_add_text_1).setVisibility(View.GONE);
            loadImage(srcPath, srcImageView);
        }

        if (savedInstanceState.getString("DST_IMG") != null) {
            dstPath = savedInstanceState.getString("DST_IMG");
            dstPopularFace = (FaceItem) savedInstanceState.getSerializable("DST_FACE");
            findViewById(R.id.button_add_text_2).setVisibility(View.GONE);
            loadImage(dstPath, dstImageView);
        }

        // Applies the same enable rule as onActivityResult, so a screen restored with both images
        // keeps the swap button usable.
        if(srcPath != null && dstPath != null) {
            swapButton.setEnabled(true);
            swapButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // A side is written only when its path is set, which matches the null checks used on
        // restore.
        if (srcPath != null) {
            savedInstanceState.putString("SRC_IMG", srcPath);
            savedInstanceState.putSerializable("SRC_FACE", srcPopularFace);
        }

        if (dstPath != null) {
            savedInstanceState.putString("DST_IMG", dstPath);
            savedInstanceState.putSerializable("DST_FACE", dstPopularFace);
        }

        super.onSaveInstanceState(savedInstanceState);
    }

}
