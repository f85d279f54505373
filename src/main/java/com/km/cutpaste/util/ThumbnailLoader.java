package com.km.cutpaste.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.FileNotFoundException;

import app.image.ImageUtils;

/**
 * Decodes saved pictures for the legacy cut/paste screens at about the size given to the
 * constructor (power-of-two sampling, EXIF rotation: {@link ImageUtils#loadScaledBitmap}).
 */
public class ThumbnailLoader {
    private final int width;
    private final int height;

    public ThumbnailLoader(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * scaled true: sampled down towards the loader's size; false: the whole file. Returns null
     * when the file can't be read.
     */
    public Bitmap getBitmap(String path, boolean scaled) {
        try {
            return scaled ? ImageUtils.loadScaledBitmap(path, width, height) : BitmapFactory.decodeFile(path);
        } catch (FileNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }
}
