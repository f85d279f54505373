/*
 * Collects at least ten images through a picker, then saves them as downscaled JPEGs and opens the
 * gender screen. Picked URIs build up in selectedImages across picker rounds. Below ten, a dialog
 * offers to add more or to start over. At ten or more, a permission flag kept by PermissionHelper
 * is checked, or a request is made, before copyImagesToCache runs. That method clears the avatar
 * images directory and writes each image under an index-based name on a background thread. It then
 * starts SelectGenderActivity.
 */
package com.km.cutpaste.aiavatars;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.km.cutpaste.imaging.BitmapLoader;
import com.km.cutpaste.util.GetImagesContract;
import permission.PermissionHelper;
import com.km.cutpaste.util.R;
import com.km.cutpaste.util.binding.SelectImagesBinding;
import com.km.cutpaste.storage.AvatarStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectImagesActivity extends AppCompatActivity {

    private SelectImagesBinding binding;
    private List<Uri> selectedImages;

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, which
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<String> imagePicker = registerForActivityResult(new GetImagesContract(), new ActivityResultCallback<List<Uri>>() {
        @Override
        public void onActivityResult(List<Uri> uris) {
            // A cancelled or empty pick leaves the list unchanged and shows no dialog.
            if (uris == null || uris.isEmpty()) return;
            // Appends rather than replaces, so picks add up: 6 images and then 5 more gives 11,
            // and the flow goes on.
            selectedImages.addAll(uris);
            // enforce minimum of 10 images
            if (selectedImages.size() < 10) {
                // For example, with 6 images the dialog asks for 4 more.
                showMinimumImagesDialog();
            } else {
                // proceed if already allowed, otherwise ask first
                if (PermissionHelper.PermissionStore.isGranted(SelectImagesActivity.this)) {
                    copyImagesToCache();
                } else {
                    PermissionHelper.requestPermission(SelectImagesActivity.this, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // Stores the grant, so later rounds skip the request and copy at once.
                            PermissionHelper.PermissionStore.setGranted(SelectImagesActivity.this, true);
                            copyImagesToCache();
                        }

                        @Override
                        public void onDenied() {}

                        @Override
                        public void onRationale() {}
                    });
                }
            }
        }
    });

    /**
     * Writes every selected URI into the avatar images directory, so the directory holds only this
     * selection, then moves on to gender selection.
     */
    private void copyImagesToCache() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.msg_preparing_images));
        // The non-cancelable dialog blocks the screen until the background work dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Decoding and file writes run off the main thread so the UI does not freeze.
        AsyncTask.execute(() -> {
            try {
                String cacheDir =  AvatarStorage.getInstance(this).imagesPath;
                File directory = new File(cacheDir);
                if(!directory.exists()){
                    directory.mkdirs();
                }
                // Only plain files are deleted, so images from an earlier run don't mix with this
                // one; subdirectories stay.
                for(File file: directory.listFiles()){
                    if(file.isFile()){
                        file.delete();
                    }
                }
                int i = 0;
                for(Uri uri: selectedImages){
                    // The index is zero-padded to two digits: index 3 gives img_03.jpg and index
                    // 12 gives img_12.jpg.
                    String name = String.format(Locale.getDefault(),"img_%02d",i) + ".jpg";
                    File imageFile = new File(directory, name);
                    Bitmap bitmap = BitmapLoader.loadScaledBitmap(this,512,512,uri);
                    // An image that can't be loaded is skipped, but i still goes up, so its number
                    // stays unused; a failed third image leaves no img_02.jpg.
                    if (bitmap != null) {
                        try (OutputStream os = new FileOutputStream(imageFile)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                        }
                    }
                    i++;
                }
                // Reached only after every image is processed; an exception skips it, yet the
                // dialog is still dismissed below.
                startActivity(new Intent(this, SelectGenderActivity.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();
        });
    }

    /**
     * The message shows how many are missing, 10 minus the current count, so 7 selected shows 3.
     */
    private void showMinimumImagesDialog(){
        new com.google.android.material.dialog.MaterialAlertDialogBuilder(this,R.style.ThemeOverlay_CutPastePhotos_MaterialAlertDialog_RoundedCorners)
                .setTitle(R.string.min_ten_images_required)
                .setMessage(getString(R.string.msg_min_ten_images,(10-selectedImages.size())))
                .setPositiveButton(R.string.select_more_images,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        imagePicker.launch("image/*");
                    }
                })
                .setNegativeButton(R.string.reselect_images, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starting over drops all earlier picks before the picker reopens.
                        selectedImages.clear();
                        imagePicker.launch("image/*");
                    }
                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SelectImagesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        selectedImages = new ArrayList<>();

        // Pick 10+ images
        binding.pickButton.setOnClickListener(v -> {
            // The main button always starts a fresh selection from an empty list.
            selectedImages.clear();
            imagePicker.launch(getString(R.string.select_photo_text_seven));
        });
    }
}
