package com.km.cutpaste.util;

import android.graphics.Bitmap;

/** One saved creation of the gallery grid: its thumbnail, its label (the save time) and its file. */
public class ImageItem {

    private final Bitmap image;
    private final String title;
    private final String imagePath;

    public ImageItem(Bitmap image, String title, String imagePath) {
        this.image = image;
        this.title = title;
        this.imagePath = imagePath;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getImagePath() {
        return imagePath;
    }
}
