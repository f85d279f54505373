/*
 * Cuts the subject out of the image named by the "url" extra, from consent and network checks
 * through a remote mask request to saved files and follow-on screens. startImageProcessing checks
 * consent and connectivity, then startCutoutTask shrinks the image, uploads it, and on reply
 * decodeCutoutBitmap and applyNdkCleanup turn the returned mask into a transparent cut-out held in
 * the static resultBitmap. saveAllImages writes four files on parallel tasks and counts their
 * completions in finishCounter. The fourth completion either returns the result path to the caller
 * or shows the cut with Paste and Smart blend actions. A Play Billing client set up in onCreate
 * drives the upgrade button, the price text and purchase handling.
 */
package com.km.cutpaste.inpaint;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.autobackgroundremover_native.AutoBgRemoverNdkClass;
import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.paste.PasteActivity;
import com.km.cutpaste.smartblend.SmartBlendScreen;
import com.km.cutpaste.util.R;
import com.km.cutpaste.view.CheckerBoardView;
import com.km.inapppurchase.BillingHelper;

import app.config.Callback;
import app.image.loader.AppPreferences;
import app.image.ImageUtils;
import app.ui.ProcessDialog;
import app.ui.NetworkChecker;

import consent.ConsentDialog;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;

import com.km.inapppurchase.OnSkuLoadedListener;

import remote.MaskRequestClient;
import network.ResponseListener;
import network.ErrorListener;

import segmentation.AppPaths;
import segmentation.SegmentationHelper;
import segmentation.StoragePaths;

import sticker.ImageScaler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own purchases-updated and acknowledge listener, so setupBilling and the
 * upgrade button hand this instance to the billing client.
 */
public class AICutActivityInPaint extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    /**
     * Set false when a save round starts without result_return, and set true when
     * ProcessAndSaveTask or SaveBitmapTask counts the fourth finished save.
     */
    private static boolean imagesSaved;
    /**
     * Static, so it is shared by all instances and outlives this one. It holds first the
     * downscaled upload image, then the decoded cut-out after the native pass, and showCut
     * displays that last value.
     */
    public static Bitmap resultBitmap;
    private CheckerBoardView checkerboardView;
    private Button retryButton;
    private Button newImageButton;
    private LinearLayout errorMessagesLayout;
    private TextView counterTextView;
    /**
     * The input reloaded at screen size by decodeCutoutBitmap. Its width and height fix the
     * cut-out's size, and it is saved as the original JPEG.
     */
    private Bitmap originalBitmap;
    private String tempCutFilePath;
    private String resultFilePath;
    private String originalPath;
    private String maskFilePath;
    private String inputUrl;
    /**
     * Counts finished save tasks. It is only incremented in onPostExecute, which runs on the main
     * thread, so the four parallel saves do not race on it.
     */
    private int finishCounter;
    int progressValue;
    private AsyncTask<String, Integer, Void> processTask;
    private ProcessDialog progressDialog;
    private FrameLayout bottomAdView;
    private LinearLayout progressContainer;
    private LinearLayout retryAreaLayout;
    private BillingClient billingClient;
    private boolean hasPurchases;
    private int responseCode;
    /**
     * The server mask after it is scaled to originalBitmap's size and made mutable. saveAllImages
     * writes it as the mask PNG.
     */
    private Bitmap workingBitmap;
    private boolean isProcessing;
    /**
     * Millisecond timestamp set once in onCreate. Every path built in saveAllImages uses it as the
     * shared file-name stem.
     */
    private String baseFileName;
    private LinearLayout adsWrapper;
    private DisplayMetrics metrics;
    private View scanBarView;
    private ImageView sourceImageView;
    /**
     * Simulated progress advanced by the timer toward mProgressTarget. resetProgress zeroes it
     * together with elapsedTime.
     */
    private int mProgressStatus;
    /**
     * Milliseconds of simulated progress. The timer stops ticking once this passes 2000.
     */
    private int elapsedTime;
    Menu optionsMenu;
    /**
     * Request codes compared by literal value in onActivityResult. A cancelled result for 208 or
     * 209 closes the screen.
     */
    private final int REQUEST_UPGRADE_BACKGROUND;
    private final int REQUEST_UPGRADE_RETRY;
    private int maxWidth;
    private int maxHeight;
    private int mProgressTarget;
    /**
     * Null while no timer runs. startProgressTimer creates one only when this is null, and
     * stopProgressTimer sets it back to null after shutdown so a later start can create a fresh
     * one.
     */
    private ScheduledExecutorService progressExecutor;
    private Handler mHandler;

    static {
        // Lets AppCompat inflate vector drawables referenced from resources on platform versions
        // without native vector support.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public AICutActivityInPaint() {
        this.REQUEST_UPGRADE_BACKGROUND = 208;
        this.REQUEST_UPGRADE_RETRY = 209;
        // Upload bound: startCutoutTask scales the input to fit inside 500 by 500 before sending
        // it.
        this.maxWidth = 500;
        this.maxHeight = 500;
        // Upper cap for the simulated progress. The 2000 ms limit in startProgressTimer stops the
        // count well before this value.
        this.mProgressTarget = 280;
        this.progressExecutor = null;
        // An activity is constructed on the main thread, so this handler runs its messages there
        // even when the timer thread sends them. Code 6 ends the screen with RESULT_OK. Other
        // codes, such as the timer's 5, are consumed and ignored.
        this.mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 6) {
                    new Intent().putExtra("path", AICutActivityInPaint.this.resultFilePath);
                    AICutActivityInPaint.this.setResult(-1);
                    AICutActivityInPaint.this.finish();
                }
                return true;
            }
        });
    }

    /**
     * Runs one cut-out attempt for the image at str on an AsyncTask. Background stages reach the
     * main thread as publishProgress codes, and onProgressUpdate turns them into screen changes.
     */
    private void startCutoutTask(final String str) {
        // Progress codes: 100 progress value, 111 failure, 121 cut-out ready, 131 request sent, 151 empty mask
        this.processTask = new AsyncTask<String, Integer, Void>() {

            @Override
            protected Void doInBackground(String... strArr) {
                try {
                    // Decoding with a size bound and then fitting to maxWidth by maxHeight keeps
                    // the uploaded image within 500 by 500 whatever the source size.
                    Bitmap loadBitmap = ImageUtils.loadScaledBitmap(strArr[0], maxWidth, maxHeight);
                    Bitmap scaleBitmap = ImageScaler.scaleBitmap(loadBitmap, maxWidth, maxHeight, ImageScaler.ScaleMode.FIT);
                    String str = StoragePaths.create(AICutActivityInPaint.this).advanceCutInPaintDir;
                    File file = new File(str);
                    // Creates the in-paint directory on first use so the preview PNG can be
                    // written into it.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The name is fixed, so every attempt writes the same temporary upload file.
                    // The response listener deletes it once bytes arrive.
                    originalPath = str + File.separator + "pre_temp" + AppPaths.originalSuffix + ".png";
                    // A null scaled bitmap skips the request and reports 111, which shows the
                    // server-busy screen.
                    if (scaleBitmap != null) {
                        saveBitmapToFile(scaleBitmap, originalPath);
                        resultBitmap = scaleBitmap;
                        // Passed to requestMask together with the preview path and the service
                        // endpoint.
                        boolean booleanExtra = getIntent().getBooleanExtra("isRewardVideo", false);
                        publishProgress(131);
                        MaskRequestClient.requestMask(AICutActivityInPaint.this, new Callback() {

                            @Override
                            public void onResult(int i) {
                                // Any result from this callback is treated as failure, and code
                                // 111 shows the busy screen.
                                publishProgress(111);
                            }
                        }, new ResponseListener() {

                            @Override
                            public void onResponse(byte[] bArr) {
                                // The upload copy is no longer needed once the response bytes are
                                // back.
                                File file = new File(originalPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                                // Builds the cut from the input reloaded at screen size, not from
                                // the 500-pixel upload, so decodeCutoutBitmap scales the mask up
                                // to match it.
                                Bitmap decodeCutoutBitmap = decodeCutoutBitmap(AICutActivityInPaint.this, bArr, inputUrl);
                                resultBitmap = decodeCutoutBitmap;
                                if (decodeCutoutBitmap != null) {
                                    AICutActivityInPaint aICutActivityInPaint = AICutActivityInPaint.this;
                                    // A native pass over the cut's pixels, with parameter 15, runs
                                    // before the cut is handed on for saving.
                                    resultBitmap = aICutActivityInPaint.applyNdkCleanup(decodeCutoutBitmap, 15);
                                    publishProgress(new Integer[]{121});
                                    return;
                                }
                                // A null result covers a fully transparent mask or a failed load
                                // of the input. Code 151 shows the no-object message.
                                publishProgress(new Integer[]{151});
                            }
                        }, new ErrorListener() {
                        }, originalPath, booleanExtra, "https://ml.service.example/GrabcutImageMask");
                    } else {
                        publishProgress(new Integer[]{111});
                    }
                } catch (FileNotFoundException e) {
                    // Any exception while preparing or sending ends the attempt as a failure (111)
                    // after it is logged to Crashlytics.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    publishProgress(new Integer[]{111});
                } catch (Exception e2) {
                    FirebaseCrashlytics.getInstance().recordException(e2);
                    publishProgress(new Integer[]{111});
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... numArr) {
                // Runs on the main thread, so every view change below happens there. The first
                // value is the stage code.
                int intValue = numArr[0].intValue();
                if (intValue != 100) {
                    if (intValue != 111) {
                        if (intValue != 121) {
                            // Empty mask: hides the ad, shows the bordered placeholder with
                            // checkerboardView in background mode 1, and shows the no-object
                            // message through showError(false).
                            if (intValue == 151) {
                                checkerboardView.setVisibility(0);
                                bottomAdView.setVisibility(8);
                                // Marks this task cancelled, so onDestroy does not cancel it
                                // again.
                                cancel(true);
                                checkerboardView.setImageDrawable(getResources().getDrawable(R.drawable.border));
                                checkerboardView.setBackgroundMode(1, -1);
                                showError(false);
                            }
                        } else {
                            checkerboardView.setVisibility(0);
                            // Cut-out ready: saving starts, and showCut or returnResultToCaller
                            // follows once all four files are written.
                            saveAllImages(resultBitmap);
                        }
                    } else {
                        // Failure path (111): same placeholder as the empty-mask case, but with
                        // the server-busy message.
                        bottomAdView.setVisibility(8);
                        cancel(true);
                        checkerboardView.setImageDrawable(getResources().getDrawable(R.drawable.border));
                        checkerboardView.setBackgroundMode(1, -1);
                        showServerBusyError();
                    }
                } else if (numArr.length > 1) {
                    setProgressValue(numArr[1]);
                    if (numArr[1].intValue() >= 100) {
                        startProgressTimer();
                    }
                }
                super.onProgressUpdate(numArr);
            }

            @Override
            protected void onPreExecute() {
                // Zeroes the simulated progress and hides the result view until a cut is ready.
                resetProgress();
                checkerboardView.setVisibility(8);
                super.onPreExecute();
            }
        };
        // execute queues the task on AsyncTask's serial executor, while the save tasks later use
        // the thread pool.
        this.processTask.execute(str);
    }

    /**
     * Entry point for each attempt. It is called from onCreate, the retry button, a newly picked
     * image (898) and consent acceptance.
     */
    private void startImageProcessing() {
        if (ConsentDialog.Prefs.isAccepted(this)) {
            if (NetworkChecker.isNetworkAvailable(this)) {
                this.retryButton.setVisibility(8);
                this.errorMessagesLayout.setVisibility(8);
                this.progressContainer.setVisibility(0);
                // Shows the input under the scan bar while waiting. Both Glide caches are
                // bypassed, so a new image at an old path is read again.
                Glide.with(this).load(this.inputUrl).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.ic_loader_01).into(this.sourceImageView);
                startScanAnimation();
                updateAdVisibility();
                startCutoutTask(this.inputUrl);
                return;
            }
            // With no network, no task starts: the offline error is shown with a retry button.
            showError(true);
            return;
        }
        this.retryButton.setVisibility(8);
        this.errorMessagesLayout.setVisibility(8);
        this.progressContainer.setVisibility(8);
        this.bottomAdView.setVisibility(8);
        // Without consent, the input is shown directly in checkerboardView with all panels hidden.
        // No upload happens until the user accepts.
        Glide.with(this).load(this.inputUrl).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.ic_loader_01).into(this.checkerboardView);
        ConsentDialog.show(this, new ConsentDialog.Listener() {

            @Override
            public void onAccepted() {
                // Acceptance is stored before re-entering, so the recursive call takes the consent
                // branch and does not show the dialog again.
                ConsentDialog.Prefs.setAccepted(AICutActivityInPaint.this, true);
                AICutActivityInPaint.this.startImageProcessing();
            }

            // Declining or dismissing leaves the screen showing only the input, with no retry
            // button.
            @Override
            public void onDeclined() {
            }

            @Override
            public void onDismissed() {
            }
        });
    }

    /**
     * Fills metrics from the default display. onCreate calls this before initViews.
     */
    private void initDisplayMetrics() {
        this.metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
    }

    /**
     * Reads the input path, sets up the toolbar by purchase state, binds the views and wires the
     * buttons. It must run before startImageProcessing, which uses these views and inputUrl.
     */
    private void initViews() {
        BaseBundle extras = getIntent().getExtras();
        if (extras != null) {
            this.inputUrl = extras.getString("url");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Pro users get the paid title on a visible toolbar, and the separate back button is
        // hidden.
        if (BillingHelper.isProUser(this)) {
            toolbar.setTitle((int) R.string.title_paid_user);
            if (findViewById(R.id.btn_back) != null) {
                findViewById(R.id.btn_back).setVisibility(View.GONE);
            }
        } else {
            // Non-pro users get a hidden toolbar and a separate back button that closes the
            // screen.
            toolbar.setTitle((int) R.string.upgrade_to_pro);
            toolbar.setVisibility(View.GONE);
            if (findViewById(R.id.btn_back) != null) {
                findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AICutActivityInPaint.this.finish();
                    }
                });
            }
        }
        // The toolbar becomes the action bar in both cases, so the home button handled in
        // onOptionsItemSelected works.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.checkerboardView = (CheckerBoardView) findViewById(R.id.iv_response);
        this.sourceImageView = (ImageView) findViewById(R.id.image_input);
        this.scanBarView = findViewById(R.id.iv_scan_bar);
        this.errorMessagesLayout = (LinearLayout) findViewById(R.id.layoutErrorMsgs);
        this.counterTextView = (TextView) findViewById(R.id.txtCounter);
        this.newImageButton = (Button) findViewById(R.id.button_newImage);
        // Can run before retryButton and the other views are bound because it only touches the
        // progress counters.
        resetState();
        this.retryAreaLayout = (LinearLayout) findViewById(R.id.ll_retry_extractor);
        this.retryButton = (Button) findViewById(R.id.button_retry);
        this.adsWrapper = (LinearLayout) findViewById(R.id.linear_ads);
        updatePriceText();
        this.newImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AICutActivityInPaint.this.resetState();
            }
        });
        this.retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Retry zeroes progress, shows the bottom ad for non-pro users, and restarts the
                // whole flow, including the consent and network checks.
                AICutActivityInPaint.this.resetProgress();
                if (!BillingHelper.isProUser(AICutActivityInPaint.this)) {
                    AICutActivityInPaint.this.bottomAdView.setVisibility(0);
                } else {
                    AICutActivityInPaint.this.bottomAdView.setVisibility(8);
                }
                AICutActivityInPaint.this.startImageProcessing();
            }
        });
        this.progressContainer = (LinearLayout) findViewById(R.id.layoutProgressBar);
        this.bottomAdView = (FrameLayout) findViewById(R.id.adViewBottom);
        findViewById(R.id.btn_free_trial).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Does nothing until setupBilling has built billingClient. A saved upgrade SKU is
                // used first; otherwise the stored IAP tier chooses between two fixed weekly SKUs,
                // with "tier1" taking the first.
                if (billingClient != null) {
                    String upgradeSku = AppPreferences.getUpgradeSku(AICutActivityInPaint.this);
                    if (upgradeSku != null) {
                        BillingClient client = billingClient;
                        AICutActivityInPaint aICutActivityInPaint = AICutActivityInPaint.this;
                        BillingHelper.launchPurchase(client, aICutActivityInPaint, upgradeSku, aICutActivityInPaint);
                    } else if (AppPreferences.getIapTier(AICutActivityInPaint.this).equals("tier1")) {
                        BillingClient client2 = billingClient;
                        AICutActivityInPaint aICutActivityInPaint2 = AICutActivityInPaint.this;
                        BillingHelper.launchPurchase(client2, aICutActivityInPaint2, "cutpaste.subscription.weekly07", aICutActivityInPaint2);
                    } else {
                        BillingClient client3 = billingClient;
                        AICutActivityInPaint aICutActivityInPaint3 = AICutActivityInPaint.this;
                        BillingHelper.launchPurchase(client3, aICutActivityInPaint3, "cutpaste.subscription.weekly05", aICutActivityInPaint3);
                    }
                }
            }
        });
        // Terms and privacy links open their string-resource URLs in an external viewer.
        findViewById(R.id.txt_terms).setOnClickListener(view -> AICutActivityInPaint.this.openTermsPage(view));
        findViewById(R.id.txt_privacy).setOnClickListener(view -> AICutActivityInPaint.this.openPrivacyPage(view));
    }

    /**
     * Starts an ACTION_VIEW intent for the terms URL held in resources.
     */
    private void openTermsPage(View view) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(getString(R.string.terms_url)));
        startActivity(intent);
    }

    private void openPrivacyPage(View view) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(getString(R.string.privacy_url)));
        startActivity(intent);
    }

    /**
     * Hands the trimmed result path back with RESULT_OK and open_advance_edit set to false, then
     * closes. This is reached when result_return is set and the fourth FinishSaveTask completes.
     */
    private void returnResultToCaller() {
        Intent intent = new Intent();
        intent.putExtra("path", this.resultFilePath);
        intent.putExtra("open_advance_edit", false);
        setResult(-1, intent);
        finish();
    }

    /**
     * Turns the server's mask bytes into a cut-out of the input. It returns null when the mask is
     * fully transparent or the input file cannot be found; either case leads to code 151.
     */
    private Bitmap decodeCutoutBitmap(Context context, byte[] bArr, String str) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        try {
            // Reloads the input bounded by the screen's pixel size, so the final cut has more
            // detail than the 500-pixel upload.
            this.originalBitmap = ImageUtils.loadScaledBitmap(str, displayMetrics.widthPixels, displayMetrics.heightPixels);
            Bitmap decodeByteArray = BitmapFactory.decodeByteArray(bArr, 0, bArr.length);
            this.workingBitmap = decodeByteArray;
            // A mask with no opaque pixel means nothing was detected, so no cut is made.
            if (ImageUtils.isFullyTransparent(decodeByteArray)) {
                return null;
            }
            // CROP scaling brings the mask to exactly originalBitmap's width and height, so mask
            // and image line up pixel for pixel.
            Bitmap scaleBitmap = ImageScaler.scaleBitmap(this.workingBitmap, this.originalBitmap.getWidth(), this.originalBitmap.getHeight(), ImageScaler.ScaleMode.CROP);
            this.workingBitmap = scaleBitmap;
            // Decoded and scaled bitmaps may be immutable, so a mutable ARGB_8888 copy is made for
            // the pixel work that follows.
            if (!scaleBitmap.isMutable()) {
                Bitmap copy = this.workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
                this.workingBitmap = copy;
            }
            // Keeps only the mask pixels of the first class label, then combines originalBitmap
            // with that filtered mask at originalBitmap's full size.
            Bitmap keepLabelPixels = SegmentationHelper.keepLabelPixels(this.workingBitmap, SegmentationHelper.classNames[0]);
            return ImageUtils.maskWithBitmap(this.originalBitmap, keepLabelPixels, this.originalBitmap.getWidth(), this.originalBitmap.getHeight());
        } catch (FileNotFoundException e) {
            // FileNotFoundException comes from reloading the input. It is logged and yields null.
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    /**
     * Copies every pixel into one int array in row order with stride equal to width, so a 400 by
     * 300 cut gives 120000 entries. The native routine returns an array in the same layout, which
     * becomes a new ARGB_8888 bitmap of the same size.
     */
    private Bitmap applyNdkCleanup(Bitmap bitmap, int i) {
        int[] iArr = new int[(bitmap.getWidth() * bitmap.getHeight())];
        bitmap.getPixels(iArr, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int[] removerFromNdkCleanUp = AutoBgRemoverNdkClass.removerFromNdkCleanUp(iArr, -1, -1, bitmap.getWidth(), bitmap.getHeight(), i);
        return Bitmap.createBitmap(removerFromNdkCleanUp, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Clears the simulated progress state before a new attempt. It is used by onPreExecute, retry
     * and resetState.
     */
    private void resetProgress() {
        this.elapsedTime = 0;
        this.mProgressStatus = 0;
    }

    /**
     * Derives four paths from baseFileName. The cropped PNG, the original JPEG and the mask PNG go
     * to advanceCutDir. The trimmed result PNG goes to cutDir, where the cut list, the cut options
     * screen and the refine screen find it and its siblings by that name, for example
     * "<dir>/<time>" + croppedSuffix + ".png".
     */
    private void saveAllImages(final Bitmap bitmap) {
        // Marks that saving has begun for this cut.
        this.isProcessing = true;
        String str = StoragePaths.create(this).advanceCutDir;
        File file = new File(str);
        file.mkdirs();
        String str2 = File.separator;
        // The cropped, original and mask files live in advanceCutDir. The trimmed result goes to
        // cutDir, which is created separately below.
        String str3 = str + str2 + this.baseFileName + AppPaths.croppedSuffix + ".png";
        this.tempCutFilePath = str3;
        String str4 = str + str2 + this.baseFileName + AppPaths.originalSuffix + ".jpg";
        this.originalPath = str4;
        String str5 = str + str2 + this.baseFileName + AppPaths.maskSuffix + ".png";
        this.maskFilePath = str5;
        String str6 = StoragePaths.create(this).cutDir;
        File file2 = new File(str6);
        file2.mkdirs();
        this.resultFilePath = str6 + str2 + this.baseFileName + AppPaths.trimmedSuffix + ".png";
        // Creates the .nomedia marker off the main thread, then starts the four saves from
        // onPostExecute on the main thread.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voidArr) {
                createNoMediaFile();
                return null;
            }

            @Override
            protected void onPostExecute(Void r5) {
                if (!bitmap.isRecycled() && bitmap != null) {
                    // A result_return caller gets FinishSaveTask saves, whose fourth completion
                    // sends the path back instead of showing the cut.
                    if (AICutActivityInPaint.this.getIntent().getBooleanExtra("result_return", false)) {
                        FinishSaveTask finishSaveTask = new FinishSaveTask(workingBitmap, maskFilePath);
                        FinishSaveTask finishSaveTask2 = new FinishSaveTask(bitmap, resultFilePath);
                        FinishSaveTask finishSaveTask3 = new FinishSaveTask(bitmap, tempCutFilePath);
                        FinishSaveTask finishSaveTask4 = new FinishSaveTask(originalBitmap, originalPath);
                        // Every task goes to the thread pool, so the four saves may finish in any
                        // order; only the completion count decides what happens next.
                        executeTask(finishSaveTask);
                        executeTask(finishSaveTask3);
                        executeTask(finishSaveTask2);
                        executeTask(finishSaveTask4);
                    } else {
                        // Cleared before the saves start, so it reads true only after all four
                        // have finished.
                        AICutActivityInPaint.imagesSaved = false;
                        executeTask(new SaveBitmapTask(workingBitmap, maskFilePath));
                        // Only the result file is trimmed of transparent edges. The temp cut keeps
                        // originalBitmap's size, so it still lines up with the saved original and
                        // mask.
                        executeTask(new ProcessAndSaveTask(bitmap, resultFilePath));
                        executeTask(new SaveBitmapTask(bitmap, tempCutFilePath));
                        executeTask(new SaveBitmapTask(originalBitmap, originalPath));
                    }
                }
                super.onPostExecute(r5);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Chooses the format by whether the path contains "png" anywhere: a path ending in .png is
     * written as PNG, one ending in .jpg as JPEG. Quality 100 matters only for JPEG, since PNG is
     * lossless.
     */
    private void saveBitmapToFile(Bitmap bitmap, String str) {
        File file = new File(str);
        FileOutputStream fileOutputStream = null;
        if (Uri.fromFile(file) != null) {
            try {
                fileOutputStream = new FileOutputStream(str);
                if (str.contains("png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                }
                // The stream is closed on success, on IOException (which is logged and swallowed),
                // and on any other throwable before it is rethrown.
                ImageUtils.closeQuietly(fileOutputStream);
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                ImageUtils.closeQuietly(fileOutputStream);
            } catch (Throwable th) {
                ImageUtils.closeQuietly(fileOutputStream);
                throw th;
            }
        }
    }

    /**
     * A .nomedia file tells the Android media scanner to skip this folder, which keeps the working
     * images out of gallery apps. It is only created when absent, and a creation failure is
     * logged.
     */
    private void createNoMediaFile() {
        String str = StoragePaths.create(this).advanceCutDir;
        File file = new File(str);
        file.mkdirs();
        File file2 = new File(str + File.separator + ".nomedia");
        if (!file2.exists()) {
            try {
                file2.createNewFile();
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * z true shows the offline error with retry. z false shows the no-object message for an empty
     * mask. Both stop the scan animation and hide the progress area.
     */
    private void showError(boolean z) {
        clearScanAnimation();
        this.progressContainer.setVisibility(8);
        if (z) {
            // Network failure clears the image and background and hides the ad, leaving only the
            // retry button and the offline texts.
            this.checkerboardView.setBackgroundMode(1, -1);
            this.checkerboardView.setImageBitmap(null);
            this.bottomAdView.setVisibility(8);
            this.retryButton.setVisibility(0);
            this.newImageButton.setVisibility(8);
            this.retryAreaLayout.setVisibility(8);
            ((TextView) findViewById(R.id.tv_process_error)).setText(getString(R.string.txt_network_error1));
            ((TextView) findViewById(R.id.tv_process_error2)).setText(getString(R.string.txt_network_error2));
            ((AppCompatImageView) findViewById(R.id.imageError)).setImageResource(R.drawable.ic_wifi_off);
        } else {
            this.retryButton.setVisibility(View.GONE);
            this.newImageButton.setVisibility(View.GONE);
            this.retryAreaLayout.setVisibility(View.GONE);
            String[] strArr = SegmentationHelper.classNames;
            // Names the chosen background option in the message. If the stored index is outside
            // the options array or formatting fails, the catch shows the plain no-person text and
            // logs the exception.
            try {
                ((TextView) findViewById(R.id.tv_process_error)).setText(String.format(getString(R.string.txt_server_error1), getResources().getStringArray(R.array.background_options)[AppPreferences.getAiOptionIndex(this)]));
            } catch (Exception e) {
                ((TextView) findViewById(R.id.tv_process_error)).setText(getString(R.string.txt_server_noperson));
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            ((TextView) findViewById(R.id.tv_process_error2)).setVisibility(View.GONE);
            ((AppCompatImageView) findViewById(R.id.imageError)).setImageResource(R.drawable.ic_emoticon_sad);
        }
        // The error panel is shown in both cases, after its texts are set.
        this.errorMessagesLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Once the four files are saved, the cut takes the photo's place and Paste and Smart blend are
     * offered.
     */
    private void showCut() {
        // Stops the scan animation before hiding its view.
        clearScanAnimation();
        this.scanBarView.setVisibility(View.GONE);
        this.sourceImageView.setVisibility(View.GONE);
        this.progressContainer.setVisibility(View.GONE);
        // Switches checkerboardView to background mode 2 so it shows the cut from resultBitmap.
        this.checkerboardView.setBackgroundMode(2, 0);
        this.checkerboardView.setImageBitmap(resultBitmap);
        findViewById(R.id.ll_cut_actions).setVisibility(View.VISIBLE);
    }

    /**
     * Paste (244) and Smart blend (288) open the background picker, as the cut options screen
     * does; onActivityResult takes the picked background on.
     */
    public void onCutActionClicked(View view) {
        boolean paste = view.getId() == R.id.btn_paste;
        Intent intent = new Intent(this, CompositeGalleryScreen.class);
        intent.putExtra("title", getString(paste ? R.string.paste_title : R.string.title_smart_blend));
        intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
        startActivityForResult(intent, paste ? 244 : 288);
    }

    /**
     * Bottom ad only for non-pro users. This is checked at each start, so a purchase made in
     * between takes effect.
     */
    private void updateAdVisibility() {
        if (!BillingHelper.isProUser(this)) {
            this.bottomAdView.setVisibility(0);
        } else {
            this.bottomAdView.setVisibility(8);
        }
    }

    /**
     * Shown for code 111. It gives fixed busy text, offers no retry, and does not name the chosen
     * option.
     */
    private void showServerBusyError() {
        clearScanAnimation();
        this.progressContainer.setVisibility(8);
        this.retryButton.setVisibility(View.GONE);
        this.newImageButton.setVisibility(View.GONE);
        this.retryAreaLayout.setVisibility(View.GONE);
        String[] strArr = SegmentationHelper.classNames;
        ((TextView) findViewById(R.id.tv_process_error)).setText(getString(R.string.txt_server_error_server_busy));
        ((TextView) findViewById(R.id.tv_process_error2)).setVisibility(View.GONE);
        ((AppCompatImageView) findViewById(R.id.imageError)).setImageResource(R.drawable.ic_emoticon_sad);
        this.errorMessagesLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the scan-line animation on the bar over the input; clearScanAnimation stops it on
     * error or when the cut is shown.
     */
    private void startScanAnimation() {
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_scan_line);
        this.scanBarView.startAnimation(loadAnimation);
    }

    private void clearScanAnimation() {
        this.scanBarView.clearAnimation();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Every 250 ms, starting at once, a tick adds 12.5. The int compound assignment truncates, so
     * the status runs 12, 24, 36 and so on. Ticks count while elapsedTime is at most 2000, which
     * allows nine ticks and leaves status at 108, below the 280 cap. The tenth tick calls
     * stopProgressTimer.
     */
    private void startProgressTimer() {
        if (this.progressExecutor == null) {
            this.progressExecutor = Executors.newSingleThreadScheduledExecutor();
            this.progressExecutor.scheduleAtFixedRate(new Runnable() {

                @Override
                public void run() {
                    if (AICutActivityInPaint.this.mProgressStatus < AICutActivityInPaint.this.mProgressTarget && AICutActivityInPaint.this.elapsedTime <= 2000) {
                        AICutActivityInPaint aICutActivityInPaint = AICutActivityInPaint.this;
                        aICutActivityInPaint.mProgressStatus += 12.5f;
                        if (aICutActivityInPaint.mProgressStatus >= aICutActivityInPaint.mProgressTarget) {
                            AICutActivityInPaint aICutActivityInPaint2 = AICutActivityInPaint.this;
                            aICutActivityInPaint2.mProgressStatus = aICutActivityInPaint2.mProgressTarget;
                        } else {
                            AICutActivityInPaint.this.elapsedTime += 250;
                        }
                        // Each tick posts code 5 with the current status in arg1 to the
                        // main-thread handler.
                        if (AICutActivityInPaint.this.mHandler != null) {
                            Message message = new Message();
                            message.what = 5;
                            message.arg1 = AICutActivityInPaint.this.mProgressStatus;
                            AICutActivityInPaint.this.mHandler.sendMessage(message);
                        }
                    } else {
                        // Called from the timer's own thread. Shutdown lets this run finish and
                        // schedules no further ticks.
                        AICutActivityInPaint.this.stopProgressTimer();
                    }
                }
            }, 0L, 250L, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The null check and isShutdown guard make repeated calls, such as the one from onDestroy
     * after the timer stopped itself, do nothing.
     */
    private void stopProgressTimer() {
        ExecutorService executorService = this.progressExecutor;
        if (executorService != null && !executorService.isShutdown()) {
            this.progressExecutor.shutdown();
            this.progressExecutor = null;
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf("KM", "onPurchasesUpdated: null BillingResult");
            return;
        }
        // Stored so onAcknowledgePurchaseResponse can report this purchase-flow code next to the
        // acknowledge code.
        this.responseCode = billingResult.getResponseCode();
        String a = billingResult.getDebugMessage();
        StringBuilder sb = new StringBuilder("onPurchasesUpdated: responseCode:");
        sb.append(this.responseCode);
        sb.append(",debugMessage");
        sb.append(a);
        int i = this.responseCode;
        // Play Billing codes: -2 feature not supported, 5 developer error, 0 OK, 1 user cancelled,
        // 7 already owned, 8 not owned. Only OK leads to further processing.
        if (i == -2) {
            Log.i("KM", "onPurchasesUpdated: The feature is not supported");
        } else if (i != 5) {
            if (i != 0) {
                if (i == 1) {
                    Log.i("KM", "onPurchasesUpdated: User canceled the purchase");
                } else if (i != 7) {
                    if (i == 8) {
                        Log.i("KM", "onPurchasesUpdated: The user does not own this item");
                    }
                } else {
                    Log.i("KM", "onPurchasesUpdated: The user already owns this item");
                }
            } else if (purchases == null) {
                BillingHelper.processPurchases(this.billingClient, null, this);
            } else {
                // A non-empty list counts as a purchase, which onAcknowledgePurchaseResponse
                // treats as success even if acknowledging fails.
                if (purchases.size() > 0) {
                    this.hasPurchases = true;
                }
                BillingHelper.processPurchases(this.billingClient, purchases, this);
            }
        } else {
            Log.e("KM", "onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
        }
    }

    /**
     * Three cases: tier1 with a saved SKU uses that SKU's label in a price format looked up by its
     * saved period under sku + "_duration". tier1 without one falls back to the first fixed weekly
     * SKU, and any other tier uses the second fixed weekly SKU.
     */
    private void updatePriceText() {
        TextView textView = (TextView) findViewById(R.id.text_view_weekly_charge);
        if (AppPreferences.getIapTier(this).equals("tier1")) {
            String upgradeSku = AppPreferences.getUpgradeSku(this);
            String priceForPeriod = BillingHelper.getPriceForPeriod(this, BillingHelper.getSavedPeriod(this, upgradeSku + "_duration"));
            if (upgradeSku != null) {
                textView.setText(getString(R.string.placeholder_cancel_anytime, String.format(priceForPeriod, BillingHelper.getProductLabel(this, upgradeSku))));
                return;
            }
            textView.setText(String.format(getString((int) R.string.iap_price_weekly_cancel_anytime), BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly07")));
            return;
        }
        textView.setText(getString(R.string.iap_price_weekly_cancel_anytime, BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly05")));
    }

    /**
     * Queries product details. When they load, the price text is rebuilt with the fetched labels.
     */
    private void loadSkuDetails() {
        BillingHelper.queryInAppDetails(this.billingClient, this, new OnSkuLoadedListener() {

            @Override
            public void onSkuLoaded() {
                Log.e("KM", "onSkuLoaded : updating IAP charges in UI");
                AICutActivityInPaint.this.updatePriceText();
            }
        });
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // developerPayload is static and shared. Acknowledgements are ignored here unless this
        // class set it last, which setupBilling does.
        if (!BillingHelper.developerPayload.equals(AICutActivityInPaint.class.getSimpleName())) {
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String a = billingResult.getDebugMessage();
        StringBuilder sb = new StringBuilder("onAcknowledgePurchaseResponse: responseCode:");
        sb.append(responseCode);
        sb.append(",debugMessage");
        sb.append(a);
        // Success needs acknowledge code 0 or an earlier non-empty purchase list. It reports the
        // result, saves the pro flag and closes. Failure reports and closes too.
        if (billingResult.getResponseCode() == 0 || this.hasPurchases) {
            new BillingHelper.PurchaseReportTask(this, this.responseCode, responseCode, true).execute(new Void[0]);
            BillingHelper.saveProFlag(this, true);
            finish();
            return;
        }
        new BillingHelper.PurchaseReportTask(this, this.responseCode, responseCode, false).execute(new Void[0]);
        finish();
    }

    /**
     * Sets the payload before building the client so this screen's acknowledgements pass the
     * check. Product details are queried once the connection setup finishes.
     */
    public void setupBilling() {
        BillingHelper.developerPayload = AICutActivityInPaint.class.getSimpleName();
        this.billingClient = BillingHelper.buildBillingClient(this).setListener(this).build();
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                AICutActivityInPaint.this.loadSkuDetails();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * 244 and 288 carry the background picked after Paste or Smart blend. 898 carries a new input
     * image. Cancelled results for 208 and 209 close the screen, and 210 is only logged.
     */
    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        String str = null;
        if (i2 == -1) {
            if (i == 244) {
                if (intent != null) {
                    String stringExtra = intent.getStringExtra("path");
                    String str2 = str;
                    // The licence extra is optional; when it is missing, null is forwarded.
                    if (intent.getStringExtra("licence") != null) {
                        str2 = intent.getStringExtra("licence");
                    }
                    Intent intent2 = new Intent();
                    intent2.setClass(this, PasteActivity.class);
                    intent2.putExtra("fromCutView", true);
                    intent2.putExtra("url", stringExtra);
                    // The saved trimmed cut travels with the picked background, so the next screen
                    // composes the two.
                    intent2.putExtra("cutPath", this.resultFilePath);
                    intent2.putExtra("licence", str2);
                    startActivity(intent2);
                } else {
                    // No data from the picker sets RESULT_CANCELED as this screen's own result.
                    setResult(0);
                }
            } else if (i == 288) {
                if (intent != null) {
                    String stringExtra2 = intent.getStringExtra("path");
                    String str3 = str;
                    if (intent.getStringExtra("licence") != null) {
                        str3 = intent.getStringExtra("licence");
                    }
                    Intent intent3 = new Intent();
                    intent3.setClass(this, SmartBlendScreen.class);
                    intent3.putExtra("licence", str3);
                    intent3.putExtra("url", stringExtra2);
                    intent3.putExtra("cutPath", this.resultFilePath);
                    startActivity(intent3);
                } else {
                    setResult(0);
                }
            } else if (i == 898 && intent != null) {
                // The new image replaces inputUrl, and the whole flow runs again with it.
                this.inputUrl = intent.getStringExtra("path");
                if (intent.getStringExtra("licence") != null) {
                    intent.getStringExtra("licence");
                }
                this.newImageButton.setVisibility(8);
                this.retryAreaLayout.setVisibility(8);
                // adsWrapper is hidden in both branches; only the bottom ad depends on pro status.
                if (!BillingHelper.isProUser(this)) {
                    this.bottomAdView.setVisibility(0);
                    this.adsWrapper.setVisibility(8);
                } else {
                    this.bottomAdView.setVisibility(8);
                    this.adsWrapper.setVisibility(8);
                }
                startImageProcessing();
            }
        } else if (i == 208 && i2 == 0) {
            Log.e("KM", "onActivityResult:RESULT_CANCELED:REQUEST_UPGRADE_BACKGROUND");
            finish();
        } else if (i == 209 && i2 == 0) {
            Log.e("KM", "onActivityResult:RESULT_CANCELED:REQUEST_UPGRADE_BACKGROUND");
            finish();
        } else if (i == 210 && i2 == 0) {
            Log.e("KM", "onActivityResult:RESULT_CANCELED:REQUEST_UPGRADE_BACKGROUND");
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_aicut_inpaint);
        initDisplayMetrics();
        initViews();
        // Set after initViews and before processing. There is one stem per activity instance, so a
        // new image from 898 is saved to the same four paths again.
        this.baseFileName = String.valueOf(System.currentTimeMillis());
        startImageProcessing();
        // Billing is set up after processing has started, so the upgrade button does nothing until
        // the client exists.
        setupBilling();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only for callers wanting a result that are not sticker calls, with
        // its save item hidden.
        if (getIntent().getBooleanExtra("result_return", false) && !getIntent().getBooleanExtra("isStickerCall", false)) {
            this.optionsMenu = menu;
            getMenuInflater().inflate(R.menu.menu_aicut, menu);
            this.optionsMenu.findItem(R.id.action_save).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Stops the progress timer and cancels a cut-out still running, so neither touches views
        // after destruction.
        stopProgressTimer();
        AsyncTask<String, Integer, Void> asyncTask = this.processTask;
        if (!(asyncTask == null || asyncTask.isCancelled())) {
            this.processTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home in the action bar closes the screen like the back button.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void setProgressValue(int i) {
        this.progressValue = i;
    }

    /**
     * Save task for the result_return path. Its fourth completion returns the result path to the
     * caller instead of showing the cut.
     */
    class FinishSaveTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        String savePath;

        public FinishSaveTask(Bitmap bitmap2, String str) {
            this.bitmap = bitmap2;
            this.savePath = str;
        }

        @Override
        protected Void doInBackground(Void... voidArr) {
            // A recycled bitmap is skipped but still counted in onPostExecute, so a skipped save
            // does not stall the count.
            if (!this.bitmap.isRecycled()) {
                AICutActivityInPaint.this.saveBitmapToFile(this.bitmap, this.savePath);
                System.gc();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void r6) {
            AICutActivityInPaint.this.finishCounter++;
            // returns the result once the fourth save has finished
            if (AICutActivityInPaint.this.finishCounter == 4) {
                // Dismisses a progress dialog if one is showing, before returning the result.
                if (AICutActivityInPaint.this.progressDialog != null) {
                    AICutActivityInPaint.this.progressDialog.dismiss();
                    AICutActivityInPaint.this.progressDialog = null;
                }
                AICutActivityInPaint.this.clearScanAnimation();
                AICutActivityInPaint.this.returnResultToCaller();
            }
        }
    }

    /**
     * Save task for the result file: trims transparent edges first. If trimming throws, the
     * untrimmed bitmap is saved instead, so the file is still written.
     */
    class ProcessAndSaveTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        String savePath;

        public ProcessAndSaveTask(Bitmap bitmap2, String str) {
            this.bitmap = bitmap2;
            this.savePath = str;
        }

        @Override
        protected Void doInBackground(Void... voidArr) {
            try {
                this.bitmap = ImageUtils.trimTransparentEdges(this.bitmap);
                AICutActivityInPaint.this.saveBitmapToFile(this.bitmap, this.savePath);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                AICutActivityInPaint.this.saveBitmapToFile(this.bitmap, this.savePath);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void r6) {
            // Dismisses a progress dialog if one is showing, whichever save finishes last.
            if (AICutActivityInPaint.this.progressDialog != null) {
                AICutActivityInPaint.this.progressDialog.dismiss();
                AICutActivityInPaint.this.progressDialog = null;
            }
            AICutActivityInPaint.this.finishCounter++;
            if (AICutActivityInPaint.this.finishCounter == 4) {
                AICutActivityInPaint.imagesSaved = true;
                // Resetting the counter lets a later round, such as after a new image, count from
                // zero again.
                AICutActivityInPaint.this.finishCounter = 0;
                AICutActivityInPaint.this.showCut();
            }
        }
    }

    /**
     * Plain save task used for the mask, the temp cut and the original when the cut is shown on
     * this screen.
     */
    class SaveBitmapTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        String savePath;

        public SaveBitmapTask(Bitmap bitmap2, String str) {
            this.bitmap = bitmap2;
            this.savePath = str;
        }

        @Override
        protected Void doInBackground(Void... voidArr) {
            if (!this.bitmap.isRecycled()) {
                AICutActivityInPaint.this.saveBitmapToFile(this.bitmap, this.savePath);
                System.gc();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void r6) {
            AICutActivityInPaint.this.finishCounter++;
            // Whichever task, this one or ProcessAndSaveTask, completes fourth marks the images
            // saved and shows the cut.
            if (AICutActivityInPaint.this.finishCounter == 4) {
                AICutActivityInPaint.imagesSaved = true;
                AICutActivityInPaint.this.finishCounter = 0;
                AICutActivityInPaint.this.showCut();
            }
        }
    }

    /**
     * The thread pool lets the four saves run in parallel rather than one after another.
     */
    private void executeTask(AsyncTask<Void, Void, Void> asyncTask) {
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Only zeroes progress counters, so it can be called before views are bound and from the
     * new-image button.
     */
    private void resetState() {
        resetProgress();
    }
}
