/*
 * Lets the user preview six bundled animation clips in a horizontal list and turn the chosen one
 * into an animation of the image given in the "path" extra. previewAnimation, the adapter's click
 * callback, swaps the raw clip playing in the VideoView, and the create button pauses playback and
 * calls downloadAnimation. That method asks AvatarApiClient to render the animation for filePath
 * with the adapter's selected animation, then downloads the returned URL into temp.mp4 under the
 * AvatarStorage animation path on a background thread. When that file exists afterward, it records
 * the animation status, opens LargeAvatarActivity on it and sets result code 124.
 */
package com.km.cutpaste.aiavatars;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.aiavatars.adapter.AnimationAdapter;
import com.km.cutpaste.aiavatars.api.AvatarApiClient;
import com.km.cutpaste.aiavatars.model.AnimationItem;
import com.km.cutpaste.storage.AvatarStorage;
import com.km.cutpaste.util.R;
import com.km.cutpaste.util.databinding.ActivityAnimationSelectionBinding;
import com.km.cutpaste.utility.CreditHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class AnimationSelectionActivity extends AppCompatActivity implements AnimationAdapter.OnAnimationClickListener {

    ActivityAnimationSelectionBinding binding;
    RecyclerView.LayoutManager layoutManager;
    ArrayList<AnimationItem> avatarList;
    AnimationAdapter adapter;
    /**
     * Source image path from the launching intent's "path" extra; it is sent to the API as the
     * image to animate.
     */
    private String filePath;

    /**
     * Uses one dialog for two stages: indeterminate while the server creates the animation, then a
     * percentage while the file downloads. A failed call or an empty URL dismisses the dialog and
     * shows a connection error toast instead.
     */
    private void downloadAnimation() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Creating Animation...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        AvatarApiClient.getInstance().createAnimation(filePath, adapter.getSelectedAnimation(), new AvatarApiClient.ApiCallback<String>() {
            @Override
            public void onResult(boolean success, String url) {
                if (success && !TextUtils.isEmpty(url)) {
                    progressDialog.setIndeterminate(false);
                    progressDialog.setMessage(getString(R.string.msg_downloading_animation));
                    AsyncTask.execute(() -> {
                        int count;
                        // The output folder is created on demand; the file name is fixed, so each
                        // new animation overwrites the previous temp.mp4.
                        File animationDir = new File(AvatarStorage.getInstance(AnimationSelectionActivity.this).animationPath);
                        if (!animationDir.exists()) {
                            animationDir.mkdirs();
                        }
                        File animationFile = new File(animationDir, "temp.mp4");
                        InputStream downloadStream = null;
                        try (OutputStream output = new FileOutputStream(animationFile)) {
                            URL downloadUrl = new URL(url);
                            URLConnection connection = downloadUrl.openConnection();
                            // Waits up to 60000 ms, one minute, to connect; a timeout surfaces as
                            // an IOException, which the catch below handles by deleting the
                            // partial file.
                            connection.setConnectTimeout(60000);
                            connection.connect();
                            // this will be useful to display download percentage
                            // might be -1: server did not report the length
                            int fileLength = connection.getContentLength();

                            // download the file
                            downloadStream = new BufferedInputStream(downloadUrl.openStream(), 8192);
                            // Copies in 1024-byte chunks, while the buffered stream reads ahead in
                            // 8192-byte blocks.
                            byte[] data = new byte[1024];
                            long total = 0;
                            while ((count = downloadStream.read(data)) != -1) {
                                total += count;
                                // publishing the progress....
                                if (fileLength > 0) {
                                    // The product is computed in long before the cast so large
                                    // files don't overflow int; e.g. 2,500,000 of 10,000,000 bytes
                                    // gives 250,000,000 / 10,000,000 = 25.
                                    int percent = (int) (total * 100 / fileLength);
                                    progressDialog.setProgress(percent);
                                }
                                output.write(data, 0, count);
                            }
                            output.flush();
                            output.close();
                            downloadStream.close();

                        } catch (IOException e) {
                            e.printStackTrace();
                            // an incomplete file must not be shown as a finished animation
                            animationFile.delete();
                        } finally {
                            if (downloadStream != null) {
                                try {
                                    downloadStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            progressDialog.dismiss();
                        }
                        // Only a file that survived the download, i.e. was not deleted in the
                        // catch, leads on; the animation status 1 is stored before the preview
                        // screen opens.
                        if (animationFile.exists()) {
                            CreditHelper.setAnimationStatus(AnimationSelectionActivity.this, 1);
                            startActivity(new Intent(AnimationSelectionActivity.this, LargeAvatarActivity.class).putExtra("isFromAnimation", true).putExtra("path", animationFile.getAbsolutePath()));
                            // Result code 124 goes to whichever activity started this one for a
                            // result.
                            setResult(124);
                        }
                    });

                } else {
                    progressDialog.dismiss();
                    Toast.makeText(AnimationSelectionActivity.this, getString(R.string.error_unable_to_connect), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void previewAnimation(int position) {
        // Plays the tapped item's bundled raw clip through an android.resource URI built from the
        // package name and the resource id.
        binding.videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + avatarList.get(position).getAnimationRes()));
        binding.videoView.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAnimationSelectionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        filePath = getIntent().getStringExtra("path");
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        binding.recyclerAnimations.setLayoutManager(layoutManager);
        avatarList = new ArrayList<>();
        avatarList.add(new AnimationItem(R.drawable.thumbnail0, R.raw.animation0, 0));
        avatarList.add(new AnimationItem(R.drawable.thumbnail1, R.raw.animation1, 1));
        avatarList.add(new AnimationItem(R.drawable.thumbnail2, R.raw.animation2, 2));
        avatarList.add(new AnimationItem(R.drawable.thumbnail3, R.raw.animation3, 3));
        avatarList.add(new AnimationItem(R.drawable.thumbnail4, R.raw.animation4, 4));
        avatarList.add(new AnimationItem(R.drawable.thumbnail5, R.raw.animation5, 5));
        adapter = new AnimationAdapter(this, avatarList, this);
        binding.recyclerAnimations.setAdapter(adapter);
        // Starts on the first clip so the preview is not empty before any item is tapped.
        binding.videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.animation0));

        // Each clip loops once prepared, so a preview keeps playing until paused.
        binding.videoView.setOnPreparedListener(mp -> mp.setLooping(true));
        binding.btnCreate.setOnClickListener(v -> {
            binding.videoView.pause();
            downloadAnimation();
        });

    }

    /**
     * Playback follows the lifecycle: paused in onPause, restarted in onResume, stopped in
     * onDestroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        binding.videoView.stopPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        binding.videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        binding.videoView.start();
    }
}
