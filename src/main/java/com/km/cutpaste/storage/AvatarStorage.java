package com.km.cutpaste.storage;

import android.content.Context;

import java.io.File;

import segmentation.StoragePaths;

/**
 * Folders of the avatar flow, under the app's avatar temp folder: the photos chosen for a new
 * avatar job (written by SelectImagesActivity as imagesPath, uploaded by
 * PurchaseAvatarPackActivity as selectedPhotosPath: the same folder) and the last downloaded
 * animation.
 */
public class AvatarStorage {
    private static AvatarStorage instance;

    public final String imagesPath;
    public final String selectedPhotosPath;
    public final String animationPath;

    private AvatarStorage(Context context) {
        String base = StoragePaths.create(context).magicAiAvatarTempDir;
        imagesPath = base + File.separator + "images";
        selectedPhotosPath = imagesPath;
        animationPath = base + File.separator + "animation";
    }

    public static synchronized AvatarStorage getInstance(Context context) {
        if (instance == null) {
            instance = new AvatarStorage(context.getApplicationContext());
        }
        return instance;
    }
}
