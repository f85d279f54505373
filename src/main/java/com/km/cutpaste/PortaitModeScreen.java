package com.km.cutpaste;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.km.cutpaste.effects.CutEffectScreen;

/** Portrait mode: the photo blurred behind the sharp cut subject. Extra editimagepath: the saved cut. */
public class PortaitModeScreen extends CutEffectScreen {
    @Override
    protected Bitmap applyEffect(Bitmap background, Bitmap subject) {
        Bitmap out = canvasFor(background == null ? null : blurred(background, 8), subject);
        new Canvas(out).drawBitmap(subject, 0, 0, null);
        return out;
    }
}
