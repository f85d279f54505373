/*
 * Shows the source face image and the destination body image after a face swap could not use one
 * or both of them, and marks which side failed. onCreate reads the paths, error flags and optional
 * FaceItem objects from the launching intent, then bindViews draws the images, status buttons and
 * guide text. The two change handlers open CompositeGalleryScreen with request code 200 for the
 * face or 201 for the body. onActivityResult stores the new pick, clears that side's flag, and
 * once both flags are false returns both paths and both FaceItems to the caller and finishes.
 */
package com.km.cutpaste;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.km.cutpaste.util.R;

import app.model.FaceItem;
import ads.AdManager;

public class FaceErrorScreen extends AppCompatActivity {

    static {
        // Runs once when the class loads, before any instance inflates its layout, so vector
        // drawable resources can be set on the compat widgets used here.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Each path comes either straight from an extra or from a FaceItem's base path plus its file
     * name; when a FaceItem is present, its path replaces the extra.
     */
    private String srcPath, dstPath;
    private AppCompatImageView srcImageView, dstImageView;
    private AppCompatButton srcFaceButton, dstBodyButton;
    /**
     * True means that side still has to be replaced; a result is returned only when both are
     * false.
     */
    private boolean faceError, bodyError;
    /**
     * Null when the image came from a plain path; either value is passed back unchanged in the
     * result intent.
     */
    private FaceItem srcPopularFace;
    private FaceItem dstPopularFace;

    private TextView correctText;
    private TextView errorText;

    private FloatingActionButton faceButton;
    private FloatingActionButton bodyButton;


    /**
     * Reads srcPath, dstPath and both flags, so it must run after onCreate has filled them. Later
     * picks in onActivityResult reload only the image views, not these buttons.
     */
    private void bindViews() {

        correctText = findViewById(R.id.txt_correct);
        errorText = findViewById(R.id.txt_error);
        faceButton = findViewById(R.id.fab_face);
        bodyButton = findViewById(R.id.fab_body);
        srcImageView = findViewById(R.id.image_src);
        dstImageView = findViewById(R.id.image_dest);
        srcFaceButton = findViewById(R.id.btn_src_face);
        dstBodyButton = findViewById(R.id.btn_dst_body);

        Glide.with(this).load(srcPath).into(srcImageView);
        Glide.with(this).load(dstPath).into(dstImageView);

        // A failed side gets the close icon, an unselected button and a visible change button; a
        // good side gets the done icon, a selected button and an INVISIBLE change button, which
        // keeps its layout space, unlike GONE.
        if (faceError) {
            faceButton.setImageResource(R.drawable.ic_face_swap_close);
            faceButton.setSelected(false);
            srcFaceButton.setVisibility(View.VISIBLE);
        } else {
            faceButton.setSelected(true);
            faceButton.setImageResource(R.drawable.ic_face_swap_done);
            srcFaceButton.setVisibility(View.INVISIBLE);
        }

        if (bodyError) {
            bodyButton.setImageResource(R.drawable.ic_face_swap_close);
            bodyButton.setSelected(false);
            dstBodyButton.setVisibility(View.VISIBLE);
        } else {
            bodyButton.setSelected(true);
            bodyButton.setImageResource(R.drawable.ic_face_swap_done);
            dstBodyButton.setVisibility(View.INVISIBLE);
        }

        int sdk = Build.VERSION.SDK_INT;

        // The tint is a color state list, so the selected state set above picks the button color.
        bodyButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_face_error));
        faceButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_face_error));

        String errorGuide = getString(R.string.txt_face_error_guide);

        // The guide strings hold HTML markup shown as spans; the two-argument fromHtml exists only
        // from API 24 (N), so older devices use the single-argument form.
        if (sdk >= Build.VERSION_CODES.N) {
            Spanned spanned = Html.fromHtml(errorGuide, Html.FROM_HTML_MODE_LEGACY);
            errorText.setText(spanned);
        } else {
            Spanned spanned = Html.fromHtml(errorGuide);
            errorText.setText(spanned);
        }

        String correctGuide = getString(R.string.txt_face_correct_guide);

        if (sdk >= Build.VERSION_CODES.N) {
            Spanned spanned = Html.fromHtml(correctGuide, Html.FROM_HTML_MODE_LEGACY);
            correctText.setText(spanned);
        } else {
            Spanned spanned = Html.fromHtml(correctGuide);
            correctText.setText(spanned);
        }

    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled pick leaves every field as it was; super is still called below.
        if (resultCode == Activity.RESULT_OK) {

            // 200 is the face pick started by onChangeFaceClick.
            if (requestCode == 200) {
                if (data != null) {

                    // A chosen popular face takes precedence over the plain "path" extra.
                    srcPopularFace = (FaceItem) data.getSerializableExtra("popularFace");

                    if (srcPopularFace != null) {
                        srcPath = srcPopularFace.getBasePath() + srcPopularFace.getFileName();
                    } else {
                        srcPath = data.getStringExtra("path");
                    }

                }

                // A non-null path clears faceError. The result is returned only if bodyError is
                // already false; otherwise the screen stays open so the body can be replaced.
                if (srcPath != null) {
                    Glide
                            .with(this)
                            .load(srcPath)
                            .into(srcImageView);

                    faceError = false;

                    if (!bodyError) {

                        // The caller reads the keys "src", "dest", "popularFaceDataSrc" and
                        // "popularFaceDataDst"; either FaceItem may be null.
                        Intent intent = new Intent();
                        intent.putExtra("src", srcPath);
                        intent.putExtra("dest", dstPath);
                        intent.putExtra("popularFaceDataSrc", srcPopularFace);
                        intent.putExtra("popularFaceDataDst", dstPopularFace);
                        setResult(Activity.RESULT_OK, intent);
                        finish();

                    }

                }

            }

            // Same steps as the face branch, for the body pick started by onChangeBodyClick, and
            // it checks faceError before returning.
            if (requestCode == 201) {
                if (data != null) {

                    dstPopularFace = (FaceItem) data.getSerializableExtra("popularFace");

                    if (dstPopularFace != null) {
                        dstPath = dstPopularFace.getBasePath() + dstPopularFace.getFileName();
                    } else {
                        dstPath = data.getStringExtra("path");
                    }

                }

                if (dstPath != null) {
                    Glide
                            .with(this)
                            .load(dstPath)
                            .into(dstImageView);

                    bodyError = false;

                    if (!faceError) {
                        Intent intent = new Intent();
                        intent.putExtra("src", srcPath);
                        intent.putExtra("dest", dstPath);

                        intent.putExtra("popularFaceDataSrc", srcPopularFace);
                        intent.putExtra("popularFaceDataDst", dstPopularFace);

                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                }

            }

        }


        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * No result is set on this path, so the caller receives RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        // SHOW INTERSTITIAL
        if (AdManager.shouldShowInterstitial(getApplication())) {
            AdManager.showInterstitial(this);
        }
        super.onBackPressed();
    }

    /**
     * Has no caller in Java code; request code 201 routes the picked image to the body branch of
     * onActivityResult.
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
        setContentView(R.layout.activity_face_error_screen);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar was installed just above, so the support action bar is not null here; the up
        // arrow leads to onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            srcPath = bundle.getString("extra_src");
            dstPath = bundle.getString("extra_dest");
            // getBoolean returns false for a missing key, so an absent flag counts as no error on
            // that side.
            faceError = bundle.getBoolean("extra_faceError");
            bodyError = bundle.getBoolean("extra_bodyError");
            srcPopularFace = (FaceItem) bundle.getSerializable("extra_popular_face_src");
            dstPopularFace = (FaceItem) bundle.getSerializable("extra_popular_face_dst");

            // A FaceItem overrides the plain path extras read above.
            if (srcPopularFace != null) {
                srcPath = srcPopularFace.getBasePath() + srcPopularFace.getFileName();
            }

            if (dstPopularFace != null) {
                dstPath = dstPopularFace.getBasePath() + dstPopularFace.getFileName();
            }
        }

        // Runs after the extras are read, because bindViews draws from these fields.
        bindViews();

        // SHOW INTERSTITIAL
        if (AdManager.shouldShowInterstitial(getApplication())) {
            AdManager.showInterstitial(this);
        }
    }


}
