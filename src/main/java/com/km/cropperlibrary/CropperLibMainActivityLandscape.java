/*
 * Runs a crop screen configured through Intent extras: the image comes from the Intent data,
 * icons, colors and title come from named extras, and further extras set aspect ratio, crop shape
 * and the rotation button. onCreate sets up the top bar and buttons and commits a CropperFragment
 * with the CUSTOM preset. That fragment registers itself through setCropperFragment when it
 * attaches, which hands it the image URI. The fragment then reports its view settings to
 * applySettings, which lays the Intent's ratio and shape choices over them and pushes them back.
 * Buttons forward to the fragment, and when a crop finishes onCropFinished sets RESULT_OK and
 * closes the screen.
 */
package com.km.cropperlibrary;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;

import ads.AdManager;
import com.km.cropperlibrary.cropper.CropImage;
import com.km.cropperlibrary.cropper.CropImageView;
import com.km.cutpaste.util.R;
import listener.CropResultListener;

public class CropperLibMainActivityLandscape
        extends AppCompatActivity implements CropResultListener {

    /**
     * Set only through setCropperFragment from the fragment's onAttach, not by
     * showCropperFragment; every method that uses it needs that attach to have happened first.
     */
    private CropperFragment cropperFragment;
    /**
     * Starts as the Intent data; after a picked image that needs storage permission, it holds the
     * picked URI until the permission answer for code 201 arrives.
     */
    private Uri imageUri;
    private boolean rectMode;
    private boolean ovalMode;
    private boolean showRotation;
    /**
     * Working copy of the crop settings; each applySettings call replaces it whole, then ratio and
     * shape buttons edit it before pushing it back to the fragment.
     */
    private CropSettings cropSettings = new CropSettings();
    //Default parameter set by developer
    private int rectIconRes;
    private int ovalIconRes;
    private int rotateIconRes;
    private int shapeBackgroundRes;
    private int topBarBackgroundColor;
    private int doneIconRes;
    private int backIconRes;
    private String titleText;
    private String cropperRatio;
    /**
     * Refilled from ASPECT_WIDTH and ASPECT_HEIGHT in applySettings; a value other than 1 in
     * either one fixes the ratio.
     */
    private int aspectWidth = 1;
    private int aspectHeight = 1;
    //Default parameter set by developer


    private AppCompatImageView rectShapeButton;
    private AppCompatImageView ovalShapeButton;
    private AppCompatImageView rotateButton;

    private TextView titleView;
    private AppCompatImageView backButton;
    private AppCompatImageView doneButton;


    /**
     * Top bar whose background comes from the "top bar background" extra or the default color.
     */
    RelativeLayout topBarContainer;

    // allow vector drawables to be loaded from resources
    static {
        // Runs once when the class loads, before any layout using vector drawables is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Shows the CropFragment for given demo preset
     */
    private void showCropperFragment(CropPreset preset) {
        // show cropper fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // This local instance is not stored in the field; the field gets it once the fragment
        // attaches and calls setCropperFragment.
        CropperFragment cropperFragment =
                CropperFragment.newInstance(preset);
        // The listener is set before the commit, so it is in place before any crop can finish.
        cropperFragment.setResultListener(this);
        fragmentManager.beginTransaction().
                replace(R.id.container1, cropperFragment).commit();

    }


    //Cropping Ratio code

    private void resetRatioButtons() {
        ((TextView) findViewById(R.id.textview_onebyone)).setBackgroundColor(
                Color.TRANSPARENT);
        ((TextView) findViewById(R.id.textview_foutbythree)).setBackgroundColor(
                Color.TRANSPARENT);
        ((TextView) findViewById(R.id.textview_free_size)).setBackgroundColor(Color.TRANSPARENT);
        ((TextView) findViewById(R.id.textview_sixtinbynine)).setBackgroundColor(
                Color.TRANSPARENT);
        ((TextView) findViewById(R.id.textview_ninebysixtin)).setBackgroundColor(
                Color.TRANSPARENT);
    }


    @Override
    public void onCropFinished() {
        // The results live in CropperFragment's static fields; only RESULT_OK is returned, with no
        // data Intent.
        setResult(RESULT_OK);
        finish();
    }

    public void setCropperFragment(CropperFragment cropperFragment) {
        this.cropperFragment = cropperFragment;
        // Called during the fragment's onAttach, so the URI is in place before the fragment's view
        // starts loading it.
        cropperFragment.setImageUri(imageUri);
    }

    /**
     * Listener for demo-generated settings objects that show the current settings in the demo.
     */

    public void applySettings(CropSettings settings) {
        // The incoming settings, read from the fragment's view, replace the local copy, so the
        // free-size default set in onCreate is overwritten by the view's own values.
        cropSettings = settings;

        // Both extras default to 1. They fix the ratio unless both are 1; otherwise the
        // string extra "extra_cropper_ratio" is checked.
        aspectWidth = getIntent().getIntExtra("ASPECT_WIDTH", 1);
        aspectHeight = getIntent().getIntExtra("ASPECT_HEIGHT", 1);
        // For example, ASPECT_WIDTH 3 with no height gives a fixed 3:1 window and hides the ratio
        // bar; extras of 1 and 1 fall through to the string extra, so a fixed 1:1 ratio must be
        // asked for as "1:1".
        if (aspectWidth != 1 || aspectHeight != 1) {

            findViewById(R.id.layout_ratio).setVisibility(View.GONE);
            cropSettings.fixedAspectRatio = true;
            cropSettings.aspectRatio = new Pair<>(aspectWidth, aspectHeight);
            cropperFragment.applyCropSettings(cropSettings);
        } else {

            cropperRatio = getIntent().getStringExtra("extra_cropper_ratio");

            // Without the string extra, the ratio bar stays visible and the view's settings are
            // left as reported.
            if (cropperRatio != null) {
                findViewById(R.id.layout_ratio).setVisibility(View.GONE);
                cropSettings.fixedAspectRatio = true;
                // An unlisted string still leaves fixedAspectRatio true with the ratio the view
                // reported; "FREE" turns fixing off.
                switch (cropperRatio) {
                    case "1:1":
                        cropSettings.aspectRatio = new Pair<>(1, 1);
                        break;
                    case "4:3":
                        cropSettings.aspectRatio = new Pair<>(4, 3);
                        break;
                    case "9:16":
                        cropSettings.aspectRatio = new Pair<>(9, 16);
                        break;
                    case "16:9":
                        cropSettings.aspectRatio = new Pair<>(16, 9);
                        break;
                    case "FREE":
                        cropSettings.fixedAspectRatio = false;
                        break;
                }
                cropperFragment.applyCropSettings(cropSettings);
            }
        }

        // Rect mode wins when both extras are true; with neither, both shape buttons are hidden.
        // Only oval mode changes the view's shape here.
        rectMode = getIntent().getBooleanExtra("extra_cropper_rect", false);
        ovalMode = getIntent().getBooleanExtra("extra_cropper_oval", false);

        // The rotation button is shown unless the caller passes false.
        showRotation = getIntent().getBooleanExtra("show_rotation_button", true);
        if (rectMode) {
            findViewById(R.id.imgView_shape_rectangle).setVisibility(View.VISIBLE);
            findViewById(R.id.imgView_oval).setVisibility(View.GONE);
        } else if (ovalMode) {
            findViewById(R.id.imgView_shape_rectangle).setVisibility(View.GONE);
            findViewById(R.id.imgView_oval).setVisibility(View.VISIBLE);
            cropSettings.cropShape = CropImageView.CropShape.OVAL;
            cropperFragment.applyCropSettings(cropSettings);
        } else {
            findViewById(R.id.imgView_shape_rectangle).setVisibility(View.GONE);
            findViewById(R.id.imgView_oval).setVisibility(View.GONE);
        }
        findViewById(R.id.imgView_rotate).setVisibility(showRotation ? View.VISIBLE : View.GONE);
    }

    //On activity result code
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request code 200 are read as a picked image; its URI either waits in
        // imageUri for the permission answer or goes straight to the fragment.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                this.imageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        201);
            } else {
                // no permissions required or already granted
                cropperFragment.setImageUri(imageUri);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The interstitial is shown, when ready, before the normal back handling closes the
        // screen.
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial(this);
        }
        super.onBackPressed();
    }

    public void onClick(View v) {
        int id = v.getId();
        // Every ratio click first clears all ratio highlights and assumes a fixed ratio; only free
        // size turns fixing off again. For example, tapping 16:9 highlights that label, sets the
        // pair (16, 9) and pushes the whole settings copy to the fragment.
        resetRatioButtons();
        cropSettings.fixedAspectRatio = true;

        if (id == R.id.textview_onebyone) {
            ((TextView) findViewById(R.id.textview_onebyone)).setBackgroundResource(
                    R.drawable.bg_roundrect);
            cropSettings.aspectRatio = new Pair<>(1, 1);
        } else if (id == R.id.textview_foutbythree) {
            ((TextView) findViewById(R.id.textview_foutbythree)).setBackgroundResource(
                    R.drawable.bg_roundrect);
            cropSettings.aspectRatio = new Pair<>(4, 3);
        } else if (id == R.id.textview_free_size) {
            ((TextView) findViewById(R.id.textview_free_size)).setBackgroundResource(
                    R.drawable.bg_roundrect);
            cropSettings.fixedAspectRatio = false;
        } else if (id == R.id.textview_sixtinbynine) {
            ((TextView) findViewById(R.id.textview_sixtinbynine)).setBackgroundResource(
                    R.drawable.bg_roundrect);
            cropSettings.aspectRatio = new Pair<>(16, 9);
        } else if (id == R.id.textview_ninebysixtin) {
            ((TextView) findViewById(R.id.textview_ninebysixtin)).setBackgroundResource(
                    R.drawable.bg_roundrect);
            cropSettings.aspectRatio = new Pair<>(9, 16);
        }
        cropperFragment.applyCropSettings(cropSettings);
    }

    public void onClickBackButton(View v) {
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial(this);
        }
        // finish comes first, then onDetach is called directly, which clears the fragment's view
        // listeners straight away.
        finish();
        cropperFragment.onDetach();
    }

    //Set Shape on image view
    public void onClickShapeOval(View view) {
        // Only the shape changes; the rest of cropSettings is sent again as it stands.
        cropSettings.cropShape = CropImageView.CropShape.OVAL;
        cropperFragment.applyCropSettings(cropSettings);
    }

    public void onClickShapeRectangle(View view) {
        cropSettings.cropShape = CropImageView.CropShape.RECTANGLE;
        cropperFragment.applyCropSettings(cropSettings);
    }

    //Lifecycle event override
    @Override
    protected void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        // Landscape is requested only when IS_LANDSCAPE is true; it defaults to false.
        boolean isLandscape = getIntent().getBooleanExtra("IS_LANDSCAPE", false);
        if (isLandscape) {
            setLandscape(this);
        }
        setContentView(R.layout.cropper_activity);


        // May be null when the caller sent no data; it is passed on to the fragment unchanged.
        imageUri =
                getIntent().getData(); //get image uri by intent data
        //Developer set parameter
        rectIconRes = getIntent().getIntExtra("icon for shape rectangle",
                R.drawable.ic_reactangle);
        // Each resource extra falls back to a library default when it is absent, so callers can
        // override any subset.
        ovalIconRes = getIntent().getIntExtra("icon for shape oval", R.drawable.ic_oval);
        rotateIconRes =
                getIntent().getIntExtra("icon for shape rotate", R.drawable.ic_rotate);
        shapeBackgroundRes = getIntent().getIntExtra("background color for shape",
                R.drawable.cropper_lib_selector_main_button);
        titleText = getIntent().getStringExtra("title name");
        doneIconRes = getIntent().getIntExtra("icon for done button",
                R.drawable.cropper_lib_ic_done);
        backIconRes = getIntent().getIntExtra("icon for back button",
                R.drawable.cropper_lib_ic_back);
        // The default color is resolved from resources once, here.
        topBarBackgroundColor = getIntent().getIntExtra("top bar background",
                getResources().getColor(R.color.uppar_background));

        //Developer set parameter

        if (instanceState == null) {
            // Only on a fresh start; after re-creation the fragment manager restores the existing
            // fragment instead of adding a second one.
            CropPreset preset = CropPreset.CUSTOM;
            showCropperFragment(preset);
        }

        //Get view reference
        titleView = (TextView) findViewById(R.id.txtTitle);
        rectShapeButton = (AppCompatImageView) findViewById(R.id.imgView_shape_rectangle);
        ovalShapeButton = (AppCompatImageView) findViewById(R.id.imgView_oval);
        rotateButton = (AppCompatImageView) findViewById(R.id.imgView_rotate);
        backButton = (AppCompatImageView) findViewById(R.id.btn_back);
        doneButton = (AppCompatImageView) findViewById(R.id.btn_done);
        topBarContainer = (RelativeLayout) findViewById(R.id.topbar_container);

        // The color is applied even when the extra is absent, using the default read above.
        topBarContainer.setBackgroundColor(topBarBackgroundColor);

        //Get view reference

        //Set view property here
        rectShapeButton.setBackgroundResource(shapeBackgroundRes);
        //Set icon image
        rectShapeButton.setImageResource(rectIconRes);
        ovalShapeButton.setBackgroundResource(shapeBackgroundRes);
        //Set icon image
        ovalShapeButton.setImageResource(ovalIconRes);
        rotateButton.setBackgroundResource(shapeBackgroundRes);
        //Set icon image
        rotateButton.setImageResource(rotateIconRes);
        //Set done icon image
        doneButton.setImageResource(doneIconRes);
        //Set back icon image
        backButton.setImageResource(backIconRes);
        //Set title

        if (titleText != null) {

            // Without the "title name" extra, the layout's own title text is kept.
            titleView.setText(titleText);

        }

        //Set view property here
        ((TextView) findViewById(R.id.textview_free_size)).setBackgroundResource(
                R.drawable.bg_roundrect);
        // Free size starts highlighted and unfixed; applySettings later replaces this copy with
        // the view's own settings.
        cropSettings.fixedAspectRatio = false;

        // An interstitial is also shown at launch when one is ready.
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial(this);
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Relies on the fragment having attached already, since cropperFragment is only set then;
        // this runs applySettings again, on top of the report made from the fragment's
        // onViewCreated.
        super.onPostCreate(savedInstanceState);
        // we need to tell the fragment's initial settings to the activity for the initial view state
        cropperFragment.reportSettingsToActivity();
    }

    //permission receive
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant for code 2011 opens the image picker; a denial or an empty result shows the
        // cancel toast.
        if (requestCode == 2011) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CropImage.startPickImageActivity(this);
            } else {
                Toast.makeText(this, getString(R.string.cancelling_required_permissions_are_not_granted), Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == 201) {
            // Code 201 continues the pick from onActivityResult: the stored URI goes to the
            // fragment only when it is present and the permission was granted.
            if (imageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cropperFragment.setImageUri(imageUri);
            } else {
                Toast.makeText(this, getString(R.string.cancelling_required_permissions_are_not_granted), Toast.LENGTH_LONG).show();
            }
        }
    }

    //property set
    public static void setLandscape(Activity activity) {
        // Requests a fixed landscape orientation for the given activity.
        activity.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void onClickCropDone(View v) {
        // The result arrives asynchronously through the fragment and ends in onCropFinished.
        cropperFragment.cropImage();
    }

    public void onClickRotate(View v) {
        // Each tap turns the image a further 90 degrees.
        cropperFragment.rotateImage();
    }
}
