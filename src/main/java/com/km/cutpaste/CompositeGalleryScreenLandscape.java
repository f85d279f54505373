/*
 * Lets the user pick an image for a cut, face-swap or background feature and hands the chosen file
 * path back to the caller, or opens the cut options screen for cut features. Sources are a list of
 * recent files built from stored history and app folders, a strip of the newest device gallery
 * images, the system picker, the camera, and online photo categories. onCreate restores any
 * pending camera path, then initViews reads the launch extras, chooses what to show from
 * featureType and callType, and starts background loads whose onPostExecute fill the lists.
 * Screens started for a result come back through onActivityResult, matched by request code. A path
 * picked for face swap or background is first prepended to a delimited preference string, so
 * loadRecentFiles lists it first next time.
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
import app.image.loader.AppPreferences;
import app.image.ImageUtils;
import app.image.FileStorage;
import app.image.ImageCopyTask;
import app.image.RemoteConfigTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import model.Photo;
import app.ui.CollectionsFetchTask;
import app.ui.NetworkChecker;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.bumptech.glide.request.RequestOptions;


import segmentation.StoragePaths;

/**
 * Reads the launch extras "extra_call_type", "extra_feature_type" and "inpaint", and matches the
 * first two against the names of the nested enums.
 */
public class CompositeGalleryScreenLandscape extends AppCompatActivity  {

    /**
     * Handles to the running loaders, kept so onDestroy can cancel any that are still running.
     */
    private AsyncTask<Void,Void,Void> fileLoadTask;
    private AsyncTask<Void,Void,Void> mediaStoreLoadTask;

    private RecyclerView recentRecycler,categoryRecycler,popularFacesRecycler;
    private View galleryView;
    private View manageCutButton;
    private View cameraView;
    private View recentGalleryLayout;
    private LinearLayout categoryLayout;
    private TextView recentTitle;

    /**
     * Category photos from CollectionsFetchTask, indexed by adapter position when a category is
     * tapped.
     */
    private ArrayList<Photo> unsplashImages;
    /**
     * Paths for the recent list, rebuilt on a worker thread by each loadRecentFiles: stored
     * history first, then folder files newest first, with no repeats.
     */
    private ArrayList<String> recentPaths;

    /**
     * Up to 10 existing gallery file paths, newest added first; a fresh list is created in
     * onPreExecute before the query fills it.
     */
    private ArrayList<String> recentGalleryPaths;

    /**
     * Absolute path of the file the camera app writes into; set by createImageFile before launch,
     * saved and restored across recreation, and read when result 400 arrives.
     */
    private String cameraImagePath;
    /**
     * Compared against enum names with equals or endsWith; a null value, meaning the extra was
     * absent, falls through to the default branches.
     */
    private String callType, featureType;
    private CollectionsFetchTask categoryLoadTask;
    private boolean callFromSwap;
    /**
     * Glide request manager tied to this activity, created in onCreate and handed to
     * CategoryAdapter.
     */
    private RequestManager adManager;
    static {
        // Runs once when the class loads, before any instance exists, so AppCompat can inflate
        // vector drawables from resources on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Registered at field initialisation, because registerForActivityResult must be called before
     * the activity starts. Whatever the result, the recent list is reloaded so changes made on the
     * manage screen show up.
     */
    private final ActivityResultLauncher<Intent> manageCutLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(androidx.activity.result.ActivityResult result) {
                    loadRecentFiles();
                }
            });

    private void appendFaceSwapPath(String authority) {
        String paths = AppPreferences.getRecentImage(this);
        if (!TextUtils.isEmpty(paths)) {
            String[] recentPaths = paths.split("#@");
            if (recentPaths == null) {
                AppPreferences.setRecentImage(this, authority);
            } else {
                AppPreferences.setRecentImage(this, authority + "#@" + AppPreferences.getRecentImage(this));
            }
        } else {
            AppPreferences.setRecentImage(this, authority);
        }
    }

    /**
     * Creates an empty, uniquely named .jpg in the camera output folder, creating the folder if
     * needed. createTempFile adds random digits after the "Photo_<timestamp>_" prefix. Locale.US
     * keeps the timestamp in ASCII digits on any device locale. Storing the path in
     * cameraImagePath is a required side effect, because the camera result carries no path. An
     * IOException reaches openCamera, which logs it.
     */
    private File createImageFile() throws IOException {
        String timeStamp   = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "Photo_" + timeStamp + "_";
        StoragePaths storageManager = StoragePaths.create(this);
        File storageDir      = new File(storageManager.cameraOutputDir);
        if (!storageDir.exists()) storageDir.mkdirs();
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        cameraImagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Shows either a banner ad or a privacy link. Once the launch count reaches
     * AdManager.maxLoadRetries for a non-pro user, the text is hidden, the ad is pinned to the
     * bottom and loaded. Otherwise the ad is hidden, and the link appears only for AI cut or face
     * swap while the count is below that threshold. So a pro user past the threshold sees neither.
     */
    private void setupPrivacyBanner() {
        TextView txtGalleryPrivacy = (TextView) findViewById(R.id.txt_gallery_privacy);
        AdView adLayout = (AdView) findViewById(R.id.adView);
        if (MainActivity.launchCount >= AdManager.maxLoadRetries && !MainActivity.proUser) {
            txtGalleryPrivacy.setVisibility(View.GONE);
            // Update bottom layout
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
            // The rule is added to the existing layout params and takes effect on the next layout
            // pass.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            AdRequest adRequest = new AdRequest.Builder().build();
            adLayout.loadAd(adRequest);
        } else {
            //hide ad layout and show only text view.
            adLayout.setVisibility(View.GONE);
            if (featureType != null && (featureType.endsWith(GalleryFeatureType.AI_CUT.toString()) || featureType.endsWith(GalleryFeatureType.FACE_SWAP.toString())) &&
                    MainActivity.launchCount < AdManager.maxLoadRetries) {
                String privacy = getString(R.string.txt_gallery_privacy);
                // Html.fromHtml with a mode flag exists from API 24; older versions use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    txtGalleryPrivacy.setText(Html.fromHtml(privacy, Html.FROM_HTML_MODE_LEGACY));
                } else txtGalleryPrivacy.setText(Html.fromHtml(privacy));
                txtGalleryPrivacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the privacy address from resources in whichever app handles
                        // ACTION_VIEW.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getString(R.string.privacy_url)));
                        startActivity(intent);
                    }
                });
                txtGalleryPrivacy.setVisibility(View.VISIBLE);
            } else txtGalleryPrivacy.setVisibility(View.GONE);
        }
    }

    /**
     * Splits the stored background history on "!!##"; returns null when nothing is stored, which
     * loadRecentFiles treats as no history.
     */
    private String[] getBackgroundPaths(){
        String paths = AppPreferences.getRecentBackgroundImage(this);
        if(!TextUtils.isEmpty(paths)){
            String[] recentPaths = paths.split("!!##");
            return recentPaths;
        }
        return null;
    }

    /**
     * Splits the stored face-swap history on "#@", returning null when it is empty or unset.
     */
    private String[] getFaceSwapPaths(){
        String paths = AppPreferences.getRecentImage(this);
        if(!TextUtils.isEmpty(paths)){
            String[] recentPaths = paths.split("#@");
            return recentPaths;
        }
        return null;
    }

    /**
     * Must run after setContentView, because every lookup here reads the inflated layout. The
     * section title is chosen by exact featureType match. For face swap, the popular-face section
     * is shown only if the stored config has a non-empty popular-face list. It then starts
     * loadRecentFiles, picks the gallery strip or the camera tile by API level, and for a
     * background call also fetches the online categories.
     */
    private void initViews(){
        callType = getIntent().getStringExtra( "extra_call_type");
        featureType = getIntent().getStringExtra("extra_feature_type");
        callFromSwap  = getIntent().getBooleanExtra("extra_call_from_swap", false);
        Toolbar toolbar = findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setTitle(getResources().getString(R.string.choose_photo_title));
        recentRecycler = findViewById(R.id.recycler_view_recents);
        categoryRecycler = findViewById(R.id.recycler_view_categories);
        galleryView = findViewById(R.id.layout_gallery_view);
        cameraView = findViewById(R.id.layout_camera_view);
        recentGalleryLayout = findViewById(R.id.layout_recent_gallery);
        categoryLayout = findViewById(R.id.layout_category);
        popularFacesRecycler = findViewById(R.id.recycler_view_popular_faces);
        recentTitle = findViewById(R.id.txt_title_recent);
        manageCutButton = findViewById(R.id.btn_manage_cut);
        if(featureType!=null && featureType.equals(CompositeGalleryScreenLandscape.GalleryFeatureType.AI_CUT.toString())){
            recentTitle.setText(getResources().getString(R.string.txt_cut_faces));
            manageCutButton.setVisibility(View.VISIBLE);
            manageCutButton.setOnClickListener(this::onManageCutClicked);
        }else if(featureType!=null && featureType.equals(CompositeGalleryScreenLandscape.GalleryFeatureType.FACE_CUT.toString())){
            recentTitle.setText(getResources().getString(R.string.txt_recent_faces));
        }else if(featureType!=null && featureType.equals(CompositeGalleryScreenLandscape.GalleryFeatureType.FACE_SWAP.toString())){
            ConfigData configData = (ConfigData) FileStorage.readFromFilesDir(this, FileStorage.POPULAR_FACE_INFO_FILE);
            if (configData != null && configData.getPopularFaceList()!=null && configData.getPopularFaceList().size()>0) {
                findViewById(R.id.layout_popular_face).setVisibility(View.VISIBLE);
            }
            recentTitle.setText(getResources().getString(R.string.txt_recent_faces));
        }else if(featureType!=null && featureType.equals(CompositeGalleryScreenLandscape.GalleryFeatureType.MANUAL_CUT.toString())){
            recentTitle.setText(getResources().getString(R.string.title_recent_cut_photos));
        }else{
            recentTitle.setText(getResources().getString(R.string.txt_recent_photos));
        }
        galleryView.setOnClickListener(this::onGalleryClicked);
        cameraView.setOnClickListener(this::onCameraClicked);
        // Recent items are shown in a two-column grid; categories and popular faces scroll
        // horizontally.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
        recentRecycler.setLayoutManager(gridLayoutManager);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        popularFacesRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        loadRecentFiles();

        View recentLabel = findViewById(R.id.txt_recent_photos);
        // From API 29 the gallery strip and its label are hidden and the camera tile is shown
        // instead. The strip depends on file paths from the MediaStore DATA column, which is
        // deprecated from that level, so MediaStore is queried only below it.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            recentLabel.setVisibility(View.GONE);
            recentGalleryLayout.setVisibility(View.GONE);
            cameraView.setVisibility(View.VISIBLE);
        }else{
            recentGalleryLayout.setVisibility(View.VISIBLE);
            recentGalleryLayout.setVisibility(View.VISIBLE);
            cameraView.setVisibility(View.GONE);
            loadMediaStoreImages();
        }

        if(callType!=null && callType.equals(GalleryCallType.BACKGROUND.toString())) {
            loadUnsplashImages();
            categoryLayout.setVisibility(View.VISIBLE);
        }else{
            categoryLayout.setVisibility(View.GONE);
        }

        // Any failure while setting up the banner is sent to Crashlytics instead of ending the
        // screen.
        try{
            setupPrivacyBanner();
        }catch (Throwable throwable){
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }
    }

    /**
     * Binds gallery paths to the fixed image views. The loop stops at whichever is shorter, the
     * path list or the view array. For example, 4 paths fill views 1 to 4, and views 5 to 10 keep
     * their layout defaults with no click listener. A tap returns the path directly through
     * returnResult and skips onImageChosen, so even cut features get the path rather than the cut
     * screen.
     */
    private void loadRecentImages(){
        if(recentGalleryPaths!=null && recentGalleryPaths.size()>0){
            AppCompatImageView imageViews[] = getRecentGalleryViews();
            for (int i=0;i<recentGalleryPaths.size() && i<imageViews.length;i++){
                String path =  recentGalleryPaths.get(i);
                // Uses the application context, so these loads follow the app lifecycle rather
                // than this activity's.
                Glide.with(getApplicationContext())
                        .load(path)
                        .apply(new RequestOptions().centerCrop())
                        .into(imageViews[i]);
                imageViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View views) {
                        returnResult(path);
                    }
                });
            }
        }
    }

    /**
     * Fetches only when a network is available; offline, the category row stays empty. The
     * callback stores the list before building the adapter from it.
     */
    public void loadUnsplashImages() {
        if (NetworkChecker.isConnected(this)) {
            categoryLoadTask = new CollectionsFetchTask(this,new CollectionsFetchTask.CollectionsCallback() {
                @Override
                public void onCollectionsLoaded(ArrayList<Photo> photos) {
                    unsplashImages = photos;
                    showUnsplashCategories();
                }
            });
            // The thread-pool executor lets this fetch run alongside the other AsyncTasks instead
            // of queueing behind them on the default serial executor.
            categoryLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Does nothing for a null or empty list. Tapping a category passes the selected Photo to the
     * search screen under request code 121; its returned "path" is handled in onActivityResult.
     */
    private void showUnsplashCategories(){
        if(unsplashImages!=null && unsplashImages.size()>0){
            final CategoryAdapter categoryAdapter = new CategoryAdapter(this,unsplashImages,adManager);
            categoryRecycler.setAdapter(categoryAdapter);
            categoryAdapter.setOnCategoryClickListener(new CategoryAdapter.OnCategoryClickListener() {
                @Override
                public void onCategoryClick(int position, String id) {
                    Intent intent = new Intent(CompositeGalleryScreenLandscape.this, UnsplashSearchActivity.class);
                    intent.putExtra("data",(Serializable) unsplashImages.get(position));
                    startActivityForResult(intent,121);
                }
            });
        }
    }

    /**
     * Does nothing while recentPaths is still null. An empty list hides the title, the manage
     * button and the list with INVISIBLE, so their layout space is kept. A non-empty list shows
     * them again, with the manage button for AI cut only.
     */
    private void showRecentPhotos() {
        if(recentPaths!=null){
            FaceLoaderAdapter galleryAdapter = new FaceLoaderAdapter(recentPaths,this);
            recentRecycler.setAdapter(galleryAdapter);
            galleryAdapter.setOnFaceClickListener(new FaceLoaderAdapter.OnFaceClickListener() {
                @Override
                public void onFaceClick(int position, String path) {
                    onImageChosen(path);
                }
            });

            //If there are no images found hide the recent title & manage cut button
            if(recentPaths.isEmpty()){
                recentTitle.setVisibility(View.INVISIBLE);
                manageCutButton.setVisibility(View.INVISIBLE);
                recentRecycler.setVisibility(View.INVISIBLE);
            }else{
                recentTitle.setVisibility(View.VISIBLE);
                if (featureType != null && featureType.equals(GalleryFeatureType.AI_CUT.toString())) {
                    manageCutButton.setVisibility(View.VISIBLE);
                }
                recentRecycler.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * For AI or manual cut, an "inpaint" launch returns the path under "imgPath" with "isCropped"
     * true. Otherwise it opens CutPhotoOptionsScreen with "imgPath" and closes this screen. Every
     * other feature returns the path under "path", so a caller must read the key that matches how
     * it launched this screen.
     */
    private void onImageChosen(String path){
        if(featureType!=null && (featureType.equals(GalleryFeatureType.AI_CUT.toString()) ||
                featureType.equals(GalleryFeatureType.MANUAL_CUT.toString()))){

            boolean forResult = getIntent().getBooleanExtra("inpaint", false);
            if (forResult) {
                Intent result = new Intent();
                result.putExtra("imgPath", path);
                result.putExtra("isCropped", true);
                setResult(RESULT_OK, result);
                finish();
            } else {
                Intent intent = new Intent(this, CutPhotoOptionsScreen.class);
                intent.putExtra("imgPath", path);
                startActivity(intent);
                finish();
            }
        }else{
            Intent intent = new Intent();
            intent.putExtra("path",path);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    /**
     * Targets the Google Photos app when it is installed and AppPreferences.getImageProvider is
     * false; otherwise any app that handles image GET_CONTENT. Both use request code 200. If no
     * activity resolves, nothing is launched.
     */
    private void openGallery(){
        if (ImageUtils.isPackageInstalled(getApplicationContext(), "com.google.android.apps.photos") && !AppPreferences.getImageProvider(this)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setPackage("com.google.android.apps.photos");//open image from google photos
            intent.setType("image/*");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 200);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 200);
            }
        }
    }

    /**
     * Common exit for a chosen path: puts it under "path", sets RESULT_OK and finishes.
     */
    private void returnResult(String path){
        Intent intent = new Intent();
        intent.putExtra("path",path);
        setResult(RESULT_OK,intent);
        finish();
    }


    @SuppressLint("StaticFieldLeak")
    private void loadMediaStoreImages() {
        // Queries images newest-added first and reads column 0, the DATA path. Rows whose file no
        // longer exists are skipped. It stops at 10 paths, matching the ten strip views. For
        // example, if 3 of the first 13 rows are missing files, the loop breaks at row 13 with 10
        // paths.
        mediaStoreLoadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};

                String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);

                if (cursor != null) {
                    // For an empty cursor getCount is 0, so the loop body never runs after
                    // moveToFirst.
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        String columnIndex = cursor.getString(0);
                        File file = new File(columnIndex);
                        if(file.exists()){
                            recentGalleryPaths.add(columnIndex);
                        }
                        // Checked after the add, so the list ends at exactly 10 entries when
                        // enough files exist.
                        if (recentGalleryPaths.size() >= 10) break;
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                // The list is created on the UI thread before the worker fills it, and
                // onPostExecute reads it back on the UI thread.
                recentGalleryPaths = new ArrayList<>();
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                loadRecentImages();
            }
        };
        mediaStoreLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The ten strip views in display order; the array length bounds the binding loop in
     * loadRecentImages.
     */
    private AppCompatImageView[] getRecentGalleryViews() {
        AppCompatImageView[] imageArray = new AppCompatImageView[10];
        imageArray[0] = findViewById(R.id.iv_recent_gallery_1);
        imageArray[1] = findViewById(R.id.iv_recent_gallery_2);
        imageArray[2] = findViewById(R.id.iv_recent_gallery_3);
        imageArray[3] = findViewById(R.id.iv_recent_gallery_4);
        imageArray[4] = findViewById(R.id.iv_recent_gallery_5);
        imageArray[5] = findViewById(R.id.iv_recent_gallery_6);
        imageArray[6] = findViewById(R.id.iv_recent_gallery_7);
        imageArray[7] = findViewById(R.id.iv_recent_gallery_8);
        imageArray[8] = findViewById(R.id.iv_recent_gallery_9);
        imageArray[9] = findViewById(R.id.iv_recent_gallery_10);
        return imageArray;
    }

    /**
     * Lets ImageCopyTask turn the picked content Uri into a local file, then records that file in
     * the matching history and returns its path. Face swap is checked before background, so only
     * one history is updated.
     */
    private void handleGalleryUri(final Uri profileUri) {
        ImageCopyTask imageCopyTask = new ImageCopyTask(this, profileUri, true, new ImageCopyTask.CopyCallback() {
            @Override
            public void onCopied(Uri profileUri, File profileFile, boolean faceDetected) {
                    if(featureType!=null && featureType.equals(GalleryFeatureType.FACE_SWAP.toString())){
                        appendFaceSwapPath(profileFile.getAbsolutePath());
                    }else if (callType != null && GalleryCallType.BACKGROUND.toString().equals(callType)) {
                        saveBackgroundPath(profileFile.getAbsolutePath());
                    }
                    returnResult(profileFile.getAbsolutePath());
            }
        });
        imageCopyTask.execute();
    }

    /**
     * Starts RemoteConfigTask when no config is stored in the data folder, or when more than
     * 259,200,000 ms (3 × 24 × 3,600,000) have passed since the stored time, and only when
     * connected. For example, with a stored config and a last time 2 days ago, nothing runs. The
     * callback ignores the loaded config.
     */
    private void logLaunch(){
        boolean enableLog = false;
        ConfigData configData = (ConfigData) FileStorage.readFromDataDir(this, FileStorage.FACE_SWAP_FILE);
        long currentMillis = System.currentTimeMillis();
        long lastMillis = AppPreferences.getLastAiCutEnableDate(this);
        long diff = (currentMillis-lastMillis);
        //contact at most once per 3 days
        if(configData==null || diff>259200000){
            enableLog = true;
        }
        if(enableLog && NetworkChecker.isConnected(this)){
            new RemoteConfigTask(this, new RemoteConfigTask.ConfigCallback() {
                @Override
                public void onConfigLoaded(ConfigData configData) {}
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"https://api.config.example/adserver/api/2/cutpastephotoslaunch");
        }
    }

    /**
     * Same prepend as appendFaceSwapPath, but for the background history with the "!!##"
     * separator; e.g. stored "a!!##b" plus "c" becomes "c!!##a!!##b".
     */
    private void saveBackgroundPath(String authority) {
        String paths = AppPreferences.getRecentBackgroundImage(this);
        if (!TextUtils.isEmpty(paths)) {
            String[] recentPaths = paths.split("!!##");
            if (recentPaths == null) {
                AppPreferences.setRecentBackgroundImage(this, authority);
            } else {
                AppPreferences.setRecentBackgroundImage(this, authority + "!!##" + AppPreferences.getRecentBackgroundImage(this));
            }
        } else {
            AppPreferences.setRecentBackgroundImage(this, authority);
        }
    }

    /**
     * Proceeds only if some app can handle the capture intent. It creates the target file, wraps
     * it in a content Uri under the "<package>.fileprovider" authority, and grants read and write
     * so the camera app can write into it. If the file cannot be created, the error is logged and
     * nothing is launched. The result arrives as request 400.
     */
    public void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();

            } catch (IOException ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        getPackageName() + ".fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // setFlags replaces any earlier flags and addFlags then adds write access, so both
                // grants end up set.
                takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(takePictureIntent, 400);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void loadRecentFiles(){
        fileLoadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                recentPaths = new ArrayList<>();
                File searchFolder = null;
                if(featureType!=null && GalleryFeatureType.FACE_CUT.toString().equals(featureType)){
                    searchFolder = new File(StoragePaths.create(CompositeGalleryScreenLandscape.this).cutFaceDir);
                }else if(featureType!=null && GalleryFeatureType.AI_CUT.toString().equals(featureType)){
                    searchFolder = new File(StoragePaths.create(CompositeGalleryScreenLandscape.this).cutDir);
                }else if(featureType!=null && GalleryFeatureType.MANUAL_CUT.toString().equals(featureType)){
                    searchFolder = new File(StoragePaths.create(CompositeGalleryScreenLandscape.this).cutDir);
                }else if(callType!=null && GalleryCallType.BACKGROUND.toString().equals(callType)){
                    searchFolder = new File(StoragePaths.create(CompositeGalleryScreenLandscape.this).backgroundDir);
                    String paths[] = getBackgroundPaths();
                    if(paths!=null){
                        // Keeps a history entry only if its file still exists and it is not
                        // already listed, which drops stale entries and repeats while keeping
                        // newest-first order.
                        List<String> pathList = Arrays.asList(paths);
                        for (String path:pathList){
                            File fileExist = new File(path);
                            if(!recentPaths.contains(path) && fileExist.exists()){
                                recentPaths.add(path);
                            }
                        }
                    }
                }else if(featureType!=null && GalleryFeatureType.FACE_SWAP.toString().equals(featureType)){
                    searchFolder = new File(StoragePaths.create(CompositeGalleryScreenLandscape.this).faceSearchDir);
                    String paths[] = getFaceSwapPaths();
                    if(paths!=null){
                        List<String> pathList = Arrays.asList(paths);
                        for (String path:pathList){
                            File fileExist = new File(path);
                            if(!recentPaths.contains(path) && fileExist.exists()){
                                recentPaths.add(path);
                            }
                        }
                    }
                }
                if(searchFolder!=null && searchFolder.exists()){
                    // Accepts only .png, .jpeg and .jpg names; lower-casing makes "A.JPG" match
                    // too.
                    File[] files = searchFolder.listFiles(new FilenameFilter() {

                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.toLowerCase().endsWith(".png") ||
                                    filename.toLowerCase().endsWith(".jpeg") ||
                                    filename.toLowerCase().endsWith(".jpg");
                        }
                    });
                    // Compares f2 with f1 to sort newest first; files modified at 100 and 200 end
                    // up ordered 200, then 100.
                    Arrays.sort(files, new Comparator<File>(){
                        public int compare(File f1, File f2)
                        {
                            return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                        }
                    });
                    // Folder files come after the history entries, and any already present are
                    // skipped, so history keeps its leading positions.
                    for(File f:files){
                        //do not add if present.
                        if(!(recentPaths.contains(f.getAbsolutePath()))) {
                            recentPaths.add(f.getAbsolutePath());
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                showRecentPhotos();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        fileLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            switch (requestCode){//Open image from gallery
                case 200:
                    try{
                        if(data!=null) {
                            String path = data.getStringExtra("path");
                            handleGalleryUri(data.getData());
                        }else{
                            // Marks the result as cancelled but leaves the screen open.
                            setResult(RESULT_CANCELED);
                        }
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    break;
                case 400://From Camera
                    try {
                        // History is updated before returning, so the new file leads the recent
                        // list on the next visit.
                        if(featureType!=null && featureType.equals(GalleryFeatureType.FACE_SWAP.toString())){
                            appendFaceSwapPath(cameraImagePath);
                        }else if (callType != null && GalleryCallType.BACKGROUND.toString().equals(callType)) {
                            saveBackgroundPath(cameraImagePath);
                        }
                        returnResult(cameraImagePath);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    break;
                case 121://Unsplash image
                    try{
                        if(data!=null){
                            String path = data.getStringExtra("path");
                            if(featureType!=null && featureType.equals(GalleryFeatureType.FACE_SWAP.toString())){
                                appendFaceSwapPath(path);
                            }else if (callType != null && GalleryCallType.BACKGROUND.toString().equals(callType)) {
                                saveBackgroundPath(path);
                            }
                            returnResult(path);
                        }else{
                            setResult(RESULT_CANCELED);
                        }
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Shows an interstitial if one is ready, then lets normal back handling close the screen.
        if(AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera path, because the activity can be recreated while the camera
        // app is in front.
        outState.putString("cameraImagePath", cameraImagePath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraImagePath = savedInstanceState.getString("cameraImagePath");
        }
        setContentView(R.layout.activity_composite_selection);
        adManager = Glide.with(this);
        logLaunch();
        initViews();//Init all views

        if(AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial(this);
        }
    }

    @Override
    protected void onDestroy() {
        if(categoryLoadTask!=null && categoryLoadTask.getStatus() == AsyncTask.Status.RUNNING){
            categoryLoadTask.cancel(true);
            categoryLoadTask = null;
        }
        if(fileLoadTask!=null && fileLoadTask.getStatus() == AsyncTask.Status.RUNNING){
            fileLoadTask.cancel(true);
            fileLoadTask = null;
        }
        if(mediaStoreLoadTask!=null && mediaStoreLoadTask.getStatus() == AsyncTask.Status.RUNNING){
            mediaStoreLoadTask.cancel(true);
            mediaStoreLoadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen and shows an interstitial if one is ready.
        if(item.getItemId() == android.R.id.home){
            finish();
            if(AdManager.isInterstitialReady(getApplication())) {
                AdManager.showInterstitial(this);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the manage screen through the launcher, so the recent list reloads when it returns.
     */
    private void onManageCutClicked(View view){
        manageCutLauncher.launch(new Intent(CompositeGalleryScreenLandscape.this, ManageCutActivity.class));
    }

    private void onGalleryClicked(View view){
        openGallery();
    }

    private void onCameraClicked(View view){
        openCamera();
    }

    /**
     * Constant names are compared to "extra_feature_type" strings, so renaming one changes which
     * launch values are recognised.
     */
    public enum GalleryFeatureType {
        AI_CUT,FACE_CUT,MANUAL_CUT,FACE_SWAP;
    }

    /**
     * BACKGROUND's name is compared to "extra_call_type"; it turns on the online categories and
     * the background history.
     */
    public enum GalleryCallType{
        BACKGROUND,CROPPED;
    }
}
