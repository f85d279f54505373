/*
 * Lets the user pick several images and then lists their paths on screen. A button click checks
 * for read access to external storage. If access is granted, it opens the picker; if not, it asks
 * for the permission. A grant for that request opens the picker, and a denial closes the activity.
 * When the picker returns successfully, the returned paths are written one per line into the
 * result text view.
 */
package com.km.multiphotopicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.km.multiphotopicker.photopicker.activity.PickImageActivity;

import java.util.ArrayList;

import com.km.cutpaste.util.R;

public class MainActivity extends AppCompatActivity {

    /**
     * Used both as the permission request code and as the picker's activity request code, so both
     * result callbacks match on 1001 for the image flow.
     */
    private static final int IMAGE_PERMISSION_REQUEST_CODE = 1001;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1002;

    private TextView tvResult;
    private ArrayList<String> imagesPathList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Button btnPickImage = findViewById(R.id.btnPickImage);
        tvResult = findViewById(R.id.tvResult);

        btnPickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImages();
            }
        });

    }


    /**
     * Asks the picker for at least 3 and at most 60 images. Without the permission it only sends
     * the request, and onRequestPermissionsResult calls this method again once access is granted.
     */
    private void pickImages() {
        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Intent intent = new Intent(MainActivity.this, PickImageActivity.class);
            intent.putExtra("KEY_LIMIT_MAX_IMAGE", 60);
            intent.putExtra("KEY_LIMIT_MIN_IMAGE", 3);
            startActivityForResult(intent, IMAGE_PERMISSION_REQUEST_CODE);

        } else {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, IMAGE_PERMISSION_REQUEST_CODE);
        }
    }

    private void requestPermission(final String permission, final int requestCode) {
        ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permission);
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{permission}, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK goes on to read the returned data; a cancelled or any other result code
        // returns and leaves the text view unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                break;
            case Activity.RESULT_CANCELED: {
                return;
            }
            default:
                return;
        }
        switch (requestCode) {

            case IMAGE_PERMISSION_REQUEST_CODE:
                // Replaces the field with the list stored under "KEY_DATA_RESULT"; a null or empty
                // list leaves the previous text on screen.
                imagesPathList = data.getExtras().getStringArrayList("KEY_DATA_RESULT");
                if (imagesPathList != null && !imagesPathList.isEmpty()) {
                    StringBuilder stringBuilder = new StringBuilder("");
                    for (int i = 0; i < imagesPathList.size(); i++) {
                        // Numbering starts at 1, so two paths give "Photo1:<path>" and
                        // "Photo2:<path>", each followed by a newline.
                        stringBuilder.append("Photo" + (i + 1) + ":" + imagesPathList.get(i));
                        stringBuilder.append("\n");
                    }
                    tvResult.setText(stringBuilder.toString());
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == IMAGE_PERMISSION_REQUEST_CODE) {
            // An empty grantResults array is treated the same as a denial and closes the activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImages();
            } else {
                finish();
            }

        } else if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // The camera branch takes no action on a grant and closes the activity on an empty or
            // denied result.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            }
        }
    }

    private boolean hasPermission(String permission) {
        return (ContextCompat.checkSelfPermission(MainActivity.this, permission) == PackageManager.PERMISSION_GRANTED);
    }
}
