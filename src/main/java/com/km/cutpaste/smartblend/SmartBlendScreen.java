/*
 * Runs the blend editor screen, which hosts a SmartBlendFragment and, when asked, a
 * CutListFragment in the same container, passing callbacks between them. Back navigation goes in
 * order: a visible cut list is closed first. If nothing has been pasted, the screen closes.
 * Otherwise a dialog offers discard or save. Interstitial ads are shown when ready on creation and
 * before leaving. An optional licence string from the launching intent decides whether the licence
 * menu item shows and is passed on to PhotoLicenseActivity.
 */
package com.km.cutpaste.smartblend;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.cutout.CutListFragment;
import ads.AdManager;
import com.km.cutpaste.util.flicker.PhotoLicenseActivity;
import com.km.cutpaste.util.R;

import dialog.ExitConfirmDialog;

/**
 * The activity sits between the two fragments: events from one become calls on the other.
 */
public class SmartBlendScreen extends AppCompatActivity implements
        SmartBlendFragment.EditorListener, CutListFragment.CutListListener {


    private Toolbar toolbar;
    private SmartBlendFragment smartBlendFragment;
    private CutListFragment cutListFragment;
    /**
     * Read from the "licence" extra; when null, the licence menu item is hidden. It is forwarded
     * under the key "license".
     */
    private String licence;

    static {
        // Runs once when the class loads, before any instance inflates layouts, so vector
        // drawables from resources work in the compat widgets.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private void showFragment(@IdRes int containerId, Fragment fragment, String tag, int enterAnimation, int exitAnimation) {

        // The isAdded check stops the same instance from being added twice, which FragmentManager
        // refuses with an exception.
        if (!fragment.isAdded()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(enterAnimation, exitAnimation);
            fragmentTransaction.add(containerId, fragment, tag);
            fragmentTransaction.commit();
        }
    }

    private void hideFragment(Fragment fragment, int enterAnimation, int exitAnimation) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(enterAnimation, exitAnimation);
        // The fragment is removed, not hidden, so it is destroyed; onBlendRequested builds a new
        // instance next time.
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onBlendRequested() {
        Bundle arguments = new Bundle();
        arguments.putInt("orientation", 1);
        arguments.putBoolean("isAddVisible", true);
        // A new cut list is made on each request and replaces the field's reference; orientation 1
        // and isAddVisible true are handed over as arguments.
        cutListFragment = CutListFragment.newInstance();
        cutListFragment.setArguments(arguments);
        showFragment(R.id.fragment_smartblend, cutListFragment, null, R.anim.paste_cut_list_slide_in_from_left, R.anim.paste_cut_list_slide_out_to_right);
    }

    @Override
    public void onBackPressed() {

        if (cutListFragment != null && cutListFragment.isVisible()) {
            hideFragment(cutListFragment, R.anim.paste_cut_list_slide_in_from_left, R.anim.paste_cut_list_slide_out_to_right);
            smartBlendFragment.showBottomLayout();
        }else if(smartBlendFragment == null || !smartBlendFragment.hasStickers()){
            if (AdManager.isInterstitialReady(getApplication())) {
                AdManager.showInterstitial(this);
            }
            super.onBackPressed();
        }else {
            // Discard calls SmartBlendScreen.super.onBackPressed directly, skipping this override
            // so the dialog is not shown again; save only saves and stays on the screen.
            ExitConfirmDialog.show(this, new ExitConfirmDialog.ExitDialogListener() {
                @Override
                public void onDiscard() {

                    if (AdManager.isInterstitialReady(getApplication())) {
                        AdManager.showInterstitial(SmartBlendScreen.this);
                    }
                    SmartBlendScreen.super.onBackPressed();
                }

                @Override
                public void onSave() {
                    smartBlendFragment.saveCollage();

                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_smart_blend);

        Intent intent = getIntent();
        if (intent != null) {
            licence = intent.getStringExtra("licence");
        }


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Added only on first creation; after a recreation the restored fragment is looked up by
        // its tag.
        if (savedInstanceState == null) {
            smartBlendFragment = new SmartBlendFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_smartblend, smartBlendFragment, "smartblend").commit();
        } else {
            smartBlendFragment = (SmartBlendFragment) getSupportFragmentManager().findFragmentByTag("smartblend");
        }

        // Runs on every creation, including recreation after a configuration change.
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_smartblend, menu);
        if (licence == null) {
            menu.findItem(R.id.imgShowLicence).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.action_save) {
            smartBlendFragment.saveCollage();
        } else if (itemId == R.id.action_help) {
            // Help has no action here
        } else if (itemId == android.R.id.home) {

            // The toolbar's up button goes through the same back logic, including the discard
            // dialog.
            onBackPressed();
        } else if (itemId == R.id.imgShowLicence) {
            if (licence != null) {
                Intent intent = new Intent(SmartBlendScreen.this, PhotoLicenseActivity.class);
                intent.putExtra("license", licence);
                startActivity(intent);
            }
        }
        // The result of super is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPasteRequested() {
        // Needs cutListFragment to have been made by onBlendRequested first.
        cutListFragment.reloadImages();
    }

    @Override
    public void onPhotoPicked(String image) {
        // The picked image string goes straight to the editor to load as a pasted layer.
        smartBlendFragment.loadPastedImage(image);
    }

    @Override
    public void onAddCut() {
        smartBlendFragment.pickImage();
    }

    @Override
    public void onCancel() {

        // Cancel and confirm both go through onBackPressed, which closes the cut list when it is
        // visible.
        onBackPressed();
    }

    @Override
    public void onConfirm() {
        onBackPressed();
    }
}
