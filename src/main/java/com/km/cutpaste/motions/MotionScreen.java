/*
 * Paints six copies of the cut subject behind it, each shifted a further 3% of its width to the
 * left, then the subject itself at full opacity over them, all on the bitmap that canvasFor
 * returns.
 */
package com.km.cutpaste.motions;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.km.cutpaste.effects.CutEffectScreen;

/** Motion: fading copies of the cut subject trail behind it in the photo. Extra editimagepath. */
public class MotionScreen extends CutEffectScreen {
    @Override
    protected Bitmap applyEffect(Bitmap background, Bitmap subject) {
        Bitmap out = canvasFor(background, subject);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int steps = 6;
        float step = subject.getWidth() * 0.03f;
        for (int i = steps; i >= 1; i--) {
            // The copies are drawn farthest first, and their alpha rises as they get closer: i=6
            // gives 150*1/7=21, i=1 gives 150*6/7=128.
            paint.setAlpha(150 * (steps - i + 1) / (steps + 1));
            canvas.drawBitmap(subject, -i * step, 0, paint);
        }
        paint.setAlpha(255);
        canvas.drawBitmap(subject, 0, 0, paint);
        return out;
    }
}
