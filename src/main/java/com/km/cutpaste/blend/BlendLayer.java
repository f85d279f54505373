package com.km.cutpaste.blend;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.cutpaste.stickerview.PlacedSticker;

/** A picture layer of the double-exposure screen; the view sets its paint and alpha when it draws it. */
public class BlendLayer extends PlacedSticker {

    public BlendLayer(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }
}
