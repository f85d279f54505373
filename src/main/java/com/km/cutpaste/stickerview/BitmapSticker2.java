package com.km.cutpaste.stickerview;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * A still picture on the sticker canvases that is kept apart from {@link BitmapSticker}: the
 * canvases hit-test it first and rescale it on export (setScaleX/setScaleY).
 */
public class BitmapSticker2 extends PlacedSticker {

    public BitmapSticker2(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }
}
