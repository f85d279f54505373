/*
 * Shows the chosen photo while a face cutout is made from it, then returns the saved cutout's path
 * to the caller. onCreate reads the "path" extra and loads a rounded, view-sized copy of the photo
 * with Glide on a background thread. Once permission is held or granted, it starts a FaceCutTask.
 * The processing flag blocks back navigation until permission is denied. On success the stored
 * cutout count goes up and the activity finishes with RESULT_OK and a "path" extra; on error it
 * shows a toast and finishes without a result.
 */
package com.km.cutpaste.facecutout;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import binding.ProcessingBinding;

import ads.AdPrefs;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.km.cutpaste.util.R;
import com.km.inapppurchase.BillingHelper;

import java.io.File;
import java.util.concurrent.ExecutionException;

import permission.PermissionHelper;
import segmentation.StoragePaths;

public class ProcessingActivity extends AppCompatActivity {

    private String API = "https://mlservices.example/mlservices/facecut";
    /**
     * Set true in onCreate and cleared only on permission denial, so back presses show a wait
     * toast for the whole run until the activity finishes.
     */
    private boolean processing;
    private ProcessingBinding binding;
    /**
     * Local copy of the stored cutout count, read once in onCreate and written back one higher
     * after each success.
     */
    private int usageCount;
    private File imageFile;

    @Override
    public void onBackPressed() {
        if (processing) {
            Toast.makeText(this, R.string.please_wait, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ProcessingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        processing = true;
        if (getIntent() != null && getIntent().hasExtra("path")) {
           String path = getIntent().getStringExtra("path");
            imageFile = new File(path);
            usageCount = AdPrefs.getCutoutCount(this);
            // Posting to the view defers the load until after layout, so getMeasuredWidth and
            // getMeasuredHeight give real sizes instead of zero; the blocking Glide get() then
            // runs on the AsyncTask pool, off the UI thread.
            binding.photoView.post(() -> AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Bitmap bitmap = Glide.with(ProcessingActivity.this)
                                .asBitmap()
                                .load(Uri.fromFile(imageFile))
                                .override(binding.photoView.getMeasuredWidth(),
                                        binding.photoView.getMeasuredHeight())
                                .transform(new RoundedCorners((int) getResources()
                                        .getDimension(R.dimen.margin_medium)))
                                .submit()
                                .get();
                        // View updates must happen on the UI thread, so the decoded bitmap is
                        // handed back through runOnUiThread.
                        runOnUiThread(() -> showBitmap(bitmap));
                    } catch (ExecutionException | InterruptedException e) {
                        // A failed or interrupted load only leaves the preview empty; the cutout
                        // itself still runs.
                        e.printStackTrace();
                    }
                }

                private void showBitmap(Bitmap bitmap) {
                    binding.photoView.setImageBitmap(bitmap);
                }
            }));

            // The saved grant flag skips the permission prompt on later runs; onGranted stores it,
            // so the next launch takes this branch.
            if (PermissionHelper.PermissionStore.isGranted(this)) {
                startFaceCut(imageFile);
            } else {
                PermissionHelper.requestPermission(
                        this,
                        new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                PermissionHelper.PermissionStore.setGranted(
                                        ProcessingActivity.this,
                                        true);
                                startFaceCut(imageFile);
                            }

                            @Override
                            public void onDenied() {
                                processing = false;
                                finish();
                            }

                            @Override
                            public void onRationale() {
                                // A rationale request is handled like a denial, so the screen
                                // closes instead of explaining.
                                onDenied();
                            }
                        }
                );
            }
        } else {
            // Without a path there is nothing to process, so the screen closes with no result set.
            Toast.makeText(this, R.string.invalid_input, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Runs the cutout task with the API string, the folder for cutouts and the user's purchase
     * flag, and maps its callbacks onto the scan animation and the activity result. The path given
     * to onSuccess goes back to the caller under the "path" key.
     */
    private void startFaceCut(File photo) {
         new FaceCutTask(photo, new FaceCutTask.Callback() {
             @Override
             public void onProgress(int percent) {
             }

             @Override
             public void onStart() {
                 startScanAnimation();
             }
             @Override
             public void onSuccess(Bitmap result, String path) {
                 stopScanAnimation();
                 // The count rises only after a success; SelectionActivity reads it to decide when
                 // to show the purchase screen.
                 incrementCutoutCount();
                 Intent i = new Intent();
                 i.putExtra("path", path);
                 setResult(RESULT_OK, i);
                 finish();
             }
             @Override
             public void onError(int code) {
                 stopScanAnimation();
                 Toast.makeText(ProcessingActivity.this, R.string.txt_error, Toast.LENGTH_SHORT).show();
                 finish();
             }
         },
                 API,
                 StoragePaths.create(this).faceCutOutDir,
                 BillingHelper.isPurchased(this)

         ).execute();
    }

    private void startScanAnimation() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_scan_line);
        binding.scanLine.startAnimation(anim);
    }

    private void stopScanAnimation() {
        binding.scanLine.clearAnimation();
    }

    private void incrementCutoutCount() {
        usageCount++;
        AdPrefs.setCutoutCount(this, usageCount);
    }

}
