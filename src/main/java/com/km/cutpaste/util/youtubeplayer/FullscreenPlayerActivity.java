package com.km.cutpaste.util.youtubeplayer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;
import com.km.cutpaste.util.R;

/**
 * Plays a help video: the extra "KEY" holds the video's id (a string resource such as
 * advancededit or blendphotos). The video is handed to the device's video app through a
 * vnd.youtube: link and this screen closes; without such an app, or without a key, it only
 * says so.
 */
public class FullscreenPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = getIntent().getStringExtra("KEY");
        if (TextUtils.isEmpty(key)) {
            Toast.makeText(this, R.string.msg_no_help_video, Toast.LENGTH_SHORT).show();
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + key)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.msg_no_video_app, Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }
}
