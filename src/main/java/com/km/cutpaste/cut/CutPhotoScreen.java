/*
 * Hosts CutPhotoFragment in a FrameLayout built in code and forwards to it what reaches the
 * activity. The fragment is added once under a tag; after recreation it is found again by that
 * tag. A fragment-lifecycle callback sets this activity as the cut-touch listener whenever a
 * CutPhotoFragment creates its view, so a restored fragment is wired too. The touch start and end
 * calls then hide and show the fragment's controls while an outline is drawn.
 */
package com.km.cutpaste.cut;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.cutout.CutPhotoFragment;

/**
 * Manual cut screen: holds CutPhotoFragment. Extras: url (photo path), licence, launchFromCrazart,
 * result_return (read by the fragment). The fragment's layout names onClick and onCutStyleClick as
 * click handlers, and it asks for permissions through this activity, so both are passed on to it.
 */
public class CutPhotoScreen extends AppCompatActivity implements CutPhotoView.OnCutTouchListener {

    /**
     * This tag is the only way the fragment is found again after recreation.
     */
    private static final String FRAGMENT_TAG = "cut_photo";
    private CutPhotoFragment cutPhotoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container needs an id for the add transaction.
        container.setId(View.generateViewId());
        setContentView(container);
        // The callback is registered before any fragment is added, so the first view creation is
        // seen too; false keeps it from reacting to nested child fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle savedInstanceState) {
                if (f instanceof CutPhotoFragment) {
                    ((CutPhotoFragment) f).setCutTouchListener(CutPhotoScreen.this);
                }
            }
        }, false);
        Fragment existing = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (existing instanceof CutPhotoFragment) {
            cutPhotoFragment = (CutPhotoFragment) existing;
        } else {
            String url = getIntent().getStringExtra("url");
            String licence = getIntent().getStringExtra("licence");
            boolean launchFromCrazart = getIntent().getBooleanExtra("launchFromCrazart", false);
            cutPhotoFragment = CutPhotoFragment.newInstance(url, licence, launchFromCrazart);
            // The fragment is built from the intent extras only the first time; a restored one
            // keeps its own state.
            getSupportFragmentManager().beginTransaction().add(container.getId(), cutPhotoFragment, FRAGMENT_TAG).commit();
        }
    }

    /** android:onClick of the cut button, licence icon, help and info close views. */
    public void onClick(View view) {
        if (cutPhotoFragment != null) {
            cutPhotoFragment.onClick(view);
        }
    }

    /** android:onClick of the smart, straight and shape cut buttons. */
    public void onCutStyleClick(View view) {
        if (cutPhotoFragment != null) {
            cutPhotoFragment.onCutStyleClick(view);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Requests made through the activity return here, so the fragment only learns the result
        // because it is passed on.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (cutPhotoFragment != null) {
            cutPhotoFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCutTouchStart() {
        // Each forward is skipped while no fragment is held.
        if (cutPhotoFragment != null) {
            cutPhotoFragment.hideControls();
        }
    }

    @Override
    public void onCutTouchEnd() {
        if (cutPhotoFragment != null) {
            cutPhotoFragment.showControls();
        }
    }
}
