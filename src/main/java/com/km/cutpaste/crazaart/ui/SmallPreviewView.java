package com.km.cutpaste.crazaart.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The small, draggable scene preview of the layer editor: the same drawing as SelectedLayerView,
 * scaled down into this view's size.
 */
public class SmallPreviewView extends SelectedLayerView {

    public SmallPreviewView(Context context) {
        super(context);
    }

    public SmallPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmallPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
