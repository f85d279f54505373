package com.km.cutpaste.stickerview;

import android.content.res.Resources;
import android.graphics.Bitmap;

/** A still picture on the sticker canvases. */
public class BitmapSticker extends PlacedSticker {
    private Bitmap bitmap;

    public BitmapSticker(Bitmap bitmap, Resources resources) {
        super(resources);
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    protected Bitmap getCurrentBitmap() {
        return bitmap;
    }

    @Override
    protected int getContentWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    @Override
    protected int getContentHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }
}
