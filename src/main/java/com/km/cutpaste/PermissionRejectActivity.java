package com.km.cutpaste;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.km.cutpaste.util.R;

/**
 * Shown after the user has refused the storage permission a feature needs. It explains why and
 * offers the app's settings page. When the permission is granted on return, it finishes with
 * RESULT_OK and an intent carrying the extra "permission_request_for_feature" it was started
 * with; refusing again (Cancel or Back) finishes with RESULT_CANCELED.
 */
public class PermissionRejectActivity extends AppCompatActivity {
    private static final int REQUEST_SETTINGS = 311;

    private int featureRequestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        featureRequestCode = getIntent().getIntExtra("permission_request_for_feature", -1);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText(R.string.permissions_not_granted_rw);
        root.addView(message);

        Button grantButton = new Button(this);
        grantButton.setText(R.string.grantPermission);
        grantButton.setOnClickListener(v -> openAppSettings());
        root.addView(grantButton);

        Button cancelButton = new Button(this);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(v -> onBackPressed());
        root.addView(cancelButton);

        setContentView(root);
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, REQUEST_SETTINGS);
    }

    private boolean hasStoragePermission() {
        // Scoped storage: from Android 13 the app reads its pictures without this permission.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTINGS && hasStoragePermission()) {
            Intent result = new Intent();
            result.putExtra("permission_request_for_feature", featureRequestCode);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
