/*
 * Lets the user pick an audio file from a file-explorer fragment and returns the chosen path to
 * the calling activity as a result. The fragment reports selections and folder changes through the
 * listener callbacks. currentFolder holds the folder it last reported. Back navigation walks up
 * from that folder until it is null or equals the external storage root, and then the screen
 * finishes with a cancelled result. The shared music player is released on every back step.
 */
package com.km.musicslideshow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.km.cutpaste.util.R;

import java.io.File;

import app.audiolist.FileActionListener;
import app.audiolist.FileItem;

import app.files.FileExplorerFragment;

import ads.AdManager;

import app.media.MusicPlayer;

public class AudioBrowserScreen extends AppCompatActivity implements FileActionListener
{
    /**
     * Replaced by a new instance on every resume; onPathRemoved reloads this instance when it
     * moves to a parent folder.
     */
    private FileExplorerFragment audioFragment;
    /**
     * Null until the fragment reports a path. onBackPressed uses it to decide between walking up a
     * folder and leaving the screen.
     */
    private String currentFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_chooser);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.label_select_audio);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.gradient_bg));
        if(AdManager.isInterstitialReady(getApplication())){
            AdManager.showInterstitial(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // A new fragment is built with argument 0 and swapped in on every resume. Coming back to
        // this screen therefore rebuilds the explorer and registers this activity as its listener
        // again.
        audioFragment = FileExplorerFragment.newInstance(0);

        audioFragment.setListener(this);

        getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, audioFragment).commit();
        super.onResume();
    }

    @Override
    public void onFileSelected(FileItem file) {
        // A null selection is reported as cancelled. Otherwise the caller reads the path from the
        // "audio_path" extra.
        if (file != null) {
            Intent data = new Intent();
            data.putExtra("audio_path", file.getPath());
            setResult(Activity.RESULT_OK, data);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }

        finish();
    }

    @Override
    public void onPathAdded(String path) {
        currentFolder = path;
    }

    // Goes up one folder, or closes the screen once the storage root is reached.
    @Override
    public void onPathRemoved(String path) {
        currentFolder = path;
        // Released before any branch, so going up a folder and leaving the screen both release the
        // player.
        MusicPlayer.getInstance(null).release();
        if (currentFolder == null) {
            finishActivity(RESULT_CANCELED);
            setResult(RESULT_CANCELED);
            finish();
        } else {
            if (currentFolder.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                Log.e("adapter", "Don't go below this folder");
                finishActivity(RESULT_CANCELED);
                setResult(RESULT_CANCELED);
                finish();
            } else {
                Log.e("adapter", "onBackButtonPressed :: " + currentFolder + "  ");
                if (audioFragment instanceof FileExplorerFragment) {
                    if (currentFolder != null) {
                        // The fragment is pointed at the parent folder and reloaded, for example
                        // /storage/emulated/0/Music becomes /storage/emulated/0.
                        File file = new File(currentFolder);
                        String path2 = file.getParent();
                        currentFolder = path2;
                        Log.e("adapter", "onBackButtonPressed :: " + currentFolder + "  ");
                        audioFragment.setDirectory(currentFolder);
                        audioFragment.loadFiles();
                    }
                }
            }
        }
    }
    @Override
    public void onBackPressed() {
        // With a known folder, Back means going up one level. Without one, the player is released
        // and the screen closes with a cancelled result.
        if (currentFolder != null) {
            onPathRemoved(currentFolder);
        } else {
            MusicPlayer.getInstance(null).release();
            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
        }
    }

}
