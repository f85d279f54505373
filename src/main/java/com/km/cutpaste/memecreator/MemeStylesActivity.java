/*
 * Lets the user choose one of four meme styles. The index arrives under the "value" extra, which
 * preselects the matching radio button, and row clicks keep exactly one button checked.
 * saveMemeStyles sends the checked index back under "value" with RESULT_OK. Back and home finish
 * without setting a result, and the caller ignores such results.
 */
package com.km.cutpaste.memecreator;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.util.R;


import ads.AdManager;

public class MemeStylesActivity extends AppCompatActivity {

	/**
	 * One radio button per style row; onClick checks them by hand, so only one is selected at a
	 * time.
	 */
	private RadioButton styleOne, styleTwo, styleThree, styleFour;
	/**
	 * Only read once, in onCreate, to preselect a button.
	 */
	private int styleIndex;

	private Toolbar toolbar;

	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	/**
	 * Uses the same rule as the editor screen: the banner is hidden below the session threshold or
	 * for ad-free users, and is loaded otherwise.
	 */
	private void setupStylesAd() {
		AdView adView = (AdView) findViewById(R.id.adView);

		if (MainActivity.sessionCount < AdManager.maxLoadRetries || MainActivity.isAdFree) {
			adView.setVisibility(View.GONE);
		} else {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}

	/**
	 * An index outside 1 to 4 leaves every button unchecked, and saveMemeStyles then falls back to
	 * 1.
	 */
	private void selectStyleRadio() {
		if (styleIndex == 1) {
			styleOne.setChecked(true);
		} else if (styleIndex == 2) {
			styleTwo.setChecked(true);
		} else if (styleIndex == 3) {
			styleThree.setChecked(true);
		} else if (styleIndex == 4) {
			styleFour.setChecked(true);
		}
	}

	@Override
	public void onBackPressed() {
		if(AdManager.isInterstitialReady(getApplication())){
			AdManager.showInterstitial(MemeStylesActivity.this);
		}
		super.onBackPressed();
	}

	/**
	 * Each row click sets all four buttons explicitly, so the selection stays exclusive even
	 * though the buttons sit in separate rows.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.linearStyleOne:
			styleOne.setChecked(true);
			styleTwo.setChecked(false);
			styleThree.setChecked(false);
			styleFour.setChecked(false);
			break;
		case R.id.linearStyleTwo:
			styleOne.setChecked(false);
			styleTwo.setChecked(true);
			styleThree.setChecked(false);
			styleFour.setChecked(false);
			break;
		case R.id.linearStyleThree:
			styleOne.setChecked(false);
			styleTwo.setChecked(false);
			styleThree.setChecked(true);
			styleFour.setChecked(false);
			break;
		case R.id.linearStyleFour:
			styleOne.setChecked(false);
			styleTwo.setChecked(false);
			styleThree.setChecked(false);
			styleFour.setChecked(true);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meme_styles);

		toolbar = (Toolbar) findViewById(R.id.memeStyleAction_bar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setHomeButtonEnabled(true);
		// The toolbar is set up but its action bar is hidden, so the home branch in
		// onOptionsItemSelected is reached only if the bar is shown again.
		getSupportActionBar().hide();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		styleIndex = getIntent().getIntExtra("value", 1);

		styleOne = (RadioButton) findViewById(R.id.radioStyle1);
		styleTwo = (RadioButton) findViewById(R.id.radioStyle2);
		styleThree = (RadioButton) findViewById(R.id.radioStyle3);
		styleFour = (RadioButton) findViewById(R.id.radioStyle4);

		selectStyleRadio();

		setupStylesAd();

		if(AdManager.isInterstitialReady(getApplication())){
			AdManager.showInterstitial(MemeStylesActivity.this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			if(AdManager.isInterstitialReady(getApplication())){
				AdManager.showInterstitial(MemeStylesActivity.this);
			}
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Checks the buttons in order from one to four and takes the first checked one; with none
	 * checked the index stays 1. The result is set before finish so the caller receives it under
	 * requestStyles.
	 */
	public void saveMemeStyles(View v) {

		int index = 1;
		if (styleOne.isChecked()) {
			index = 1;
		} else if (styleTwo.isChecked()) {
			index = 2;
		} else if (styleThree.isChecked()) {
			index = 3;
		} else if (styleFour.isChecked()) {
			index = 4;
		}

		Intent intent = new Intent();
		intent.putExtra("value", index);
		setResult(RESULT_OK, intent);
		finish();
	}

}
