/*
 * Lists either the files in the cut folder, newest first, or the retouch paths stored in
 * preferences under one separator-joined string, in a three-column selectable grid. The adapter
 * reports whether anything is selected, which shows or hides the delete bar. A delete is confirmed
 * in a dialog, then removes the files, and for cuts also their advance-cut siblings, on a
 * background task. The adapter list and, in retouch mode, the stored string are updated afterwards
 * on the main thread.
 */
package com.km.cutpaste;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.km.cutpaste.util.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.cut.adapter.SelectableListAdapter;
import app.databinding.ManageCutBinding;
import app.image.loader.AppPreferences;
import segmentation.AppPaths;
import segmentation.StoragePaths;

/**
 * Lets the user select saved cuts and delete them. Extra inPaint (boolean): manage the retouch
 * (inpaint AI cut) history kept in preferences instead of the cut folder. Returns RESULT_OK when
 * something was deleted, so the picker reloads its recent list.
 */
public class ManageCutActivity extends AppCompatActivity implements SelectableListAdapter.OnSelectionChangedListener {

    /**
     * Joins and splits the retouch paths held in the single preference string.
     */
    private static final String RETOUCH_SEPARATOR = "@--@";
    private ManageCutBinding binding;
    private SelectableListAdapter adapter;
    /**
     * Filled by loadPaths and given to the adapter.
     */
    private final List<String> paths = new ArrayList<>();
    private boolean inPaint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ManageCutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        inPaint = getIntent().getBooleanExtra("inPaint", false);

        // the toolbar is used on its own: the manifest gives this screen a theme without an action bar
        binding.toolbarManageCut.setNavigationIcon(R.drawable.ic_arrow_back);
        binding.toolbarManageCut.setNavigationOnClickListener(v -> finish());
        binding.toolbarManageCut.getMenu().add(0, android.R.id.selectAll, 0, android.R.string.selectAll)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        binding.toolbarManageCut.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == android.R.id.selectAll) {
                adapter.selectAll();
                return true;
            }
            return false;
        });

        adapter = new SelectableListAdapter(this, paths, this);
        binding.recyclerCuts.setLayoutManager(new GridLayoutManager(this, 3));
        binding.recyclerCuts.setAdapter(adapter);
        binding.btnDeleteSelected.setOnClickListener(v -> confirmDelete());
        // Starts in the empty state, so the delete bar stays hidden until something is selected.
        onSelectionChanged(true);
        loadPaths();
    }

    /** empty: nothing is selected. */
    @Override
    public void onSelectionChanged(boolean empty) {
        binding.btnDeleteSelected.setEnabled(!empty);
        binding.layoutBottom.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void loadPaths() {
        paths.clear();
        if (inPaint) {
            String stored = AppPreferences.getRecentRetouchImage(this);
            if (!TextUtils.isEmpty(stored)) {
                // Keeps the stored order but drops repeated paths and files that no longer exist.
                for (String p : stored.split(RETOUCH_SEPARATOR)) {
                    if (!paths.contains(p) && new File(p).exists()) {
                        paths.add(p);
                    }
                }
            }
        } else {
            // listFiles returns null when the folder is missing, which leaves the list empty;
            // subfolders and dot-files are skipped.
            File[] files = new File(StoragePaths.create(this).cutDir).listFiles();
            if (files != null) {
                // newest first
                Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
                for (File f : files) {
                    if (f.isFile() && !f.getName().startsWith(".")) {
                        paths.add(f.getAbsolutePath());
                    }
                }
            }
        }
        adapter.setPaths(paths);
    }

    private void confirmDelete() {
        // The selection is captured when the dialog opens, and that list is what gets deleted on
        // confirm.
        final List<String> selected = adapter.getSelectedPaths();
        if (selected.isEmpty()) {
            return;
        }
        new MaterialAlertDialogBuilder(this)
                .setMessage(getString(R.string.msg_delete_file))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> deletePaths(selected))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void deletePaths(final List<String> selected) {
        // The unselected paths are captured on the main thread before deletion; in retouch mode
        // they become the new preference string, which also drops entries that loadPaths pruned.
        final List<String> remaining = adapter.getUnselectedPaths();
        final String advanceCutDir = StoragePaths.create(this).advanceCutDir;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                for (String p : selected) {
                    File file = new File(p);
                    // Failed deletes are ignored; the paths are removed from the list either way.
                    file.delete();
                    deleteSiblings(file, advanceCutDir);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                if (inPaint) {
                    AppPreferences.setRecentRetouchImage(ManageCutActivity.this, TextUtils.join(RETOUCH_SEPARATOR, remaining));
                }
                adapter.removePaths(new ArrayList<>(selected));
                onSelectionChanged(true);
                // Set only after a delete, so a visit with no deletion reports the default result.
                setResult(RESULT_OK);
            }
        }.execute();
    }

    /** A cut <stem>_trimmed.png keeps its cropped, original and mask files in the advance-cut folder. */
    private static void deleteSiblings(File cutFile, String advanceCutDir) {
        String name = cutFile.getName();
        int at = name.lastIndexOf(AppPaths.trimmedSuffix);
        if (at <= 0) {
            return;
        }
        String stem = name.substring(0, at);
        for (String suffix : Collections.unmodifiableList(Arrays.asList(AppPaths.croppedSuffix, AppPaths.originalSuffix, AppPaths.maskSuffix))) {
            for (String ext : new String[]{".png", ".jpg"}) {
                File sibling = new File(advanceCutDir, stem + suffix + ext);
                if (sibling.exists()) {
                    sibling.delete();
                }
            }
        }
    }
}
