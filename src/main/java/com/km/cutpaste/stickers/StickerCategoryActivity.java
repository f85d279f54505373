/*
 * Shows the files of the stickers folder and the cut folder as a three-column grid of selectable
 * items, with an OK button below it. loadPaths lists each folder newest first, with stickers
 * before cuts, and hands the paths to SelectableListAdapter. The adapter reports selection changes
 * through onSelectionChanged, which enables the button only while something is ticked. The button
 * returns the ticked paths and closes the screen.
 */
package com.km.cutpaste.stickers;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.cut.adapter.SelectableListAdapter;
import segmentation.StoragePaths;

/**
 * Sticker picker: a grid of the saved stickers (.Stickers_Path) and the cut photos, newest first;
 * the user ticks some and Done returns their file paths under "StickerpathList". Back returns
 * RESULT_CANCELED with no data.
 */
public class StickerCategoryActivity extends AppCompatActivity implements SelectableListAdapter.OnSelectionChangedListener {

    private SelectableListAdapter adapter;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        RecyclerView grid = new RecyclerView(this);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        // This activity is also the adapter's selection listener, so ticking or unticking an item
        // updates the button.
        adapter = new SelectableListAdapter(this, loadPaths(), this);
        grid.setAdapter(adapter);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        doneButton = new Button(this);
        doneButton.setText(android.R.string.ok);
        doneButton.setOnClickListener(v -> returnSelection());
        root.addView(doneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // The button starts disabled because nothing is ticked yet.
        onSelectionChanged(true);
    }

    /** empty: nothing is ticked. */
    @Override
    public void onSelectionChanged(boolean empty) {
        doneButton.setEnabled(!empty);
    }

    private List<String> loadPaths() {
        StoragePaths storagePaths = StoragePaths.create(this);
        List<String> paths = new ArrayList<>();
        for (String dir : new String[]{storagePaths.stickersPathDir, storagePaths.cutDir}) {
            // listFiles gives null for a folder that is missing or can't be read; that folder is
            // then skipped.
            File[] files = new File(dir).listFiles();
            if (files == null) continue;
            // Sorting happens within each folder, so every sticker still comes before every cut.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File f : files) {
                // Subfolders and hidden dot-files are left out.
                if (f.isFile() && !f.getName().startsWith(".")) {
                    paths.add(f.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    private void returnSelection() {
        Intent result = new Intent();
        // putStringArrayListExtra needs an ArrayList, so the selected paths are copied into one.
        result.putStringArrayListExtra("StickerpathList", new ArrayList<>(adapter.getSelectedPaths()));
        setResult(RESULT_OK, result);
        finish();
    }
}
