/*
 * Shows a grid of color swatches and reports the chosen text color to the host activity through
 * OnColorSelectedListener.onColorSelected2. The host is captured in onAttach and must implement
 * that interface. onCreateView then inflates the grid and wires its adapter and click handler. The
 * first cell is a picker icon that opens a color picker dialog seeded from app preferences; every
 * other cell applies its fixed hex color directly.
 */
package com.km.cutpaste.textart;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import app.image.loader.AppPreferences;
import colorpicker.ColorPickerDialog;

public class ColorFragment extends Fragment {
    /**
     * Set in onAttach and used as the context for the dialog and the grid cells.
     */
    private Activity hostActivity;
    private OnColorSelectedListener listener;
    private View rootView;
    private GridView colorGrid;

    /**
     * Hex strings read with Color.parseColor. Index 0 is drawn as the picker icon, so its value is
     * never applied as a swatch color.
     */
    private String[] colorValues = new String[]{
            "#ffffff",
            "#e91d62",
            "#9b27b0",
            "#3e50b4",
            "#2095f2",
            "#019587",
            "#4baf4f",
            "#fdc006",
            "#FC0828"
    };

    private void setupGrid() {
        ColorAdapter gridColorAdapter = new ColorAdapter();
        colorGrid.setAdapter(gridColorAdapter);

        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 opens the picker. Any other position parses its entry, so position 2
                // sends #9b27b0 to the host as the text color.
                if (position == 0) {
                    showCustomColorDialog();
                } else {
                    int color = Color.parseColor(colorValues[position]);
                    listener.onColorSelected2(color);
                }

            }
        });
    }

    /**
     * Seeds the picker with the stored color. OK stores the picked value through
     * AppPreferences.setShadowColor and sends it to the host as the text color, while Cancel
     * leaves everything unchanged.
     */
    public void showCustomColorDialog() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(hostActivity);
        final ColorPickerDialog dialog = new ColorPickerDialog(hostActivity, AppPreferences.getColor(hostActivity));
        dialog.setTitle(getString(com.km.cutpaste.util.R.string.msg_pickcolor));

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, hostActivity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog2, int which) {
                int color = dialog.getColor();
                AppPreferences.setShadowColor(hostActivity, dialog.getColor());
                listener.onColorSelected2(color);
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, hostActivity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog2, int which) {
            }
        });
        dialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        if (activity != null) {
            this.hostActivity = activity;
        }
        // The cast throws ClassCastException if the host does not implement
        // OnColorSelectedListener, so a wrong host fails at attach time rather than at the first
        // click.
        listener = (OnColorSelectedListener) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(com.km.cutpaste.util.R.layout.fragment_color, container, false);
        colorGrid = (GridView) rootView.findViewById(com.km.cutpaste.util.R.id.gridview_color);
        setupGrid();
        return rootView;
    }

    /**
     * Builds a new square image view for each cell, sized from the texture_size dimension with 5px
     * padding, without reusing convertView.
     */
    private class ColorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return colorValues.length;
        }

        @Override
        public Object getItem(int position) {
            return colorValues[position];
        }

        @Override
        public long getItemId(int position) {
            // Every item has id 0; the click handler relies only on position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int size = (int) getResources().getDimension(com.km.cutpaste.util.R.dimen.texture_size);
            AppCompatImageView imageView = new AppCompatImageView(hostActivity);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(5, 5, 5, 5);

            if (position == 0) {
                imageView.setImageResource(com.km.cutpaste.util.R.drawable.color_icon);
            } else {
                imageView.setBackgroundColor(Color.parseColor(colorValues[position]));
            }

            return imageView;
        }
    }

    /**
     * Implemented by the host activity, which receives the chosen color as an ARGB int.
     */
    public interface OnColorSelectedListener {
        void onColorSelected2(int color);
    }

}
