package com.km.cutpaste.cloneeffect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.km.cutpaste.effects.CutEffectScreen;

/** Clone: smaller copies of the cut subject on both sides of it in the photo. Extra imgPath. */
public class CloneEffectActivity extends CutEffectScreen {
    @Override
    protected Bitmap applyEffect(Bitmap background, Bitmap subject) {
        Bitmap out = canvasFor(background, subject);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        float w = subject.getWidth();
        float h = subject.getHeight();
        float scale = 0.75f;
        for (float dx : new float[]{-0.3f * w, 0.3f * w}) {
            canvas.save();
            canvas.translate(dx, 0);
            canvas.scale(scale, scale, w / 2, h);
            canvas.drawBitmap(subject, 0, 0, paint);
            canvas.restore();
        }
        canvas.drawBitmap(subject, 0, 0, paint);
        return out;
    }
}
