package com.km.cutpaste.exposure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.util.R;

import segmentation.AppPaths;
import ui.exposure.ExposureSelectionAdapter;
import ui.exposure.OnItemClickListener;

/**
 * Picks the background of a double exposure: one of the bundled backgrounds (result extra
 * "exposurebg", a drawable id) or a photo from the gallery (result extra "exposurebgGallery", a
 * path). Started by ExposureFragment with request 111.
 */
public class ExposureSelectionScreen extends AppCompatActivity implements OnItemClickListener {
    private static final int REQUEST_GALLERY = 100;
    private static final int SPAN_COUNT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        ExposureSelectionAdapter adapter = new ExposureSelectionAdapter(this, Glide.with(this),
                AppPaths.exposureBackgrounds);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
    }

    @Override
    public void onItemClick(int value) {
        // The adapter reports position 0 for the gallery tile and a drawable id for the others.
        if (value == 0) {
            Intent intent = new Intent(this, CompositeGalleryScreen.class);
            intent.putExtra("title", getString(R.string.paste_title));
            intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
            startActivityForResult(intent, REQUEST_GALLERY);
        } else {
            Intent result = new Intent();
            result.putExtra("exposurebg", value);
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK && data != null
                && data.getStringExtra("path") != null) {
            Intent result = new Intent();
            result.putExtra("exposurebgGallery", data.getStringExtra("path"));
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }
}
