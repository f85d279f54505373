/*
 * Shows every file in the face-cutout directory in a three-column grid, newest first. Tapping one
 * returns its absolute path in the "path" extra with RESULT_OK and closes the activity. If the
 * directory is missing or cannot be listed, no adapter is attached and the grid stays empty.
 */
package com.km.cutpaste.facecutout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import databinding.AllCutoutBinding;

import com.km.cutpaste.util.R;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import segmentation.StoragePaths;

public class AllCutoutActivity extends AppCompatActivity {

    private AllCutoutBinding binding;

    /**
     * The arguments are passed to Long.compare in reverse, so newer files sort first; a file
     * modified at 200 comes before one modified at 100.
     */
    private static int compareByModifiedDesc(File f1, File f2) {
        return Long.compare(f2.lastModified(), f1.lastModified());
    }

    private void loadCutouts() {
        File cutoutDir = new File(StoragePaths.create(this).faceCutOutDir);
        if (cutoutDir.exists() && cutoutDir.listFiles() != null) {
            List<File> list = Arrays.asList(cutoutDir.listFiles());
            Collections.sort(list, (f1, f2) -> compareByModifiedDesc(f1, f2));
            CutoutAdapter adapter = new CutoutAdapter(this, list, this::onCutoutPicked,
                    R.layout.item_cutout_grid);
            binding.recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            binding.recyclerView.setAdapter(adapter);
        }
    }

    private void onCutoutPicked(File file) {
        Intent intent = new Intent();
        intent.putExtra("path", file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AllCutoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The layout manager is set here and again in loadCutouts, so the grid has one even when
        // no files can be listed.
        binding.recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        binding.toolbar.setNavigationOnClickListener(this::onBackClicked);
        loadCutouts();
    }
}
