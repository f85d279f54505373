/*
 * Runs the app's home screen: it binds the feature buttons, starts each editing feature, checks
 * folders and handles the subscription and purchase flow. Every feature tap goes through
 * launchFeature with a numeric feature code, and that same code is the request code for the
 * storage permission, so onRequestPermissionsResult can resume the same feature once access is
 * granted. Cut and paste picks go through a gallery started for a result, and onActivityResult
 * uses the request code and the isCutFlow and isCollageFlow fields to choose the editor that gets
 * the chosen path. A bound in-app billing service feeds the upgrade button's price, the background
 * subscription recheck and the purchase, restore and free-trial paths. On resume the cut folder
 * and image folder are checked off the main thread, and the result sets which tool buttons appear
 * selected.
 */
package com.km.cutpaste;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.km.cutpaste.advanceedit.CutPhotoListViewerScreen;
import com.km.cutpaste.videointro.intro.AppIntroScreen;
import segmentation.StoragePaths;
import com.km.cutpaste.crazaart.CrazaartHomeActivity;
import com.km.cutpaste.createcollage.CreateCollageScreen;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.cutstickers.StickerHomeScreen;
import app.ui.NetworkChecker;
import com.km.cutpaste.paste.PasteActivity;
import com.km.cutpaste.smartblend.SmartBlendScreen;
import com.km.cutpaste.util.GalleryActivity;
import com.km.cutpaste.util.R;
import com.km.cutpaste.util.StartScreen;
import com.km.cutpaste.util.StartScreen2;
import com.km.cutpaste.utility.AnimUtils;
import app.image.ImageUtils;
import com.km.cutpaste.utility.BackgroundJsonCall;
import com.km.cutpaste.utility.UiUtils;
import com.km.inapppurchase.BillingInitTask;
import com.km.inapppurchase.InAppPurchaseOptionsActivity;
import com.km.inapppurchase.BillingHelper;
import com.km.network.model.ServerResponse;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on every home view and for the zoom animation that bindViews starts on the
 * go-pro icon; the animation callbacks do nothing.
 */
public class MainActivityNewUI extends AppCompatActivity implements View.OnClickListener, Animation.AnimationListener {



    /**
     * Launch count read from UiUtils in onCreate, copied into MainActivity's counters and sent in
     * every purchase report from onActivityResult.
     */
    public static int launchNumber;
    boolean isSubscribed;
    /**
     * Set by startCutPhoto, startAiCutPhoto and startPaste before their gallery opens;
     * onActivityResult reads them later to choose the editor and pass the iscut and iscollage
     * extras.
     */
    private boolean isCutFlow, isCutSelected, isCollageFlow;
    /**
     * Set by startPaste and sent as the titleKey extra by launchPasteGallery.
     */
    private String pasteTitle;
    /**
     * Picks between refine and mirror for feature 124, which both share one code; callers must set
     * it before calling launchFeature(124), and the permission callback for 124 reads it again.
     */
    private boolean isRefineCut;
    /**
     * Written on a worker thread in checkFoldersInBackground and read on the main thread in
     * updateButtonSelection after that task ends.
     */
    private boolean pasteFolderEmpty;
    private boolean imageFolderEmpty;
    /**
     * Null until billingConnection connects and again after a disconnect; purchase, restore and
     * subscription checks all receive this reference.
     */
    private IInAppBillingService billingService;
    private AppCompatImageView fabEnableGoPro;
    private Button buttonGoPro;
    private LinearLayout adContainer;
    private LinearLayout upgradeContainer, autoCutContainer, quickPixContainer;
    /**
     * Shared by the purchase options screen and the restore screen, so both results go through the
     * same branch of onActivityResult.
     */
    private final int purchaseRequestCode = 104;
    AppCompatImageView btnCutPhoto, btnAdvanceEdit, btnPastePhoto, btnCreateCollage,
            btnMoreTools, btnStickers, btnSetting, btnReplicateMirror;
    private Button btnCrazaart;
    private AppCompatImageView fabHelp;
    private TextView tvEnableGoPro, tvHelp, tvSetting, tvMoreTools,tvCutPhoto,tvAdvanceEdit,tvPastePhoto,
            tvCreateCollage,tvReplicateMirror,tvStickers;
    Button btnCutPhotoAi;
    private CardView cvAutoBgRemover, cvSceneMaker;
    private View layoutMirror;
    private View layoutStickers;


    /**
     * Read from BillingHelper in onCreate only for users who are not subscribed.
     */
    public static boolean hasFreeTrial;

    static {
        // Lets AppCompat views load vector drawables from resources; it runs once when the class
        // loads, before any instance is created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * When the service connects, it wraps the binder as the billing interface and starts the price
     * and subscription setup; a disconnect clears the reference, which makes the go-pro button
     * show a retry toast and makes onDestroy skip unbinding.
     */
    private ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            if (billingService != null) {
                startSubscriptionCheck();
            }
        }
    };
    /**
     * Chosen by UiUtils from the launch count for users who are not subscribed, then logged and
     * included in the purchase reports.
     */
    public static int iapModel;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        // Each icon and its text label share one case, so tapping either starts the same feature
        // code in launchFeature.
        switch (v.getId()) {
            case R.id.btn_cut_photo:
            case R.id.tv_cut_photo:
                launchFeature(128);
                break;
            case R.id.btn_cut_photo_ai:
            case R.id.cv_autobgremover:
                launchFeature(165);
                break;
            case R.id.btn_paste_photo:
            case R.id.tv_paste_photo:
                launchFeature(126);
                break;
            case R.id.btn_advance_edit:
            case R.id.tv_advance_edit:
                // Refine edit and replicate mirror both use code 124, so this flag set just before
                // the call is the only thing that tells them apart.
                isRefineCut = true;
                launchFeature(124);
                break;

            case R.id.fab_help:
            case R.id.tv_help:
                // Help opens the intro screen with fromInner set, so the intro can tell it was
                // opened from inside the app.
                Intent intent = new Intent(MainActivityNewUI.this, AppIntroScreen.class);
                intent.putExtra("fromInner", true);
                startActivity(intent);
                break;
            case R.id.btn_replicate_mirror:
            case R.id.tv_replicate_mirror:
                isRefineCut = false;
                launchFeature(124);
                break;
            case R.id.btn_create_collage:
            case R.id.tv_create_collage:
                launchFeature(300);
                break;

            case R.id.moretools:
            case R.id.tv_moretools:
                launchFeature(301);
                break;

            case R.id.btn_stickers:
            case R.id.tv_stickers:
                launchFeature(302);
                break;
            case R.id.btn_setting:
            case R.id.tv_setting:
                launchFeature(303);
                break;
            case R.id.btn_crazaart:
            case R.id.cv_scenemaker:
                startActivity(new Intent(MainActivityNewUI.this, CrazaartHomeActivity.class));
                break;
            case R.id.fab_enable_go_pro:
            case R.id.tv_enable_go_pro:
                Intent newIntent = new Intent(MainActivityNewUI.this, InAppPurchaseOptionsActivity.class);
                startActivityForResult(newIntent, purchaseRequestCode);
                break;
            case R.id.button_go_pro:
                // Starts the weekly purchase only while the billing service is bound; before the
                // connection or after a disconnect, the user gets a retry message.
                if (billingService != null) {
                    BillingHelper.purchase(billingService, this, "cutpaste.subscription.weekly04");
                } else {
                    Toast.makeText(MainActivityNewUI.this, getString(R.string.retry_tobuy), Toast.LENGTH_LONG).show();

                }
                break;
        }

    }

    /**
     * Opens a feature by code, asking for the storage permission first when the device needs it;
     * the code is also sent as the permission request code, so onRequestPermissionsResult can
     * start the same feature after the user answers. Example: tapping cut on Android 9 without the
     * permission requests it with code 128, and a grant there calls startCutPhoto.
     */
    private void launchFeature(final int feature) {
        final View mLayout = findViewById(R.id.activity_main_parent);

        // WRITE_EXTERNAL_STORAGE is declared up to Android 9 only; later the features need none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(MainActivityNewUI.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // permission has not been granted, request it.
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivityNewUI.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Explain why the storage permission is needed before asking again.
                Snackbar.make(mLayout, R.string.permission_rationale_rw, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.done, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The request is made only after the user taps the rationale
                                // action, so the system dialog does not appear on top of the
                                // explanation.
                                ActivityCompat.requestPermissions(MainActivityNewUI.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, feature);
                            }
                        }).show();
            } else {

                // Storage permission has not been granted yet. Request it directly.
                ActivityCompat.requestPermissions(MainActivityNewUI.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, feature);
            }


        } else {
            // Storage permission has already been granted.
            switch (feature) {
                // Codes reach here once the permission is held or not needed; each feature either
                // opens a screen directly or goes through its start method.
                case 301:
                    Intent intent = new Intent();
                    intent.setClass(MainActivityNewUI.this, MoreToolsActivity.class);
                    startActivity(intent);
                    break;
                case 302:
                    startActivity(new Intent(MainActivityNewUI.this, StickerHomeScreen.class));
                    break;
                case 303:
                    startActivity(new Intent(MainActivityNewUI.this, SettingScreen.class));
                    break;
                case 300:
                    startActivity(new Intent(MainActivityNewUI.this, CreateCollageScreen.class));
                    break;
                case 124:

                    // Refine and mirror both list cut images, so an empty cut folder sends the
                    // user to StartScreen instead of an empty list.
                    if (!isPasteFolderEmpty()) {
                        Intent intentAdvance = new Intent();
                        if (isRefineCut) {
                            intentAdvance.setClass(MainActivityNewUI.this, CutPhotoListViewerScreen.class);
                            intentAdvance.putExtra("title", getString(R.string.title_cut_photo_refine));
                        } else {
                            intentAdvance.putExtra("isMirror", true);
                            intentAdvance.putExtra("title", getString(R.string.title_mirror));
                            intentAdvance.setClass(MainActivityNewUI.this, CutPhotoListViewerScreen.class);

                        }
                        startActivity(intentAdvance);

                    } else {
                        startActivity(new Intent(MainActivityNewUI.this, StartScreen.class));
                    }


                    break;
                case 126:
                    startPaste();
                    break;

                case 125:
                    startYourCreations();
                    break;

                case 128:
                    startCutPhoto();
                    break;

                case 165:
                    startAiCutPhoto();
                    break;
            }
        }
    }

    /**
     * Runs BillingHelper's setup on the thread pool and refreshes the upgrade button text when it
     * finishes, so the shown price reflects whatever the setup loaded.
     */
    private void startSubscriptionCheck() {
        new BillingInitTask(this, billingService, new BillingInitTask.OnCompleteListener() {
            @Override
            public void onComplete() {
                updateUpgradeButtonText();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts a background JSON request to the ad server, at most once every two days and only
     * while a network is available; the response callback ignores the result.
     */
    private void showAd() {

        long currentTime = System.currentTimeMillis();
        long lastAdShowTime = UiUtils.getLastAdFetchTime(this);
        long oneDay = 1000 * 60 * 60 * 24;

        // The gap must exceed two days, which is 172,800,000 ms; for example, a fetch time 50
        // hours old passes and one 47 hours old is skipped.
        if (currentTime - lastAdShowTime > 2 * oneDay) {
            if (NetworkChecker.isNetworkAvailable(this)) {
                BackgroundJsonCall backgroundJSONCall = new BackgroundJsonCall(this, new BackgroundJsonCall.Callback() {
                    @Override
                    public void onResponse(ServerResponse response) {

                    }
                });
                String url = "https://ads.example/adserver/api/2/cutpastephotoslaunch";
                backgroundJSONCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            }

        }

    }

    /**
     * Opens the photo picker for a manual cut and marks the flow as a cut, so the result under
     * request code 200 is sent to CutPhotoScreen rather than PasteActivity.
     */
    private void startCutPhoto() {

        Intent intent = new Intent(MainActivityNewUI.this, CompositeGalleryScreen.class);
        isCutFlow = true;
        isCollageFlow = false;
        isCutSelected = true;
        intent.putExtra("isCutSelected", isCutSelected);
        intent.putExtra("isAiCutSelected", false);
        intent.putExtra("title", getString(R.string.title_choose_photo_to_cut));
        // Request code 200 is shared with the paste picker; isCutFlow set above is what splits the
        // two in onActivityResult.
        startActivityForResult(intent, 200);

    }

    /**
     * Same picker and flags as startCutPhoto, but with isAiCutSelected true and request code 222,
     * which onActivityResult sends to the AI cut screen.
     */
    private void startAiCutPhoto() {

        Intent intent = new Intent(MainActivityNewUI.this, CompositeGalleryScreen.class);
        isCutFlow = true;
        isCollageFlow = false;
        isCutSelected = true;
        intent.putExtra("isCutSelected", isCutSelected);
        intent.putExtra("isAiCutSelected", true);
        intent.putExtra("title", getString(R.string.title_choose_photo_to_cut));
        startActivityForResult(intent, 222);

    }

    /**
     * Pasting needs at least one cut image; with an empty cut folder StartScreen opens instead of
     * the picker.
     */
    private void startPaste() {
        if (!isPasteFolderEmpty()) {
            // Clearing isCutFlow makes the request code 200 result open PasteActivity.
            isCutFlow = false;
            isCollageFlow = false;
            isCutSelected = false;
            pasteTitle = getString(R.string.paste_title);
            launchPasteGallery();
        } else {
            startActivity(new Intent(MainActivityNewUI.this, StartScreen.class));
        }

    }

    /**
     * Opens the creations gallery when the image folder has files, otherwise StartScreen2.
     */
    private void startYourCreations() {
        if (!isImageFolderEmpty()) {
            Intent intentYourCreations = new Intent();
            intentYourCreations.setClass(MainActivityNewUI.this, GalleryActivity.class);
            startActivity(intentYourCreations);

        } else {
            Intent intentYourCreations = new Intent();
            intentYourCreations.setClass(MainActivityNewUI.this, StartScreen2.class);
            startActivity(intentYourCreations);
        }

    }


    /**
     * Builds the home screen, runs any quick-start action from the launching intent, binds the
     * billing service and then either hides the upgrade UI for subscribers or may show the
     * purchase screen to others.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Screens 600dp wide or more are handed to MainActivity with the same intent, so the
        // action and extras carry over; returning at once skips layout, ads and billing for this
        // instance, and the instanceof check keeps a MainActivity instance from redirecting to
        // itself.
        if (getResources().getConfiguration().screenWidthDp >= 600 && !(this instanceof MainActivity)) {
            Intent intent = getIntent();
            intent.setClass(MainActivityNewUI.this, MainActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_main_content_main_3);
        bindViews();
        showAd();
        // Shortcut actions jump straight to a feature: the cut action opens the AI cut (165), the
        // refine action sets isRefineCut before code 124, and the paste action opens paste (126).
        if ("com.km.cutpaste.util.QUICKSTARTCUT".equals(getIntent().getAction())) {
            launchFeature(165);
        } else if ("com.km.cutpaste.util.QUICKSTARTREFINECUT".equals(getIntent().getAction())) {
            isRefineCut = true;
            launchFeature(124);
        } else if ("com.km.cutpaste.util.QUICKSTARTPASTE".equals(getIntent().getAction())) {
            launchFeature(126);
        }


        // An explicit package is set on the bind intent so that only that app's billing service
        // can be bound; the connection callback then starts the subscription setup.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);

        isSubscribed = BillingHelper.isSubscribed(MainActivityNewUI.this);
        launchNumber = UiUtils.getLaunchCount(this);
        // Mirrors the launch count and the stored subscription flag into the static fields of
        // MainActivity in one chained assignment each.
        MainActivity.launchCount = MainActivity.sessionCount = MainActivity.appOpenCount = launchNumber;
        MainActivity.isPro = MainActivity.proUser = MainActivity.isAdFree = MainActivity.adFree = MainActivity.adsDisabled = isSubscribed;

        // Subscribers see no upgrade button, upgrade container or ad area, and the stored flag is
        // checked again in the background after a delay.
        if (isSubscribed) {
            //SUBSCRIPTION
            getApplication();

            fabEnableGoPro.setVisibility(View.GONE);
            buttonGoPro.setVisibility(View.GONE);
            upgradeContainer.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
            // 3 * 1000 = 3000 ms; the delay gives billingConnection time to connect before
            // SubscriptionCheckTask passes billingService to BillingHelper.
            final int wait = 3 * 1000;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new SubscriptionCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }, wait);
        } else {

            getApplication();
            hasFreeTrial = BillingHelper.hasFreeTrial(this);
            if (hasFreeTrial) {
                // The trial flag is written only when a trial is reported, so a trial saved
                // earlier is not cleared here.
                BillingHelper.setFreeTrialFlag(this, true);

            }
            iapModel = UiUtils.getIapModel(MainActivityNewUI.this, launchNumber);
            Log.v("KM", "Got launchTimes :" + launchNumber + ", IAP Mode=" + iapModel);

            // The purchase options screen opens either when UiUtils asks for it or, failing that,
            // on every launch count that is a multiple of three.
            if (UiUtils.shouldShowPurchaseScreen(MainActivityNewUI.this, launchNumber)) {
                Intent newIntent = new Intent(MainActivityNewUI.this, InAppPurchaseOptionsActivity.class);
                startActivityForResult(newIntent, purchaseRequestCode);
            } else {
                // Example: launch counts 3, 6 and 9 give a remainder of 0 and open the purchase
                // screen; 4 gives 1 and 5 gives 2, so nothing opens.
                int openstop = launchNumber % 3;
                if (openstop == 0) {
                    Intent newIntent = new Intent(MainActivityNewUI.this, InAppPurchaseOptionsActivity.class);
                    startActivityForResult(newIntent, purchaseRequestCode);
                }


            }
        }


    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    /**
     * Returns true when the cut folder from StoragePaths cannot be listed or holds no entries;
     * only a folder with at least one entry returns false.
     */
    private boolean isPasteFolderEmpty() {
        boolean folderEmpty = false;
        File pastedir = new File(StoragePaths.create(MainActivityNewUI.this).cutDir);
        // listFiles returns null both for a missing folder and for one that cannot be read, so
        // either case counts as empty.
        if (pastedir.listFiles() != null) {
            if (!pastedir.exists()) {

                folderEmpty = true;
            }
            else if (pastedir.listFiles() != null && pastedir.listFiles().length > 0) {
                //Do nothing
            } else {

                folderEmpty = true;
            }
        } else {

            folderEmpty = true;
        }

        return folderEmpty;

    }

    /**
     * Builds the creations folder path from external storage plus the image_path string, then
     * applies the same empty test as isPasteFolderEmpty.
     */
    private boolean isImageFolderEmpty() {
        boolean folderEmpty = false;

        File imagesDir = null;
        String imagepath = Environment.getExternalStorageDirectory().toString() + getString(R.string.image_path);
        // Drops the last six characters of the joined path; for example, a 30-character path keeps
        // its first 24 characters.
        String finalImagePath = imagepath.substring(0, imagepath.length() - 6);
        imagesDir = new File(finalImagePath);
        if (imagesDir.listFiles() != null && finalImagePath.length() > 0) {


            if (!imagesDir.exists()) {

                folderEmpty = true;
            } else if (imagesDir.listFiles() != null && imagesDir.listFiles().length > 0) {
                //Do nothing
            } else {

                folderEmpty = true;
            }
        } else {

            folderEmpty = true;
        }

        return folderEmpty;

    }

    /**
     * Both folder checks touch storage, so they run on the thread pool; onPostExecute runs on the
     * main thread, where the button states can be changed.
     */
    private void checkFoldersInBackground() {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object... params) {
                // Results are stored in fields instead of being returned, because
                // updateButtonSelection reads them after the task ends.
                pasteFolderEmpty = isPasteFolderEmpty();
                imageFolderEmpty = isImageFolderEmpty();
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                updateButtonSelection();
                super.onPostExecute(o);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Cut, collage and more tools are always selected; paste, advance edit and mirror are selected
     * only when the cut folder has entries, since they all work on cut images.
     */
    private void updateButtonSelection() {
        btnCutPhoto.setSelected(true);

        if (pasteFolderEmpty) {
            btnAdvanceEdit.setSelected(false);
            btnPastePhoto.setSelected(false);
            btnCreateCollage.setSelected(true);
            btnMoreTools.setSelected(true);
            btnReplicateMirror.setSelected(false);
        } else {

            btnAdvanceEdit.setSelected(true);
            btnCreateCollage.setSelected(true);
            btnMoreTools.setSelected(true);
            btnPastePhoto.setSelected(true);
            btnReplicateMirror.setSelected(true);
        }

    }


    /**
     * Finds every home view, chooses between the stickers and mirror tiles, sets this activity as
     * the click listener and starts the go-pro icon animation; onCreate must call it before
     * reading the views' fields.
     */
    private void bindViews() {
        btnCutPhoto = (AppCompatImageView) findViewById(R.id.btn_cut_photo);
        btnCutPhotoAi = (Button) findViewById(R.id.btn_cut_photo_ai);
        btnAdvanceEdit = (AppCompatImageView) findViewById(R.id.btn_advance_edit);
        btnCreateCollage = (AppCompatImageView) findViewById(R.id.btn_create_collage);
        btnPastePhoto = (AppCompatImageView) findViewById(R.id.btn_paste_photo);
        btnMoreTools = (AppCompatImageView) findViewById(R.id.moretools);
        btnSetting = (AppCompatImageView) findViewById(R.id.btn_setting);
        fabHelp = (AppCompatImageView) findViewById(R.id.fab_help);
        btnReplicateMirror = (AppCompatImageView) findViewById(R.id.btn_replicate_mirror);
        btnStickers = (AppCompatImageView) findViewById(R.id.btn_stickers);
        fabEnableGoPro = (AppCompatImageView) findViewById(R.id.fab_enable_go_pro);

        tvEnableGoPro = (TextView) findViewById(R.id.tv_enable_go_pro);
        tvHelp = (TextView) findViewById(R.id.tv_help);
        tvSetting = (TextView) findViewById(R.id.tv_setting);
        tvMoreTools = (TextView) findViewById(R.id.tv_moretools);
        cvAutoBgRemover = (CardView) findViewById(R.id.cv_autobgremover);
        cvSceneMaker = (CardView) findViewById(R.id.cv_scenemaker);
        tvCutPhoto = (TextView) findViewById(R.id.tv_cut_photo);
        tvAdvanceEdit = (TextView) findViewById(R.id.tv_advance_edit);
        tvPastePhoto = (TextView) findViewById(R.id.tv_paste_photo);
        tvCreateCollage = (TextView) findViewById(R.id.tv_create_collage);
        tvReplicateMirror = (TextView) findViewById(R.id.tv_replicate_mirror);
        tvStickers = (TextView) findViewById(R.id.tv_stickers);

        buttonGoPro = (Button) findViewById(R.id.button_go_pro);
        upgradeContainer = (LinearLayout) findViewById(R.id.upgrade_btn_container);
        adContainer = (LinearLayout) findViewById(R.id.adViewBottom);
        btnCrazaart = (Button) findViewById(R.id.btn_crazaart);
        autoCutContainer = (LinearLayout) findViewById(R.id.autoCutButtonCotainer);
        quickPixContainer = (LinearLayout) findViewById(R.id.quickPixButtonCotainer);
        layoutMirror = findViewById(R.id.layoutMirror);
        layoutStickers = findViewById(R.id.layoutStickers);
        // Stickers and mirror take the same place, so exactly one of the two layouts is visible.
        if(ImageUtils.isStickersEnabled(this)){

          layoutStickers.setVisibility(View.VISIBLE);
            layoutMirror.setVisibility(View.GONE);

        }else{
            layoutStickers.setVisibility(View.GONE);
            layoutMirror.setVisibility(View.VISIBLE);
        }


        fabHelp.setVisibility(View.VISIBLE);

        // Shows the price BillingHelper has at this moment; startSubscriptionCheck sets the text
        // again once the billing setup finishes.
        updateUpgradeButtonText();

        btnCrazaart.setOnClickListener(this);
        btnCutPhoto.setOnClickListener(this);
        btnCutPhotoAi.setOnClickListener(this);
        btnAdvanceEdit.setOnClickListener(this);
        btnCreateCollage.setOnClickListener(this);
        btnPastePhoto.setOnClickListener(this);

        fabHelp.setOnClickListener(this);

        btnMoreTools.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        btnReplicateMirror.setOnClickListener(this);
        fabEnableGoPro.setOnClickListener(this);
        buttonGoPro.setOnClickListener(this);
        btnStickers.setOnClickListener(this);

        tvEnableGoPro.setOnClickListener(this);
        tvHelp.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        tvMoreTools.setOnClickListener(this);
        cvAutoBgRemover.setOnClickListener(this);
        cvSceneMaker.setOnClickListener(this);
        tvCutPhoto.setOnClickListener(this);
        tvAdvanceEdit.setOnClickListener(this);
        tvPastePhoto.setOnClickListener(this);
        tvCreateCollage.setOnClickListener(this);
        tvReplicateMirror.setOnClickListener(this);
        tvStickers.setOnClickListener(this);
        // setBackgroundTintList exists on views only from Lollipop, so older devices keep the
        // background from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnCutPhoto.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));
            btnAdvanceEdit.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));
            btnCreateCollage.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));
            btnPastePhoto.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));
            btnMoreTools.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));
            btnReplicateMirror.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));
            tvCutPhoto.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));
            tvAdvanceEdit.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));
            tvPastePhoto.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));
            tvCreateCollage.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));
            tvReplicateMirror.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));
            tvStickers.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));

        }
        // Passes this activity as the AnimationListener, whose three callbacks are empty.
        AnimUtils.startAnimation(this, fabEnableGoPro, R.anim.anim_zoom_in,this);


    }

    /**
     * Puts the weekly product's price from BillingHelper into the upgrade string's format
     * argument.
     */
    private void updateUpgradeButtonText() {
        buttonGoPro.setText(String.format(getString(R.string.upgradenodialog_ai_cut), BillingHelper.getPrice(this, "cutpaste.subscription.weekly04")));
    }

    /**
     * Unbinds only while a service interface is held, that is, after onServiceConnected and before
     * any disconnect.
     */
    @Override
    protected void onDestroy() {

        if (billingService != null) {
            unbindService(billingConnection);
        }
        super.onDestroy();

    }

    /**
     * Resumes the feature whose code was used as the permission request code; a denial shows an
     * indefinite Snackbar whose action opens the app's system settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        final View mLayout = findViewById(R.id.activity_main_parent);
        // Each case checks only the first result, because launchFeature always requests the single
        // storage permission.
        switch (requestCode) {
            case 128:
                // Check if the only required permission has been granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCutPhoto();
                } else {
                    Snackbar.make(mLayout, R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageUtils.openAppSettings(MainActivityNewUI.this);

                        }
                    }).show();
                }

                break;
            case 165:
                // Check if the only required permission has been granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startAiCutPhoto();
                } else {
                    Snackbar.make(mLayout, R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageUtils.openAppSettings(MainActivityNewUI.this);

                        }
                    }).show();
                }

                break;

            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(mLayout, R.string.permision_available_rw, Snackbar.LENGTH_SHORT)
                            .show();
                } else {
                    Snackbar.make(mLayout, R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageUtils.openAppSettings(MainActivityNewUI.this);

                        }
                    }).show();
                }
                // This request code skips the superclass callback.
                return;

            case 301:
                // Check if the only required permission has been granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intentMoreTools = new Intent();
                    intentMoreTools.setClass(MainActivityNewUI.this, MoreToolsActivity.class);
                    startActivity(intentMoreTools);
                } else {
                    Snackbar.make(mLayout, R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageUtils.openAppSettings(MainActivityNewUI.this);

                        }
                    }).show();
                }

                break;

            case 302:
                // Check if the only required permission has been granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(MainActivityNewUI.this, StickerHomeScreen.class));
                } else {
                    Snackbar.make(mLayout, R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageUtils.openAppSettings(MainActivityNewUI.this);

                        }
                    }).show();
                }

                break;


            case 303:
                // Check if the only required permission has been granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(MainActivityNewUI.this, SettingScreen.class));
                } else {
                    Snackbar.make(mLayout, R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageUtils.openAppSettings(MainActivityNewUI.this);

                        }
                    }).show();
                }

                break;

            case 300:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(MainActivityNewUI.this, CreateCollageScreen.class));
                } else {
                    Snackbar.make(mLayout, R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageUtils.openAppSettings(MainActivityNewUI.this);

                        }
                    }).show();
                }

                break;
            case 124:
                // Check if the only required permission has been granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Repeats the launchFeature branch for 124 inline, using isRefineCut as set
                    // before the request to pick refine or mirror.
                    File pastedir1 = new File(StoragePaths.create(MainActivityNewUI.this).cutDir);
                    if (pastedir1.exists() && pastedir1.listFiles().length > 0) {
                        if (!isRefineCut) {
                            Intent intentAdvance = new Intent();
                            intentAdvance.putExtra("isMirror", true);
                            intentAdvance.putExtra("title", getString(R.string.title_mirror));
                            intentAdvance.setClass(MainActivityNewUI.this, CutPhotoListViewerScreen.class);
                            startActivity(intentAdvance);

                        } else {
                            Intent intentAdvance = new Intent();
                            intentAdvance.setClass(MainActivityNewUI.this, CutPhotoListViewerScreen.class);
                            intentAdvance.putExtra("title", getString(R.string.title_cut_photo_refine));
                            startActivity(intentAdvance);

                        }

                    } else {
                        startActivity(new Intent(MainActivityNewUI.this, StartScreen.class));
                    }

                    // After a grant through code 124, a short notice that storage access is now
                    // available is shown as well as the screen being opened.
                    Snackbar.make(mLayout, R.string.permision_available_rw, Snackbar.LENGTH_SHORT)
                            .show();

                } else {
                    Snackbar.make(mLayout, R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageUtils.openAppSettings(MainActivityNewUI.this);

                        }
                    }).show();
                }

                break;
            case 125:
                // Check if the only required permission has been granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startYourCreations();
                } else {
                    Snackbar.make(mLayout, R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageUtils.openAppSettings(MainActivityNewUI.this);

                        }
                    }).show();
                }

                break;
            case 126:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startPaste();
                } else {
                    Snackbar.make(mLayout, R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageUtils.openAppSettings(MainActivityNewUI.this);

                        }
                    }).show();
                }
                break;

            default:
                break;
        }

        // Every case that uses break also reaches the superclass callback.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The folders are checked on each resume, so the button states follow any cut made or removed
     * in another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkFoldersInBackground();

    }

    /**
     * Checks the subscription on the thread pool; if it is no longer active, the stored subscribed
     * flag is cleared so the next onCreate treats the user as not subscribed.
     */
    private class SubscriptionCheckTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread, because BillingHelper's subscription check uses the
            // billing service.
            return checkSubscription(params);
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            handleSubscriptionResult(isSuccess);
        }

        protected Boolean checkSubscription(Void... params) {
            Log.v("KM", "Checking if subscription is still active");
            boolean isSubStillActive = BillingHelper.isSubscriptionActive(billingService, MainActivityNewUI.this);
            // Only the inactive case writes a value; an active result leaves the stored flag as it
            // is.
            if (isSubStillActive == false) {

                BillingHelper.setSubscribed(MainActivityNewUI.this, false);
                Log.v("KM", "Subscription no longer Active");
                return false;

            } else {
                Log.v("KM", "Subscription still Active");

                return true;
            }
        }

        protected void handleSubscriptionResult(Boolean isSubStillActive) {

        }
    }

    /**
     * Opens the picker under request code 200 with isCutSelected false from startPaste, so the
     * chosen photo goes to PasteActivity.
     */
    public void launchPasteGallery() {
        Intent intent = new Intent(MainActivityNewUI.this, CompositeGalleryScreen.class);
        intent.putExtra("isCutSelected", isCutSelected);
        intent.putExtra("title", getString(R.string.paste_title));
        intent.putExtra("titleKey", pasteTitle);
        startActivityForResult(intent, 200);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Sends each picker or billing result to its next step by request code: purchase options 104,
     * smart blend 201, billing flow 2001, AI cut 222, and cut or paste 200. Any exception in a
     * branch is caught and ignored, so a failed result leaves the home screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {

            // Apart from the 2001 failure report further down, results that are not RESULT_OK are
            // ignored.
            if (resultCode == Activity.RESULT_OK) {


                if (requestCode == purchaseRequestCode) {
                    try {

                        if (data != null) {
                            String purcaseTpe = data.getStringExtra("purcaseType");
                            // If the options screen gives no product type, the monthly
                            // subscription product is used.
                            if (purcaseTpe == null) {
                                purcaseTpe = "cutpaste.subscription.monthly01";
                            }
                            Log.v("KM", "Got Purchase result :" + purcaseTpe);
                            // Restore, free trial and "show dialog" are command values returned by
                            // the options screen; any other value is treated as a product id and
                            // bought.
                            if (purcaseTpe.equals("cutpaste.restore")) {
                                if (BillingHelper.restorePurchase(billingService, MainActivityNewUI.this)) {
                                    // A successful restore opens a new copy of this screen and
                                    // finishes the current one, so onCreate runs again and reads
                                    // BillingHelper.isSubscribed afresh.
                                    Intent intent = new Intent(MainActivityNewUI.this, MainActivityNewUI.class);
                                    startActivity(intent);
                                    finish();

                                } else {
                                    // If the restore fails, the restore screen opens under the
                                    // same request code, so its result comes back through this
                                    // branch.
                                    Intent newIntent = new Intent(this, RestorePurchaseActivity.class);
                                    startActivityForResult(newIntent, purchaseRequestCode);
                                }
                            } else if (purcaseTpe.equals("cutpaste.freetrail")) {
                                showFreeTrialDialog();
                            } else if (!purcaseTpe.equals("freetrail.show.dialog")) {
                                BillingHelper.purchase(billingService, this, purcaseTpe);
                            }
                        }

                    } catch (Exception e) {

                    }
                } else if (requestCode == 201) {
                    // The chosen path and optional licence are passed on to SmartBlendScreen; with
                    // no data this activity's own result is set to cancelled.
                    try {

                        if (data != null) {
                            String path = data.getStringExtra("path");
                            String licence = data.getStringExtra("licence") != null ? data.getStringExtra("licence") : null;
                            Intent intent = new Intent();
                            intent.setClass(MainActivityNewUI.this, SmartBlendScreen.class);
                            intent.putExtra("licence", licence);
                            intent.putExtra("url", path);
                            startActivity(intent);

                        } else {
                            setResult(RESULT_CANCELED);
                        }


                    } catch (Exception e) {

                    }
                } else if (requestCode == 2001) {

                    try {
                        Log.v("KM", "Second Purchase result :" + data);

                        if (data != null) {

                            // These are the standard in-app billing result extras; a missing
                            // response code gives 0.
                            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                            String result = "FAIL";

                            try {
                                // Parsing the purchase data as JSON gives the product id and
                                // optional order id; if parsing fails, the catch only logs and the
                                // subscription is not marked.
                                JSONObject jo = new JSONObject(purchaseData);
                                String sku = jo.getString("productId");

                                if (jo.has("orderId")) {
                                    BillingHelper.saveOrderId(this, jo.getString("orderId"));
                                }
                                // The subscription flag is stored before the report is sent and
                                // before the screen restarts, so the new instance starts in the
                                // subscribed state.
                                BillingHelper.setSubscribed(MainActivityNewUI.this, true);
                                result = "SUCCESS";
                                jo.put("RESULT", result);
                                jo.put("RESPONSE_CODE", responseCode);
                                jo.put("launchNumber", launchNumber);
                                jo.put("iapModel", iapModel);

                                // The report adds RESULT, RESPONSE_CODE, launchNumber and iapModel
                                // to the purchase JSON before BillingHelper sends it.
                                BillingHelper.SendPurchaseTask sendSubRequestAsyncTask = new BillingHelper.SendPurchaseTask(jo);
                                sendSubRequestAsyncTask.execute();
                                // Restarting the screen removes the upgrade UI and ads through the
                                // subscribed branch of onCreate.
                                Intent intent = new Intent(MainActivityNewUI.this, MainActivityNewUI.class);
                                startActivity(intent);
                                finish();


                                Log.v("KM", "Success in purcahsing :" + sku);


                            } catch (JSONException e) {
                                Log.v("KM", "Error finishing purchase", e);

                            }

                        }


                    } catch (Exception e) {

                    }

                } else if (requestCode == 222) {
                    try {

                        // The AI cut screen gets the path, licence and the flow flags set by
                        // startAiCutPhoto.
                        if (data != null) {
                            String path = data.getStringExtra("path");
                            String licence = data.getStringExtra("licence") != null ? data.getStringExtra("licence") : null;
                            Intent intent = new Intent();
                            intent.setClass(MainActivityNewUI.this, com.km.cutpaste.inpaint.AICutActivityInPaint.class);
                            intent.putExtra("url", path);
                            intent.putExtra("iscut", isCutFlow);
                            intent.putExtra("licence", licence);
                            intent.putExtra("iscollage", isCollageFlow);
                            startActivity(intent);
                        } else {
                            setResult(RESULT_CANCELED);
                        }


                    } catch (Exception e) {

                    }


                } else if (requestCode == 200) {
                    try {

                        if (data != null) {
                            String path = data.getStringExtra("path");
                            String licence = data.getStringExtra("licence") != null ? data.getStringExtra("licence") : null;
                            Intent intent = new Intent();
                            // Request code 200 serves both pickers; isCutFlow true, set by
                            // startCutPhoto, opens the cut editor, and false, set by startPaste,
                            // opens the paste editor.
                            if (isCutFlow) {
                                intent.setClass(MainActivityNewUI.this, CutPhotoScreen.class);
                            } else {
                                intent.setClass(MainActivityNewUI.this, PasteActivity.class);
                            }

                            intent.putExtra("url", path);
                            intent.putExtra("iscut", isCutFlow);
                            intent.putExtra("licence", licence);
                            intent.putExtra("iscollage", isCollageFlow);
                            startActivity(intent);
                        } else {
                            setResult(RESULT_CANCELED);
                        }


                    } catch (Exception e) {

                    }


                }
            } else if (requestCode == 2001) {
                // A cancelled or failed billing flow still sends a FAIL report with the response
                // code, launch count and IAP model; missing data throws and is caught and logged
                // by the Throwable handler.
                try {
                    Log.v("KM", "Second Purchase failed result :" + resultCode + ", data=" + data.getExtras());
                    String result = "FAIL";
                    JSONObject jo = new JSONObject();
                    jo.put("RESPONSE_CODE", data.getExtras().getInt("RESPONSE_CODE"));
                    jo.put("RESULT", result);
                    jo.put("launchNumber", launchNumber);
                    jo.put("iapModel", iapModel);
                    BillingHelper.SendPurchaseTask sendSubRequestAsyncTask = new BillingHelper.SendPurchaseTask(jo);
                    sendSubRequestAsyncTask.execute();

                } catch (Throwable e) {
                    Log.v("KM", "Error finishing purchase", e);
                }

            }

        } catch (Exception e) {

        }
    }


    /**
     * Shows the free-trial offer with the weekly price for the user's tier; the upgrade button
     * tries a restore first and starts a purchase if that fails, and the close image only
     * dismisses.
     */
    private void showFreeTrialDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_free_trail);
        TextView txtWeekly = (TextView) dialog.findViewById(R.id.txt_weekly);

        String usertype = UiUtils.getUserType(this);


        // Users of type tier1 see one weekly product's price; all other types see the other.
        if (usertype.equals("tier1")) {
            txtWeekly.setText(getString(R.string.after_that, BillingHelper.getPrice(this, "cutpaste.subscription.weekly07")));
        } else {
            txtWeekly.setText(getString(R.string.after_that, BillingHelper.getPrice(this, "cutpaste.subscription.weekly05")));
        }


        dialog.findViewById(R.id.btnFreeUpgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A successful restore restarts this screen, as in onActivityResult, so the
                // subscribed state takes effect.
                if (BillingHelper.restorePurchase(billingService, MainActivityNewUI.this)) {
                    dialog.dismiss();
                    Intent intent = new Intent(MainActivityNewUI.this, MainActivityNewUI.class);
                    startActivity(intent);
                    finish();

                } else {
                    dialog.dismiss();
                    BillingHelper.purchase(billingService, MainActivityNewUI.this, "cutpaste.subscription.weekly05");

                }


            }
        });


        dialog.findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        MainActivityNewUI.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The dialog takes 80% of the screen width and 40% of its height; on a 1080 x 2340 pixel
        // display that is 864 x 936 pixels, centred.
        int dialogWindowWidth = (int) (displayMetrics.widthPixels * 0.8f);
        int dialogWindowHeight = (int) (displayMetrics.heightPixels * 0.4f);
        layoutParams.width = dialogWindowWidth;
        layoutParams.height = dialogWindowHeight;
        layoutParams.gravity = Gravity.CENTER;
        dialog.show();
        // The size is applied after show() so that the layout parameters set here are the ones the
        // displayed window uses.
        dialog.getWindow().setAttributes(layoutParams);

    }

}
