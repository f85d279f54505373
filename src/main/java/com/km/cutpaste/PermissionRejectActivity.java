package com.km.cutpaste;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.km.cutpaste.util.R;

import permission.PermissionHelper;

/**
 * Shown when the user refused the storage permission a feature needs (extra
 * permission_request_for_feature, the caller's request code). Grant asks again; once refused for
 * good it opens the app's settings page. Access granted returns RESULT_OK with the feature extra;
 * back returns RESULT_CANCELED.
 */
public class PermissionRejectActivity extends AppCompatActivity {

    private int feature;
    private boolean openedSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feature = getIntent().getIntExtra("permission_request_for_feature", 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView message = new TextView(this);
        message.setText(R.string.all_permissions_not_granted);
        message.setGravity(Gravity.CENTER);
        root.addView(message);

        Button grant = new Button(this);
        grant.setText(R.string.grantPermission);
        grant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askAgain();
            }
        });
        root.addView(grant);
        setContentView(root);
        setResult(RESULT_CANCELED);
    }

    private void askAgain() {
        PermissionHelper.requestPermission(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                finishGranted();
            }

            @Override
            public void onDenied() {
                // The system no longer shows its prompt: the user can only allow it in settings.
                openedSettings = true;
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }

            @Override
            public void onRationale() {
                // Stay on this screen; the user may press Grant again.
            }
        });
    }

    private void finishGranted() {
        Intent data = new Intent();
        data.putExtra("permission_request_for_feature", feature);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (openedSettings && PermissionHelper.isGranted(this)) {
            finishGranted();
        }
    }
}
