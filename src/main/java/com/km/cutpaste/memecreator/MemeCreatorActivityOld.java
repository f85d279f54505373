/*
 * Builds a meme on top of a picked photo: after the first layout it opens a gallery, decodes the
 * chosen image off the UI thread at a screen-sized sample rate with EXIF rotation, sets it as the
 * StickerViewMeme background and then asks for top and bottom text. The cut flow runs through
 * three screens: onAddCut sets cutMode so the next gallery result goes to AICutActivityInPaint
 * (request 40), whose cut is either loaded directly or sent to AdvanceEditScreen (request 30) and
 * then loaded. MemeStylesActivity returns a style index under requestStyles. Saving renders the
 * final bitmap through ImageSaveTask, whose onSaved callback opens ShareActivity. The shared
 * cutMode flag is what decides how a requestGallery result is routed, so it must be set before
 * each gallery launch.
 */
package com.km.cutpaste.memecreator;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.inpaint.AICutActivityInPaint;
import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.util.flicker.PhotoLicenseActivity;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.advanceedit.AdvanceEditScreen;
import com.km.cutpaste.util.R;

import app.exposure.BitmapLoader;

import app.cutout.CutListFragment;

import app.image.loader.AppPreferences;
import app.image.ImageUtils;
import app.image.ImageSaveTask;
import app.ui.ProcessDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;


import ads.AdManager;

import com.km.cutpaste.stickerview.TouchHandler;
import sticker.StickerItem;

public class MemeCreatorActivityOld extends AppCompatActivity implements ImageSaveTask.ImageSavedListener, CutListFragment.CutListListener {

    private final static String TAG = MemeCreatorActivityOld.class.getSimpleName();
    /**
     * Request code for CompositeGalleryScreen, used both by the first-layout launch and by
     * onAddCut; cutMode decides what happens with its result.
     */
    private final int requestGallery = 1;
    /**
     * Request code for MemeStylesActivity, whose result carries the chosen index under the "value"
     * extra.
     */
    private final int requestStyles = 60;
    /**
     * Holds only the most recently started decode task; each new load overwrites it, and onDestroy
     * cancels it only while it is running.
     */
    private AsyncTask<Object, Object, Bitmap> loadTask;
    /**
     * Set only when Save passes the permission check; onDestroy cancels it while it runs.
     */
    private ImageSaveTask saveTask;
    private View rootLayout;
    /**
     * Top and bottom captions, refreshed from AppPreferences every time showTextDialog opens and
     * written back when the user confirms.
     */
    private String memeTopText;
    private String memeBottomText;
    /**
     * Licence text taken from the launching intent; a null value hides the licence menu item and
     * blocks PhotoLicenseActivity.
     */
    private String licence;
    /**
     * Filled in onCreate and used by onPhotoPicked as the BitmapLoader bounds, so picks can only
     * arrive after onCreate has run.
     */
    private Point screenSize;
    private StickerViewMeme stickerView;
    private CutListFragment memeListFragment;
    /**
     * Starts true, but the first-layout listener sets it to false before opening the gallery, and
     * onAddCut sets it back to true.
     */
    boolean cutMode = true;
    /**
     * Style number from 1 to 4 with a default of 1; it is sent to MemeStylesActivity so the picker
     * opens on the current style, and is replaced by its result.
     */
    private int styleIndex = 1;

    static {
        // Enables vector drawables from resources for the whole process on older API levels, once,
        // when the class is loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Adds the fragment only when it is not already attached, because adding the same instance
     * twice makes FragmentManager throw; commit() schedules the transaction and does not run it at
     * once.
     */
    private void addFragment(int containerViewId, Fragment fragment,
                             String fragmentTag, int enterAnim, int exitAnim) {
        if (!fragment.isAdded()) {
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.setCustomAnimations(enterAnim, exitAnim);
            mFragmentTransaction.add(containerViewId, fragment, fragmentTag);
            mFragmentTransaction.commit();
        }
    }

    /**
     * Decodes in two passes: first bounds only, then pixels with a power-of-two inSampleSize, then
     * rotates by the EXIF angle. Example: on a 1080x1920 screen REQUIRED_SIZE is 1080, and a
     * 4000x3000 photo halves once to 2000x1500; a second halving would give 1000x750, below 1080,
     * so the sample size stays 2. It is called from doInBackground, so it runs on a worker thread.
     */
    private Bitmap loadSampledBitmap(String path) throws FileNotFoundException {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        File f = new File(path);

        BitmapFactory.Options o = new BitmapFactory.Options();
        // The bounds pass fills outWidth and outHeight without allocating pixels; it uses up its
        // stream, so a second stream is opened for the real decode.
        o.inJustDecodeBounds = true;
        FileInputStream boundsIn = new FileInputStream(f);
        try {
            BitmapFactory.decodeStream(boundsIn, null, o);
        } finally {
            ImageUtils.closeQuietly(boundsIn);
        }
        int sampleScale = 1;
        int rotate = 0;
        // If EXIF cannot be read, the failure is reported and rotate stays 0, so the image keeps
        // its stored orientation.
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

            // Only the three rotation tags change the angle; flipped or transposed orientations
            // fall to default and are not rotated.
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotate = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;

                default:
                    break;
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        int REQUIRED_SIZE = (width < height) ? width : height;
        // If the bounds pass could not read a size, the fields are -1, so -1/2 is 0, which is
        // below REQUIRED_SIZE; the loop exits at once and the sample size stays 1.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        // Double the sample size while both halved sides still reach the smaller screen side
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
                break;
            width_tmp /= 2;
            height_tmp /= 2;
            sampleScale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = sampleScale;
        FileInputStream decodeIn = new FileInputStream(f);
        Bitmap bm1;
        try {
            bm1 = BitmapFactory.decodeStream(decodeIn, null, o2);
        } finally {
            ImageUtils.closeQuietly(decodeIn);
        }
        // The rotated copy is a new bitmap, so the sampled original is recycled at once and two
        // full bitmaps are not held for long.
        if (rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            Bitmap rotated = Bitmap.createBitmap(bm1, 0, 0, bm1.getWidth(), bm1.getHeight(), matrix, true);
            bm1.recycle();
            bm1 = rotated;
        }
        return bm1;
    }

    @Deprecated
    @SuppressLint({"NewAmMemeLayoutFragmentpi", "NewApi"})
    private static Point getScreenSize(Display d) {
        Point p = new Point();
        try {
            d.getSize(p);
        } catch (NoSuchMethodError e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            p.x = d.getWidth();
            p.y = d.getHeight();
        }
        return p;
    }

    /**
     * With no banner, the ad view is hidden and both the bottom bar and the fragment container are
     * pinned to the parent bottom, so they take the space the ad would use. Otherwise a default
     * request is loaded into the view.
     */
    private void setupBannerAd() {
        AdView adView = findViewById(R.id.adView);

        if (MainActivity.sessionCount < AdManager.maxLoadRetries || MainActivity.isAdFree) {
            adView.setVisibility(View.GONE);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                    findViewById(R.id.layoutBottomBar).getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            lp = (RelativeLayout.LayoutParams)
                    findViewById(R.id.layout_fragment).getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        } else {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }
    }

    private void removeFragment(Fragment f) {
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.remove(f);
        mFragmentTransaction.commit();
    }

    /**
     * Request code 20 here must match the check in onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        // Provide an additional rationale to the user if the permission was not granted
        // and the user would benefit from additional context for the use of the permission.
        // Display a SnackBar with a button to request the missing permission.
        if (ActivityCompat.shouldShowRequestPermissionRationale(MemeCreatorActivityOld.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i("CreateCollageScreen",
                    "Displaying permission rationale to provide additional context.");
            Snackbar.make(rootLayout, R.string.permission_rationale_write,
                            Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.done, new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            ActivityCompat.requestPermissions(MemeCreatorActivityOld.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    20);
                        }
                    }).show();
        } else {

            // Request the permission directly.
            ActivityCompat.requestPermissions(MemeCreatorActivityOld.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    20);
        }
    }

    /**
     * Redraws at once, because the view renders with the style index it is given.
     */
    private void setStyle(int style) {
        stickerView.setSTYLE_INDEX(style);
        stickerView.invalidate();
    }

    @Override
    public void onPhotoPicked(String path) {
        BitmapLoader bmpLoader = new BitmapLoader(this, screenSize.x, screenSize.y);
        if (!TextUtils.isEmpty(path)) {
            Bitmap bitmap = bmpLoader.loadBitmap(path, true);
            getResources();
            if (bitmap != null) {
                stickerView.setBackground(bitmap, false);
            }
        }
    }

    @Override
    public void onSaved(File imgFile) {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("imageUrl", imgFile.getPath());
        startActivity(intent);
    }

    /**
     * Setting cutMode makes the gallery result under requestGallery go to AICutActivityInPaint instead of
     * being loaded as the background.
     */
    @Override
    public void onAddCut() {
        cutMode = true;
        Intent intent = new Intent(this, CompositeGalleryScreen.class);
        intent.putExtra("isCutSelected", true);
        intent.putExtra("isAiCutSelected", true);
        intent.putExtra("title", getString(R.string.title_choose_photo_to_cut));
        intent.putExtra("extra_feature_type", CompositeGalleryScreen.FeatureType.AI_CUT.toString());
        intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.CROPPED.toString());
        // The result arrives in onActivityResult under requestGallery with cutMode true.
        startActivityForResult(intent, requestGallery);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (resultCode != RESULT_OK && requestCode == requestGallery) {
            finish();
        } else if (resultCode != RESULT_OK && requestCode == 30) {
                memeListFragment.reloadImages();
        } else if (resultCode == RESULT_OK && data != null) {

            switch (requestCode) {
                case requestGallery:
                    final String path = data.getStringExtra("path");
                    // In cut mode, the picked photo is sent to AICutActivityInPaint, and its edited cut
                    // comes back under request code 40. The licence is forwarded only when the
                    // gallery supplied one.
                    if (cutMode) {
                        final Intent intent = new Intent(this, AICutActivityInPaint.class);
                        intent.putExtra("result_return", true);
                        intent.putExtra("isCutForPaste", true);
                        intent.putExtra("url", path);
                        if (data.getStringExtra("licence") != null) {
                            intent.putExtra("licence",
                                    data.getStringExtra("licence"));
                        }
                        startActivityForResult(intent, 40);
                    } else {
                        // The licence is read again from the launching intent, not from the
                        // gallery result, and invalidateOptionsMenu reruns onCreateOptionsMenu so
                        // the licence item's visibility follows it.
                        if (getIntent() != null) {
                            licence = getIntent().getStringExtra("licence");
                            invalidateOptionsMenu();
                        }
                        if (path == null) {
                            this.finish();
                            return;

                        }
                        // onPreExecute builds the progress dialog on the UI thread, the decode
                        // runs in doInBackground, and onPostExecute is back on the UI thread. A
                        // missing file yields null, so the dialog is dismissed and the background
                        // is not changed.
                        loadTask = new AsyncTask<Object, Object, Bitmap>() {

                            ProcessDialog progressHelper;

                            @Override
                            protected void onPreExecute() {
                                progressHelper = new ProcessDialog(MemeCreatorActivityOld.this);
                                super.onPreExecute();
                            }

                            @Override
                            protected Bitmap doInBackground(Object... params) {
                                try {
                                    return loadSampledBitmap(path);
                                } catch (FileNotFoundException e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    return null;
                                }
                            }

                            @Override
                            protected void onPostExecute(Bitmap info) {
                                if (progressHelper != null) {
                                    progressHelper.dismiss();
                                }

                                if (info != null) {
                                    stickerView.setBackground(info, false);
                                    // Only this first background load opens the caption dialog by
                                    // itself; loads after cut editing do not.
                                    showTextDialog();
                                    stickerView.invalidate();
                                }
                            }

                        };
                        loadTask.execute();
                    }
                    break;
                // Result of AdvanceEditScreen: the cut list is refreshed so the new cut appears,
                // and the edited image is then decoded and set as the background the same way.
                case 30:

                    final String path1 = data.getStringExtra("path");
                    if (path1 != null) {

                        memeListFragment.reloadImages();

                        loadTask = new AsyncTask<Object, Object, Bitmap>() {

                            ProcessDialog progressHelper;

                            @Override
                            protected void onPreExecute() {
                                progressHelper = new ProcessDialog(MemeCreatorActivityOld.this);
                                super.onPreExecute();
                            }

                            @Override
                            protected Bitmap doInBackground(Object... params) {
                                try {
                                    return loadSampledBitmap(path1);
                                } catch (FileNotFoundException e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    return null;
                                }
                            }

                            @Override
                            protected void onPostExecute(Bitmap info) {
                                if (progressHelper != null) {
                                    progressHelper.dismiss();
                                }

                                if (info != null) {
                                    stickerView.setBackground(info, false);
                                    stickerView.invalidate();
                                }
                            }

                        };
                        loadTask.execute();
                    }
                    break;
                // Result of AICutActivityInPaint: the "open_advance_edit" flag decides whether the
                // cut goes on to AdvanceEditScreen, which returns under 30, or is loaded here at
                // once.
                case 40:
                    final String editedCutPath = data.getStringExtra("path");
                    if(editedCutPath != null){
                        final boolean isAdvanceEdit = data.getBooleanExtra("open_advance_edit", false);

                        if(isAdvanceEdit){
                            Intent advanceIntent = new Intent(this, AdvanceEditScreen.class);
                            advanceIntent.putExtra("editimagepath", editedCutPath);
                            advanceIntent.putExtra("result return", true);
                            startActivityForResult(advanceIntent, 30);
                        }else{

                            // Unlike case 30, this checks the list fragment first, because the cut
                            // flow can finish before the list has ever been added.
                            if(memeListFragment != null && memeListFragment.isAdded()){
                                memeListFragment.reloadImages();
                            }
                            loadTask = new AsyncTask<Object, Object, Bitmap>() {

                                ProcessDialog progressHelper;

                                @Override
                                protected void onPreExecute() {
                                    progressHelper = new ProcessDialog(MemeCreatorActivityOld.this);
                                    super.onPreExecute();
                                }

                                @Override
                                protected Bitmap doInBackground(Object... params) {
                                    try {
                                        return loadSampledBitmap(editedCutPath);
                                    } catch (FileNotFoundException e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        return null;
                                    }
                                }

                                @Override
                                protected void onPostExecute(Bitmap info) {
                                    if (progressHelper != null) {
                                        progressHelper.dismiss();
                                    }

                                    if (info != null) {
                                        stickerView.setBackground(info, false);
                                        stickerView.invalidate();
                                    }
                                }

                            };
                            loadTask.execute();
                        }

                    }
                    break;
                case requestStyles:
                    // If the extra is missing, the style falls back to 1.
                    styleIndex = data.getIntExtra("value", 1);
                    setStyle(styleIndex);
                    break;
                default:
                    break;
            }
        }

        // Passing the result to the superclass lets the fragment machinery deliver results that
        // belong to fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (memeListFragment != null && memeListFragment.isVisible()) {
            removeFragment(memeListFragment);
        } else {
            if (AdManager.isInterstitialReady(getApplication())) {
                AdManager.showInterstitial(MemeCreatorActivityOld.this);
            }
            exitScreen();
        }
    }

    /**
     * Each action is wired to both an icon id and a text id, so both views lead to the same
     * branch.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imageViewAddMeme:
            case R.id.txt_add_meme:
                // A new fragment instance replaces the field unless the list is already added.
                // addFragment checks isAdded() again before adding it.
                if (memeListFragment == null || !memeListFragment.isAdded()) {
                    memeListFragment = CutListFragment.newInstance();
                }

                if (!memeListFragment.isAdded()) {
                    addFragment(R.id.layout_fragment, memeListFragment, null,
                            R.anim.paste_cut_list_slide_in_from_left, R.anim.paste_cut_list_slide_out_to_right);

                }
                break;
            case R.id.txt_meme_gallery:
            case R.id.imageViewGallery:
                // The current index goes with the intent so the picker opens with that style
                // checked.
                Intent intent = new Intent(this, MemeStylesActivity.class);
                intent.putExtra("value", styleIndex);
                startActivityForResult(intent, requestStyles);
                break;
            case R.id.txt_add_text:
            case R.id.imageViewAddText:
                showTextDialog();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meme_creator_old);

        Toolbar actionBar = (Toolbar) findViewById(R.id.memeMakerAction_bar);
        setSupportActionBar(actionBar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The result is kept for onPhotoPicked, which bounds its decode to this size.
        screenSize = getScreenSize(
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay());

        stickerView = (StickerViewMeme) findViewById(R.id.stickerViewMeme);

        final Intent intent = getIntent();
        if (intent != null) {
            licence = intent.getStringExtra("licence");
        }
        findRootLayout();

        // The listener removes itself first so the gallery opens only once, after the first
        // layout. cutMode false makes the result load as the background.
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                cutMode = false;
                Intent intent = new Intent(MemeCreatorActivityOld.this, CompositeGalleryScreen.class);
                intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
                intent.putExtra("title", getString(R.string.title_gallery_meme_creator));
                startActivityForResult(intent, requestGallery);
            }
        });


        // All four callbacks are empty, so gestures on stickers cause no action in this activity.
        stickerView.setOnActionListener(new StickerViewMeme.OnActionListener() {
            @Override
            public void onItemScale(Object info, boolean inScaling) {
            }

            @Override
            public void onItemEdit(StickerItem item, TouchHandler.TouchState info) {
            }

            @Override
            public void onItemTouch(Object info, TouchHandler.TouchState action) {
            }

            @Override
            public void onItemDrag(Object info, boolean inDragging) {
            }

        });


        setupBannerAd();

        // A ready interstitial is shown on entry as well as on exit.
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial(MemeCreatorActivityOld.this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar
        getMenuInflater().inflate(R.menu.menu_meme_creator, menu);

        // The licence item is inflated visible and hidden only when there is no licence.
        if (licence == null) {
            menu.findItem(R.id.imgShowLicence).setVisible(false);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Only tasks in the RUNNING state are cancelled; cancel(true) also interrupts the worker
        // thread.
        if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
            saveTask.cancel(true);
            saveTask = null;
        }
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_save) {

            // The bitmap is rendered before the permission check, so when permission has to be
            // asked it is dropped; the grant handler only shows a Snackbar, so the user taps Save
            // again.
            Bitmap saveImg = stickerView.getFinalBitmap();

            // Check if the permission is already available.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ||
                    (androidx.core.content.ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {

                saveTask = new ImageSaveTask(MemeCreatorActivityOld.this, saveImg, true,
                        MemeCreatorActivityOld.this);
                saveTask.execute();
            } else {
                requestStoragePermission();
            }

            return false;
        } else if (id == android.R.id.home) {
            exitScreen();


        } else if (id == R.id.imgShowLicence) {

            if (licence != null) {
                Intent i = new Intent(this, PhotoLicenseActivity.class);
                i.putExtra("license", licence);
                startActivity(i);

            }

        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 20) {
            // Request for write storage permission.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted.
                Snackbar.make(rootLayout,
                                R.string.permision_available_write, Snackbar.LENGTH_SHORT)
                        .show();

            } else {
                // Permission request was denied.
                Snackbar.make(rootLayout,
                                R.string.write_permissions_not_granted, Snackbar.LENGTH_SHORT)
                        .setAction(R.string.goToPermissionSetting,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ImageUtils.openAppSettings(MemeCreatorActivityOld.this);

                                    }
                                })
                        .show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Prefills the fields with the captions last saved in AppPreferences, so text carries over
     * between sessions. Yes applies both captions to the sticker view and saves them; No closes
     * the dialog and changes nothing.
     */
    public void showTextDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);

        final EditText topEditText = (EditText) dialog.findViewById(R.id.editTextTop);
        final EditText bottomEditText = (EditText) dialog.findViewById(R.id.editTextBottom);

        memeTopText = AppPreferences.getMemeMessage1(this);
        memeBottomText = AppPreferences.getMemeMessage2(this);

        // A saved caption made only of whitespace is not shown, so the field stays empty.
        if (memeTopText != null && memeTopText.trim().length() > 0) {
            topEditText.setText(memeTopText);
        }

        if (memeBottomText != null && memeBottomText.trim().length() > 0) {
            bottomEditText.setText(memeBottomText);
        }

        Button yesBtn = (Button) dialog.findViewById(R.id.btnYes);
        Button noBtn = (Button) dialog.findViewById(R.id.btnNo);

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is kept untrimmed, and empty captions are also applied and saved.
                memeTopText = topEditText.getText().toString();
                memeBottomText = bottomEditText.getText().toString();

                stickerView.setTexts(memeTopText, memeBottomText);

                AppPreferences.setMemeMessage1(MemeCreatorActivityOld.this, memeTopText);
                AppPreferences.setMemeMessage2(MemeCreatorActivityOld.this, memeBottomText);
                dialog.dismiss();
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void findRootLayout() {
        rootLayout = findViewById(R.id.root_layout_activity_meme_creator);
    }


    private void exitScreen() {
        finish();
    }


    @Override
    public void onCancel() {
        onBackPressed();
    }

    @Override
    public void onConfirm() {
        onBackPressed();
    }
}
