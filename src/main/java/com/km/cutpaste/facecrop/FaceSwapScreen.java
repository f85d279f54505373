/*
 * Runs a face swap in three stages. First, startSwap checks the free-swap allowance. Next,
 * PrepareTask brings both photos to local files and looks for a face in each. Last, swap sends
 * them to the face-transfer server through FaceSwapTask. The upgrade stage and the face-error
 * stage each open another screen, and that screen's result comes back in at startSwap, so the flow
 * can loop until both photos pass or the user backs out. srcPath, dstPath and the two popular-face
 * items are state shared by these stages and rewritten by onActivityResult; resultPath holds the
 * last output file for saving.
 */
package com.km.cutpaste.facecrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.km.cutpaste.FaceErrorScreen;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.UpgradeFaceSwapForLimitedAccess;
import com.km.cutpaste.faceswap.FaceSwapTask;
import com.km.cutpaste.util.R;
import com.km.inapppurchase.BillingHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ads.AdPrefs;
import app.image.ImageSaveTask;
import app.model.FaceItem;
import app.ui.ProcessDialog;
import databinding.ActivityFaceSwapBinding;
import segmentation.StoragePaths;

/**
 * Puts the face of one photo ("src") onto the person of another ("destination"), as chosen in
 * FaceImageSelectionScreen; either may be a popular face (an address, fetched first). Both photos
 * are first checked for a face with the platform face finder: when one has none, FaceErrorScreen
 * lets the user replace it and hands back "src"/"dest". Past the one free swap a user without
 * premium goes through UpgradeFaceSwapForLimitedAccess. The swap itself is done by the
 * face-transfer server; the result is shown and can be saved and shared.
 */
public class FaceSwapScreen extends AppCompatActivity {

    /**
     * Request codes for the two detour screens; onActivityResult tells their results apart by
     * these.
     */
    private static final int REQUEST_FACE_ERROR = 300;
    private static final int REQUEST_UPGRADE = 301;
    /**
     * Swaps allowed without premium: once the stored swap count reaches this, startSwap sends the
     * user to the upgrade screen first. With 1, the first swap is free and the second is gated.
     */
    private static final int FREE_SWAPS = 1;

    private ActivityFaceSwapBinding binding;
    private String srcPath;
    private String dstPath;
    private FaceItem srcPopularFace;
    private FaceItem dstPopularFace;
    /**
     * Output file of the last successful swap. It is null until a swap succeeds and is reset at
     * each startSwap, so saveResult refuses until a new result exists.
     */
    private String resultPath;
    /**
     * Set once the upgrade screen returns OK, so later startSwap calls on this same screen, for
     * example after a face-error round, skip the allowance check. It lives only in this field.
     */
    private boolean upgradePassed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityFaceSwapBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.toolbar.setNavigationOnClickListener(v -> onBackPressed());
        binding.recyclerView.setVisibility(View.GONE);
        binding.buttonSave.setOnClickListener(v -> saveResult());
        // Both the save button and any toolbar menu item lead to saveResult.
        binding.toolbar.setOnMenuItemClickListener(item -> { saveResult(); return true; });

        Intent intent = getIntent();
        srcPath = intent.getStringExtra("src");
        dstPath = intent.getStringExtra("destination");
        srcPopularFace = (FaceItem) intent.getSerializableExtra("popularFaceDataSrc");
        dstPopularFace = (FaceItem) intent.getSerializableExtra("popularFaceDataDst");
        // Both photo paths are required; the popular-face items may be null. Without a path the
        // screen closes before any work starts.
        if (srcPath == null || dstPath == null) {
            Toast.makeText(this, R.string.invalid_input, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        startSwap();
    }

    private void startSwap() {
        resultPath = null;
        // Premium users, and users who already passed the upgrade here, skip the check; otherwise
        // the count kept in AdPrefs decides. Example: count 0 goes on to PrepareTask, count 1
        // opens the upgrade screen.
        if (!upgradePassed && !BillingHelper.isPremium(this) && AdPrefs.getFaceSwapCount(this) >= FREE_SWAPS) {
            startActivityForResult(new Intent(this, UpgradeFaceSwapForLimitedAccess.class), REQUEST_UPGRADE);
            return;
        }
        new PrepareTask().execute();
    }

    /**
     * Brings both photos to local files (popular faces are downloaded) and looks for a face in
     * each.
     */
    private class PrepareTask extends AsyncTask<Void, Void, File[]> {
        private ProcessDialog progress;
        /**
         * Set in doInBackground and read in onPostExecute; true when that photo could not be
         * fetched or no face was found in it.
         */
        private boolean faceError;
        private boolean bodyError;

        @Override
        protected void onPreExecute() {
            progress = new ProcessDialog(FaceSwapScreen.this);
        }

        @Override
        protected File[] doInBackground(Void... voids) {
            // Downloads go into the temp directory under fixed names, so each run overwrites the
            // previous run's inputs.
            File tmpDir = new File(StoragePaths.create(FaceSwapScreen.this).tempDir);
            if (!tmpDir.exists()) {
                tmpDir.mkdirs();
            }
            // A local path is used as it is; only addresses are written to these files.
            File face = local(srcPath, new File(tmpDir, "swap_face_in.jpg"));
            File body = local(dstPath, new File(tmpDir, "swap_body_in.jpg"));
            // A photo that could not be fetched counts as having no face, so FaceErrorScreen also
            // covers failed downloads.
            faceError = face == null || !hasFace(face);
            bodyError = body == null || !hasFace(body);
            return new File[]{face, body};
        }

        @Override
        protected void onPostExecute(File[] files) {
            progress.dismissDialog();
            // The screen may have closed while the task ran; nothing more is started for it then.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // Either error sends both paths, both flags and both popular faces to FaceErrorScreen,
            // which lets the user replace the failing photo; its answer comes back through
            // onActivityResult.
            if (faceError || bodyError) {
                Intent intent = new Intent(FaceSwapScreen.this, FaceErrorScreen.class);
                intent.putExtra("extra_src", srcPath);
                intent.putExtra("extra_dest", dstPath);
                intent.putExtra("extra_faceError", faceError);
                intent.putExtra("extra_bodyError", bodyError);
                intent.putExtra("extra_popular_face_src", srcPopularFace);
                intent.putExtra("extra_popular_face_dst", dstPopularFace);
                startActivityForResult(intent, REQUEST_FACE_ERROR);
                return;
            }
            // files[0] is the face photo and files[1] the body photo, in the order doInBackground
            // built them.
            swap(files[0], files[1]);
        }
    }

    private void swap(File face, File body) {
        // Results go into a face_swap folder under the base directory; FaceSwapTask rescales the
        // inputs in the temp directory.
        File outDir = new File(StoragePaths.create(this).baseDir + File.separator + "face_swap");
        ProcessDialog progress = new ProcessDialog(this);
        // The body photo is passed as FaceSwapTask's source and the face as its target, so the
        // face is put onto the body.
        new FaceSwapTask(body, face, new File(StoragePaths.create(this).tempDir), new FaceSwapTask.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int value) {
            }

            @Override
            public void onError(int error) {
                // On failure the dialog is closed and a generic error shown; the swap count is not
                // raised and resultPath stays null.
                progress.dismissDialog();
                Toast.makeText(FaceSwapScreen.this, R.string.txt_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Bitmap bitmap, String filePath) {
                progress.dismissDialog();
                resultPath = filePath;
                binding.imageView.setImageURI(Uri.fromFile(new File(filePath)));
                // Only a successful swap counts against the free allowance.
                AdPrefs.setFaceSwapCount(FaceSwapScreen.this, AdPrefs.getFaceSwapCount(FaceSwapScreen.this) + 1);
            }
        }, "https://mlservices.example/mlservices/facetransfer", outDir.getAbsolutePath()).execute();
    }

    private void saveResult() {
        if (resultPath == null) {
            Toast.makeText(this, R.string.apply_effect_first, Toast.LENGTH_SHORT).show();
            return;
        }
        // The result is decoded again from its file. A missing or unreadable file stops here with
        // the save-failed message.
        Bitmap bitmap = BitmapFactory.decodeFile(resultPath);
        if (bitmap == null) {
            Toast.makeText(this, R.string.msg_savefailed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Once ImageSaveTask has written its copy, that file's path is handed to ShareActivity.
        new ImageSaveTask(this, bitmap, Boolean.FALSE, file -> {
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("imageUrl", file.getPath());
            startActivity(intent);
        }).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK from the upgrade screen reruns startSwap with the check skipped; any other result
        // closes this screen.
        if (requestCode == REQUEST_UPGRADE) {
            if (resultCode == Activity.RESULT_OK) {
                upgradePassed = true;
                startSwap();
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_FACE_ERROR) {
            // FaceErrorScreen answers under the keys "src", "dest" and the popularFaceData keys,
            // not the extra_ keys it was started with. A null path taken from here makes local
            // return null, so PrepareTask flags that photo and FaceErrorScreen opens again.
            if (resultCode == Activity.RESULT_OK && data != null) {
                srcPath = data.getStringExtra("src");
                dstPath = data.getStringExtra("dest");
                srcPopularFace = (FaceItem) data.getSerializableExtra("popularFaceDataSrc");
                dstPopularFace = (FaceItem) data.getSerializableExtra("popularFaceDataDst");
                startSwap();
            } else {
                // Cancelling the face-error screen closes this one too.
                finish();
            }
        }
    }

    /** path itself when it is a local file; an address is downloaded into out. Null on failure. */
    private static File local(String path, File out) {
        if (path == null) {
            return null;
        }
        // Only http and https addresses are downloaded; anything else must name an existing
        // regular file.
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            File file = new File(path);
            return file.isFile() ? file : null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(path).openConnection();
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            // Any status but 200 returns null without writing out.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = new BufferedInputStream(connection.getInputStream());
                 OutputStream os = new FileOutputStream(out)) {
                // Copies the body in 8 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    os.write(buffer, 0, count);
                }
            }
            return out;
        } catch (IOException e) {
            // A failed download may leave a partial file, so it is removed before returning null.
            out.delete();
            return null;
        } finally {
            if (connection != null) {
                // The connection is released on every path, the early returns included.
                connection.disconnect();
            }
        }
    }

    /**
     * Looks for at least one face with android.media.FaceDetector, on a copy of at most 1024
     * pixels (RGB_565, even width, as the detector needs).
     */
    private static boolean hasFace(File file) {
        // The first pass reads only the size and decodes no pixels; a file that is not a decodable
        // image gives 0 and ends here.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int sample = 1;
        // Doubles the sample while halving once more would still leave the longer side at 1024 or
        // more. Example: 4000×3000 gives sample 2 (4000/4 = 1000 < 1024) and decodes to about
        // 2000×1500.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 1024) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return false;
        }
        // Clears the lowest bit to make the width even, as android.media.FaceDetector needs: 1001
        // becomes 1000.
        int width = bitmap.getWidth() & ~1;
        if (width < 2 || bitmap.getHeight() < 2) {
            bitmap.recycle();
            return false;
        }
        Bitmap input = bitmap;
        // Redraws into a new RGB_565 bitmap of the even width when the width was cut or the
        // decoder did not use the preferred config. Drawing at 0,0 drops the last column when the
        // width was odd.
        if (width != bitmap.getWidth() || bitmap.getConfig() != Bitmap.Config.RGB_565) {
            input = Bitmap.createBitmap(width, bitmap.getHeight(), Bitmap.Config.RGB_565);
            new android.graphics.Canvas(input).drawBitmap(bitmap, 0, 0, null);
            bitmap.recycle();
        }
        // Room for one face is enough, since only whether any face exists matters.
        FaceDetector.Face[] faces = new FaceDetector.Face[1];
        int found = new FaceDetector(input.getWidth(), input.getHeight(), 1).findFaces(input, faces);
        input.recycle();
        return found > 0;
    }

}
