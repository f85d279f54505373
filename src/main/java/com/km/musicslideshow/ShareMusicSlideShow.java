package com.km.musicslideshow;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.util.R;

import java.io.File;

public class ShareMusicSlideShow extends AppCompatActivity {

    /**
     * Set in onCreate from the "videopath" extra. Every share method does nothing while it is
     * null. Sharing wraps it in a File, so it must be a file-system path.
     */
    private String videoPath;
    /**
     * One row per target app. They must be bound in onCreate before updateShareOptionVisibility
     * runs, because that method dereferences each of them.
     */
    private LinearLayout facebookLayout, twitterLayout, instagramLayout, whatsappLayout, snapchatLayout;

    /**
     * Uses GONE rather than INVISIBLE, so a missing app's row takes no space in the layout.
     */
    public void updateShareOptionVisibility() {
        if (isFacebookInstalled()) {
            this.facebookLayout.setVisibility(View.VISIBLE);
        } else {
            this.facebookLayout.setVisibility(View.GONE);
        }

        if (isInstagramInstalled()) {
            this.instagramLayout.setVisibility(View.VISIBLE);
        } else {
            this.instagramLayout.setVisibility(View.GONE);
        }

        if (isTwitterInstalled()) {
            this.twitterLayout.setVisibility(View.VISIBLE);
        } else {
            this.twitterLayout.setVisibility(View.GONE);
        }

        if (isWhatsappInstalled()) {
            this.whatsappLayout.setVisibility(View.VISIBLE);
        } else {
            this.whatsappLayout.setVisibility(View.GONE);
        }

        if (isSnapchatInstalled()) {
            this.snapchatLayout.setVisibility(View.VISIBLE);
        } else {
            this.snapchatLayout.setVisibility(View.GONE);
        }
    }
    /**
     * getPackageInfo throws when the package is absent. The exception is caught and recorded, and
     * false is returned. So every missing app adds a recorded exception each time the check runs.
     * The boxed Boolean always comes from the primitive, so it is never null.
     */
    public Boolean isFacebookInstalled() {
        boolean z = false;
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo("com.facebook.katana", 1);
            z = true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return z;
    }

    /**
     * Same pattern as the other checks, for one package name. It also runs from
     * onCreateOptionsMenu, so each call may record another exception.
     */
    public Boolean isInstagramInstalled() {
        boolean z = false;
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo("com.instagram.android", 1);
            z = true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return z;
    }

    /**
     * Same install check for another package. It drives both the snapchat layout row and the
     * share_snap menu item.
     */
    public Boolean isSnapchatInstalled() {
        boolean z = false;
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo("com.snapchat.android", 1);
            z = true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return z;
    }

    /**
     * Same install check for another package. It drives both the twitter row and the share_twitter
     * menu item.
     */
    public Boolean isTwitterInstalled() {
        boolean z = false;
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo("com.twitter.android", 1);
            z = true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return z;
    }

    /**
     * Same install check for another package. It drives both the whatsapp row and the
     * share_whatsapp menu item.
     */
    public Boolean isWhatsappInstalled() {
        boolean z = false;
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo("com.whatsapp", 1);
            z = true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return z;
    }
    /**
     * All five targeted share methods follow these steps. They differ only in the package prefixes
     * matched in the loop.
     */
    public void shareToFacebook() {
        if (this.videoPath != null) {
            try {
                File file = new File(this.videoPath);
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The authority must match a FileProvider the app declares. If the file is outside
                // that provider's configured paths, getUriForFile throws, and the catch below
                // records it.
                Uri uriForFile = FileProvider.getUriForFile(this, "com.km.cutpaste.util.fileprovider", file);
                // Without this grant, the receiving app could not open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The text is the share prefix string, " : ", the app name and a store listing
                // link built from this app's package name.
                intent.putExtra("android.intent.extra.TEXT", getString(R.string.shared_via_app_prefix) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                intent.putExtra("android.intent.extra.STREAM", uriForFile);
                intent.setType("video/*");
                // Only activities that can handle this exact SEND intent are listed. The first one
                // whose lowercased package starts with either of the two prefixes wins. If none
                // matches, no package is set, and startActivity lets the system resolve the intent
                // normally.
                for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(intent, 0)) {
                    if (resolveInfo.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                        intent.setPackage(resolveInfo.activityInfo.packageName);
                        break;
                    } else if (resolveInfo.activityInfo.packageName.toLowerCase().startsWith("com.facebook.orca")) {
                        intent.setPackage(resolveInfo.activityInfo.packageName);
                        break;
                    }
                }
                // If no activity at all can handle the intent, startActivity throws, and the
                // exception is recorded.
                startActivity(intent);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public void shareToInstagram() {
        if (this.videoPath != null) {
            try {
                File file = new File(this.videoPath);
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uriForFile = FileProvider.getUriForFile(this, "com.km.cutpaste.util.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("android.intent.extra.TEXT", getString(R.string.shared_via_app_prefix) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                intent.putExtra("android.intent.extra.STREAM", uriForFile);
                intent.setType("video/*");
                for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(intent, 0)) {
                    // Only a single prefix is matched here, unlike the two accepted for the first
                    // target.
                    if (resolveInfo.activityInfo.packageName.toLowerCase().startsWith("com.instagram.android")) {
                        intent.setPackage(resolveInfo.activityInfo.packageName);
                        break;
                    }
                }
                startActivity(intent);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public void shareToSnapchat() {
        if (this.videoPath != null) {
            try {
                File file = new File(this.videoPath);
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uriForFile = FileProvider.getUriForFile(this, "com.km.cutpaste.util.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("android.intent.extra.TEXT", getString(R.string.shared_via_app_prefix) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                intent.putExtra("android.intent.extra.STREAM", uriForFile);
                intent.setType("video/*");
                for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(intent, 0)) {
                    // Only the first matching activity is pinned, because the loop breaks on the
                    // first hit.
                    if (resolveInfo.activityInfo.packageName.toLowerCase().startsWith("com.snapchat.android")) {
                        intent.setPackage(resolveInfo.activityInfo.packageName);
                        break;
                    }
                }
                startActivity(intent);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public void shareToTwitter() {
        if (this.videoPath != null) {
            try {
                File file = new File(this.videoPath);
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uriForFile = FileProvider.getUriForFile(this, "com.km.cutpaste.util.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("android.intent.extra.TEXT", getString(R.string.shared_via_app_prefix) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                intent.putExtra("android.intent.extra.STREAM", uriForFile);
                intent.setType("video/*");
                for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(intent, 0)) {
                    // When no activity matches, the intent stays unpinned and reaches whatever
                    // handler the system resolves.
                    if (resolveInfo.activityInfo.packageName.toLowerCase().startsWith("com.twitter.android")) {
                        intent.setPackage(resolveInfo.activityInfo.packageName);
                        break;
                    }
                }
                startActivity(intent);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * The toolbar is installed before getSupportActionBar is called, so that the action bar
     * exists. The rows are bound before updateShareOptionVisibility runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_slideshow_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.saved_to_gallery);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        facebookLayout = findViewById(R.id.lyt_fb);
        instagramLayout = findViewById(R.id.lyt_insta);
        twitterLayout = findViewById(R.id.lyt_twitter);
        whatsappLayout = findViewById(R.id.lyt_whatsapp);
        snapchatLayout = findViewById(R.id.lyt_snapchat);

        updateShareOptionVisibility();

        final VideoView videoView = (VideoView) findViewById(R.id.video_view);
        // Playback is set up only when the launching intent carries extras. Otherwise videoPath
        // stays null and the share actions do nothing.
        if (!(getIntent() == null || getIntent().getExtras() == null)) {
            this.videoPath = getIntent().getExtras().getString("videopath");
            videoView.setVideoURI(Uri.parse(this.videoPath));
            // The controller and the VideoView are linked both ways so that the on-screen controls
            // drive playback. Playback starts at once.
            MediaController mediaController = new MediaController(this);
            videoView.setMediaController(mediaController);
            mediaController.setMediaPlayer(videoView);
            videoView.setVisibility(View.VISIBLE);
            videoView.start();
        }
    }


    /**
     * The menu items repeat the layout rows' install checks each time the menu is created. Five
     * checks run here, so missing apps are recorded again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_screen, menu);
        if (menu != null) {

            if(isFacebookInstalled()){
                menu.findItem(R.id.share_facebook).setVisible(true);
            } else {
                menu.findItem(R.id.share_facebook).setVisible(false);
            }
            if (isWhatsappInstalled()) {
                menu.findItem(R.id.share_whatsapp).setVisible(true);
            } else {
                menu.findItem(R.id.share_whatsapp).setVisible(false);
            }
            if (isInstagramInstalled()) {
                menu.findItem(R.id.share_insta).setVisible(true);
            } else {
                menu.findItem(R.id.share_insta).setVisible(false);
            }
            if (isSnapchatInstalled()) {
                menu.findItem(R.id.share_snap).setVisible(true);
            } else {
                menu.findItem(R.id.share_snap).setVisible(false);
            }
            if (isTwitterInstalled()) {
                menu.findItem(R.id.share_twitter).setVisible(true);
            } else {
                menu.findItem(R.id.share_twitter).setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_close) {
            // NEW_TASK together with CLEAR_TASK empties the back stack, so MainActivity becomes
            // the only activity. The boolean extra tells it the launch came from this screen.
            Intent intent = new Intent(ShareMusicSlideShow.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("INTENT_FROM_SHARE_SCREEN", true);
            startActivity(intent);
            finish();
        } else if (id == R.id.share_whatsapp) {
            // The menu reuses the click handlers and passes null, since the handlers never read
            // their View.
            onWhatsappClick(null);
        } else if (id == R.id.share_facebook) {
            onFbClick(null);
        } else if (id == R.id.share_twitter) {
            onTwitterClick(null);
        } else if (id == R.id.share_insta) {
            onInstaClick(null);
        } else if (id == R.id.share_snap) {
            onSnapchatClick(null);
        } else if (id == R.id.share_all) {
            onShareClick(null);
        } else if (id == R.id.action_delete) {
        } else if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onShareClick(View view) {
        if (this.videoPath != null) {
            try {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uriForFile = FileProvider.getUriForFile(this, "com.km.cutpaste.util.fileprovider", new File(this.videoPath));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("android.intent.extra.TEXT", getString(R.string.shared_via_app_prefix) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                intent.putExtra("android.intent.extra.STREAM", uriForFile);
                intent.setType("video/*");
                startActivity(intent);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Same steps as the other targeted shares, matching one package prefix.
     */
    public void shareToWhatsapp() {
        if (this.videoPath != null) {
            try {
                File file = new File(this.videoPath);
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uriForFile = FileProvider.getUriForFile(this, "com.km.cutpaste.util.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("android.intent.extra.TEXT", getString(R.string.shared_via_app_prefix) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                intent.putExtra("android.intent.extra.STREAM", uriForFile);
                intent.setType("video/*");
                for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(intent, 0)) {
                    // The intent is pinned only when a resolving activity's package starts with
                    // this prefix. Otherwise it is sent without a package.
                    if (resolveInfo.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp")) {
                        intent.setPackage(resolveInfo.activityInfo.packageName);
                        break;
                    }
                }
                startActivity(intent);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Each handler takes a View to fit the click-handler signature, ignores it and delegates to
     * the matching share method.
     */
    public void onFbClick(View view) {
        shareToFacebook();
    }

    public void onInstaClick(View view) {
        shareToInstagram();
    }

    public void onSnapchatClick(View view) {
        shareToSnapchat();
    }

    public void onTwitterClick(View view) {
        shareToTwitter();
    }

    public void onWhatsappClick(View view) {
        shareToWhatsapp();
    }
}
