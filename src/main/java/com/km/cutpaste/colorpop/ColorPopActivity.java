package com.km.cutpaste.colorpop;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.km.cutpaste.effects.CutEffectScreen;

/** Colour pop: the photo in grey, the cut subject in colour. Extra editimagepath: the saved cut. */
public class ColorPopActivity extends CutEffectScreen {
    @Override
    protected Bitmap applyEffect(Bitmap background, Bitmap subject) {
        Bitmap out = canvasFor(background == null ? null : filtered(background, grayscale()), subject);
        new Canvas(out).drawBitmap(subject, 0, 0, null);
        return out;
    }
}
