/*
 * Measures as a normal image view, then keeps the measured width and sets the height to 0.5625
 * (9/16) of it, so the view is always wider than tall.
 */
package com.km.gifsearch.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class NineBySixteenImageView extends AppCompatImageView {
    public NineBySixteenImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The cast truncates toward zero: a width of 1000 gives 562.5, stored as 562.
        int height = (int) (width * 0.5625f);
        setMeasuredDimension(width, height);
    }

    public NineBySixteenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NineBySixteenImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
