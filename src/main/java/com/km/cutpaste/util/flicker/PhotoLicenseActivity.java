/*
 * Shows a page in a full-screen WebView with no title bar. It reads the "license" string extra as
 * a URL and loads it with JavaScript enabled. Without that extra the view stays blank. The close
 * handler finishes the screen.
 */
package com.km.cutpaste.util.flicker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.km.cutpaste.util.R;

public class PhotoLicenseActivity extends Activity {

	private WebView webViewLicense;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo_license);

		webViewLicense = (WebView) findViewById(R.id.webview_license);

		WebSettings webSettings = webViewLicense.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webViewLicense.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		String license = getIntent().getStringExtra("license");
		if (license != null) {
			webViewLicense.loadUrl(license);
		}

	}

	/**
	 * It takes a View so it can serve as a click handler; the view itself is ignored.
	 */
	public void onClickClose(View view) {

		finish();

	}

}
