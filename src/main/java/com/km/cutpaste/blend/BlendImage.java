package com.km.cutpaste.blend;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.cutpaste.stickerview.PlacedSticker;

/** An image of the double-exposure screen that is only moved, not drawn, by ExposureView. */
public class BlendImage extends PlacedSticker {

    public BlendImage(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }
}
