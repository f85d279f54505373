/*
 * Waits while the server builds an avatar pack, showing a minute-by-minute countdown from the
 * "estimatedTime" extra and polling the status of the job named by the "id" extra. startCountdown
 * drives a CountDownTimer whose ticks update the bar and text and call checkStatus. When the
 * server reports "success", checkStatus updates the cached avatar list, and showCompletionDialog
 * cancels the timer and offers to open the result. The user can instead ask to be notified, share
 * the app, or go home; each way back to the home screen clears the task.
 */
package com.km.cutpaste.aiavatars;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.aiavatars.api.AvatarApiClient;
import com.km.cutpaste.aiavatars.model.Avatar;
import com.km.cutpaste.util.R;
import com.km.cutpaste.util.databinding.ProcessingScreenBinding;
import app.image.FileStorage;

import java.util.ArrayList;

public class ProcessingScreenActivity extends AppCompatActivity {
    private ProcessingScreenBinding binding;
    private String id = null;
    private CountDownTimer timer = null;
    /**
     * Cached avatar list, loaded once in onCreate; checkStatus updates the matching entry and
     * writes the whole list back.
     */
    private ArrayList<Avatar> avatars;

    @Override
    public void onBackPressed() {
        // Back behaves like the Return Home button, so leaving never returns to the previous
        // screen.
        binding.buttonReturnHome.performClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ProcessingScreenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        int estimatedTime = getIntent().getIntExtra("estimatedTime", 0);
        id = getIntent().getStringExtra("id");

        binding.progressBar.setMax(100);
        // The bar starts full until the first timer tick sets it from the elapsed minutes.
        binding.progressBar.setProgress(100);
        binding.textTimeRemaining.setText(getString(R.string.time_remaining, estimatedTime));

        binding.buttonShareApp.setOnClickListener(v -> shareApp());
        binding.buttonNotifyMe.setOnClickListener(v -> sendCompletionNotice());
        binding.buttonReturnHome.setOnClickListener(v -> startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)));
        avatars = (ArrayList<Avatar>) FileStorage.readFromFilesDir(this, FileStorage.KEY_AVATARS);
        if (avatars == null) {
            avatars = new ArrayList<>();
        }
        startCountdown(estimatedTime);

    }

    private void checkStatus() {
        AvatarApiClient.getInstance().fetchStatus(id, (success, result) -> {
            if (success) {
                if (result != null) {
                    // Only a "success" status is acted on, and only while the activity is alive;
                    // any other status, a failed call or a null result leaves the timer polling.
                    if (!isDestroyed() && result.getStatus().equals("success")) {
                        for (Avatar item : avatars) {
                            // Results are matched to the cached entry by id; if none matches, the
                            // list is saved unchanged but the dialog still shows.
                            if (item.id.equals(result.id)) {
                                item.setStatus(result.getStatus());
                                item.results = result.results;
                                break;
                            }
                        }
                        FileStorage.writeToFilesDir(this, avatars, FileStorage.KEY_AVATARS);
                        showCompletionDialog();
                    }
                }
            }
        });
    }

    private void sendCompletionNotice() {
        AvatarApiClient.getInstance().requestNotification(id, (success, result) -> {
            if (success) {
                Toast.makeText(this, getString(R.string.msg_notify_on_done_success), Toast.LENGTH_SHORT).show();
                // On success the user is sent home with the task cleared.
                startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                binding.buttonNotifyMe.setEnabled(false);
            } else {
                Toast.makeText(this, getString(R.string.error_unable_to_connect), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void shareApp() {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        String shareBody1 = getPackageName();
        sharingIntent.setType("text/plain");
        String shareBody = getString(R.string.shared_by_rennero_app) + " "
                + getString(R.string.share_link) + shareBody1 + "&referrer=utm_source%3Dsocialsharehome%26utm_medium%3Dgenericshare";
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, " " + shareBody);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.lbl_share_app)));
    }

    private void showCompletionDialog() {
        // Cancelling stops further ticks, so no more status checks run while the dialog is up.
        if (timer != null) {
            timer.cancel();
        }
        new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_CutPastePhotos_MaterialAlertDialog_RoundedCorners)
                .setTitle(R.string.processing_complete)
                .setMessage(R.string.msg_avatart_created)
                .setPositiveButton(R.string.check_it_out, (dialog, which) ->
                        startActivity(new Intent(ProcessingScreenActivity.this, MainActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .putExtra("isFromNotification", true)
                                .putExtra("guid", id)))
                .setNegativeButton(R.string.return_to_home, (dialog, which) -> startActivity(new Intent(ProcessingScreenActivity.this, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)))
                .setCancelable(false)
                .show();
    }

    private void startCountdown(final int estimatedTime) {
        // Minutes are converted to milliseconds as a long, and ticks fire once per minute.
        long millisInFuture = estimatedTime * 60 * 1000L;
        timer = new CountDownTimer(millisInFuture, 60 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                double min = millisUntilFinished;
                min /= (60 * 1000);
                // Rounding up keeps the display on the minute in progress; with estimatedTime 10,
                // a tick at 540000 ms left gives 9 minutes and progress (10-9)*100/10 = 10.
                int minute = (int) Math.ceil(min);
                binding.progressBar.setProgress((estimatedTime - minute) * 100 / estimatedTime);
                binding.textTimeRemaining.setText(getString(R.string.time_remaining, minute));
                // The first tick, which still shows the full estimate, skips polling; every later
                // tick polls.
                if (minute != estimatedTime) {
                    checkStatus();
                }
            }

            @Override
            public void onFinish() {
                // One last check runs when the countdown ends; after it no timer remains to poll
                // again.
                checkStatus();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps ticks from touching views after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
