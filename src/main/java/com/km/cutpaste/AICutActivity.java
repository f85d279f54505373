package com.km.cutpaste;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.aicut_model.SubjectMaskModel;
import com.km.cutpaste.advanceedit.AdvanceEditScreen;
import com.km.cutpaste.cut.CutPhotoOptionsScreen;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.util.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.image.ImageUtils;
import segmentation.AppPaths;
import segmentation.StoragePaths;

/**
 * AI cut: loads the photo (extra url), asks the subject model for a mask and cuts the subject out.
 * Extras as for the manual cut: url, licence, iscut, iscollage, result_return, launchFromCrazart.
 * cutBitmap / outputBitmap hold the last photo worked on (the cut when there was one), read by the
 * upgrade screens as their preview.
 * The model is outside code (stand-in in stubs: it finds no subject), so without a mask the photo is
 * passed on, with the same extras and the caller's result, to the manual cut (CutPhotoScreen).
 * With a mask the three cut files are saved as the manual cut saves them, and the screen returns
 * path (result_return / launchFromCrazart) or opens CutPhotoOptionsScreen.
 */
public class AICutActivity extends AppCompatActivity {

    public static Bitmap cutBitmap;
    public static Bitmap outputBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.addView(new ProgressBar(this), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        final String url = getIntent().getStringExtra("url");
        if (url == null || !new File(url).exists()) {
            Toast.makeText(this, R.string.msg_unable_to_load_photo, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int size = Math.max(metrics.widthPixels, metrics.heightPixels);
        new AsyncTask<Void, Void, String>() {
            private boolean loaded;

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    Bitmap photo = ImageUtils.loadScaledBitmap(url, size, size);
                    if (photo == null) {
                        return null;
                    }
                    loaded = true;
                    cutBitmap = outputBitmap = photo;
                    Bitmap mask = SubjectMaskModel.predictMask(AICutActivity.this, photo);
                    if (mask == null) {
                        return null;
                    }
                    Bitmap cut = ImageUtils.maskWithBitmap(photo, mask, photo.getWidth(), photo.getHeight());
                    cutBitmap = outputBitmap = cut;
                    return saveCut(photo, cut);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String trimmedPath) {
                if (isFinishing()) {
                    return;
                }
                if (!loaded) {
                    Toast.makeText(AICutActivity.this, R.string.msg_unable_to_load_photo, Toast.LENGTH_LONG).show();
                    finish();
                } else if (trimmedPath == null) {
                    openManualCut();
                } else {
                    finishWithCut(trimmedPath);
                }
            }
        }.execute();
    }

    /** No subject found: the manual cut takes over, answering this screen's caller directly. */
    private void openManualCut() {
        Toast.makeText(this, R.string.txt_effect_notavaible, Toast.LENGTH_LONG).show();
        Intent manual = new Intent(getIntent());
        manual.setClass(this, CutPhotoScreen.class);
        manual.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(manual);
        finish();
    }

    private String croppedPath, originalPath;

    /** Saves trimmed (cut folder), cropped and original (advance-cut folder); returns the trimmed path. */
    private String saveCut(Bitmap photo, Bitmap cut) throws IOException {
        StoragePaths paths = StoragePaths.create(this);
        new File(paths.advanceCutDir).mkdirs();
        new File(paths.cutDir).mkdirs();
        File noMedia = new File(paths.advanceCutDir, ".nomedia");
        if (!noMedia.exists()) {
            noMedia.createNewFile();
        }
        long now = System.currentTimeMillis();
        croppedPath = paths.advanceCutDir + File.separator + now + AppPaths.croppedSuffix + ".png";
        originalPath = paths.advanceCutDir + File.separator + now + AppPaths.originalSuffix + ".png";
        String trimmedPath = paths.cutDir + File.separator + now + AppPaths.trimmedSuffix + ".png";
        writePng(cut, croppedPath);
        writePng(photo, originalPath);
        writePng(ImageUtils.trimTransparentEdges(cut), trimmedPath);
        return trimmedPath;
    }

    private static void writePng(Bitmap bitmap, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            ImageUtils.closeQuietly(out);
        }
    }

    private void finishWithCut(String trimmedPath) {
        if (getIntent().getBooleanExtra("result_return", false) || getIntent().getBooleanExtra("launchFromCrazart", false)) {
            Intent result = new Intent();
            result.putExtra("path", trimmedPath);
            result.putExtra("open_advance_edit", false);
            setResult(RESULT_OK, result);
        } else {
            Intent options = new Intent(this, CutPhotoOptionsScreen.class);
            options.putExtra("imgPath", trimmedPath);
            options.putExtra(AdvanceEditScreen.EXTRA_CROPPED_IMAGE_PATH, croppedPath);
            options.putExtra(AdvanceEditScreen.EXTRA_ORIGINAL_PATH, originalPath);
            options.putExtra(AdvanceEditScreen.EXTRA_TRIMMED_IMAGE_PATH, trimmedPath);
            startActivity(options);
        }
        finish();
    }
}
