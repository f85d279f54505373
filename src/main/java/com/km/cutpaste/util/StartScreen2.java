/*
 * Second start screen offering collage and paste. Screen tracking, the ad on creation and Back-key
 * handling work as in StartScreen. Collage opens CreateCollageScreen directly and closes this
 * screen. Paste first checks the cut folder given by StoragePaths. If that folder holds at least
 * one entry, it opens CompositeGalleryScreen for a result and sends the chosen path to
 * PasteActivity. Otherwise it opens StartScreen so that something is cut first.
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
import com.km.cutpaste.createcollage.CreateCollageScreen;
import com.km.cutpaste.paste.PasteActivity;

import java.io.File;

import segmentation.StoragePaths;

public class StartScreen2 extends Activity
{

	private final static int REQUEST_IMAGE_GALLERY = 200;
	private String mTitleString;

	/**
	 * These three flags are set by the click handlers just before their values are copied into an
	 * intent.
	 */
	private boolean iscut = false;
	private boolean isCollage;
	/**
	 * Never set to true here, so the picker always receives false from this screen.
	 */
	private boolean isCutSelected;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start2);

		Tracker t = ((ApplicationController) getApplication()).getTracker();
		// Set screen name.
		t.setScreenName("StartScreen2");

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		if (AdMobManager.isReady(getApplication()))
		{
			AdMobManager.show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		// Same rule as StartScreen: Back is consumed only when an ad is ready.
		if (keyCode == KeyEvent.KEYCODE_BACK && AdMobManager.isReady(getApplication()))
		{
			AdMobManager.show();
			finish();
			result = true;
		} else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

	public void onCreateCollage(View v)
	{
		// for g analytics
		Tracker t = ((ApplicationController) getApplication()).getTracker();
		t.send(new HitBuilders.EventBuilder().setCategory("StartScreen2")
				.setAction("collage").setLabel("collage").build());

		// The fields are set before the intent is built because their values are read into its
		// extras.
		isCollage = true;
		iscut = false;
		mTitleString = getString(R.string.create_collage_title);
		Intent intent = new Intent();
		intent.setClass(this, CreateCollageScreen.class);
		// No gallery pick comes before a collage, so "url" carries an empty string instead of a
		// path.
		intent.putExtra("url", "");
		intent.putExtra("titleKey", mTitleString);
		intent.putExtra("iscut", iscut);
		intent.putExtra("iscollage", isCollage);

		startActivity(intent);
		// Finishing removes this screen, so Back from the collage screen does not return here.
		finish();
	}

	public void onPaste(View v)
	{
		// for g analytics
		Tracker t = ((ApplicationController) getApplication()).getTracker();
		t.send(new HitBuilders.EventBuilder().setCategory("StartScreen2")
				.setAction("paste").setLabel("paste").build());

		// exists() is tested first, and the && short-circuits, so listFiles() is never reached for
		// a folder that is not there.
		File f1 = new File(StoragePaths.create(this).cutDir);
		if (f1.exists() && f1.listFiles().length > 0)
		{
			iscut = false;
			isCollage = false;
			isCutSelected = false;
			mTitleString = getString(R.string.paste_title);
			sendImageIntent();
		} else
		{
			// Nothing cut yet, go to the cut screen first
			Intent intent = new Intent(this, StartScreen.class);
			// This screen is not finished here, so it stays open beneath StartScreen.
			startActivity(intent);
		}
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
			if (resultCode == RESULT_OK)
			{
				if (data != null)
				{
					String path = data.getStringExtra("path");
					// These locals shadow the fields, so PasteActivity always receives false for
					// both flags, whatever the fields hold.
					boolean iscut = false;
					boolean isCollage = false;
					Intent intent = new Intent();
					intent.setClass(this, PasteActivity.class);
					intent.putExtra("url", path);
					intent.putExtra("iscut", iscut);
					intent.putExtra("iscollage", isCollage);
					intent.putExtra("isGallery", true);
					startActivity(intent);
				}
			} else
			{
				// Non-OK results report RESULT_CANCELED to this screen's caller; in every case the
				// screen finishes below.
				setResult(RESULT_CANCELED);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		finish();
	}

}
