/*
 * Fills each grid cell from the ImageItem at its position, inflating the row layout given to the
 * constructor only when the list offers no recycled view, then setting that item's thumbnail and
 * label.
 */
package com.km.cutpaste.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/** Cells of the gallery grid: the row layout's ImageView "image" shows the thumbnail, "text" the label. */
public class GridViewAdapter extends ArrayAdapter<ImageItem> {

    private final int layoutResourceId;

    public GridViewAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so each row must hold an ImageView with id image and
        // a TextView with id text.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        ImageItem item = getItem(position);
        ((ImageView) row.findViewById(R.id.image)).setImageBitmap(item.getImage());
        ((TextView) row.findViewById(R.id.text)).setText(item.getTitle());
        return row;
    }
}
