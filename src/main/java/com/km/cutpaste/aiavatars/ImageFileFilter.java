/*
 * Keeps only regular files whose names end in .jpg, .jpeg, .png or .webp, in any letter case.
 */
package com.km.cutpaste.aiavatars;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts the image files (jpg, jpeg, png, webp) of an avatar folder.
 */
public class ImageFileFilter implements FileFilter {
    private final Context context;

    public ImageFileFilter(Context context) {
        this.context = context;
    }

    @Override
    public boolean accept(File file) {
        if (!file.isFile()) {
            return false;
        }
        // Lowercasing with the root locale lets "PHOTO.JPG" match and keeps locale-specific case
        // rules out of the comparison.
        String name = file.getName().toLowerCase(Locale.ROOT);
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp");
    }
}
