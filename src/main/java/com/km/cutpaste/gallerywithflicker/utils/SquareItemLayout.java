package com.km.cutpaste.gallerywithflicker.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Relative layout whose height always equals its measured width.
 */
public class SquareItemLayout extends RelativeLayout {

    public SquareItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareItemLayout(Context context) {
        super(context);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        //This call will set width and height values within measuredWith and measuredHeight
        //as per MeasureSpec requirement.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        //We will only use measured width for creating spec then to match both width and height
        int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        // Passing the width spec for both dimensions makes children measure against a square, e.g.
        // 320 px wide gives 320 px tall, whatever height the parent offered.
        super.onMeasure(widthSpec, widthSpec);
    }
}
