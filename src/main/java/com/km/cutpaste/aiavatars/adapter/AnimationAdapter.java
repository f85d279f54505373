/*
 * Shows the bundled animations as 88 dp square thumbnails built in code and tracks one selected
 * position, marked with a white background. A tap moves the selection, redraws the old and new
 * cells and asks the listener to preview that position. getSelectedAnimation turns the selection
 * into the item's server number.
 */
package com.km.cutpaste.aiavatars.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.aiavatars.model.AnimationItem;

import java.util.List;

/**
 * The row of bundled animations (thumbnails). A tap selects one, marks it with a frame and asks
 * for its preview; the first one is selected at start.
 */
public class AnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnAnimationClickListener {
        void previewAnimation(int position);
    }

    private final Context context;
    private final List<AnimationItem> items;
    private final OnAnimationClickListener listener;
    /**
     * This is a position in items, not the server number; it starts at 0, so the first thumbnail
     * is highlighted on its first bind.
     */
    private int selected = 0;

    public AnimationAdapter(Context context, List<AnimationItem> items, OnAnimationClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /** Number of the selected animation, as sent to the server. */
    public int getSelectedAnimation() {
        // An empty list gives 0 instead of failing in get. Otherwise the item's own index is
        // returned, which need not equal its position.
        return items.isEmpty() ? 0 : items.get(selected).getIndex();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Sizes are in dp scaled by display density: 88 dp is 264 px at density 3.0. The 4 dp
        // padding lets the white background show as a frame around the image.
        int size = (int) (88 * context.getResources().getDisplayMetrics().density);
        int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setPadding(pad, pad, pad, pad);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        lp.setMargins(pad, pad, pad, pad);
        image.setLayoutParams(lp);
        return new RecyclerView.ViewHolder(image) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageView image = (ImageView) holder.itemView;
        image.setImageResource(items.get(position).getThumbRes());
        image.setBackgroundColor(position == selected ? Color.WHITE : Color.TRANSPARENT);
        image.setOnClickListener(v -> {
            // The position is read at tap time because the one captured at bind time may be stale.
            // NO_POSITION means the holder is being removed, so the tap is ignored.
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            int old = selected;
            selected = pos;
            // Both cells are refreshed so the frame moves from the old choice to the new one;
            // tapping the selected cell refreshes that one cell twice.
            notifyItemChanged(old);
            notifyItemChanged(pos);
            listener.previewAnimation(pos);
        });
    }
}
