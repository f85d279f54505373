package com.km.cutpaste.facecrop;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.cutpaste.stickerview.PlacedSticker;

/**
 * A face placed on the face-swap canvas. Besides its body it has three corner handles, each a
 * square of a quarter of its shorter side (tested without rotation): press at the top left, drag
 * at the bottom right, release at the top right.
 */
public class FaceSticker extends PlacedSticker {

    public FaceSticker(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }

    private float handleSize() {
        return Math.min(getRight() - getLeft(), getBottom() - getTop()) / 4f;
    }

    public boolean hitPress(float x, float y) {
        float h = handleSize();
        return x >= getLeft() && x <= getLeft() + h && y >= getTop() && y <= getTop() + h;
    }

    public boolean hitDrag(float x, float y) {
        float h = handleSize();
        return x >= getRight() - h && x <= getRight() && y >= getBottom() - h && y <= getBottom();
    }

    public boolean hitRelease(float x, float y) {
        float h = handleSize();
        return x >= getRight() - h && x <= getRight() && y >= getTop() && y <= getTop() + h;
    }
}
