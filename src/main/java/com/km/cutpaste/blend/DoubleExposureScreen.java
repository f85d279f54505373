/*
 * Hosts the double-exposure editor. onCreate reads an image path and an optional license from the
 * launching Intent, passes the path to a new ExposureFragment and adds that fragment to the
 * layout. The activity relays callbacks: picked photos and background requests go to the
 * ExposureFragment, and background changes go to the CutListFragment. Back presses close open
 * layers one at a time (color picker, then tools, then the visible photo list) before leaving.
 * Leaving goes through an exit dialog unless the fragment reports the work as saved, and an
 * interstitial ad is shown on creation and on exit when AdManager reports one ready.
 */
package com.km.cutpaste.blend;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ads.AdManager;
import com.km.cutpaste.util.flicker.PhotoLicenseActivity;
import com.km.cutpaste.util.R;
import app.cutout.CutListFragment;
import dialog.ExitConfirmDialog;
import app.exposure.BackgroundCallback;
import exposure.ExposureCallback;
import app.exposure.ExposureFragment;

public class DoubleExposureScreen extends AppCompatActivity implements CutListFragment.CutListListener, ExposureCallback, BackgroundCallback {

    private ExposureFragment blendFragment;
    private CutListFragment photoFragment;
    private String imagePath, licence;

    static {
        // Lets AppCompat inflate vector drawables from resources; the static block runs once when
        // the class loads, before any instance exists.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Commits a transaction that removes the given fragment and adds nothing in its place, which
     * closes the photo list.
     */
    private void replaceFragment(Fragment newFragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(newFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onCancel() {
        // Both dialog outcomes do the same thing: close the photo list if one exists and bring
        // back the fragment's bottom controls.
        if (photoFragment != null) replaceFragment(photoFragment);
        blendFragment.showBottomLayout();
    }

    @Override
    public void onConfirm() {
        if (photoFragment != null) replaceFragment(photoFragment);
        blendFragment.showBottomLayout();
    }

    @Override
    public void onBackPressed() {
        // The checks run from the innermost open panel outward, and each branch closes only one
        // panel, so the screen is left only when nothing is open.
        if (blendFragment.isColorPickerShown()) {
            blendFragment.resetColorPicker();
            blendFragment.showBottomLayout();
        } else if (blendFragment.isToolsVisible()) {
            blendFragment.hideTools();
            blendFragment.showBottomLayout();
        } else if (photoFragment != null && photoFragment.isVisible()) {
            replaceFragment(photoFragment);
            blendFragment.showBottomLayout();
        } else {

            // When isSaved() is true the screen leaves at once; otherwise the user is asked to
            // exit or save first.
            if (blendFragment.isSaved()) {
                // The ad is shown only when one is ready, so an unready ad never delays leaving
                // the screen.
                if (AdManager.isInterstitialReady(getApplication())) {
                    AdManager.showInterstitial(this);
                }
                super.onBackPressed();
            } else {
                // Unsaved work: onDiscard leaves the screen, and onSave asks the fragment to save.
                ExitConfirmDialog.show(this, new ExitConfirmDialog.ExitDialogListener() {
                    @Override
                    public void onDiscard() {
                        if (AdManager.isInterstitialReady(getApplication())) {
                            AdManager.showInterstitial(DoubleExposureScreen.this);
                        }
                        // The inherited handler is called directly because calling onBackPressed
                        // here would run this override again and show the dialog a second time.
                        DoubleExposureScreen.super.onBackPressed();
                    }

                    @Override
                    public void onSave() {
                        blendFragment.saveExposure();
                    }
                });
            }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blend_fragment);
        // Both extras may be absent; a null licence hides the license menu item and makes its
        // handler do nothing.
        imagePath = getIntent().getStringExtra("imgPath");
        licence = getIntent().getStringExtra("licence");
        blendFragment = new ExposureFragment();
        blendFragment.setImagePath(imagePath);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added under a string-resource tag so it can be looked up by that tag.
        fragmentTransaction.add(R.id.container_one, blendFragment, getString(R.string.text_frag_blend_activity));
        fragmentTransaction.commit();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar just installed the toolbar, so getSupportActionBar returns it here
        // and the Up arrow can be enabled.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blendscreen, menu);
        // Without a license there is nothing to show, so the license item is hidden rather than
        // left to do nothing.
        if (licence == null)
            menu.findItem(R.id.imgShowLicence).setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_save) {
            blendFragment.saveExposure();
        } else if (id == R.id.action_help) {
            // Help has no action on this screen.
        } else if (id == android.R.id.home) {
            // The Up button follows the same path as the back key, including closing panels and
            // the exit dialog.
            onBackPressed();
        } else if (id == R.id.imgShowLicence) {
            if (licence != null) {
                Intent launchIntent = new Intent(this, PhotoLicenseActivity.class);
                // The extra is passed under the key "license" to the license screen.
                launchIntent.putExtra("license", licence);
                startActivity(launchIntent);
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackgroundChanged() {
        // Passes a background change to the photo list so it reloads its images.
        photoFragment.reloadImages();
    }

    @Override
    public void onPhotoPicked(String imagePath) {
        blendFragment.loadImage(imagePath);
    }

    @Override
    public void onAddCut() {
        blendFragment.openBackgroundGallery();
    }

}
