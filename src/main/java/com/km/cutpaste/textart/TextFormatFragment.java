/*
 * Builds a formatting panel whose sliders and color swatches edit text curve, letter spacing and a
 * shadow (radius, x and y distance, color), sending each change to the host activity through
 * FormatListener. onAttach keeps the activity and casts it to the listener. onCreateView inflates
 * the layout, wires the seek bars and fills the palette. The shadow values live in fields shared
 * by all the handlers, so each slider or color change reports all four current shadow values
 * together, not only the one that moved.
 */
package com.km.cutpaste.textart;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import colorpicker.ColorPickerDialog;
import com.km.cutpaste.util.R;
import app.image.loader.AppPreferences;

public class TextFormatFragment extends Fragment {

	/**
	 * These set the slider limits: curve runs from -maxCurve to +maxCurve in curveStep units, and
	 * spacing runs from 0 to maxSpacing tenths.
	 */
	final int minSpacingStep = 1;
	int maxSpacing = 15;
	final int minCurve = 0;
	final int curveStep = 1;
	final int maxCurve = 360;
	final int minCurveLimit = maxCurve * -1;

	private Activity activity;
	private FormatListener formatListener;
	private View rootView;

	// color palette
	private String[] colorHexes = { "#f44236", "#e91d62", "#9b27b0", "#3e50b4",
			"#2095f2", "#019587", "#4baf4f", "#fdc006" };

	private int curve;
	/**
	 * This color is sent with every format change and stays black until a swatch or the picker
	 * sets it.
	 */
	private int color = Color.BLACK;

	public interface FormatListener {
		void onFormatChanged(float radius, float dx, float dy, int color);

		void onSpacingChanged(float spacing);

		void onCurveChanged(int curve);
	}

	private void initSeekBars() {

		// curve Seekbar
		curveSeekBar = (SeekBar) rootView
				.findViewById(R.id.seekbar_curve);
		// A SeekBar has no negative values, so the bar spans 2 * maxCurve = 720 steps and starts
		// at the midpoint 360, which maps to a curve of 0.
		curveSeekBar.setMax((maxCurve * 2) / curveStep);
		curveSeekBar.setProgress(maxCurve);
		curveSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
												  int progress, boolean fromUser) {

						// Shifts progress back to a signed angle: progress 0 gives -360, 360 gives
						// 0, and 720 gives +360.
						curve = progress * curveStep - maxCurve;
						formatListener.onCurveChanged(curve);
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

		// spacing seekbar
		spacingSeekBar = (SeekBar) rootView
				.findViewById(R.id.seekbar_spacing);
		// This gives 15 steps of one tenth each, so spacing goes from 0.0 to 1.5.
		spacingSeekBar.setMax((maxSpacing - minCurve) / minSpacingStep);
		spacingSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// Re-syncs the bar to the stored spacing when a drag starts, turning
						// tenths back into steps; for example, 0.7 becomes progress 7.
						spacingSeekBar.setProgress(Math.round(spacing * 10 / minSpacingStep));
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
												  int progress, boolean fromUser) {
						// The int progress is stored in the float first and then divided, so
						// progress 7 yields 0.7 rather than an integer result of 0.
						spacing = progress * minSpacingStep;
						spacing /= 10;
						formatListener.onSpacingChanged(spacing);
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

		radiusSeekBar = (SeekBar) rootView
				.findViewById(R.id.seekbar_radius);
		// Shadow radius and both distances take whole-number values from 0 to 25, so the distances
		// can never be negative.
		radiusSeekBar.setMax(25); // 0-25
		distanceXSeekBar = (SeekBar) rootView
				.findViewById(R.id.seekbar_distance_x);
		distanceXSeekBar.setMax(25); // 0-25
		distanceYSeekBar = (SeekBar) rootView
				.findViewById(R.id.seekbar_distance_y);
		distanceYSeekBar.setMax(25); // 0-25

		radiusSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
												  boolean fromUser) {

						// Only the moved value changes, and the others keep their last stored
						// values, so the listener always gets a full shadow description.
						radius = progress;
						formatListener.onFormatChanged(radius, distanceX,
								distanceY, color);
					}
				});

		distanceXSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
												  boolean fromUser) {
						distanceX = progress;
						formatListener.onFormatChanged(radius, distanceX,
								distanceY, color);
					}
				});

		distanceYSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
												  boolean fromUser) {
						distanceY = progress;
						formatListener.onFormatChanged(radius, distanceX,
								distanceY, color);
					}
				});
	}

	private void initColorPalette() {
		int size = (int) getResources().getDimension(R.dimen.color_view_size);

		LinearLayout colorView = (LinearLayout) rootView
				.findViewById(R.id.linearLayout_color);
		if (colorView != null)
			colorView.removeAllViewsInLayout();

		LinearLayout.LayoutParams params;
		AppCompatImageView img;

		// Uses the same palette scheme as the style panel: slot 0 holds the picker icon, and slots
		// 1 to 8 are preset colors looked up with id - 1.
		for (int i = 0; i < colorHexes.length + 1; i++) {
			params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(5, 5, 5, 5);

			img = new AppCompatImageView(activity);
			img.setLayoutParams(params);

			if (i == 0)
				img.setImageResource(R.drawable.color_icon);
			else
				img.setBackgroundColor(Color.parseColor(colorHexes[i - 1]));

			img.setId(i);
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int id = v.getId();
					if (id == 0)
						showColorPicker();
					else {
						// Storing the preset here means later slider moves keep reporting it.
						color = Color
								.parseColor(colorHexes[id - 1]);
						formatListener.onFormatChanged(radius, distanceX,
								distanceY, color);
					}
				}
			});
			colorView.addView(img);
		}
	}

	/**
	 * The dialog opens at the color saved in AppPreferences. OK makes the picked color current,
	 * saves it as the next starting color and reports it with the current shadow values. Cancel
	 * leaves everything as it was.
	 */
	public void showColorPicker() {
		ColorPickerDialog dialog = new ColorPickerDialog(activity,
				AppPreferences.getShadowColor(activity));
		dialog.setTitle(getString(R.string.msg_pickcolor));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				activity.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						color = dialog.getColor();
						AppPreferences.setShadowColor(activity,
								dialog.getColor());
						formatListener.onFormatChanged(radius, distanceX,
								distanceY, color);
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

	// Shadow propetries
	private SeekBar radiusSeekBar;
	private SeekBar distanceXSeekBar;
	private SeekBar distanceYSeekBar;
	private SeekBar spacingSeekBar;
	private SeekBar curveSeekBar;

	/**
	 * These all start at 0, so until a slider moves, the listener receives a zero radius and zero
	 * distances.
	 */
	private float distanceY = 0f;
	private float distanceX = 0f;
	private float radius = 0f;

	private float spacing = 0f;

	@Override
	public void onAttach(Activity activity) {
		if (activity != null)
			this.activity = activity;
		// The cast throws ClassCastException if the host lacks FormatListener. It runs before
		// onCreateView, so the listener is in place when the controls are wired.
		formatListener = (FormatListener) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_format, container, false);
		// Both methods need the inflated rootView to find their views.
		initSeekBars();
		initColorPalette();
		return rootView;
	}
}
