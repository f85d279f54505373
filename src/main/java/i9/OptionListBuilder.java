/*
 * Each builder clears the row, then adds one view per choice whose click listener captures that
 * choice's value in a final local, so each item reports its own font path, colour or index. Sizes
 * are given in dp and turned into pixels through the display density by dp(). A null activity or
 * row returns before the row is touched, so it keeps its old items.
 */
package i9;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import java.util.List;

import app.image.FontLoader;
import gesture.IndexListener;

/**
 * Fills a horizontal option row (a LinearLayout) of the text editor with its choices: fonts (each
 * name shown in its own typeface), colour swatches, or text style samples. Each call replaces what
 * the row held.
 */
public final class OptionListBuilder {

    private OptionListBuilder() {
    }

    /** One entry per font; a tap reports the font's path. names and paths are parallel lists. */
    public static void addFontItems(Activity activity, LinearLayout layout, final FontColorListener listener,
                                    List<String> names, final List<String> paths) {
        if (activity == null || layout == null) {
            return;
        }
        layout.removeAllViews();
        int pad = dp(activity, 10);
        // Only as many items as the shorter list; for example 5 names and 4 paths give 4 items.
        for (int i = 0; i < Math.min(names.size(), paths.size()); i++) {
            final String path = paths.get(i);
            TextView item = new TextView(activity);
            item.setText(names.get(i));
            item.setTextSize(18);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            // When loadTypeface gives null, the name shows in the default typeface but a tap still
            // reports its path.
            Typeface typeface = FontLoader.loadTypeface(activity, path);
            if (typeface != null) {
                item.setTypeface(typeface);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // path is a per-item final copy, so each listener reports its own font rather
                    // than the last one in the loop.
                    listener.onFontSelected(path);
                }
            });
            layout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /** One round swatch per colour; a tap reports the colour. */
    public static void addColorItems(Activity activity, LinearLayout layout, final FontColorListener listener,
                                     int[] colors) {
        if (activity == null || layout == null || colors == null) {
            return;
        }
        // Clearing first means calling again with new colours replaces the swatches instead of
        // adding to them.
        layout.removeAllViews();
        int size = dp(activity, 36);
        int margin = dp(activity, 4);
        for (final int color : colors) {
            View swatch = new View(activity);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            // A 1dp stroke in black at alpha 0x33 (about 20 percent) outlines the circle, so pale
            // colours still show an edge.
            circle.setStroke(dp(activity, 1), 0x33000000);
            swatch.setBackground(circle);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onColorSelected(color);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            // Centres the fixed-size circle vertically in the row, whatever the row's height.
            lp.gravity = Gravity.CENTER_VERTICAL;
            layout.addView(swatch, lp);
        }
    }

    /**
     * One sample per text style (styles and names are parallel arrays); a tap reports the style's
     * index in the arrays.
     */
    public static void addStyleItems(Activity activity, LinearLayout layout, final IndexListener listener,
                                     int[] styles, String[] names) {
        if (activity == null || layout == null || styles == null || names == null) {
            return;
        }
        layout.removeAllViews();
        int pad = dp(activity, 10);
        // Like the fonts, the count is the shorter of the two arrays.
        for (int i = 0; i < Math.min(styles.length, names.length); i++) {
            final int index = i;
            TextView item = new TextView(activity);
            // The sample text takes on the style resource, so each item previews the style it
            // offers.
            TextViewCompat.setTextAppearance(item, styles[i]);
            item.setText(names[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position in the arrays, not the style resource id.
                    listener.onIndexChanged(index);
                }
            });
            layout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    private static int dp(Activity activity, int value) {
        // Rounds dp to whole pixels: 36dp at density 2.75 is 99px, 10dp at density 1.5 is 15px.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
