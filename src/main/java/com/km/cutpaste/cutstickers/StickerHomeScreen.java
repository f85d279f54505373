package com.km.cutpaste.cutstickers;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.km.cutpaste.cutstickers.bean.PackInfo;
import com.km.cutpaste.stickers.StickerCategoryActivity;
import com.km.cutpaste.util.R;

import java.util.ArrayList;
import java.util.List;

import app.image.StickerSaveTask;
import stickerpack.PackInfoStore;

/**
 * Sticker packs made from cuts (for the messaging app that takes sticker packs): lists the packs
 * in the sticker-pack folder with their sticker counts, and makes a new pack from the stickers
 * and cuts ticked on the sticker picker (StickerSaveTask writes the 512x512 WebP stickers, the
 * tray icon from the first one, and contents.json). Built in code.
 */
public class StickerHomeScreen extends AppCompatActivity {

    private static final int REQUEST_PICK_STICKERS = 1002;
    private ArrayAdapter<String> packAdapter;
    private final List<String> packNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.label_stickers);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView packList = new ListView(this);
        packAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        packList.setAdapter(packAdapter);
        root.addView(packList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button newPack = new Button(this);
        newPack.setText(R.string.new_sticker_pack);
        newPack.setOnClickListener(v -> startActivityForResult(new Intent(this, StickerCategoryActivity.class), REQUEST_PICK_STICKERS));
        root.addView(newPack, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        loadPacks();
    }

    private void loadPacks() {
        List<PackInfo.Pack> packs = PackInfoStore.load(this).stickerPacks;
        packNames.clear();
        packAdapter.clear();
        for (PackInfo.Pack pack : packs) {
            packNames.add(pack.name);
            packAdapter.add(pack.name + " (" + pack.stickers.size() + ")");
        }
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
        int number = packNames.size() + 1;
        while (packNames.contains("pack" + number)) {
            number++;
        }
        String packName = "pack" + number;
        new StickerSaveTask(this, file -> loadPacks(), paths, packName, paths.get(0)).execute();
    }
}
