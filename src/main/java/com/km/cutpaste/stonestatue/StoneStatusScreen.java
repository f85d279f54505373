package com.km.cutpaste.stonestatue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;

import com.km.cutpaste.effects.CutEffectScreen;

/** Stone statue: the cut subject turned to warm grey stone (no colour, more contrast) in the photo. Extra imgPath. */
public class StoneStatusScreen extends CutEffectScreen {
    @Override
    protected Bitmap applyEffect(Bitmap background, Bitmap subject) {
        ColorMatrix stone = grayscale();
        float c = 1.4f, t = -0.2f * 255f;
        // more contrast, then a slight warm tint
        stone.postConcat(new ColorMatrix(new float[]{
                c, 0, 0, 0, t + 12,
                0, c, 0, 0, t + 6,
                0, 0, c, 0, t,
                0, 0, 0, 1, 0}));
        Bitmap out = canvasFor(background, subject);
        new Canvas(out).drawBitmap(filtered(subject, stone), 0, 0, null);
        return out;
    }
}
