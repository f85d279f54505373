/*
 * Builds a row of dot images that marks the current page, driven through the TabController
 * methods. createTabView must run first, because it stores the Context and inflates the
 * LinearLayout the dots go into. setTabTextSize then creates one dot per page and highlights page
 * 0, and setDividerColor redraws every dot when the page changes. selectTab and setIndicatorHeight
 * store tint colors in selectedColor and unselectedColor and repaint at the stored currentPage; a
 * tint value of 1 means no tint.
 */
package com.km.cutpaste.appintrocutpaste;

import widget.TabController;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.km.cutpaste.util.R;

import java.util.ArrayList;
import java.util.List;

class IntroPageIndicator implements TabController {

    private List<ImageView> dots;
    private Context context;
    private int pageCount;
    private LinearLayout container;
    /**
     * A value of 1 leaves a dot with its drawable's own color; any other value is applied to it as
     * an SRC_IN tint.
     */
    int selectedColor = 1;
    int unselectedColor = 1;
    int currentPage;

    @Override
    public void selectTab(int position) {
        // The position argument is stored as the tint for the highlighted dot, and the dots are
        // repainted at the page already shown.
        this.selectedColor = position;
        setDividerColor(currentPage);
    }

    @Override
    public View createTabView(Context context) {
        this.context = context;
        container = (LinearLayout) View.inflate(context, R.layout.default_indicator, null);
        return container;
    }

    @Override
    public void setIndicatorHeight(int height) {
        // The height argument is stored as the tint for every dot except the highlighted one.
        this.unselectedColor = height;
        setDividerColor(currentPage);
    }

    @Override
    public void setTabTextSize(int count) {
        dots = new ArrayList<>();
        pageCount = count;
        // Both tints are reset to white here, so until selectTab or setIndicatorHeight change
        // them, all dots are tinted white.
        selectedColor = Color.WHITE;
        unselectedColor = Color.WHITE;
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(context);
            dot.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_dot_grey));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            container.addView(dot, params);
            dots.add(dot);
        }
        setDividerColor(0);
    }

    @Override
    public void setDividerColor(int currentPosition) {
        // Stored so that a later tint change can repaint the same page without being told it
        // again.
        currentPage = currentPosition;
        for (int i = 0; i < pageCount; i++) {
            int drwbleId = R.drawable.indicator_dot_grey;
            if (i == currentPosition) {
                drwbleId = R.drawable.indicator_dot_white;
            }
            // A fresh Drawable is fetched for each dot, and mutate() comes before setColorFilter
            // so the tint is not shared with other users of the same resource drawable.
            Drawable dot = ContextCompat.getDrawable(context, drwbleId);
            if (selectedColor != 1 && i == currentPosition) {
                dot.mutate().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
            }
            if (unselectedColor != 1 && i != currentPosition) {
                dot.mutate().setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
            }
            // Indexes dots by pageCount, so setTabTextSize must have filled dots for this count
            // first.
            dots.get(i).setImageDrawable(dot);
        }

    }
}
