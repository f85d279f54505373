package com.km.cutpaste.gallerywithflicker;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.gallery.GalleryFragment;
import model.Photo;

/**
 * The online photo search screen. Its page, GalleryFragment, opens the collection picked in the
 * gallery (extra "data", a model.Photo), shows its photos under the row of collections, and
 * downloads the tapped photo into the background folder; that file goes back to the caller under
 * "path". EXTRA_QUERY and EXTRA_SOURCE name the search term and photo source the page reads.
 */
public class UnsplashSearchActivity extends AppCompatActivity {

    public static final String EXTRA_QUERY = "query";
    public static final String EXTRA_SOURCE = "source";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object data = getIntent().getSerializableExtra("data");
        if (data instanceof Photo && ((Photo) data).getTitle() != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(((Photo) data).getTitle());
        }
        // Replaced after a recreation too: the page keeps its listener in a field only.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                GalleryFragment.newInstance((path, pageUrl) -> {
                    setResult(RESULT_OK, new Intent().putExtra("path", path));
                    finish();
                })).commit();
    }
}
