/*
 * Shows an offer screen whose two text views render HTML string resources with tappable links, and
 * reports the user's choice to the launching activity as RESULT_OK (subscribe) or RESULT_CANCELED
 * (close) before finishing.
 */
package com.km.inapppurchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.km.cutpaste.util.R;

public class InAppPurchasesActivity extends Activity {
	
	TextView unlimitedAdFreeView, createView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; requesting a window feature after content is set makes
		// Android throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_in_app_purchases);
		
		unlimitedAdFreeView = (TextView)findViewById(R.id.txtViewUnhibitedAdFree);
		unlimitedAdFreeView.setText(Html.fromHtml(getResources()
				.getString(R.string.lt_a_href_http_www_google_com_uninhibited_and_ad_free)));
		// Without a LinkMovementMethod, links from Html.fromHtml render but ignore taps.
		unlimitedAdFreeView.setMovementMethod(LinkMovementMethod.getInstance());
		
		createView = (TextView)findViewById(R.id.txtViewCreate);
		createView.setText(Html.fromHtml(getResources().getString(R.string.to_help_you_create_with_ease)));
		createView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public void onClickSubscribeNow(View view){
		Intent intent = new Intent();
		// The intent carries no extras, so only the result code tells the caller which button was
		// pressed.
		setResult(RESULT_OK, intent);
		finish();
	}
	
	public void onClickInAppClose(View view){
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}
}
