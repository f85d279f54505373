package com.km.cutpaste.aiavatars;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.km.cutpaste.aiavatars.model.AvatarItem;
import com.km.cutpaste.util.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ui.ProcessDialog;

/**
 * Copies every image of a pack (the grid's items; category headers have no file) into the
 * gallery and hands the last gallery uri to the listener (null when none was saved).
 */
public class AvatarSaveTask extends AsyncTask<Void, Void, Uri> {

    public interface OnSaved {
        void onSaved(Uri uri);
    }

    private final Activity activity;
    private final List<AvatarItem> items;
    private final OnSaved listener;
    private final boolean isAnimation;
    private ProcessDialog dialog;

    public AvatarSaveTask(Activity activity, List<AvatarItem> items, OnSaved listener, boolean isAnimation) {
        this.activity = activity;
        this.items = new ArrayList<>(items);
        this.listener = listener;
        this.isAnimation = isAnimation;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProcessDialog(activity);
    }

    @Override
    protected Uri doInBackground(Void... voids) {
        Uri last = null;
        for (AvatarItem item : items) {
            if (item.path == null) {
                continue;
            }
            Uri uri = SaveAvatarTask.saveToGallery(activity, new File(item.path), isAnimation);
            if (uri != null) {
                last = uri;
            }
        }
        return last;
    }

    @Override
    protected void onPostExecute(Uri uri) {
        if (dialog != null) {
            dialog.dismissDialog();
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Toast.makeText(activity, uri != null ? R.string.msg_saved : R.string.msg_unable_to_save, Toast.LENGTH_SHORT).show();
        listener.onSaved(uri);
    }
}
