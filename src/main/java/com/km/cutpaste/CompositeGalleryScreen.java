/*
 * Lets the user pick an image for one of several editing flows and hands it back to the caller.
 * Usually it comes back as a "path" extra in the result; for a cut without inpaint, it starts the
 * cut options screen instead. The caller's "extra_call_type", "extra_feature_type" and "inpaint"
 * extras are read once in initViews. They decide which recent list is built, which toolbar and
 * section titles show, and which preference list a newly picked path is prepended to. Images come
 * from app folders and saved preference lists (loaded by a background task), up to ten MediaStore
 * entries below Android 10, the system or Google Photos picker, the camera, and an online category
 * search for backgrounds. Each outside source answers through onActivityResult under its own
 * request code, and the camera target path survives recreation through the saved instance state.
 */
package com.km.cutpaste;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.cut.CutPhotoOptionsScreen;
import com.km.cutpaste.gallerywithflicker.UnsplashSearchActivity;
import com.km.cutpaste.util.R;

import ads.AdManager;
import app.category.adapter.CategoryAdapter;
import app.category.adapter.FaceLoaderAdapter;
import app.config.ConfigData;
import app.ui.CollectionsFetchTask;
import app.ui.NetworkChecker;
import app.image.loader.AppPreferences;
import app.image.ImageUtils;
import app.image.FileStorage;
import app.image.ImageCopyTask;
import app.image.RemoteConfigTask;

import model.Photo;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;


import segmentation.StoragePaths;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

// Gallery screen: recently used images (from app dirs and device MediaStore)
// Used by the AI cut, face cut, manual cut, face swap and background flows
public class CompositeGalleryScreen extends AppCompatActivity {

    static {
        // Lets vector drawables referenced from resources inflate through AppCompat on older
        // platform versions; it runs once, when the class is initialized.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Holds the raw extra string, which is compared against the CallType and FeatureType names via
     * toString(). It is null when the caller omits the extra, and each check below guards for
     * that.
     */
    private String callType;
    private String featureType;
    /**
     * Set from the "inpaint" extra. For AI_CUT it switches the recent list from the cut folder to
     * the saved retouch path list, and it makes picked paths get recorded in that list.
     */
    private boolean inPaintMode;
    private RecyclerView recentsView;
    private RecyclerView categoriesView;
    private RecyclerView popularFacesView;
    /**
     * Holds the category fetch so that onDestroy can cancel it while it is still running.
     */
    private CollectionsFetchTask executeOnExecutor;
    private ArrayList<Photo> categoryItems;
    /**
     * Kept, like mediaStoreTask, so that onDestroy can cancel the task if it is still running when
     * the screen closes.
     */
    private AsyncTask<Void, Void, Void> recentImagesTask;
    /**
     * Rebuilt from scratch on every loadRecentImages run and handed to FaceLoaderAdapter once the
     * task finishes; repeated paths are skipped while it is filled.
     */
    private ArrayList<String> recentPaths;
    private TextView recentTitleView;
    private View manageCutButton;
    /**
     * Filled with at most ten existing MediaStore file paths, which matches the ten thumbnail
     * views returned by getRecentImageViews.
     */
    private ArrayList<String> recentGalleryPaths;
    private AsyncTask<Void, Void, Void> mediaStoreTask;

    // Launcher for the manage-cut screen
    private final ActivityResultLauncher<Intent> manageCutLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        // Runs for any result code, so the recent grid also reloads when the user backs out of the
        // manage screen, picking up any change made there to the files it lists.
        @Override
        public void onActivityResult(ActivityResult result) {
            // refresh cut images when returning from manage screen
            loadRecentImages();
        }
    });

    // Path of the file the camera writes its capture to
    private String cameraImagePath;
    /**
     * Glide request manager bound to this activity, passed to CategoryAdapter. It must be set
     * before showCategories runs, which onCreate ensures by creating it before initViews.
     */
    private RequestManager appSettings;

    // Persist selected background image path to preferences
    private void appendBackgroundPath(String path) {
        // New paths are prepended, so the stored string lists the newest first. For example, with
        // "a!!##b" saved, picking c stores "c!!##a!!##b". The same path can be stored twice;
        // loadRecentImages drops repeats when reading.
        String existing = AppPreferences.getRecentBackgroundImage(this);
        if (!TextUtils.isEmpty(existing)) {
            String[] parts = existing.split("!!##");
            if (parts == null) {
                AppPreferences.setRecentBackgroundImage(this, path);
            } else {
                AppPreferences.setRecentBackgroundImage(this, path + "!!##" + AppPreferences.getRecentBackgroundImage(this));
            }
        } else {
            AppPreferences.setRecentBackgroundImage(this, path);
        }
    }

    // Persist selected face swap reference image path (paths separated by #@)
    private void appendFaceSwapPath(String path) {
        // Uses the same newest-first prepend scheme as appendBackgroundPath, with "#@" as the
        // separator and the recent image preference as the store.
        String existing = AppPreferences.getRecentImage(this);
        if (!TextUtils.isEmpty(existing)) {
            String[] parts = existing.split("#@");
            if (parts == null) {
                AppPreferences.setRecentImage(this, path);
            } else {
                AppPreferences.setRecentImage(this, path + "#@" + AppPreferences.getRecentImage(this));
            }
        } else {
            AppPreferences.setRecentImage(this, path);
        }
    }

    // Persist AI cut (retouch) image path
    private void appendAiCutPath(String path) {
        // Keeps a newest-first list for retouch images, which getAiCutPaths reads back when AI_CUT
        // runs in inpaint mode.
        String existing = AppPreferences.getRecentRetouchImage(this);
        if (!TextUtils.isEmpty(existing)) {
            String[] parts = existing.split("@--@");
            if (parts.length == 0) {
                AppPreferences.setRecentRetouchImage(this, path);
            } else {
                AppPreferences.setRecentRetouchImage(this, path + "@--@" + AppPreferences.getRecentRetouchImage(this));
            }
        } else {
            AppPreferences.setRecentRetouchImage(this, path);
        }
    }

    // Create empty image file in camera output directory for camera capture output
    private File createImageFile() throws IOException {
        // The timestamp only makes the prefix readable. File.createTempFile adds its own unique
        // characters before the ".jpg" suffix, so two captures in the same second still get
        // distinct files.
        String dateStr = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String fileName = "Photo_" + dateStr + "_";
        File outputDir = new File(StoragePaths.create(this).cameraOutputDir);
        // The mkdirs result is not checked. If the folder cannot be created, createTempFile throws
        // IOException; openCamera records it and does not launch the camera.
        if (!outputDir.exists()) outputDir.mkdirs();
        File photoFile = File.createTempFile(fileName, ".jpg", outputDir);
        // Stored before the camera starts because the camera's result carries no path. The code
        // 400 branch of onActivityResult reads it from here, and onSaveInstanceState keeps it
        // across recreation.
        cameraImagePath = photoFile.getAbsolutePath();
        return photoFile;
    }

    // Show either the banner ad or, for some features, the privacy notice
    private void setupPrivacyBanner() {
        new StringBuilder().append("Launch Number :").append(MainActivity.launchCount).append(", Pro? :").append(MainActivity.isPro);
        TextView privacy = (TextView) findViewById(R.id.txt_gallery_privacy);
        AdView ad = (AdView) findViewById(R.id.adView);

        // Ads run only once the launch count reaches maxLoadRetries for non-pro users, with the
        // banner pinned to the parent bottom. Otherwise the ad is hidden.
        if (MainActivity.launchCount >= AdManager.maxLoadRetries && !MainActivity.isPro) {
            privacy.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) ad.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            AdRequest req = new AdRequest.Builder().build();
            ad.loadAd(req);
        } else {
            ad.setVisibility(View.GONE);
            // Inside this branch the launch count is below maxLoadRetries unless the user is pro.
            // So the notice shows only for features ending in AI_CUT or FACE_SWAP while the count
            // is still below maxLoadRetries. Unlike the equals checks elsewhere, endsWith also
            // matches longer strings with those endings.
            if (featureType == null || !(featureType.endsWith(FeatureType.AI_CUT.toString()) || featureType.endsWith(FeatureType.FACE_SWAP.toString())) || MainActivity.launchCount >= AdManager.maxLoadRetries) {
                privacy.setVisibility(View.GONE);
                return;
            }
            String privacyHtml = getString(R.string.txt_gallery_privacy);
            // FROM_HTML_MODE_LEGACY needs API 24 (N); older versions use the one-argument
            // fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                privacy.setText(Html.fromHtml(privacyHtml, Html.FROM_HTML_MODE_LEGACY));
            } else {
                privacy.setText(Html.fromHtml(privacyHtml));
            }
            privacy.setOnClickListener(v -> openPrivacyUrl(v));
            privacy.setVisibility(View.VISIBLE);
        }
    }

    // Helpers to read arrays of selected image paths from preferences
    private String[] getBackgroundPaths() {
        // Returns null rather than an empty array when nothing is saved; loadRecentImages checks
        // for null before iterating.
        String existing = AppPreferences.getRecentBackgroundImage(this);
        if (!TextUtils.isEmpty(existing)) return existing.split("!!##");
        return null;
    }

    /**
     * Splits the face swap history, newest first; returns null when nothing is stored.
     */
    private String[] getFaceSwapPaths() {
        String existing = AppPreferences.getRecentImage(this);
        if (!TextUtils.isEmpty(existing)) return existing.split("#@");
        return null;
    }

    /**
     * Splits the retouch history, newest first; returns null when nothing is stored.
     */
    private String[] getAiCutPaths() {
        String existing = AppPreferences.getRecentRetouchImage(this);
        if (!TextUtils.isEmpty(existing)) return existing.split("@--@");
        return null;
    }

    // Setup toolbar title depending on feature type and initialize list views/buttons
    private void initViews() {
        // The extras are read before anything else because every title, visibility and list choice
        // below depends on them.
        callType = getIntent().getStringExtra("extra_call_type");
        featureType = getIntent().getStringExtra("extra_feature_type");
        inPaintMode = getIntent().getBooleanExtra("inpaint", false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        // FACE_CUT is the only feature with its own toolbar title; every other case, including no
        // feature, shares the generic choose-photo title.
        if (featureType != null && featureType.equals(FeatureType.FACE_CUT.toString())) {
            getSupportActionBar().setTitle(getResources().getString(R.string.select_face_photo));
        } else {
            getSupportActionBar().setTitle(getResources().getString(R.string.choose_photo_title));
        }

        recentsView = (RecyclerView) findViewById(R.id.recycler_view_recents);
        categoriesView = (RecyclerView) findViewById(R.id.recycler_view_categories);
        View btnGallery = findViewById(R.id.layout_gallery_view);
        View btnCamera = findViewById(R.id.layout_camera_view);
        View recentFrame = findViewById(R.id.layout_recent_gallery);
        LinearLayout categoryFrame = (LinearLayout) findViewById(R.id.layout_category);
        popularFacesView = (RecyclerView) findViewById(R.id.recycler_view_popular_faces);
        recentTitleView = (TextView) findViewById(R.id.txt_title_recent);
        manageCutButton = findViewById(R.id.btn_manage_cut);

        // A BACKGROUND call with no feature type falls through to the generic recent-photos title.
        // Only AI_CUT shows the manage-cut button here.
        if (featureType != null && featureType.equals(FeatureType.AI_CUT.toString())) {
            if (inPaintMode) {
                recentTitleView.setText(getResources().getString(R.string.txt_recently_retouched));
            } else {
                recentTitleView.setText(getResources().getString(R.string.txt_cut_faces));
            }
            manageCutButton.setVisibility(View.VISIBLE);
            manageCutButton.setOnClickListener(v -> openManageCut(v));
        } else if (featureType != null && featureType.equals(FeatureType.FACE_CUT.toString())) {
            recentTitleView.setText(getResources().getString(R.string.txt_recent_faces));
        } else if (featureType != null && featureType.equals(FeatureType.FACE_SWAP.toString())) {
            // The popular faces section is revealed only when the stored popular face file exists
            // and holds at least one entry.
            ConfigData popularFaces = (ConfigData) FileStorage.readFromFilesDir(this, FileStorage.POPULAR_FACE_INFO_FILE);
            if (popularFaces != null && popularFaces.getPopularFaceList() != null && popularFaces.getPopularFaceList().size() > 0) {
                View popularFrame = findViewById(R.id.layout_popular_face);
                popularFrame.setVisibility(View.VISIBLE);
            }
            recentTitleView.setText(getResources().getString(R.string.txt_recent_faces));
        } else if (featureType != null && featureType.equals(FeatureType.MANUAL_CUT.toString())) {
            recentTitleView.setText(getResources().getString(R.string.title_recent_cut_photos));
        } else {
            recentTitleView.setText(getResources().getString(R.string.txt_recent_photos));
        }

        btnGallery.setOnClickListener(v -> onGalleryClick(v));
        btnCamera.setOnClickListener(v -> onCameraClick(v));

        // Recents show as a three-column grid. Categories and popular faces scroll sideways,
        // because orientation 0 is LinearLayoutManager.HORIZONTAL.
        recentsView.setLayoutManager(new GridLayoutManager(this, 3));
        categoriesView.setLayoutManager(new LinearLayoutManager(this, 0, false));
        popularFacesView.setLayoutManager(new LinearLayoutManager(this, 0, false));
        loadRecentImages();

        View galleryLabel = findViewById(R.id.txt_recent_photos);
        // From Android 10 (Q) the MediaStore strip is hidden and the camera button is shown. Below
        // that, queryRecentMediaStore fills the strip and the camera button is hidden, so each API
        // level offers exactly one of the two.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            galleryLabel.setVisibility(View.GONE);
            recentFrame.setVisibility(View.GONE);
            btnCamera.setVisibility(View.VISIBLE);
        } else {
            recentFrame.setVisibility(View.VISIBLE);
            recentFrame.setVisibility(View.VISIBLE);
            btnCamera.setVisibility(View.GONE);
            queryRecentMediaStore();
        }

        // Online categories are fetched only for background selection. The frame becomes visible
        // at once and stays empty until the fetch returns items.
        if (callType != null && callType.equals(CallType.BACKGROUND.toString())) {
            loadCategories();
            categoryFrame.setVisibility(View.VISIBLE);
        } else {
            categoryFrame.setVisibility(View.GONE);
        }

        // A failure while setting up the banner or notice is reported to Crashlytics instead of
        // stopping the screen from opening.
        try {
            setupPrivacyBanner();
        } catch (Throwable t) {
            FirebaseCrashlytics.getInstance().recordException(t);
        }
    }

    private void openPrivacyUrl(View v) {
        Intent i = new Intent("android.intent.action.VIEW");
        // Fires a plain VIEW intent with the privacy URL taken from string resources.
        i.setData(Uri.parse(getString(R.string.privacy_url)));
        startActivity(i);
    }

    private void openManageCut(View v) {
        Intent manageIntent = new Intent(this, ManageCutActivity.class);
        // Passes the current inpaint flag under the key "inPaint"; the launcher's callback reloads
        // the recent grid when that screen returns.
        manageIntent.putExtra("inPaint", inPaintMode);
        manageCutLauncher.launch(manageIntent);
    }

    private void showRecentGallery() {
        // Does nothing until queryRecentMediaStore has found at least one existing file.
        if (recentGalleryPaths == null || recentGalleryPaths.size() <= 0) return;
        AppCompatImageView[] views = getRecentImageViews();
        // Stops at whichever is shorter, the path list or the ten views. Views past the end keep
        // whatever the layout gives them.
        for (int i = 0; i < recentGalleryPaths.size() && i < views.length; i++) {
            // Copied into an effectively final local so that each click listener keeps its own
            // path.
            String galleryImagePath = recentGalleryPaths.get(i);
            Glide.with(getApplicationContext()).load(galleryImagePath).apply(new com.bumptech.glide.request.RequestOptions().centerCrop()).into(views[i]);
            views[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the pick in at most one preference list, checking AI_CUT in inpaint
                    // mode first, then FACE_SWAP, then a BACKGROUND call. It then returns the path
                    // directly without going through returnResult, so picks from this strip never
                    // open CutPhotoOptionsScreen.
                    if (featureType != null && featureType.equals(FeatureType.AI_CUT.toString()) && inPaintMode) {
                        appendAiCutPath(galleryImagePath);
                    } else if (featureType != null && featureType.equals(FeatureType.FACE_SWAP.toString())) {
                        appendFaceSwapPath(galleryImagePath);
                    } else if (callType != null && CallType.BACKGROUND.toString().equals(callType)) {
                        appendBackgroundPath(galleryImagePath);
                    }
                    finishWithPath(galleryImagePath);
                }
            });
        }
    }

    private void showCategories() {
        // A null or empty fetch result leaves the category list without an adapter.
        if (categoryItems != null && categoryItems.size() > 0) {
            CategoryAdapter adapter = new CategoryAdapter(this, categoryItems, appSettings);
            categoriesView.setAdapter(adapter);
            adapter.setOnCategoryClickListener(new CategoryAdapter.OnCategoryClickListener() {
                @Override
                public void onCategoryClick(int position, String categoryName) {
                    Intent i = new Intent(CompositeGalleryScreen.this, UnsplashSearchActivity.class);
                    // Sends the whole item at the clicked position as a Serializable extra. Its
                    // result comes back under request code 121, which onActivityResult handles.
                    i.putExtra("data", (Serializable) categoryItems.get(position));
                    startActivityForResult(i, 121);
                }
            });
        }
    }

    private void showRecentImages() {
        if (recentPaths == null) return;
        FaceLoaderAdapter adapter = new FaceLoaderAdapter(recentPaths, this);
        recentsView.setAdapter(adapter);
        adapter.setOnFaceClickListener((position, img) -> onRecentItemSelected(position, img));
        // An empty list hides the title, manage button and grid with INVISIBLE, which keeps their
        // space in the layout. A non-empty list shows the manage button again only for AI_CUT,
        // matching initViews.
        if (recentPaths.isEmpty()) {
            recentTitleView.setVisibility(View.INVISIBLE);
            manageCutButton.setVisibility(View.INVISIBLE);
            recentsView.setVisibility(View.INVISIBLE);
        } else {
            recentTitleView.setVisibility(View.VISIBLE);
            if (featureType != null && featureType.equals(FeatureType.AI_CUT.toString())) {
                manageCutButton.setVisibility(View.VISIBLE);
            }
            recentsView.setVisibility(View.VISIBLE);
        }
    }

    private void returnResult(String imgPath) {
        // Picks one of four outcomes, checked in order. For features other than AI_CUT and
        // MANUAL_CUT, or none, the path returns to the caller. For those two it also returns in
        // inpaint mode, and with call type RETURN_ONLY it returns with isCropped set. Otherwise
        // CutPhotoOptionsScreen starts with the path as imgPath, and this screen finishes without
        // a result. For example, MANUAL_CUT with no call type and no inpaint opens the options
        // screen.
        if (featureType == null || !(featureType.equals(FeatureType.AI_CUT.toString()) || featureType.equals(FeatureType.MANUAL_CUT.toString()))) {
            Intent result = new Intent();
            result.putExtra("path", imgPath);
            setResult(RESULT_OK, result);
            finish();
        } else if (getIntent().getBooleanExtra("inpaint", false)) {
            Intent result = new Intent();
            result.putExtra("path", imgPath);
            setResult(RESULT_OK, result);
            finish();
        } else if (Objects.equals(callType, CallType.RETURN_ONLY.toString())) {
            Intent result = new Intent();
            result.putExtra("path", imgPath);
            result.putExtra("isCropped", true);
            setResult(RESULT_OK, result);
            finish();
        } else {
            Intent i = new Intent(this, CutPhotoOptionsScreen.class);
            i.putExtra("imgPath", imgPath);
            startActivity(i);
            finish();
        }
    }

    private void openSystemGallery() {
        // Stamps the launch time on ApplicationController before leaving for the picker;
        // openCamera does the same.
        ApplicationController.lastPickerLaunchTime = System.currentTimeMillis();
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        // Google Photos is targeted only when it is installed and the image provider preference is
        // false; otherwise any app handling GET_CONTENT for images may answer. In both cases
        // nothing starts if no activity resolves the intent.
        if (ImageUtils.isPackageInstalled(getApplicationContext(), "com.google.android.apps.photos") && !AppPreferences.getImageProvider(this)) {
            intent.setPackage("com.google.android.apps.photos");
            intent.setType("image/*");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 200);
            }
        } else {
            intent.setType("image/*");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 200);
            }
        }
    }

    /**
     * Unlike returnResult, it always finishes with the path as the result, whatever the feature or
     * call type.
     */
    private void finishWithPath(String imgPath) {
        Intent result = new Intent();
        result.putExtra("path", imgPath);
        setResult(RESULT_OK, result);
        finish();
    }

    @SuppressLint({"StaticFieldLeak"})
    private void queryRecentMediaStore() {
        mediaStoreTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Column 0 is _data, the file path that the loop reads.
                String[] projection = new String[]{"_data", "_id"};
                // Sorting by date_added descending means the first ten existing files are the most
                // recently added images.
                Cursor cursor = CompositeGalleryScreen.this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added DESC");
                if (cursor != null) {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        String file = cursor.getString(0);
                        // Rows whose file is gone from disk are skipped and do not count toward
                        // the ten.
                        if (new File(file).exists()) {
                            recentGalleryPaths.add(file);
                        }
                        // Checked after each row, so the loop ends as soon as ten paths are
                        // collected even if the cursor has more rows.
                        if (recentGalleryPaths.size() >= 10) break;
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before doInBackground, so each run starts with a fresh
                // list.
                recentGalleryPaths = new ArrayList<>();
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs back on the main thread, where the thumbnail views can be bound.
                showRecentGallery();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private AppCompatImageView[] getRecentImageViews() {
        // The order here fixes which view shows which path: index 0 gets the newest image.
        return new AppCompatImageView[]
                {
                        (AppCompatImageView) findViewById(R.id.iv_recent_gallery_1),
                        (AppCompatImageView) findViewById(R.id.iv_recent_gallery_2),
                        (AppCompatImageView) findViewById(R.id.iv_recent_gallery_3),
                        (AppCompatImageView) findViewById(R.id.iv_recent_gallery_4),
                        (AppCompatImageView) findViewById(R.id.iv_recent_gallery_5),
                        (AppCompatImageView) findViewById(R.id.iv_recent_gallery_6),
                        (AppCompatImageView) findViewById(R.id.iv_recent_gallery_7),
                        (AppCompatImageView) findViewById(R.id.iv_recent_gallery_8),
                        (AppCompatImageView) findViewById(R.id.iv_recent_gallery_9),
                        (AppCompatImageView) findViewById(R.id.iv_recent_gallery_10)
                };
    }

    private void processPickedUri(Uri uri) {
        // ImageCopyTask copies the picked content into a local file. Only then is the copy's
        // absolute path recorded and returned, so callers receive a file path rather than the
        // picker's Uri.
        new ImageCopyTask(this, uri, true, new ImageCopyTask.CopyCallback() {
            @Override
            public void onCopied(Uri srcUri, File dstFile, boolean wasEmbeddedUri) {
                // Uses the same recording priority as showRecentGallery and the camera result.
                if (featureType != null && featureType.equals(FeatureType.AI_CUT.toString()) && inPaintMode) {
                    appendAiCutPath(dstFile.getAbsolutePath());
                } else if (featureType != null && featureType.equals(FeatureType.FACE_SWAP.toString())) {
                    appendFaceSwapPath(dstFile.getAbsolutePath());
                } else if (callType != null && CallType.BACKGROUND.toString().equals(callType)) {
                    appendBackgroundPath(dstFile.getAbsolutePath());
                }
                finishWithPath(dstFile.getAbsolutePath());
            }
        }).execute(new Void[0]);
    }

    // Refresh the launch config when it is missing or older than three days
    private void sendLaunchStats() {
        // Only whether this read returns null matters here. When data is present, a refresh still
        // happens once more than 259,200,000 ms (3 × 24 × 3,600 × 1,000) have passed since the
        // stored date, and only with a network.
        ConfigData aiCutHistory = (ConfigData) FileStorage.readFromDataDir(this, FileStorage.FACE_SWAP_FILE);
        long now = System.currentTimeMillis();
        if ((aiCutHistory == null || now - AppPreferences.getLastAiCutEnableDate(this) > 259200000) && NetworkChecker.isNetworkAvailable(this)) {
            new RemoteConfigTask(this, data -> onStatsLoaded(data)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://api.example/adserver/api/2/cutpastephotoslaunch"});
        }
    }

    private static void onStatsLoaded(ConfigData result) {
    }

    // Launch system camera to capture a photo into app managed file
    public void openCamera() {
        // Nothing happens if no camera app resolves the intent or the output file cannot be
        // created; a file creation failure is reported to Crashlytics.
        ApplicationController.lastPickerLaunchTime = System.currentTimeMillis();
        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            File imageFile = null;
            try {
                imageFile = createImageFile();
            } catch (IOException ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
            if (imageFile != null) {
                // Shares the file through FileProvider under the authority made of the package
                // name plus ".fileprovider", which must match a provider declared for this app.
                // The read and write grants let the camera app write the capture into it.
                Uri photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
                // With an output Uri set, the camera writes the image to that file. So for code
                // 400, the path in cameraImagePath is returned instead of anything read from the
                // result data.
                cameraIntent.putExtra("output", photoUri);
                cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(cameraIntent, 400);
            }
        }
    }

    // Load available content categories for background selection
    public void loadCategories() {
        // Without a network nothing is fetched, and categoryItems stays null.
        if (NetworkChecker.isNetworkAvailable(this)) {
            executeOnExecutor = new CollectionsFetchTask(this, new CollectionsFetchTask.CollectionsCallback() {
                @Override
                public void onCollectionsLoaded(ArrayList<Photo> items) {
                    // Receives the fetched list; showCategories ignores a null or empty list.
                    categoryItems = items;
                    showCategories();
                }
            });
            executeOnExecutor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    // Load recently used images from app directories or history depending on feature
    @SuppressLint({"StaticFieldLeak"})
    public void loadRecentImages() {
        recentImagesTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // For background and face swap, the saved preference list is added first and
                // folder files, newest first, after it, skipping any path already added; so saved
                // picks stay on top. For example, a background call with saved "c!!##a" and folder
                // files a and d gives [c, a, d].
                recentPaths = new ArrayList<>();
                File directory = null;

                // Branches are tried in this order, so a FACE_SWAP feature sent with the
                // BACKGROUND call type lists backgrounds, not faces.
                if (featureType != null && FeatureType.FACE_CUT.toString().equals(featureType)) {
                    directory = new File(StoragePaths.create(CompositeGalleryScreen.this).cutFaceDir);
                } else if (featureType != null && FeatureType.AI_CUT.toString().equals(featureType)) {
                    // Without inpaint the cut folder is listed. With it, only the saved retouch
                    // list is used and no folder is scanned.
                    if (!inPaintMode) {
                        directory = new File(StoragePaths.create(CompositeGalleryScreen.this).cutDir);
                    } else {
                        String[] paths = getAiCutPaths();
                        if (paths != null) {
                            for (String item : Arrays.asList(paths)) {
                                // contains keeps the first, newest occurrence of a repeated path,
                                // and paths whose file no longer exists are dropped.
                                if (!recentPaths.contains(item) && new File(item).exists())
                                    recentPaths.add(item);
                            }
                        }
                    }
                } else if (featureType != null && FeatureType.MANUAL_CUT.toString().equals(featureType)) {
                    directory = new File(StoragePaths.create(CompositeGalleryScreen.this).cutDir);
                } else if (callType != null && CallType.BACKGROUND.toString().equals(callType)) {
                    directory = new File(StoragePaths.create(CompositeGalleryScreen.this).backgroundDir);
                    String[] paths = getBackgroundPaths();
                    if (paths != null) {
                        for (String p : Arrays.asList(paths)) {
                            if (!recentPaths.contains(p) && new File(p).exists())
                                recentPaths.add(p);
                        }
                    }
                } else if (featureType != null && FeatureType.FACE_SWAP.toString().equals(featureType)) {
                    directory = new File(StoragePaths.create(CompositeGalleryScreen.this).faceSearchDir);
                    String[] paths = getFaceSwapPaths();
                    if (paths != null) {
                        for (String p2 : Arrays.asList(paths)) {
                            if (!recentPaths.contains(p2) && new File(p2).exists())
                                recentPaths.add(p2);
                        }
                    }
                }

                if (directory != null && directory.exists()) {
                    File[] files = directory.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            // The extension match is case-insensitive, so ".JPG" and ".Png" files
                            // are listed too; all other files are ignored.
                            return name.toLowerCase().endsWith(".png") || name.toLowerCase().endsWith(".jpeg") || name.toLowerCase().endsWith(".jpg");
                        }
                    });
                    // newest first
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            // The arguments are reversed (o2 before o1) to get descending
                            // lastModified order.
                            return Long.valueOf(o2.lastModified()).compareTo(o1.lastModified());
                        }
                    });
                    for (File file : files) {
                        if (!recentPaths.contains(file.getAbsolutePath())) {
                            recentPaths.add(file.getAbsolutePath());
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Void result) {
                // Binds the list on the main thread. If onDestroy cancelled the task, AsyncTask
                // skips onPostExecute.
                showRecentImages();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as a dismissed picker or camera, returns at once and leaves this
        // screen open without setting a result.
        if (resultCode != RESULT_OK) {
            return;
        }
        Exception ex;
        try {
            // Request codes match the ones this class starts with: 200 for the picker, 400 for the
            // camera and 121 for the category search. Any other code is ignored.
            if (requestCode == 200) {
                if (data != null) {
                    processPickedUri(data.getData());
                } else {
                    // setResult alone does not close the screen; it only sets what is returned
                    // whenever the screen finishes.
                    setResult(RESULT_CANCELED);
                    return;
                }
            } else if (requestCode == 400) {
                if (featureType != null && featureType.equals(FeatureType.AI_CUT.toString()) && inPaintMode) {
                    appendAiCutPath(cameraImagePath);
                } else if (featureType != null && featureType.equals(FeatureType.FACE_SWAP.toString())) {
                    appendFaceSwapPath(cameraImagePath);
                } else if (callType != null && CallType.BACKGROUND.toString().equals(callType)) {
                    appendBackgroundPath(cameraImagePath);
                }
                // The file was created before the camera launched, so this path is returned as it
                // is once the camera reports OK.
                finishWithPath(cameraImagePath);
            } else if (requestCode != 121) {
            } else {
                if (data != null) {
                    // The search screen answers with a "path" extra, which is recorded and
                    // returned like any other pick.
                    String pickedPath = data.getStringExtra("path");
                    if (featureType != null && featureType.equals(FeatureType.AI_CUT.toString()) && inPaintMode) {
                        appendAiCutPath(pickedPath);
                    } else if (featureType != null && featureType.equals(FeatureType.FACE_SWAP.toString())) {
                        appendFaceSwapPath(pickedPath);
                    } else if (callType != null && CallType.BACKGROUND.toString().equals(callType)) {
                        appendBackgroundPath(pickedPath);
                    }
                    finishWithPath(pickedPath);
                } else {
                    setResult(RESULT_CANCELED);
                    return;
                }
            }
        } catch (Exception e) {
            // Exceptions from any branch are reported rather than rethrown, so a failed pick
            // leaves the screen open.
            ex = e;
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    // Show interstitial ad if ready and finish
    @Override
    public void onBackPressed() {
        // An interstitial is shown when one is ready, and then the normal back handling finishes
        // the activity.
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore in onCreate, so a capture can still be returned if the activity
        // is recreated while the camera app is in front.
        outState.putString("cameraImagePath", cameraImagePath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before initViews so that a pending camera result finds its path.
        if (savedInstanceState != null) {
            cameraImagePath = savedInstanceState.getString("cameraImagePath");
        }
        setContentView(R.layout.activity_composite_selection);
        // Created before initViews because categories loaded from there reach CategoryAdapter
        // through showCategories.
        appSettings = Glide.with(this);
        sendLaunchStats();
        initViews();
        // The interstitial is also offered on entry when one is ready.
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial(this);
        }
    }

    @Override
    protected void onDestroy() {
        AsyncTask asyncTask = executeOnExecutor;
        // Only tasks still RUNNING are cancelled, with interrupt. A cancelled AsyncTask skips
        // onPostExecute, so it does not bind views of the destroyed activity.
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            executeOnExecutor.cancel(true);
            executeOnExecutor = null;
        }
        if (recentImagesTask != null && recentImagesTask.getStatus() == AsyncTask.Status.RUNNING) {
            recentImagesTask.cancel(true);
            recentImagesTask = null;
        }
        if (mediaStoreTask != null && mediaStoreTask.getStatus() == AsyncTask.Status.RUNNING) {
            mediaStoreTask.cancel(true);
            mediaStoreTask = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For this item id, the interstitial is shown when ready and the activity finishes; the
        // super call still runs afterward.
        if (item.getItemId() == 16908332) {
            if (AdManager.isInterstitialReady(getApplication())) {
                AdManager.showInterstitial(this);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void onGalleryClick(View v) {
        openSystemGallery();
    }

    private void onCameraClick(View v) {
        openCamera();
    }

    private void onRecentItemSelected(int position, String img) {
        // The position is not needed; the image path from the adapter alone drives the result.
        returnResult(img);
    }

    /**
     * Callers send the constant's name in "extra_call_type". BACKGROUND turns on categories, the
     * background history and its folder, and RETURN_ONLY makes cut picks return with isCropped
     * set.
     */
    public enum CallType {
        BACKGROUND,
        CROPPED,
        RETURN_ONLY
    }

    /**
     * Callers send the constant's name in "extra_feature_type". It picks the recent folder or
     * history list, the titles, and how a chosen recent item is returned.
     */
    public enum FeatureType {
        AI_CUT,
        FACE_CUT,
        MANUAL_CUT,
        FACE_SWAP
    }
}
