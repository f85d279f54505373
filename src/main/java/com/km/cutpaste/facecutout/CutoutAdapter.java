/*
 * Shows saved face cutouts as a selectable list, in a cell layout the caller chooses, and reports
 * the tapped file. The adapter keeps its own copy of the file list and a selected index, and
 * setItems replaces both. Each tap moves the selection, redraws the old and new cells and calls
 * the listener.
 */
package com.km.cutpaste.facecutout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Saved face cutouts in the cell layout the screen gives (a strip or a grid). The cutout is shown
 * in the cell's image view (the cell itself or its first ImageView); the chosen cell is marked as
 * selected. A tap selects the cell and hands its file to the listener.
 */
public class CutoutAdapter extends RecyclerView.Adapter<CutoutAdapter.Holder> {

    public interface OnPick {
        void onPick(File file);
    }

    private final Context context;
    private final List<File> files = new ArrayList<>();
    private final OnPick listener;
    /**
     * Any layout works, because findImage picks the image view out of it.
     */
    private final int layoutRes;
    /**
     * -1 means nothing is selected; the four-argument constructor and setItems both use it.
     */
    private int selectedIndex;

    public CutoutAdapter(Context context, List<File> files, OnPick listener, int layoutRes) {
        this(context, files, listener, layoutRes, -1);
    }

    public CutoutAdapter(Context context, List<File> files, OnPick listener, int layoutRes, int selectedIndex) {
        this.context = context;
        if (files != null) {
            // Files are copied into the adapter's own list, so later changes to the caller's list
            // do not show until setItems.
            this.files.addAll(files);
        }
        this.listener = listener;
        this.layoutRes = layoutRes;
        this.selectedIndex = selectedIndex;
    }

    public void setItems(List<File> items) {
        files.clear();
        if (items != null) {
            files.addAll(items);
        }
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        return new Holder(view, findImage(view));
    }

    /**
     * Searches depth-first in child order and returns the first ImageView found. When the layout
     * has none it returns null, and binding then skips loading the picture.
     */
    private static ImageView findImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView found = findImage(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        File file = files.get(position);
        if (holder.image != null) {
            Glide.with(context).load(file).into(holder.image);
        }
        holder.itemView.setSelected(position == selectedIndex);
        holder.itemView.setOnClickListener(v -> {
            // Reads the position at tap time, since the bound position may have moved; NO_POSITION
            // means the cell is leaving the list.
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // The old cell is redrawn to clear its selected state. Tapping the selected cell again
            // still calls the listener.
            int old = selectedIndex;
            selectedIndex = pos;
            if (old >= 0) {
                notifyItemChanged(old);
            }
            notifyItemChanged(pos);
            // The listener is called without a null check, so one must be given.
            listener.onPick(files.get(pos));
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View itemView, ImageView image) {
            super(itemView);
            this.image = image;
        }
    }
}
