package com.km.cutpaste.blend;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.cutpaste.stickerview.PlacedSticker;

/** A photo layer of the blend screen, moved by the view's TouchHandler. */
public class ImageItem extends PlacedSticker {

    public ImageItem(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }
}
