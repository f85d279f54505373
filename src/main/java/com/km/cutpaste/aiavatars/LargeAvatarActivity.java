/*
 * Shows one generated avatar, as a still image or as a looping video depending on the
 * "isFromAnimation" extra, and offers share, save and animate actions for the file named by the
 * "path" extra. onCreate reads the extras into fields that every other method uses, then wires the
 * toolbar and buttons. updateCredits runs there and again in onRestart, so the credit count and
 * animate label are current after the user returns from another screen. In animation mode only,
 * the video view is started in onResume, paused in onPause and stopped in onDestroy.
 */
package com.km.cutpaste.aiavatars;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.util.R;
import com.km.cutpaste.util.databinding.LargeAvatarBinding;
import com.km.cutpaste.utility.CreditHelper;

import java.io.File;

public class LargeAvatarActivity extends AppCompatActivity {
    private LargeAvatarBinding binding;
    /**
     * True when showing an animation video; it picks the title format, the view used, the share
     * MIME type, and whether the credit panel and the video lifecycle calls apply.
     */
    private boolean isAnimation;
    private int credits;
    private String path;

    private void shareAvatar() {
        // Without a path there is nothing to share, so the tap is ignored.
        if (path == null) return;
        try {
            File topic = new File(path);
            Intent shareIntent = new Intent("android.intent.action.SEND");
            // The authority is the package name plus ".fileprovider", which must match the
            // provider declared for the app; getUriForFile throws for files outside that
            // provider's configured paths, and the catch below handles that.
            Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", topic);
            String msg = getString(isAnimation ? R.string.shared_via_app_prefix_animation : R.string.shared_via_app_prefix_avatar) + " " +
                    ": " + getString(R.string.app_name) + " " + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
            shareIntent.putExtra("android.intent.extra.TEXT", msg);
            shareIntent.putExtra("android.intent.extra.STREAM", imageUri);
            // Videos and images are shared under different MIME types so receiving apps can filter
            // on them.
            shareIntent.setType(isAnimation ? "video/*" : "image/*");
            startActivity(shareIntent);
        } catch (Exception e) {
            // Any failure, including no app accepting the intent, is only recorded to Crashlytics;
            // the user sees nothing.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void openAnimationSelection() {
        // The position default of 1 matches the default used for the title, so both screens number
        // the avatar the same way.
        startActivity(new Intent(this, AnimationSelectionActivity.class)
                .putExtra("path", path)
                .putExtra("position", getIntent().getIntExtra("position", 1)));
    }

    private void updateCredits() {
        credits = CreditHelper.getCredits(this);
        binding.textCreditsRemaining.setText(getResources().getQuantityString(R.plurals.five_credit_remaining, credits, credits));
        // With zero or negative credits the button shows the purchase label instead; its click
        // handler is the same in both cases.
        binding.buttonAnimate.setText(getString(credits <= 0 ? R.string.purchase_five_credit : R.string.animateAvatar));
        // The credit panel is hidden in animation mode and when no credits remain; for example, 3
        // credits on an image shows it, and 0 credits hides it.
        binding.layoutCredits.setVisibility(isAnimation || credits <= 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = LargeAvatarBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        isAnimation = intent.getBooleanExtra("isFromAnimation", false);
        File file = new File(path);
        binding.toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Animation titles carry only the position, while image titles also carry the "category"
        // extra.
        if (isAnimation) {
            binding.toolbar.setTitle(getString(R.string.animation_avatar_s_no, getIntent().getIntExtra("position", 1)));
        } else {
            binding.toolbar.setTitle(getString(R.string.category_avatar_s_no, getIntent().getStringExtra("category"), getIntent().getIntExtra("position", 1)));
        }

        if (!TextUtils.isEmpty(path)) {
            if (isAnimation) {
                binding.videoAvatar.setVisibility(View.VISIBLE);
                binding.videoAvatar.setVideoURI(Uri.fromFile(new File(path)));
                // Looping is set once the player is prepared, so the clip repeats until it is
                // paused or stopped.
                binding.videoAvatar.setOnPreparedListener(mp -> mp.setLooping(true));
            } else {
                binding.imageAvatar.setImageURI(Uri.fromFile(file));
            }
        }


        binding.toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_share) shareAvatar();
            return false;
        });
        updateCredits();
        binding.buttonAnimate.setOnClickListener(v -> openAnimationSelection());
        // Saving hands the file and mode to SaveAvatarTask and closes this screen from its
        // completion callback.
        binding.buttonSave.setOnClickListener(v -> new SaveAvatarTask(this, file, uri -> finish(), isAnimation).execute());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isAnimation) binding.videoAvatar.stopPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isAnimation) binding.videoAvatar.pause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes credits on return, since another screen may have changed them.
        updateCredits();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isAnimation) binding.videoAvatar.start();
    }

}
