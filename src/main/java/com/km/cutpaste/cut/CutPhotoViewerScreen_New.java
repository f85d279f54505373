/*
 * Shows one cut-out image, whose path arrives as the "imgPath" extra, and offers file actions and
 * editing features for it. The toolbar menu moves, shares or deletes that file, and a slide-up
 * panel of buttons opens the edit, mirror, blend, paste and smart blend screens. Each feature
 * method checks the shared CutPhotoFragment.saveReady flag. Until that flag is true, the method
 * posts a message to actionHandler, which calls the same method again, so the action runs once the
 * flag turns true. Paste and smart blend first open a gallery picker for a result, and
 * onActivityResult then forwards the picked path together with imagePath to the next screen.
 */
package com.km.cutpaste.cut;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rennero.adclient.AdManager;
import com.km.cutpaste.advanceedit.AdvanceEditScreen;
import com.km.cutpaste.blend.BlendScreen;
import app.cutout.CutPhotoFragment;
import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.paste.PasteActivity;
import com.km.cutpaste.repeater.DuplicateMirrorActivityPort;
import com.km.cutpaste.smartblend.SmartBlendScreen;
import com.km.cutpaste.util.R;
import com.km.cutpaste.util.youtubeplayer.FullscreenPlayerActivity;
import app.ui.ProcessDialog;
import com.km.cutpaste.utility.AnimUtils;

import java.io.File;

import segmentation.AppPaths;
import segmentation.StoragePaths;

/**
 * Activity built around the single file path in imagePath, which is set once in onCreate and read
 * by the menu actions and feature buttons.
 */
public class CutPhotoViewerScreen_New extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageView imageView;
    /**
     * Shared Universal Image Loader instance; onDestroy clears its memory and disk caches and
     * stops it.
     */
    private ImageLoader imageLoader;
    private String imagePath;
    /**
     * Only ever assigned null, at the start of onActivityResult.
     */
    private String resultPath;
    /**
     * Feature button panel, hidden at start; its visibility decides what the back key does.
     */
    private LinearLayout featuresLayout;

    private final String logTag = "KM";
    /**
     * Created on the first attempt made while saving is not ready, and dismissed and cleared once
     * an action proceeds, so a non-null value marks a pending wait.
     */
    private ProcessDialog loadingDialog;

    /**
     * Must run after setContentView because it looks up R.id.toolbar; the up arrow it enables
     * arrives as android.R.id.home in onOptionsItemSelected.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.cutphotoedit);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Yes moves the file at imagePath into getCameraDirectory() under the same name by calling
     * renameTo. When renameTo returns false, the file stays where it was and no scan or toast
     * happens.
     */
    public void showMoveToGalleryDialog() {
        new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setTitle(getString(R.string.title_moved_to_gellery))
                .setMessage(getString(R.string.msg_move_to_gallery_confirmation))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        File currentFile = new File(imagePath);
                        File destinationFile = new File(getCameraDirectory(), currentFile.getName());
                        if (currentFile.renameTo(destinationFile)) {
                            // The media scanner broadcast lets gallery apps index the file at its
                            // new location.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(destinationFile);
                            intent.setData(contentUri);
                            sendBroadcast(intent);
                            Toast.makeText(CutPhotoViewerScreen_New.this, getString(R.string.msg_moved_to_gellery), Toast.LENGTH_SHORT).show();
                        }
                        // Closes the screen whether or not the move worked, so the viewer never
                        // stays open on a path that may no longer exist.
                        finish();
                    }

                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Returns DCIM/<label_camera> when that folder exists as a directory; otherwise it picks a
     * DCIM subfolder or falls back to Pictures.
     */
    public File getCameraDirectory() {
        File pictureDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDirectory = new File(pictureDirectory, getString(R.string.label_camera));
        if (cameraDirectory.exists() && cameraDirectory.isDirectory()) {
            return cameraDirectory;
        } else {
            // Falls back to the DCIM folder holding the most files
            File[] files = pictureDirectory.listFiles();
            File maxFile = null;
            int size = 0;
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        File[] children = file.listFiles();
                        // The strict greater-than means a folder needs at least one entry to win,
                        // and a tie keeps the folder listed earlier. .thumbnails and Facebook are
                        // skipped regardless of case. Example: with A holding 3 entries,
                        // .thumbnails 50 and B 5, the loop picks A, skips .thumbnails, then
                        // replaces A with B.
                        if (children != null && children.length > size && !file.getName().equalsIgnoreCase(".thumbnails") && !file.getName().equalsIgnoreCase("Facebook")) {
                            maxFile = file;
                            size = children.length;
                        }
                    }
                }
            }
            // Reached when DCIM cannot be listed, is empty, or holds only skipped or empty
            // folders.
            if (maxFile == null) {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            } else {
                return maxFile;
            }

        }
    }

    public void shareImage() {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
            startActivity(Intent.createChooser(share, getString(R.string.label_my_photo)));
        } catch (Exception e) {
            Log.v(logTag, "Error sharing photo");
        }
    }

    public void showDeleteDialog() {
        new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setTitle(getString(R.string.msg_delete_file))
                .setMessage(getString(R.string.msg_delete_confirmation))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The viewed file is deleted first; the companion files below are found
                        // from its name.
                        File currentCutImageFile = new File(imagePath);
                        boolean isDeleted = currentCutImageFile.delete();
                        // The name must contain a dot, because lastIndexOf returns -1 without one
                        // and substring then throws. The extension and the trimmed suffix are stripped to
                        // get the base name shared by the mask and edge files. For example, "abc"
                        // + the trimmed suffix + ".png" gives "abc", and the mask is then "abc" +
                        // the cropped suffix + ".png" in the same folder.
                        String fileNameWithoutExtention = currentCutImageFile.getName().substring(0, currentCutImageFile.getName().lastIndexOf(".")).replace(AppPaths.trimmedSuffix, "");
                        // Mask and edge files that belong to the cut image
                        File currentTouchFile = new File(currentCutImageFile.getParent() + File.separatorChar + fileNameWithoutExtention + AppPaths.croppedSuffix + ".png");
                        File currentOutLineFile = new File(currentCutImageFile.getParent() + File.separatorChar + fileNameWithoutExtention + AppPaths.originalSuffix + ".png");
                        // A copy with the same file name under the cut folder is removed too.
                        // Companion files are deleted whether or not the main delete succeeded,
                        // and isDeleted only decides the toast.
                        File currentMainFile = new File(StoragePaths.create(CutPhotoViewerScreen_New.this).cutDir + currentCutImageFile.getName());
                        if (currentMainFile.exists()) {
                            currentMainFile.delete();
                        }
                        if (currentTouchFile.exists()) {
                            currentTouchFile.delete();
                        }
                        if (currentOutLineFile.exists()) {
                            currentOutLineFile.delete();
                        }
                        if (isDeleted) {
                            Toast.makeText(CutPhotoViewerScreen_New.this, getString(R.string.msg_previously_cut_photo_deleted), Toast.LENGTH_SHORT).show();
                        }
                        // The screen closes after Yes whatever the delete results were.
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on RESULT_OK from the two picker requests, 244 from onPasteClicked and 288
        // from onSmartBlendClicked; other codes and cancelled results do nothing. Any exception is
        // printed and swallowed.
        try {
            resultPath = null;
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 244:
                        if (data != null) {
                            // The picker's "path" goes on as "url", while this screen's imagePath
                            // goes as "cutPath".
                            String cutPath = data.getStringExtra("path");
                            String licence = null;
                            // licence stays null when the picker sent no such extra.
                            if (data.getStringExtra("licence") != null) {
                                licence = data.getStringExtra("licence");
                            }
                            Intent intent = new Intent();
                            intent.setClass(this, PasteActivity.class);
                            intent.putExtra("url", cutPath);
                            intent.putExtra("cutPath", imagePath);
                            intent.putExtra("licence", licence);
                            startActivity(intent);
                        } else {
                            // With no data, only this screen's own result is set to cancelled; the
                            // screen stays open.
                            setResult(Activity.RESULT_CANCELED);
                        }
                        break;
                    case 288:
                        if (data != null) {
                            String cutPath = data.getStringExtra("path");
                            String licence = null;
                            if (data.getStringExtra("licence") != null) {
                                licence = data.getStringExtra("licence");
                            }
                            Intent intent = new Intent();
                            intent.setClass(this, SmartBlendScreen.class);
                            intent.putExtra("licence", licence);
                            intent.putExtra("url", cutPath);
                            intent.putExtra("cutPath", imagePath);
                            startActivity(intent);
                        } else {
                            setResult(Activity.RESULT_CANCELED);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onBackClick(View view) {
        onBackPressed();
    }
    @Override
    public void onBackPressed() {
        // The first back press only closes the open panel. Once the panel is hidden, back shows an
        // ad if one is ready and then leaves.
        if (featuresLayout.getVisibility() == View.VISIBLE) {
            AnimUtils.startAnimation(this, featuresLayout, R.anim.slide_down, null);
            featuresLayout.setVisibility(View.GONE);
        } else {
            if (AdManager.isAdReady(getApplication())) {
                AdManager.showAd();
            }
            super.onBackPressed();
        }
    }

    // Re-runs the requested action until the app is ready
    private Handler actionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            // what 0 to 4 map to edit, mirror, paste, blend and smart blend, matching the code
            // each click method sends. Built at field initialisation with no looper argument, the
            // Handler uses the creating thread's looper, so each retry runs on that thread between
            // other queued messages.
            switch (msg.what) {
                case 0:
                    // Passing null is fine because the click methods never read their view
                    // argument.
                    onEditClicked(null);
                    break;
                case 1:
                    onMirrorClicked(null);
                    break;
                case 2:
                    onPasteClicked(null);
                    break;
                case 3:
                    onBlendClicked(null);
                    break;
                case 4:
                    onSmartBlendClicked(null);
                    break;
            }
            return true;
        }
    });

    /**
     * Opens BlendScreen with the path as "imgPath" once saveReady is true. Otherwise it creates
     * the dialog once and queues code 3, which calls this method again on each pass through the
     * message queue until the flag is set.
     */
    public void onBlendClicked(View view) {
        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent(CutPhotoViewerScreen_New.this, BlendScreen.class);
            intent.putExtra("imgPath", imagePath);
            startActivity(intent);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProcessDialog(this);

            }
            // Sent with no delay, so the next check happens as soon as the queue reaches it.
            actionHandler.sendEmptyMessage(3);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolbar and the findViewById calls, which need its
        // views.
        setContentView(R.layout.activity_cut_photo_viewer_screen_new);
        setupToolbar();
        imageView = (ImageView) findViewById(R.id.iv_cut_image);
        featuresLayout = (LinearLayout) findViewById(R.id.ll_features);
        featuresLayout.setVisibility(View.GONE);
        // imagePath comes only from the launching intent, and every action works on this value.
        imagePath = getIntent().getStringExtra("imgPath");
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so it is configured only on first use.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        imageLoader.displayImage("file://" + imagePath, imageView);
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the items handled in onOptionsItemSelected: move to gallery, share, delete and
        // help.
        getMenuInflater().inflate(R.menu.menu_advedit_screen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Also clears the shared loader's memory and disk caches and stops its tasks, so later
        // screens using it start with empty caches.
        if (imageView != null) {
            imageView.destroyDrawingCache();
            imageView = null;
        }
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.stop();
            imageLoader.clearDiskCache();
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * Same wait pattern, using code 0. Unlike the other features, it finishes this screen after
     * opening AdvanceEditScreen with the path as "editimagepath".
     */
    public void onEditClicked(View view) {
        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent(CutPhotoViewerScreen_New.this, AdvanceEditScreen.class);
            intent.putExtra("editimagepath", imagePath);
            startActivity(intent);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            finish();
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProcessDialog(CutPhotoViewerScreen_New.this);
            }
            actionHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Toggles the panel, starting the slide animation before the visibility change; onBackPressed
     * uses the same slide_down step to close it.
     */
    public void onFeaturesClicked(View view) {
        if (featuresLayout.getVisibility() == View.VISIBLE) {
            AnimUtils.startAnimation(this, featuresLayout, R.anim.slide_down, null);
            featuresLayout.setVisibility(View.GONE);
        } else {
            AnimUtils.startAnimation(this, featuresLayout, R.anim.slide_up, null);
            featuresLayout.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Same wait pattern, using code 1; DuplicateMirrorActivityPort receives the path as "path".
     */
    public void onMirrorClicked(View view) {
        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent();
            intent.setClass(this,
                    DuplicateMirrorActivityPort.class);
            intent.putExtra("path", imagePath);
            startActivity(intent);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProcessDialog(CutPhotoViewerScreen_New.this);
            }
            actionHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch still reaches super after its own work. Home shows an ad if one is ready
        // and closes the screen, and help opens the player with the advancededit string as "KEY".
        switch (item.getItemId()) {

            case android.R.id.home:
                if (AdManager.isAdReady(getApplication())) {
                    AdManager.showAd();
                }
                finish();
                break;

            case R.id.action_move_to_gallery:
                showMoveToGalleryDialog();
                break;

            case R.id.action_share:
                shareImage();
                break;

            case R.id.action_delete:
                showDeleteDialog();
                break;

            case R.id.action_help:
                Intent intent = new Intent();
                intent.setClass(CutPhotoViewerScreen_New.this,
                        FullscreenPlayerActivity.class);
                intent.putExtra("KEY", getString(R.string.advancededit));
                startActivity(intent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Same wait pattern, using code 2. It opens CompositeGalleryScreen with isCutSelected false
     * and the paste title for request 244, whose result onActivityResult sends to PasteActivity.
     */
    public void onPasteClicked(View view) {
        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent(CutPhotoViewerScreen_New.this, CompositeGalleryScreen.class);
            intent.putExtra("isCutSelected", false);
            intent.putExtra("title", getString(R.string.paste_title));
            startActivityForResult(intent, 244);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProcessDialog(CutPhotoViewerScreen_New.this);
            }
            actionHandler.sendEmptyMessage(2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Same wait pattern, using code 4. It opens the picker with the smart blend title for request
     * 288, whose result onActivityResult sends to SmartBlendScreen.
     */
    public void onSmartBlendClicked(View view) {
        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent(this, CompositeGalleryScreen.class);
            intent.putExtra("isCutSelected", false);
            intent.putExtra("title", getString(R.string.title_smart_blend));
            startActivityForResult(intent, 288);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProcessDialog(CutPhotoViewerScreen_New.this);
            }
            actionHandler.sendEmptyMessage(4);
        }
    }
}
