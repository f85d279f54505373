/*
 * Starts the cut flow. On creation it records a screen view with the application's analytics
 * tracker, and it shows an ad when AdMobManager reports ready. The cut handler records a "cut"
 * event, sets the cut flag and title, and opens CompositeGalleryScreen for a result. An OK result
 * with data sends the returned "path" to CutPhotoScreen as a gallery cut. The screen finishes
 * itself after every gallery result.
 */
package com.km.cutpaste.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.rennero.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.cutpaste.ApplicationController;
import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.cut.CutPhotoScreen;

public class StartScreen extends Activity
{

	/**
	 * Request code for the gallery pick; onActivityResult does not check it because this is the
	 * only request the screen starts.
	 */
	private static final int REQUEST_IMAGE_GALLERY = 200;
	/**
	 * Stays false until onCut sets it, and is copied into the picker intent as "isCutSelected".
	 */
	private boolean isCutSelected;
	private String mTitleString;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		// Get tracker.
		Tracker t = ((ApplicationController) getApplication()).getTracker();
		// Set screen name.
		t.setScreenName("StartScreen");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// With no ready ad, the screen simply opens without one.
		if (AdMobManager.isReady(getApplication()))
		{
			AdMobManager.show();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		// Back is consumed only when an ad is ready: the ad is shown, the screen finishes and true
		// stops default handling; every other key, or Back with no ad ready, goes to the default
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && AdMobManager.isReady(getApplication()))
		{
			AdMobManager.show();
			finish();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

	public void onCut(View v)
	{
		
		// Get tracker.
		Tracker t = ((ApplicationController) getApplication()).getTracker();
		t.send(new HitBuilders.EventBuilder().setCategory("StartScreen")
				.setAction("cut").setLabel("cut").build());
		
		// Both fields must be set before sendImageIntent, which copies their current values into
		// the picker intent.
		isCutSelected = true;
		mTitleString = getString(R.string.cut_title);
		sendImageIntent();

	}

	public void sendImageIntent()
	{
		Intent photoPickerIntent = new Intent(this, CompositeGalleryScreen.class);
		photoPickerIntent.putExtra("isCutSelected", isCutSelected);
		photoPickerIntent.putExtra("titleKey", mTitleString);
		startActivityForResult(photoPickerIntent, REQUEST_IMAGE_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			// Only OK with non-null data opens the cut screen; OK without data just finishes, and
			// any other code passes RESULT_CANCELED back to this screen's caller.
			if (resultCode == RESULT_OK)
			{
				if (data != null)
				{
					// Null if the picker returned no "path"; it is forwarded unchanged as "url".
					String path = data.getStringExtra("path");
					boolean iscut = true;
					boolean isCollage = false;
					Intent intent = new Intent();
					intent.setClass(this, CutPhotoScreen.class);
					intent.putExtra("url", path);
					intent.putExtra("iscut", iscut);
					intent.putExtra("iscollage", isCollage);
					intent.putExtra("isGallery", true);
					startActivity(intent);
				}
			} else
			{
				setResult(RESULT_CANCELED);
			}
		} catch (Exception e)
		{
			// A failure while building or starting the next screen is only printed, and the finish
			// below still runs.
			e.printStackTrace();
		}

		finish();
	}

}
