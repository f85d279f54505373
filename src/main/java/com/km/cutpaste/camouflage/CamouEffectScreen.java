package com.km.cutpaste.camouflage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.km.cutpaste.effects.CutEffectScreen;

/** Camouflage: the cut subject half see-through, melting into the photo around it. Extra imgPath. */
public class CamouEffectScreen extends CutEffectScreen {
    @Override
    protected Bitmap applyEffect(Bitmap background, Bitmap subject) {
        Bitmap out = canvasFor(background == null ? null : blurred(background, 4), subject);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(110);
        new Canvas(out).drawBitmap(subject, 0, 0, paint);
        return out;
    }
}
