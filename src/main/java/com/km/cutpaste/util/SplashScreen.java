package com.km.cutpaste.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.km.cutpaste.MainActivityNewUI;

/**
 * Start of the app: opens the home screen, which reads the launch count and the pro state anew
 * (the paid screens restart the app here after a purchase), and closes.
 */
public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivityNewUI.class);
        startActivity(intent);
        finish();
    }
}
