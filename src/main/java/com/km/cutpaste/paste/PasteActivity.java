/*
 * Builds the paste screen in code: a StickerView filling a FrameLayout, with an empty fragment
 * container and a Done button stacked at the bottom. The background photo is decoded off the main
 * thread to fit a square as large as the display's longer side; if it fails, the screen shows a
 * toast and closes. Once the photo is set, a cut from cutPath is pasted, or the CutListFragment
 * strip is added, and it reports back through the CutListListener methods. Done crops the composed
 * bitmap to the photo's frame, saves it with ImageSaveTask and opens ShareActivity on the saved
 * file.
 */
package com.km.cutpaste.paste;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.stickerview.StickerItem;
import com.km.cutpaste.util.R;

import app.cutout.CutListFragment;
import app.image.ImageSaveTask;
import app.image.ImageUtils;

/**
 * Paste screen: a photo (extra url) as background, saved cuts pasted on it as stickers that the
 * user moves, scales and turns, then saved and shared. A cut given in cutPath (sent with
 * fromCutView by the cut screens) is pasted at once; otherwise the strip of saved cuts
 * (CutListFragment) is shown to pick from.
 * Extras also sent by callers: licence, iscut, iscollage. Built in code (no layout of its own).
 */
public class PasteActivity extends AppCompatActivity implements CutListFragment.CutListListener {

    /**
     * The list fragment is looked up by this tag so that it is added at most once and can be found
     * again to remove or reload it.
     */
    private static final String LIST_TAG = "cut_list";
    private StickerView stickerView;
    private int listContainerId;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        stickerView = new StickerView(this);
        root.addView(stickerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.VERTICAL);
        FrameLayout listContainer = new FrameLayout(this);
        // With no layout file there is no id in resources, so one is generated for the fragment
        // container.
        listContainerId = View.generateViewId();
        listContainer.setId(listContainerId);
        bottom.addView(listContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        doneButton = new Button(this);
        doneButton.setText(R.string.done);
        doneButton.setOnClickListener(v -> save());
        bottom.addView(doneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        final String url = getIntent().getStringExtra("url");
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The longer side bounds both sides, so any orientation fits: on a 1080x2340 display the
        // box is 2340x2340.
        final int size = Math.max(metrics.widthPixels, metrics.heightPixels);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                try {
                    return url == null ? null : ImageUtils.loadScaledBitmap(url, size, size);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap background) {
                // A missing url, a failed decode and any caught exception all arrive here as null.
                if (background == null) {
                    Toast.makeText(PasteActivity.this, R.string.msg_unable_to_load_photo, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                stickerView.setBitmap(background);
                final String cutPath = getIntent().getStringExtra("cutPath");
                if (cutPath != null) {
                    // placed once the view is laid out, so the photo's frame is known
                    stickerView.post(() -> addCut(cutPath));
                } else {
                    showCutList();
                }
            }
        }.execute();
    }

    private void showCutList() {
        // Keeps a second strip from stacking on the first when save or the load callback asks for
        // it again.
        if (getSupportFragmentManager().findFragmentByTag(LIST_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(listContainerId, CutListFragment.newInstance(), LIST_TAG)
                    .commitAllowingStateLoss();
        }
    }

    private void hideCutList() {
        Fragment list = getSupportFragmentManager().findFragmentByTag(LIST_TAG);
        if (list != null) {
            getSupportFragmentManager().beginTransaction().remove(list).commitAllowingStateLoss();
        }
    }

    /** Pastes the cut at the middle of the photo, half its size. */
    private void addCut(String path) {
        Bitmap cut = BitmapFactory.decodeFile(path);
        if (cut == null) {
            Toast.makeText(this, R.string.msg_unable_to_load_photo, Toast.LENGTH_SHORT).show();
            return;
        }
        stickerView.addSticker(new StickerItem(cut, getResources()));
        Rect frame = stickerView.getDestRect();
        // Before a frame is known, the whole view is used as the area to place the cut in.
        RectF place = frame != null ? new RectF(frame) : new RectF(0, 0, stickerView.getWidth(), stickerView.getHeight());
        // Insetting a quarter of each size from every edge leaves the middle half: an 800x600
        // frame becomes a 400x300 box centred in it.
        place.inset(place.width() / 4, place.height() / 4);
        stickerView.updateLastStickerBounds(this, true, place);
        stickerView.invalidate();
    }

    @Override
    public void onPhotoPicked(String path) {
        addCut(path);
    }

    @Override
    public void onConfirm() {
        hideCutList();
    }

    @Override
    public void onCancel() {
        hideCutList();
    }

    /** New cuts are made on the cut screen; the strip only lists the saved ones, so it is reread. */
    @Override
    public void onAddCut() {
        // The instanceof check also covers the case where the strip is not showing.
        Fragment list = getSupportFragmentManager().findFragmentByTag(LIST_TAG);
        if (list instanceof CutListFragment) {
            ((CutListFragment) list).reloadImages();
        }
    }

    @Override
    public void onBackPressed() {
        // While the strip is open and at least one cut is pasted, Back only closes the strip; with
        // nothing pasted it leaves the screen.
        if (getSupportFragmentManager().findFragmentByTag(LIST_TAG) != null && !stickerView.getImages().isEmpty()) {
            hideCutList();
            return;
        }
        super.onBackPressed();
    }

    private void save() {
        // An empty canvas is not saved; the strip is opened again so a cut can be picked.
        if (stickerView.getImages().isEmpty()) {
            Toast.makeText(this, R.string.msg_pls_add_sticker, Toast.LENGTH_SHORT).show();
            showCutList();
            return;
        }
        Bitmap full = stickerView.getFinalBitmap();
        Rect frame = stickerView.getDestRect();
        Bitmap result = full;
        // Cropping keeps only the photo area; intersect changes bounds in place, and when frame
        // does not overlap the bitmap the full bitmap is saved.
        if (frame != null && frame.width() > 0 && frame.height() > 0) {
            Rect bounds = new Rect(0, 0, full.getWidth(), full.getHeight());
            if (bounds.intersect(frame)) {
                result = Bitmap.createBitmap(full, bounds.left, bounds.top, bounds.width(), bounds.height());
            }
        }
        // Disabled while the task runs so a second tap can't start another save; the callback
        // enables it again whether or not a file was written.
        doneButton.setEnabled(false);
        new ImageSaveTask(this, result, Boolean.FALSE, file -> {
            doneButton.setEnabled(true);
            if (file != null) {
                // Marks the canvas as saved only when a file was actually written.
                stickerView.setSaved(true);
                Intent share = new Intent(this, ShareActivity.class);
                share.putExtra("imageUrl", file.getPath());
                startActivity(share);
            }
        }).execute();
    }
}
