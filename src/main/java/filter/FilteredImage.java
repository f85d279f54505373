/*
 * Mutable holder pairing one adapter filter item with its bitmap.
 */
package filter;

import android.graphics.Bitmap;

import app.ui.filters.FilterAdapter;

public class FilteredImage {
    public FilterAdapter.FilterItem filterItem;
    public Bitmap bitmap;
}
