/*
 * Fills a LinearLayout with one clickable item per drawable resource id. Each item's view id is
 * set to its resource id, so the click listener reports the chosen effect by that id. The first
 * overload appends plain ImageViews sized by the texture_view_size dimension. The second first
 * clears the layout, then inflates an item layout that holds an icon and a text label.
 */
package com.km.cutpaste.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UtilUIEffectMenu {

	public static void loadEffects(final Context context,
			LinearLayout mLinearEffect, final EffectSelectListener listener,
			int[] bitmapList) {

		// getDimension returns pixels as a float, and the cast truncates them, so 72.9 becomes 72.
		int thumbWidth = (int) context.getResources().getDimension(
				R.dimen.texture_view_size);

		for (int i = 0; i < bitmapList.length; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					thumbWidth, thumbWidth);
			ImageView mImageEffect = new ImageView(context);
			// The margins are raw pixels (left 20, top 5, right 30, bottom 5) and are not scaled
			// for screen density.
			params.setMargins(20, 5, 30, 5);
			mImageEffect.setLayoutParams(params);
			mImageEffect.setImageResource(bitmapList[i]);
			// If bitmapList repeats a resource id, those views share an id and their clicks report
			// the same value.
			mImageEffect.setId(bitmapList[i]);
			
			final ImageView imageView = mImageEffect;
			mImageEffect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onEffectSelect(imageView.getId());
				}
			});

			// This overload never clears the layout, so each call appends to the items already
			// there.
			mLinearEffect.addView(mImageEffect);
		}

	}
	
	
	/**
	 * textList must have at least as many entries as bitmapList, or the loop throws when it
	 * indexes past the end of textList.
	 */
	public static void loadEffects(final Context context,
			LinearLayout linearEffect, final EffectSelectListener listener,
			int[] bitmapList,String[] textList) {

		int thumbWidth = (int) context.getResources().getDimension(
				R.dimen.texture_view_size);
		
		// Clearing first lets a repeat call replace the items instead of appending to them.
		linearEffect.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < bitmapList.length; i++) {
			View gridRow = inflater.inflate(R.layout.layout_effect_item, null); 
			ImageView icon = (ImageView) gridRow.findViewById(R.id.imageViewCategoryIcon);
			TextView name = (TextView) gridRow.findViewById(R.id.textView_cat_name);
			icon.setImageResource(bitmapList[i]);
			name.setText(textList[i]);
			// The id is set on the row's root view, which is also the view that receives the
			// click.
			gridRow.setId(bitmapList[i]);
			
			final View imageView = gridRow;
			gridRow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onEffectSelect(imageView.getId());
				}
			});
			
			linearEffect.addView(gridRow);
		}

	}
}
