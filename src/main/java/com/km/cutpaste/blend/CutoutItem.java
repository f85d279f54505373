package com.km.cutpaste.blend;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.cutpaste.stickerview.PlacedSticker;

/** A cut-out layer of the blend screen; the view sets the paint (SRC_IN over the background). */
public class CutoutItem extends PlacedSticker {

    public CutoutItem(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }
}
