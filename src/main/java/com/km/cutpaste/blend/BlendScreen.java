/*
 * Hosts an image-blending editor. onCreate reads the image path and an optional licence text from
 * the launching intent, adds a BlendFragment to container_one and sets up the toolbar. The
 * fragment calls back through the implemented interfaces to add a photo, apply the blend or open
 * the cut list. showCutList layers a CutListFragment over the blend fragment in the same
 * container. Confirm, cancel and back each remove that list and tell the blend fragment it has
 * closed.
 */
package com.km.cutpaste.blend;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.rennero.adclient.AdManager;
import com.km.cutpaste.util.flicker.PhotoLicenseActivity;
import app.cutout.CutListFragment;
import com.km.cutpaste.util.R;
import com.km.cutpaste.util.youtubeplayer.FullscreenPlayerActivity;

/**
 * Activity hosting the blend fragment and the cut list fragment.
 */
public class BlendScreen extends AppCompatActivity implements BlendCallbacks, ScreenListener, CutListFragment.CutListListener {
    private String imagePath;
    private BlendFragment blendFragment;
    private CutListFragment cutListFragment;
    private String licence;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_blend_fragment);
        // The path is handed to the fragment before the transaction commits, so the fragment
        // already has it when it is attached.
        imagePath = getIntent().getStringExtra("imgPath");
        // Stays null when the extra is absent; the menu code checks for null in two places to
        // decide whether licence viewing is offered.
        licence = getIntent().getStringExtra("licence");
        blendFragment = new BlendFragment();
        blendFragment.setImagePath(imagePath);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container_one, blendFragment, getString(R.string.text_frag_blend_activity));
        fragmentTransaction.commit();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(AdManager.isAdAvailable(getApplication())){
            AdManager.showAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blendscreen, menu);
        // The licence entry is hidden unless licence text came with the intent, so it only appears
        // for images that carry one.
        if (licence == null) {
            MenuItem licenseMenuItem = menu.findItem(R.id.imgShowLicence);
            licenseMenuItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            blendFragment.saveImage();
        } else if (id == R.id.action_help){
            Intent intent=new Intent();
            intent.setClass(this, FullscreenPlayerActivity.class);
            intent.putExtra("KEY",getString(R.string.blendphotos));
            startActivity(intent);
        }else if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.imgShowLicence && licence != null) {
            Intent intent = new Intent(this, PhotoLicenseActivity.class);
            intent.putExtra("license", licence);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPhotoPicked(String imagePath) {
        blendFragment.addImage(imagePath);
    }

    @Override
    public void applyBlend() {
        blendFragment.applyBlend();
    }

    @Override
    public void onConfirm() {
        // Confirm and cancel behave the same way: both drop the cut list and notify the blend
        // fragment. Whatever the blend fragment does next cannot depend on which button was
        // pressed.
        removeFragment(cutListFragment);
        blendFragment.onCutListClosed();
    }

    @Override
    public void onCancel() {
        removeFragment(cutListFragment);
        blendFragment.onCutListClosed();
    }

    @Override
    public void onAddCut() {
        blendFragment.openCutGallery();
    }

    @Override
    public void showCutList() {
        // Each call builds a new CutListFragment with orientation 1 and the add button visible,
        // and overwrites the previous reference held in the field.
        Bundle extras = new Bundle();
        extras.putInt("orientation", 1);
        extras.putBoolean("isAddVisible", true);
        cutListFragment = CutListFragment.newInstance();
        cutListFragment.setArguments(extras);
        replaceFragment(R.id.container_one, cutListFragment, getString(R.string.text_cut_list_fragment));
    }

    @Override
    public void refreshCutList() {
        cutListFragment.reloadImages();
    }

    /**
     * Despite its name this adds rather than replaces. The cut list is stacked over the blend
     * fragment in the same container, so removing it later uncovers the blend fragment again. The
     * isAdded check stops one instance from being added twice.
     */
    private void replaceFragment(final int containerId, final Fragment fragment, final String tag) {
        if (!fragment.isAdded()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.paste_cut_list_slide_in_from_left, R.anim.paste_cut_list_slide_out_to_right);
            fragmentTransaction.add(containerId, fragment, tag);
            fragmentTransaction.commit();
        }
    }

    private void removeFragment(final Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commit();
    }

    /**
     * Back first closes a visible cut list and keeps the activity open. Only when no cut list
     * exists, or it is not visible, does it show an ad if one is available and then leave.
     */
    @Override
    public void onBackPressed() {
        if (cutListFragment != null) {
            if (cutListFragment.isVisible()) {
                removeFragment(cutListFragment);
                blendFragment.onCutListClosed();
            } else {
                if(AdManager.isAdAvailable(getApplication())){
                    AdManager.showAd();
                }
                super.onBackPressed();
            }
        }else {
            if(AdManager.isAdAvailable(getApplication())){
                AdManager.showAd();
            }
            super.onBackPressed();
        }
    }
}
