/*
 * Draws TextView text with an optional skew and an optional curve along a circular arc, in place
 * of the default text drawing. setSkew and setCurvingAngle only store values, and onDraw reads
 * them on each draw. onDraw first shifts the canvas to keep skewed content centred, then either
 * bends the text along an arc built in drawCurvedText or draws the normal Layout centred
 * vertically. Neither setter calls invalidate, so changes appear on the next redraw.
 */
package com.km.postertemplate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextArtView extends AppCompatTextView {

    private float skewX;
    private float skewY;
    private int curvingAngle = 0;
    /**
     * Reused across draws and reset before each arc is built.
     */
    private final Path arcPath = new Path();
    private final RectF tempRect = new RectF();
    private final Matrix skewMatrix = new Matrix();

    public TextArtView(Context context) {
        super(context);
    }

    // Draws the text on a circular arc whose sweep follows the curving angle.
    private void drawCurvedText(Canvas canvas, float offsetX, float offsetY, float heightScale) {
        String rawText = getText().toString();
        int angle = this.curvingAngle;
        // Angles at or beyond ±360 clamp to ±359. A negative sweep curves the other way.
        int sweepAngle = angle >= 360 ? 359 : angle <= -360 ? -359 : angle;
        // drawTextOnPath draws a single run, so line breaks become spaces.
        String text = rawText.replace("\n", " ");
        float measureText = getPaint().measureText(text);
        float hOffset = 0.0f;
        // A stroke widens the measured run by one stroke width at each end and moves the start
        // inward by one width.
        if (getPaint().getStrokeWidth() > 0.0f) {
            measureText = (measureText + (getPaint().getStrokeWidth() * 2.0f));
            hOffset = hOffset + getPaint().getStrokeWidth();
        }
        // Sizes the circle so that an arc of |sweep| degrees is exactly as long as the text, since
        // arc length = π·d·|sweep|/360. For example, width 314 and sweep 180 give d = 314·2/π ≈
        // 200.
        float diameter = (float) (((measureText * 360.0f) / Math.abs(sweepAngle)) / 3.141592653589793d);
        float left = ((float) ((int) offsetX)) + ((getWidth() - 2.0f) - diameter) / 2.0f;
        float top = (float) ((int) offsetY);
        Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
        int startAngle;
        // A positive sweep centres the arc on 270° (the top of the circle) and moves it down by
        // the ascent so the glyphs stay inside. A negative sweep centres it on 90°, with the
        // circle's bottom at the scaled height minus the descent.
        if (sweepAngle > 0) {
            float ascent = fontMetrics.ascent;
            startAngle = 270;
            top -= ascent;
            if (getPaint().getStrokeWidth() > 0.0f) {
                top += getPaint().getStrokeWidth();
            }
        } else {
            startAngle = 90;
            top += ((getHeight() * heightScale) - 2.0f) - diameter - fontMetrics.descent;
            if (getPaint().getStrokeWidth() > 0.0f) {
                top -= getPaint().getStrokeWidth();
            }
        }
        this.arcPath.reset();
        // Starting at startAngle − sweep/2 makes the arc symmetric about its centre angle. For
        // example, a sweep of 90 spans 225° to 315°, and a sweep of −90 starts at 135° and runs
        // back to 45°.
        this.arcPath.addArc(new RectF(left, top, left + diameter, diameter + top), startAngle - (sweepAngle / 2), sweepAngle);
        RectF bounds = new RectF();
        this.arcPath.computeBounds(bounds, true);
        // The finished arc is recentred on the view from its exact bounds, so only its shape, not
        // left or top, decides where it ends up.
        this.arcPath.offset(getWidth() / 2 - bounds.centerX(), getHeight() / 2 - bounds.centerY());
        canvas.drawTextOnPath(text, this.arcPath, hOffset, 0.0f, getPaint());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the translation and skew from carrying over into later drawing on
        // the same canvas.
        canvas.save();
        Layout layout = getLayout();
        if (!(this.skewX == 0.0f && this.skewY == 0.0f)) {
            // Maps the canvas rectangle through the skew to measure how much it grows, then shifts
            // by half that growth so the content stays centred. For example, skewX 0.5 on a
            // 100×100 canvas gives width 150, growth 50, and a shift of −25.
            this.tempRect.set(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight());
            this.skewMatrix.reset();
            this.skewMatrix.setSkew(this.skewX, this.skewY);
            this.skewMatrix.mapRect(this.tempRect);
            float width = this.tempRect.width() - ((float) canvas.getWidth());
            float height = this.tempRect.height() - ((float) canvas.getHeight());
            if (this.skewX > 0.0f) {
                width = -width;
            }
            if (this.skewY > 0.0f) {
                height = -height;
            }
            canvas.translate(width / 2.0f, height / 2.0f);
        }
        int angle = this.curvingAngle;
        // An angle of -6 gives a zero sweep, so the text is drawn flat instead.
        if (angle != 0 && angle + 6 != 0) {
            canvas.skew(this.skewX, this.skewY);
            drawCurvedText(canvas, 0.0f, 0.0f, 1.0f);
        } else if (this.skewX == 0.0f && this.skewY == 0.0f) {
            // Centres the Layout vertically, using half the gap between the canvas height and the
            // text height.
            canvas.translate(0.0f, ((float) canvas.getHeight() - layout.getHeight()) / 2.0f);
            getLayout().draw(canvas);
        } else {
            canvas.skew(this.skewX, this.skewY);
            canvas.translate(0.0f, ((float) canvas.getHeight() - layout.getHeight()) / 2.0f);
            getLayout().draw(canvas);
        }
        canvas.restore();
    }

    public void setSkew(float skX, float skY) {
        skewX = skX;
        skewY = skY;
    }

    /**
     * Sets the shadow on the paint directly and calls invalidate before the TextView's own setter
     * runs.
     */
    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        getPaint().setShadowLayer(radius, dx, dy, color);
        invalidate();
        super.setShadowLayer(radius, dx, dy, color);
    }

    public TextArtView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextArtView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getCurvingAngle() {
        return curvingAngle;
    }

    public void setCurvingAngle(int value) {
        this.curvingAngle = value;
    }

    /**
     * Paint alpha runs from 0 to 255. No invalidate is called, so the change shows on the next
     * draw.
     */
    public void setTextOpacity(int value) {
        getPaint().setAlpha(value);
    }

}
