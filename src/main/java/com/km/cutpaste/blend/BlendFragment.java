package com.km.cutpaste.blend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.km.cutpaste.inpaint.AICutActivityInPaint;
import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.util.R;

import java.io.File;

import app.bitmap.BitmapUtils;
import app.image.ImageSaveTask;

/**
 * Blends photos into a cut: the cut (imgPath) is drawn as the shape, and each photo picked from
 * the cut list becomes a CutoutItem that BlendView clips to that shape and the user moves with
 * the fingers. Save writes the blend and opens ShareActivity. The host implements BlendCallbacks
 * and ScreenListener.
 */
public class BlendFragment extends Fragment implements ImageSaveTask.ImageSavedListener {
    private static final int REQUEST_GALLERY = 100;
    private static final int REQUEST_AI_CUT = 20;

    private String imagePath;
    private BlendView blendView;
    private Button addButton;
    private Point screenSize;
    private ImageSaveTask saveTask;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        blendView = new BlendView(requireContext());
        blendView.setOnActionListener((item, touchState) -> blendView.invalidate());
        root.addView(blendView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addButton = new Button(requireContext());
        addButton.setText(R.string.add_image);
        addButton.setOnClickListener(v -> {
            addButton.setVisibility(View.GONE);
            ((BlendCallbacks) requireActivity()).showCutList();
        });
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        root.addView(addButton, buttonParams);

        screenSize = new Point(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        // The shape is set once the view has its size, because BlendView fits it to its bounds.
        blendView.post(this::loadShape);
        return root;
    }

    private void loadShape() {
        if (imagePath == null) {
            return;
        }
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... paths) {
                return BitmapUtils.decodeSampledBitmap(getActivity(), screenSize.x, screenSize.y, true, null, paths[0]);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (!isAdded()) {
                    return;
                }
                if (bitmap == null) {
                    Toast.makeText(getActivity(), R.string.msg_unable_to_load_photo, Toast.LENGTH_LONG).show();
                    return;
                }
                blendView.setBitmap(bitmap);
                blendView.invalidate();
            }
        }.execute(imagePath);
    }

    /** Adds the photo at the path as a new layer, placed over the shape. */
    public void addImage(String path) {
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... paths) {
                return BitmapUtils.decodeSampledBitmap(getActivity(), screenSize.x, screenSize.y, true, null, paths[0]);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (!isAdded() || bitmap == null) {
                    return;
                }
                blendView.addItem(new CutoutItem(bitmap, getResources()));
                ((ScreenListener) requireActivity()).applyBlend();
            }
        }.execute(path);
    }

    /** Places the newest layer over the shape and redraws. */
    public void applyBlend() {
        if (!blendView.hasItems()) {
            return;
        }
        Rect dest = blendView.getDestRect();
        RectF area = dest != null ? new RectF(dest) : new RectF(0, 0, blendView.getWidth(), blendView.getHeight());
        blendView.applyResourcesToTopItem(requireContext(), false, area);
        blendView.invalidate();
    }

    public void onCutListClosed() {
        addButton.setVisibility(View.VISIBLE);
    }

    /** Picks a photo and cuts it with the AI cut; the new cut then shows in the cut list. */
    public void openCutGallery() {
        Intent intent = new Intent(getActivity(), CompositeGalleryScreen.class);
        intent.putExtra("title", getString(R.string.paste_title));
        intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("path") == null) {
            return;
        }
        if (requestCode == REQUEST_GALLERY) {
            Intent intent = new Intent(getActivity(), AICutActivityInPaint.class);
            intent.putExtra("result_return", true);
            intent.putExtra("isCutForPaste", true);
            intent.putExtra("url", data.getStringExtra("path"));
            startActivityForResult(intent, REQUEST_AI_CUT);
        } else if (requestCode == REQUEST_AI_CUT) {
            ((BlendCallbacks) requireActivity()).refreshCutList();
        }
    }

    public void saveImage() {
        if (!blendView.hasItems()) {
            Toast.makeText(getActivity(), R.string.msg_pls_add_sticker, Toast.LENGTH_SHORT).show();
            return;
        }
        if (saveTask != null && !saveTask.isCancelled()) {
            saveTask.cancel(true);
        }
        Bitmap bitmap = Bitmap.createBitmap(blendView.getWidth(), blendView.getHeight(), Bitmap.Config.ARGB_8888);
        blendView.draw(new Canvas(bitmap));
        Rect dest = blendView.getDestRect();
        if (dest != null && dest.width() > 0 && dest.height() > 0) {
            // Only the shape's area is kept, without the margins around it.
            Rect area = new Rect(dest);
            area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
        }
        saveTask = new ImageSaveTask(getContext(), bitmap, Boolean.TRUE, this);
        saveTask.execute();
    }

    @Override
    public void onSaved(File file) {
        if (file == null || getActivity() == null) {
            return;
        }
        Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
        shareIntent.putExtra("imageUrl", file.getPath());
        startActivity(shareIntent);
    }
}
