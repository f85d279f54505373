/*
 * Builds the face row's cells in code and tracks two positions: selected, which gets a white
 * background, and loading, which shows a spinner. A tap moves both to the tapped cell and calls
 * the listener with its position. The spinner stays until the caller's work ends and it calls
 * hideLoading, while the selection remains. The picture a cell shows depends on its item's type
 * string.
 */
package com.km.cutpaste.faceswap;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The row of faces under the photo: gallery, camera, then the bundled faces. A tap marks the cell
 * and shows a spinner on it until hideLoading; the listener gets the position. Cells are built in
 * code (gallery and camera use the platform icons).
 */
public class FaceSwapAdapter extends RecyclerView.Adapter<FaceSwapAdapter.Holder> {

    public interface OnSelect {
        void onSelect(int position);
    }

    private final Activity activity;
    /**
     * Kept as given, not copied, so changes to the caller's list must be followed by a notify
     * call.
     */
    private final List<FaceSwapItem> items;
    private final OnSelect listener;
    /**
     * Both selected and loading are -1 when no cell is marked.
     */
    private int selected = -1;
    private int loading = -1;

    public FaceSwapAdapter(Activity activity, List<FaceSwapItem> items, OnSelect listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    /** Takes the spinner off the cell that was tapped. */
    public void hideLoading() {
        int old = loading;
        loading = -1;
        if (old >= 0) {
            // Only the cell that had the spinner is redrawn; selected is left as it was.
            notifyItemChanged(old);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = activity.getResources().getDisplayMetrics().density;
        // Cells are 72 dp square, with 4 dp margins and padding: at density 2 that is 144 px, 8 px
        // and a 72 px spinner. The padding lets the white selected background show as a frame
        // around the image.
        int size = (int) (72 * density);
        int pad = (int) (4 * density);
        FrameLayout cell = new FrameLayout(activity);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        lp.setMargins(pad, pad, pad, pad);
        cell.setLayoutParams(lp);
        cell.setPadding(pad, pad, pad, pad);
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ProgressBar spinner = new ProgressBar(activity);
        cell.addView(spinner, new FrameLayout.LayoutParams(size / 2, size / 2, Gravity.CENTER));
        return new Holder(cell, image, spinner);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FaceSwapItem item = items.get(position);
        // Holders are reused, so the scale type is set again for every type: the platform icons
        // are centred without cropping, and bundled faces fill the cell. Any type other than
        // GALLERY or CAMERA is treated as a bundled face.
        if ("GALLERY".equals(item.type)) {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.image.setImageResource(android.R.drawable.ic_menu_gallery);
        } else if ("CAMERA".equals(item.type)) {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.image.setImageResource(android.R.drawable.ic_menu_camera);
        } else {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.image.setImageResource(item.drawableRes);
        }
        holder.itemView.setBackgroundColor(position == selected ? Color.WHITE : Color.TRANSPARENT);
        // The spinner is added visible when the cell is built, so every bind sets its visibility
        // from loading.
        holder.spinner.setVisibility(position == loading ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // Uses the position at tap time; NO_POSITION means the cell is being removed.
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            int oldSelected = selected;
            int oldLoading = loading;
            selected = pos;
            loading = pos;
            if (oldSelected >= 0) {
                notifyItemChanged(oldSelected);
            }
            // The old loading cell gets its own redraw only when it differs from the old selected
            // cell, which was already redrawn. After hideLoading it is -1 and is skipped.
            if (oldLoading >= 0 && oldLoading != oldSelected) {
                notifyItemChanged(oldLoading);
            }
            notifyItemChanged(pos);
            listener.onSelect(pos);
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ProgressBar spinner;

        Holder(View itemView, ImageView image, ProgressBar spinner) {
            super(itemView);
            this.image = image;
            this.spinner = spinner;
        }
    }
}
