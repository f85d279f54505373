/*
 * Scans the sticker-pack folder and builds a PackInfo manifest: each subfolder becomes one pack
 * named after the folder, with the app name as publisher, an optional tray image and its .webp
 * files as stickers; toJson then turns the manifest into a Gson JSON string.
 */
package stickerpack;

import android.content.Context;

import com.google.gson.Gson;
import com.km.cutpaste.cutstickers.bean.PackInfo;
import com.km.cutpaste.util.R;

import java.io.File;
import java.util.Arrays;

import segmentation.StoragePaths;

/**
 * Builds the sticker-pack manifest from the pack folders on disk (one folder per pack holding
 * its .webp stickers and tray_<pack>.png) and turns it into JSON.
 */
public class PackInfoStore {

    public static PackInfo load(Context context) {
        PackInfo info = new PackInfo();
        File[] packDirs = new File(StoragePaths.create(context).stickerPackDir).listFiles();
        // listFiles gives null when the folder is missing or unreadable, so an empty manifest is
        // returned then.
        if (packDirs == null) {
            return info;
        }
        // Sorting by path keeps pack order the same between calls, since listFiles promises no
        // order.
        Arrays.sort(packDirs);
        for (File packDir : packDirs) {
            if (!packDir.isDirectory()) {
                continue;
            }
            PackInfo.Pack pack = new PackInfo.Pack();
            pack.identifier = packDir.getName();
            pack.name = packDir.getName();
            pack.publisher = context.getString(R.string.app_name);
            // The tray name must match the folder, e.g. folder cats needs tray_cats.png; otherwise
            // trayImageFile stays unset.
            File tray = new File(packDir, "tray_" + packDir.getName() + ".png");
            if (tray.exists()) {
                pack.trayImageFile = tray.getName();
            }
            File[] files = packDir.listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    // Only .webp files become stickers, so the tray png and any other files are
                    // skipped.
                    if (file.getName().endsWith(".webp")) {
                        pack.stickers.add(new PackInfo.Sticker(file.getName()));
                    }
                }
            }
            info.stickerPacks.add(pack);
        }
        return info;
    }

    public static String toJson(PackInfo info) {
        return new Gson().toJson(info);
    }
}
