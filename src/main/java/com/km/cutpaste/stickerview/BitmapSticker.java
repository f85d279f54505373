package com.km.cutpaste.stickerview;

import android.content.res.Resources;
import android.graphics.Bitmap;

/** A still picture on the sticker canvases. */
public class BitmapSticker extends PlacedSticker {

    public BitmapSticker(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }
}
