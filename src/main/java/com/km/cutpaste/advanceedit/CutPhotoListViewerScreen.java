package com.km.cutpaste.advanceedit;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.km.cutpaste.repeater.DuplicateMirrorActivityPort;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.cut.adapter.PhotoGridAdapter;
import segmentation.StoragePaths;

/**
 * Grid of the saved cuts (cut folder, newest first) to pick one. Extras: title (screen title);
 * isMirror: the picked cut opens in the mirror screen (extra path); isFromCrazart: the screen
 * returns the picked cut as imgPath; otherwise the cut opens in AdvanceEditScreen to refine it
 * (extra editimagepath). Built in code (its cells are PhotoGridAdapter's cut_list_item rows).
 */
public class CutPhotoListViewerScreen extends AppCompatActivity {

    private static final int SPAN = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        RecyclerView grid = new RecyclerView(this);
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        grid.setLayoutManager(new GridLayoutManager(this, SPAN));
        setContentView(grid);

        PhotoGridAdapter adapter = new PhotoGridAdapter(this, Glide.with(this), listCuts(), SPAN);
        adapter.setItemClickListener(this::onCutPicked);
        grid.setAdapter(adapter);
    }

    private List<String> listCuts() {
        List<String> paths = new ArrayList<>();
        File[] files = new File(StoragePaths.create(this).cutDir).listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File f : files) {
                if (f.isFile() && !f.getName().startsWith(".")) {
                    paths.add(f.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    private void onCutPicked(String path) {
        if (getIntent().getBooleanExtra("isFromCrazart", false)) {
            Intent result = new Intent();
            result.putExtra("imgPath", path);
            setResult(RESULT_OK, result);
            finish();
        } else if (getIntent().getBooleanExtra("isMirror", false)) {
            Intent mirror = new Intent(this, DuplicateMirrorActivityPort.class);
            mirror.putExtra("path", path);
            startActivity(mirror);
        } else {
            Intent edit = new Intent(this, AdvanceEditScreen.class);
            edit.putExtra("editimagepath", path);
            startActivity(edit);
        }
    }
}
