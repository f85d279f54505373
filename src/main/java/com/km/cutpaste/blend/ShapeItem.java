package com.km.cutpaste.blend;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.cutpaste.stickerview.PlacedSticker;

/** A shape layer of the blend screen, moved by the view's TouchHandler. */
public class ShapeItem extends PlacedSticker {

    public ShapeItem(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }
}
