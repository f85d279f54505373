package com.km.cutpaste.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView drawn as a circle: its background and image are clipped to the largest circle
 * that fits. With setColor the circle is filled with that colour in place of the image (a colour
 * swatch). A border ring is drawn when a border width is set; a selected view without a border
 * gets a thin white ring.
 */
public class RoundedImageView extends AppCompatImageView {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private boolean hasColor;
    private int borderWidth;

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        fillPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    /**
     * Fills the circle with this colour; the image is no longer shown.
     */
    public void setColor(int color) {
        fillPaint.setColor(color);
        hasColor = true;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /**
     * Width of the border ring in pixels; 0 draws none.
     */
    public void setBorderWidth(int width) {
        borderWidth = Math.max(0, width);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (radius <= 0) {
            return;
        }
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        if (hasColor) {
            drawBackgroundOnly(canvas);
            canvas.drawCircle(cx, cy, radius, fillPaint);
        } else {
            super.draw(canvas);
        }
        canvas.restoreToCount(save);

        float ring = borderWidth > 0 ? borderWidth : (isSelected() ? 3 * getResources().getDisplayMetrics().density : 0);
        if (ring > 0) {
            borderPaint.setStrokeWidth(ring);
            canvas.drawCircle(cx, cy, radius - ring / 2f, borderPaint);
        }
    }

    private void drawBackgroundOnly(Canvas canvas) {
        if (getBackground() != null) {
            getBackground().setBounds(0, 0, getWidth(), getHeight());
            getBackground().draw(canvas);
        }
    }
}
