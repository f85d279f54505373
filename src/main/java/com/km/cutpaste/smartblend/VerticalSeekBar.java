/*
 * Makes a SeekBar stand upright by letting the superclass lay out and draw a horizontal bar whose
 * length is the view's height. Measure and size calls swap width and height on their way to the
 * superclass, and onDraw turns the canvas so the bar's left end sits at the bottom. Touches do not
 * reach the superclass: onTouchEvent maps the finger's y to progress itself and reports start and
 * stop to the listener kept here. After each progress change, a size pass with the current sizes
 * is repeated so the thumb is placed for the rotated bar.
 */
package com.km.cutpaste.smartblend;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A SeekBar standing upright: the minimum at the bottom, the maximum at the top. Drawing is the
 * horizontal bar turned by -90 degrees; touches are mapped from the vertical position.
 */
public class VerticalSeekBar extends AppCompatSeekBar {

    private OnSeekBarChangeListener changeListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        // Kept here because onTouchEvent never calls the superclass, so tracking start and stop
        // must be reported from this class.
        this.changeListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapped so the superclass sizes the bar's length from the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures with the specs swapped, and its result is then swapped back to
        // the upright sizes.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Together these map bar point (x, y) to view point (y, h - x), with h the view height: x
        // = 0, the minimum, lands at the bottom and x = h at the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The drawable positions follow the rotated size only after a size pass.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar does not consume the event.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (changeListener != null) changeListener.onStartTrackingTouch(this);
                setPressed(true);
                setProgressFromY(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressFromY(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                setProgressFromY(event.getY());
                setPressed(false);
                if (changeListener != null) changeListener.onStopTrackingTouch(this);
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (changeListener != null) changeListener.onStopTrackingTouch(this);
                break;
            default:
                break;
        }
        // Every action is consumed, so the rest of the gesture keeps coming to this view.
        return true;
    }

    private void setProgressFromY(float y) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            return;
        }
        // Measured from the top padding and inverted, so the bottom is 0: with a 200-pixel track,
        // 10 pixels of top padding, y = 60 and max 100, this gives 1 - 50/200 = 0.75, so progress
        // 75; touches beyond the ends are clamped.
        float fraction = 1f - (y - getPaddingTop()) / height;
        fraction = Math.max(0f, Math.min(1f, fraction));
        int progress = Math.round(fraction * getMax());
        // An unchanged value skips both the update and the size pass.
        if (progress != getProgress()) {
            // The change listener hears of it through SeekBar's own progress refresh.
            super.setProgress(progress);
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
    }
}
