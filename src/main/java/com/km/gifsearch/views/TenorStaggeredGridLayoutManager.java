package com.km.gifsearch.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Both constructors make the same call right after super, so XML-inflated and code-built instances
 * start in the same state.
 */
public class TenorStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    /**
     * Constructor used when the layout manager is inflated from XML.
     *
     * @see StaggeredGridLayoutManager#StaggeredGridLayoutManager(Context, AttributeSet, int, int)
     */
    public TenorStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Runs after super so it applies on top of the attributes read from XML.
        setReverseLayout(false);
    }

    /**
     * Creates a StaggeredGridLayoutManager with given parameters.
     *
     * @param spanCount   If orientation is vertical, spanCount is number of columns. If orientation is horizontal, spanCount is number of rows.
     * @param orientation {@link #VERTICAL} or {@link #HORIZONTAL}
     */
    public TenorStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
        setReverseLayout(false);
    }
}
