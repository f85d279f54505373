package com.km.cutpaste.cutstickers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.km.cutpaste.stickers.StickerCategoryActivity;
import com.km.cutpaste.util.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.image.StickerSaveTask;
import segmentation.StoragePaths;

/**
 * Edits one sticker pack (extra "extra_sticker_pack_name", the pack's folder name): shows its
 * stickers, deletes a tapped sticker after a confirmation, and adds the stickers and cuts picked
 * on the sticker picker. The pack's contents.json is written again after each change. Built in
 * code.
 */
public class EditStickerPackScreen extends AppCompatActivity {
    private static final int REQUEST_PICK_STICKERS = 1003;

    private String packName;
    private File packDir;
    private final List<File> stickers = new ArrayList<>();
    private StickerGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packName = getIntent().getStringExtra("extra_sticker_pack_name");
        if (packName == null) {
            finish();
            return;
        }
        setTitle(packName);
        packDir = new File(StoragePaths.create(this).stickerPackDir, packName);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new StickerGridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> confirmDelete(stickers.get(position)));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button addButton = new Button(this);
        addButton.setText(R.string.label_stickers);
        addButton.setOnClickListener(v -> startActivityForResult(new Intent(this, StickerCategoryActivity.class), REQUEST_PICK_STICKERS));
        root.addView(addButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        loadStickers();
    }

    private void loadStickers() {
        stickers.clear();
        File[] files = packDir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.getName().endsWith(".webp")) {
                    stickers.add(file);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void confirmDelete(final File sticker) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.label_Confirmation)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (sticker.delete()) {
                        StickerSaveTask.saveContents(this);
                        loadStickers();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_STICKERS || resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> paths = data.getStringArrayListExtra("StickerpathList");
        if (paths == null || paths.isEmpty()) {
            return;
        }
        // The pack keeps its tray icon; a pack without one takes the first new sticker.
        File tray = new File(packDir, "tray_" + packName + ".png");
        String trayPath = tray.exists() ? tray.getAbsolutePath() : paths.get(0);
        new StickerSaveTask(this, file -> loadStickers(), paths, packName, trayPath).execute();
    }

    private class StickerGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return stickers.size();
        }

        @Override
        public Object getItem(int position) {
            return stickers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
            int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : 240;
            image.setLayoutParams(new GridView.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A file written again under the same name must show its new pixels.
            Glide.with(image).load(stickers.get(position)).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).into(image);
            return image;
        }
    }
}
