/*
 * Draws a rounded colour bar with a circular thumb and turns touches along the bar into a colour.
 * onSizeChanged sets the bar's rectangle and gradient from the view size, and the first time it
 * also places the thumb. pick clamps the touch to the bar, works out the colour with colorAt,
 * saves it and tells the listener. onDraw paints the bar and the thumb, which is filled with the
 * picked colour. The gradient and colorAt share the COLORS stops, so the thumb's colour matches
 * the bar under it.
 */
package com.km.cutpaste.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal colour bar running through the hues (with black and white at the ends) and a
 * thumb; dragging along it picks a colour. The listener gets the thumb's position on the bar
 * (0..bar width in pixels), the alpha position (always 255: the bar has no alpha part) and the
 * colour.
 */
public class ColorPaletteSeekBar extends View {

    /** Told of each colour picked on the bar. */
    public interface OnColorChangeListener {
        /**
         * colorBarPosition is the thumb's rounded pixel offset from the bar's left end; color is
         * always fully opaque.
         */
        void onColorChange(int colorBarPosition, int alphaBarPosition, int color);
    }

    /**
     * Nine stops spread evenly along the bar, both in the gradient, which has null positions, and
     * in colorAt.
     */
    private static final int[] COLORS = {Color.BLACK, 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
            0xFF0000FF, 0xFFFF00FF, 0xFFFF0000, Color.WHITE};

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private OnColorChangeListener listener;
    /**
     * A negative value means the thumb has not been placed yet; onSizeChanged places it on the
     * first layout.
     */
    private float thumbX = -1;
    /**
     * Starts as the second stop, the colour under the thumb's first position: at 1/8 of the bar,
     * colorAt gives scaled 1.0, so i is 1 and t is 0.
     */
    private int color = COLORS[1];

    public ColorPaletteSeekBar(Context context) {
        super(context);
    }

    public ColorPaletteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPaletteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Last colour picked, or the starting red if nothing has been touched yet.
     */
    public int getColor() {
        return color;
    }

    /**
     * Thumb radius: half the height minus the top padding, never below 4 px; the thumb is drawn at
     * 80% of it.
     */
    private float radius() {
        return Math.max(4f, getHeight() / 2f - getPaddingTop());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: with h 60 and top padding 6, r is 24 and barHalf is 8, so the bar runs from y
        // 22 to y 38 and stays r away from the side padding on each end.
        float r = Math.max(4f, h / 2f - getPaddingTop());
        float barHalf = Math.max(2f, r / 3f);
        barRect.set(getPaddingLeft() + r, h / 2f - barHalf, w - getPaddingRight() - r, h / 2f + barHalf);
        barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0, COLORS, null, Shader.TileMode.CLAMP));
        // Only the first layout places the thumb; after a resize it keeps its pixel x, which
        // onDraw clamps to the new bar.
        if (thumbX < 0) {
            thumbX = barRect.left + barRect.width() / 8f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(barRect, barRect.height() / 2f, barRect.height() / 2f, barPaint);
        // Clamped so the thumb never sits beyond either end of the bar.
        float x = Math.max(barRect.left, Math.min(barRect.right, thumbX));
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(color);
        canvas.drawCircle(x, getHeight() / 2f, radius() * 0.8f, thumbPaint);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(3f);
        thumbPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, getHeight() / 2f, radius() * 0.8f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN stops the parent from taking over the drag, then falls through; DOWN, MOVE and UP
        // all pick a colour at the touch's x.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                pick(event.getX());
                return true;
            default:
                // Other actions, such as CANCEL, change nothing here.
                return super.onTouchEvent(event);
        }
    }

    private void pick(float x) {
        // Before layout the bar has no width, and the fraction below would divide by zero.
        if (barRect.width() <= 0) {
            return;
        }
        thumbX = Math.max(barRect.left, Math.min(barRect.right, x));
        float fraction = (thumbX - barRect.left) / barRect.width();
        color = colorAt(fraction);
        invalidate();
        if (listener != null) {
            // The alpha position is always 255 because the bar has no alpha part.
            listener.onColorChange(Math.round(thumbX - barRect.left), 255, color);
        }
    }

    /** The bar's colour at a fraction 0..1 of its length. */
    static int colorAt(float fraction) {
        // Example: fraction 0.3 gives scaled 2.4, so i is 2 (yellow) and t is 0.4 toward green;
        // red becomes 255 - 102 = 153, giving rgb(153, 255, 0).
        float scaled = fraction * (COLORS.length - 1);
        // Capped at the next-to-last stop so i + 1 stays in range; fraction 1 gives i 7 and t 1,
        // which is white.
        int i = Math.min(COLORS.length - 2, (int) scaled);
        float t = scaled - i;
        int c1 = COLORS[i];
        int c2 = COLORS[i + 1];
        return Color.rgb(
                Math.round(Color.red(c1) + (Color.red(c2) - Color.red(c1)) * t),
                Math.round(Color.green(c1) + (Color.green(c2) - Color.green(c1)) * t),
                Math.round(Color.blue(c1) + (Color.blue(c2) - Color.blue(c1)) * t));
    }
}
