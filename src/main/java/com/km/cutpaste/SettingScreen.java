package com.km.cutpaste;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.km.cutpaste.util.R;

/**
 * Settings of the home screen, written to the app's preferences file where their readers look:
 * the magnifier of the cut screens ("cut magnify enable", read by AppPreferences.isMagnifyEnabled,
 * on by default) and the photo picker choice ("key_provider", read by
 * AppPreferences.getImageProvider: on = any picker app instead of Google Photos); and a link to
 * the privacy policy. Built in code.
 */
public class SettingScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        addSwitch(root, prefs, R.string.setting_magnifier, "cut magnify enable", true);
        addSwitch(root, prefs, R.string.setting_any_gallery, "key_provider", false);

        Button privacy = new Button(this);
        privacy.setText(R.string.privacy_policy);
        privacy.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_url)))));
        root.addView(privacy, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void addSwitch(LinearLayout root, final SharedPreferences prefs, int label, final String key, boolean defValue) {
        SwitchCompat toggle = new SwitchCompat(this);
        toggle.setText(label);
        toggle.setChecked(prefs.getBoolean(key, defValue));
        toggle.setOnCheckedChangeListener((button, checked) -> prefs.edit().putBoolean(key, checked).apply());
        root.addView(toggle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
