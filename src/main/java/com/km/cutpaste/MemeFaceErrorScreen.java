/*
 * Shows the image passed in "extra_src" beside two HTML-formatted guide texts, and styles the face
 * button and the source-face button from the "extra_faceError" flag. Both change buttons open
 * CompositeGalleryScreen in face-swap, cropped mode. When the face pick (request 200) comes back
 * with a path, the screen returns that path to its caller under "src" and finishes. Ads may be
 * shown on open and again on every back or up navigation.
 */
package com.km.cutpaste;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.km.cutpaste.util.R;

import ads.AdManager;

public class MemeFaceErrorScreen extends AppCompatActivity {

    /**
     * Image URI string, first read from the "extra_src" extra and later replaced by the "path"
     * returned from the gallery.
     */
    private String sourcePath;
    /**
     * Read from "extra_faceError"; it stays false when the intent has no extras, which gives the
     * non-error styling.
     */
    private boolean faceError;
    private AppCompatImageView sourceImage;
    private TextView errorText;
    private TextView correctText;
    private FloatingActionButton faceButton;
    private AppCompatButton sourceButton;

    static {
        // Runs once when the class loads, before any layout is inflated, so vector drawables
        // referenced from resources can be used by AppCompat views.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private void initViews() {
        correctText = (TextView) findViewById(R.id.txt_correct);
        errorText = (TextView) findViewById(R.id.txt_error);
        faceButton = (FloatingActionButton) findViewById(R.id.fab_face);
        sourceImage = (AppCompatImageView) findViewById(R.id.image_src);
        sourceButton = (AppCompatButton) findViewById(R.id.btn_src_face);
        // Depends on onCreate having read sourcePath from the extras before calling this method.
        sourceImage.setImageURI(Uri.parse(sourcePath));
        // The selected flag set in each branch picks the colour from the state list applied below,
        // so icon, tint and button visibility change together.
        if (faceError) {
            faceButton.setImageResource(R.drawable.ic_face_swap_close);
            faceButton.setSelected(false);
            sourceButton.setVisibility(View.VISIBLE);
        } else {
            faceButton.setSelected(true);
            faceButton.setImageResource(R.drawable.ic_face_swap_done);
            sourceButton.setVisibility(View.INVISIBLE);
        }
        int sdk = Build.VERSION.SDK_INT;
        faceButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_face_error));
        String message = getString(R.string.txt_face_error_guide);
        // API 24 and later use the overload that takes flags; older versions only have the
        // single-argument form. Both render the markup in the string resource.
        if (sdk >= Build.VERSION_CODES.N) {
            Spanned result = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
            errorText.setText(result);
        } else {
            Spanned result = Html.fromHtml(message);
            errorText.setText(result);
        }
        message = getString(R.string.txt_face_correct_guide);
        if (sdk >= Build.VERSION_CODES.N) {
            Spanned result = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
            correctText.setText(result);
        } else {
            Spanned result = Html.fromHtml(message);
            correctText.setText(result);
        }
    }

    /**
     * Uses request code 201, which has no case in onActivityResult, so its result only reaches the
     * superclass handler.
     */
    public void onChangeBodyClick(View view) {
        Intent i = new Intent(MemeFaceErrorScreen.this, CompositeGalleryScreen.class);
        i.putExtra("extra_feature_type", CompositeGalleryScreen.FeatureType.FACE_SWAP.toString());
        i.putExtra("extra_call_type", CompositeGalleryScreen.CallType.CROPPED.toString());
        startActivityForResult(i, 201);
    }

    /**
     * Request code 200 is matched in onActivityResult, where the picked path is returned to this
     * screen's caller.
     */
    public void onChangeFaceClick(View view) {
        Intent i = new Intent(MemeFaceErrorScreen.this, CompositeGalleryScreen.class);
        i.putExtra("extra_feature_type", CompositeGalleryScreen.FeatureType.FACE_SWAP.toString());
        i.putExtra("extra_call_type", CompositeGalleryScreen.CallType.CROPPED.toString());
        startActivityForResult(i, 200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meme_face_error_screen);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Not null here because setSupportActionBar was called just before; the up arrow is
        // handled by onSupportNavigateUp.
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The extras must be read before initViews, because initViews uses both sourcePath and
        // faceError.
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        if (extras != null) {
            sourcePath = extras.getString("extra_src");
            faceError = extras.getBoolean("extra_faceError");
        }
        initViews();
        if (AdManager.shouldShowAd(getApplication())) {
            AdManager.showAd(MemeFaceErrorScreen.this);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes up navigation through onBackPressed so the same ad check runs.
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 200: {
                    if (data != null) {
                        // When data is null, sourcePath keeps its earlier value, so the null check
                        // below can still pass and return the old path.
                        sourcePath = data.getStringExtra("path");
                    }
                    if (sourcePath != null) {
                        sourceImage.setImageURI(Uri.parse(sourcePath));
                        faceError = false;
                        // Hands the new path back under "src", then closes this screen.
                        Intent result = new Intent();
                        result.putExtra("src", sourcePath);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                    break;
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The ad is requested before super.onBackPressed() closes the activity.
        if (AdManager.shouldShowAd(getApplication())) {
            AdManager.showAd(MemeFaceErrorScreen.this);
        }
        super.onBackPressed();
    }
}
