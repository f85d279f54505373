/*
 * A TextView that can draw its text bent along a circular arc. When curvingAngle is nonzero,
 * onDraw replaces normal drawing with drawCurvedText, which builds an arc as long as the text and
 * draws the text along it; at zero the plain TextView drawing is used. setShadowLayer is
 * overridden so a shadow lands on the paint used by both drawing paths.
 */
package com.km.cutpaste.textart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class TextArtView extends TextView {
    /**
     * Arc sweep in degrees. The sign picks a top or bottom curve, and 0 means straight text.
     */
    private int curvingAngle = 0;
    /**
     * Reused between draws and reset before each rebuild.
     */
    private Path arcPath = new Path();

    public int getCurvingAngle() {
        return curvingAngle;
    }

    /**
     * Does not redraw the view; callers must invalidate it themselves.
     */
    public void setCurvingAngle(int curvingAngle) {
        this.curvingAngle = curvingAngle;
    }

    public TextArtView(Context context) {
        super(context);
    }

    public TextArtView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextArtView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void drawCurvedText(Canvas canvas, float left, float top, float expandY) {

        String text = getText().toString();
        String text2 = "";
        // Newlines become spaces because the text is drawn as a single line along the path.
        if (text.contains("\n")) {
            text2 = text.replace("\n", " ");
        } else {
            text2 = text;
        }

        int truetext = curvingAngle;
        // Clamped to ±359 so the arc never closes into a full circle.
        if (curvingAngle >= 360) {
            truetext = 359;
        } else if (curvingAngle <= -360) {
            truetext = -359;
        }
        float textWidth = getPaint().measureText(text2);
        float textLeftAdjust = 0f;
        // A stroke widens the text on both sides, so the arc is lengthened by twice the stroke
        // width and the text starts one stroke width in.
        if (getPaint().getStrokeWidth() > 0) {
            textWidth += getPaint().getStrokeWidth() * 2;
            textLeftAdjust = getPaint().getStrokeWidth();
        }


        // Picks a diameter whose arc of |angle| degrees equals the text width, since arc length is
        // pi·d·angle/360. For example, width 100 at 90 degrees gives d ≈ 127.3, a circumference of
        // about 400 and a quarter arc of 100.
        float diameter = (float) ((360.0f * textWidth) / (Math.abs(truetext) * Math.PI));

        float newleft = (int) left + (getWidth() - 2 - diameter) / 2f;
        top = (int) top;

        float newtop = top;

        Paint.FontMetrics fm = getPaint().getFontMetrics();

        int SliderCenter = 0;
        // Positive angles center the arc at 270 degrees, the top of the oval, so the text arches
        // upward. Negative angles center it at 90 degrees, the bottom, with a negative sweep, so
        // the text still reads left to right.
        if (truetext > 0) {

            newtop -= fm.ascent;
            if (getPaint().getStrokeWidth() > 0) {
                newtop += getPaint().getStrokeWidth();
            }

            SliderCenter = 270;
        } else {
            newtop += getHeight() * expandY - 2 - diameter - fm.descent;
            if (getPaint().getStrokeWidth() > 0) {
                newtop -= getPaint().getStrokeWidth();
            }

            SliderCenter = 90;
        }

        arcPath.reset();
        // The start angle uses integer halving: a 91-degree sweep starts at 270 - 45 = 225.
        arcPath.addArc(new RectF(newleft, newtop, newleft + diameter, newtop + diameter),
                SliderCenter - truetext / 2, truetext);

        RectF bounds = new RectF();
        arcPath.computeBounds(bounds, true);
        // Moves the arc so its bounding box is centered in the view, regardless of the position
        // computed above.
        arcPath.offset(getWidth() / 2 - bounds.centerX(), getHeight() / 2
                - bounds.centerY());

        canvas.drawTextOnPath(text2, arcPath, textLeftAdjust, 0, getPaint());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas state is saved and restored around the curved drawing, so nothing it changes
        // leaks into later drawing.
        if (curvingAngle != 0) {
            canvas.save();
            drawCurvedText(canvas, 0, 0, 1);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        TextPaint textPaint = getPaint();
        textPaint.setShadowLayer(radius, dx, dy, color);
        setLayerType(View.LAYER_TYPE_SOFTWARE, textPaint);
        invalidate();
        super.setShadowLayer(radius, dx, dy, color);
    }
}
