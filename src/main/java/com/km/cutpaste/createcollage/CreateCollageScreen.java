package com.km.cutpaste.createcollage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.paste.PasteActivity;
import com.km.cutpaste.util.R;

import java.io.File;
import java.io.FileOutputStream;

import segmentation.StoragePaths;

/**
 * Collage: the saved cuts are pasted on a blank white square (the width of the screen) on the
 * paste screen, which moves, scales, saves and shares them. This screen only makes the blank
 * (in the temp folder) and opens the paste screen on it with iscollage=true; it shows nothing.
 */
public class CreateCollageScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int size = getResources().getDisplayMetrics().widthPixels;
        final File dir = new File(StoragePaths.create(this).tempDir);
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                File file = new File(dir, "collage_background.png");
                Bitmap blank = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                blank.eraseColor(Color.WHITE);
                try {
                    dir.mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        blank.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } finally {
                        out.close();
                    }
                    return file;
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return null;
                } finally {
                    blank.recycle();
                }
            }

            @Override
            protected void onPostExecute(File file) {
                if (file == null) {
                    Toast.makeText(CreateCollageScreen.this, R.string.msg_unable_to_create_collage, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(CreateCollageScreen.this, PasteActivity.class);
                    intent.putExtra("url", file.getAbsolutePath());
                    intent.putExtra("iscut", false);
                    intent.putExtra("iscollage", true);
                    startActivity(intent);
                }
                finish();
            }
        }.execute();
    }
}
