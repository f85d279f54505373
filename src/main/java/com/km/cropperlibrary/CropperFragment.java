/*
 * Hosts a CropImageView, loads a source image into it and turns a finished crop into shared static
 * results. The host activity gives it the image URI when the fragment attaches, so the view set up
 * in onViewCreated can start loading that URI. The view's current settings then go to the activity
 * through reportSettingsToActivity, and changes come back through applyCropSettings. Cropping is
 * asynchronous: cropImage starts it, and onGetCroppedImageComplete receives the bitmap.
 * handleCropResult then stores the bitmap and crop window in static fields before telling the
 * result listener, or shows a toast on failure.
 */
package com.km.cropperlibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.km.cropperlibrary.cropper.CropImage;
import com.km.cropperlibrary.cropper.CropImageView;
import com.km.cutpaste.util.R;
import listener.CropResultListener;

/**
 * The main screen fragment showing the cropping image and the settings that can be changed.
 */
public final class CropperFragment
        extends Fragment implements CropImageView.OnSetImageUriCompleteListener,
        CropImageView.OnGetCroppedImageCompleteListener {

    // Constant

    // The key (name) for the arguments Bundle entry used by this fragment for the preset
    private static final String PRESET_ARG_KEY = "DEMO_PRESET";

    /**
     * The last crop window, in pixels of the original image; set when a crop succeeds.
     */
    public static Rect cropRect;
    // Instance variables

    private CropPreset preset;
    /**
     * The crop image view showing the original image.
     */
    private CropImageView cropImageView;
    /**
     * Receives onCropFinished after a successful crop; it must be set through setResultListener
     * before a crop completes, since handleCropResult calls it without a null check.
     */
    CropResultListener resultListener;

    /**
     * The image URI that is currently set in the crop view.
     */
    private Uri sourceUri;

    /**
     * Last cropped bitmap, read from outside the fragment through this static field; only a later
     * successful crop replaces it.
     */
    public static Bitmap croppedBitmap;

    /**
     * Shared completion path for the view's async crop and for activity results; the error alone
     * decides between storing the result and showing a toast.
     */
    private void handleCropResult(Uri resultUri, Bitmap bitmap,
                                  Exception error) {
        if (error == null) {
            // When the crop shape is oval, the bitmap is passed through CropImage.toOvalBitmap
            // before being stored, so readers get the oval version.
            if (cropImageView.getCropShape() == CropImageView.CropShape.OVAL) {
                bitmap = CropImage.toOvalBitmap(bitmap);
            }

            // Both static results are written before the listener runs, because the listener in
            // this document, the activity, finishes straight away and the next screen reads them.
            croppedBitmap = bitmap;
            // PosterEditScreen reads the crop window, in pixels of the original photo.
            cropRect = cropImageView.getCropRect();
            resultListener.onCropFinished();

        } else {
            // The exception's message is appended directly after the localized failure text.
            Toast.makeText(getActivity(),
                    getString(R.string.image_crop_failed) + error.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Create a new CropperFragment instance.
     * Param preset the demo preset to show in the fragment
     */
    public static CropperFragment newInstance(CropPreset preset) {
        // The preset travels as its enum name in the arguments Bundle, so it survives fragment
        // re-creation; onAttach turns it back into the constant with valueOf.
        CropperFragment fragment = new CropperFragment();
        Bundle args = new Bundle();
        args.putString(PRESET_ARG_KEY, preset.name());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Load the image to crop.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initialize image crop view
        cropImageView = view.findViewById(R.id.cropImageView);
        // Both listeners point at this fragment, so load and crop completions come back here;
        // onDetach clears them again.
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnGetCroppedImageCompleteListener(this);

        // sourceUri was set by the activity's setCropperFragment during onAttach, which runs
        // before the view is created.
        cropImageView.setImageUriAsync(sourceUri);
        // then report the view's settings to the activity
        reportSettingsToActivity();
    }

    /**
     * Copies each setting onto the view in turn; aspectRatio must be non-null, since its first and
     * second values are read without a check.
     */
    public void applyCropSettings(CropSettings settings) {
        cropImageView.setScaleType(settings.scaleType);
        cropImageView.setCropShape(settings.cropShape);
        cropImageView.setGuidelines(settings.guidelines);
        cropImageView.setAspectRatio(settings.aspectRatio.first, settings.aspectRatio.second);
        cropImageView.setFixedAspectRatio(settings.fixedAspectRatio);
        cropImageView.setShowCropOverlay(settings.showCropOverlay);
        cropImageView.setShowProgressBar(settings.showProgressBar);
        cropImageView.setAutoZoomEnabled(settings.autoZoomEnabled);
        cropImageView.setMaxZoom(settings.maxZoom);

    }

    /**
     * Report the current cropping settings to the activity to reflect in the options.
     */
    public void reportSettingsToActivity() {
        // Reads the view's live settings into a fresh object, the reverse of applyCropSettings.
        CropSettings settings = new CropSettings();

        settings.scaleType = cropImageView.getScaleType();
        settings.cropShape = cropImageView.getCropShape();
        settings.guidelines = cropImageView.getGuidelines();
        settings.aspectRatio = cropImageView.getAspectRatio();
        settings.fixedAspectRatio = cropImageView.isFixAspectRatio();
        settings.showCropOverlay = cropImageView.isShowCropOverlay();
        settings.showProgressBar = cropImageView.isShowProgressBar();
        settings.autoZoomEnabled = cropImageView.isAutoZoomEnabled();
        settings.maxZoom = cropImageView.getMaxZoom();


        // Only the cropper activity receives the settings; any other host gets nothing.
        if (getActivity() instanceof CropperLibMainActivityLandscape) {
            ((CropperLibMainActivityLandscape) getActivity()).applySettings(settings);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results for request code 203 are handled; the result's error, if any, goes to the
        // failure toast in handleCropResult.
        if (requestCode == 203) {
            CropImage.ActivityResult result = CropImage.getActivityResult(intent);
            handleCropResult(result.getUri(), null, result.getError());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        // The arguments must come from newInstance; the stored name is mapped back to the enum
        // constant that onCreateView switches on.
        preset = CropPreset.valueOf(args.getString(PRESET_ARG_KEY));
        // Registering with the activity also hands this fragment the activity's image URI before
        // its view exists.
        if (activity instanceof CropperLibMainActivityLandscape) {
            ((CropperLibMainActivityLandscape) activity).setCropperFragment(this);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View view;
        // CUSTOM, the preset the activity uses, shares the rectangle layout with RECT; every
        // layout must contain a view with the id cropImageView for onViewCreated to find.
        switch (preset) {
            case RECT:
                view = inflater.inflate(R.layout.fragment_main_rect, container, false);
                break;
            case CIRCULAR:
                view = inflater.inflate(R.layout.fragment_main_oval, container, false);
                break;
            case CUSTOMIZED_OVERLAY:
                view = inflater.inflate(R.layout.fragment_main_customized, container, false);
                break;
            case MIN_MAX_OVERRIDE:
                view = inflater.inflate(R.layout.fragment_main_min_max, container, false);
                break;
            case SCALE_CENTER_INSIDE:
                view = inflater.inflate(R.layout.fragment_main_scale_center, container, false);
                break;
            case CUSTOM:
                view = inflater.inflate(R.layout.fragment_main_rect, container, false);
                break;
            default:
                throw new IllegalStateException("Unknown preset: " + preset);
        }
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // The guard covers a detach before onViewCreated ever ran, when the view was never looked
        // up.
        if (cropImageView != null) {
            cropImageView.setOnSetImageUriCompleteListener(null);
            cropImageView.setOnGetCroppedImageCompleteListener(null);
        }
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        // Only failures are reported; a successful load needs no action here.
        if (error != null) {
            Toast.makeText(getActivity(),
                    getString(R.string.image_load_failed) + error.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void cropImage() {
        // Returns at once; the bitmap arrives later in onGetCroppedImageComplete.
        cropImageView.getCroppedImageAsync();
    }

    public void rotateImage() {
        // Each call turns the image a further 90 degrees.
        cropImageView.rotateImage(90);
    }

    public void setImageUri(Uri imageUri) {
        // Only records the URI; the crop view reads it once, when onViewCreated runs.
        sourceUri = imageUri;
    }

    public void setResultListener(CropResultListener cropResultListener) {
        resultListener = cropResultListener;
    }

    @Override
    public void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error) {
        // This route has no URI; the bitmap from the view is the result.
        handleCropResult(null, bitmap, error);

    }
}
