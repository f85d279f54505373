/*
 * Builds a panel for choosing a text effect style and a color, and reports both choices to the
 * host activity through StyleListener. onAttach keeps the activity and casts it to the listener.
 * onCreateView then inflates the layout and fills a list of named style rows and a row of color
 * swatches. Tapping a row label sends that row's position to onStyleSelected. Tapping a preset
 * swatch, or confirming the color picker dialog, sends a color int to onColorSelected.
 */
package com.km.cutpaste.textart;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import colorpicker.ColorPickerDialog;
import com.km.cutpaste.util.R;
import app.image.loader.AppPreferences;

public class FontStyleFragment extends Fragment {

	private Activity activity;
	private View rootView;
	private ListView styleList;

	/**
	 * These are parallel arrays: index i of styleResIds is the text appearance shown on the row
	 * labelled styleNames[i]. Both must keep the same length (7), since getCount uses styleResIds
	 * while getRowView indexes styleNames with the same position.
	 */
	private int[] styleResIds;
	private String[] styleNames;

	/**
	 * The host activity must implement this, since onAttach casts to it without a check.
	 * onStyleSelected receives the row position, not the style resource id.
	 */
	public interface StyleListener {
		void onStyleSelected(int res);

		void onColorSelected(int color);
	}

	private StyleListener styleListener;

	// color palette
	private String[] colorHexes = { "#f44236", "#e91d62", "#9b27b0", "#3e50b4",
			"#2095f2", "#019587", "#4baf4f", "#fdc006" };

	private void initStyleList() {
		// The arrays are filled before the adapter is attached, because the adapter reads them for
		// its count and for every row.
		styleResIds = new int[] { R.style.soft_shadow,
				R.style.soft_shadow_below, R.style.glowing_text1,
				R.style.glowing_text2, R.style.spooky_text1,
				R.style.spooky_text2, R.style.outer_shadow };

		styleNames = new String[] { "Soft Shadow", "Soft Shadow Below",
				"Glowing Text 1", "Glowing Text 2", "Spooky Text 1",
				"Spooky Text 2", "Outer Shadow" };

		StyleAdapter adapter = new StyleAdapter(activity);
		styleList.setAdapter(adapter);

		styleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

			}
		});

	}

	private void initColorPalette() {
		// Each swatch is a square of this dimension in pixels, truncated to an int by the cast.
		int size = (int) getResources().getDimension(R.dimen.color_view_size);

		LinearLayout colorView = (LinearLayout) rootView
				.findViewById(R.id.linearLayout_color);
		if (colorView != null)
			colorView.removeAllViewsInLayout();

		LinearLayout.LayoutParams params;
		AppCompatImageView img;

		// There is one more slot than there are hex colors. Slot 0 is the icon that opens the
		// custom picker, and slots 1 to 8 map to colorHexes[i - 1].
		for (int i = 0; i < colorHexes.length + 1; i++) {
			params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(5, 5, 5, 5);

			img = new AppCompatImageView(activity);
			img.setLayoutParams(params);

			if (i == 0)
				img.setImageResource(R.drawable.color_icon);
			else
				img.setBackgroundColor(Color.parseColor(colorHexes[i - 1]));

			// The view id doubles as the palette index read back in onClick. Id 0 opens the
			// picker, while id 3, for example, parses colorHexes[2].
			img.setId(i);
			img.setOnClickListener(new View.OnClickListener() {

				private int selectedColor;

				@Override
				public void onClick(View v) {
					int id = v.getId();
					if (id == 0)
						showColorPicker();
					else {
						selectedColor = Color.parseColor(colorHexes[id - 1]);
						styleListener.onColorSelected(selectedColor);
					}
				}
			});
			colorView.addView(img);
		}
	}

	/**
	 * The picker starts at the color stored in AppPreferences. OK saves the picked color back
	 * there, so the next opening starts from it, and then forwards it to the listener. Cancel
	 * changes nothing.
	 */
	public void showColorPicker() {
		PreferenceManager.getDefaultSharedPreferences(activity);

		ColorPickerDialog dialog = new ColorPickerDialog(activity,
				AppPreferences.getShadowColor(activity));
		dialog.setTitle(getString(R.string.msg_pickcolor));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				activity.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						int selectedColor = dialog.getColor();
						AppPreferences.setShadowColor(activity,
								dialog.getColor());
						styleListener.onColorSelected(selectedColor);

					}
				});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				activity.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
					}
				});
		dialog.show();
	}

	@Override
	public void onAttach(Activity activity) {
		if (activity != null)
			this.activity = activity;
		// The cast throws ClassCastException if the host does not implement StyleListener. It runs
		// before onCreateView, so the activity and listener are ready when the list and palette
		// are built.
		styleListener = (StyleListener) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_style, container, false);
		styleList = (ListView) rootView
				.findViewById(R.id.listView_style);

		// Both methods look up views inside rootView, so they must run after inflation.
		initStyleList();
		initColorPalette();
		return rootView;
	}

	static class ViewHolder {
		TextView label;
		CheckBox checkBox;
	}

	public class StyleAdapter extends BaseAdapter {

		ViewHolder holder;
		/**
		 * This defaults to 0, so the first style row shows its check box before any tap.
		 */
		private int selectedPosition;
		LayoutInflater inflater;

		public StyleAdapter(Context c) {
			inflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Reuses a recycled row and takes its ViewHolder from the tag when one is passed in.
		 * Otherwise it inflates spinner_row and stores a new holder on it.
		 */
		public View getRowView(int position, View convertView, ViewGroup parent) {
			holder = new ViewHolder();
			View rowView = convertView;

			int resId = styleResIds[position];
			if (rowView == null) {
				rowView = inflater.inflate(R.layout.spinner_row, null);
				holder.label = (TextView) rowView.findViewById(R.id.textViewFont);
				holder.checkBox = (CheckBox) rowView.findViewById(R.id.fontcheckbox);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}
			holder.label.setTag(position);
			holder.label.setTag(position);

			// Only the selected row shows a checked box; every other row hides it with GONE, which
			// also clears state left over on a recycled row.
			if (position == selectedPosition) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setVisibility(View.GONE);
				holder.checkBox.setChecked(false);
			}
			// Taps are handled on the label itself. A tap records the position, notifies the
			// listener and calls notifyDataSetChanged, so every visible row redraws its check box.
			holder.label.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedPosition = position;
					styleListener.onStyleSelected(selectedPosition);
					notifyDataSetChanged();
				}
			});
			// Each row previews its style by applying it to the row's own label.
			holder.label.setTextAppearance(activity, styleResIds[position]);
			holder.label.setText(styleNames[position]);
			return rowView;
		}

		@Override
		public int getCount() {
			return styleResIds.length;
		}

		@Override
		public Object getItem(int position) {
			return styleResIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getRowView(position, convertView, parent);
		}
	}
}
