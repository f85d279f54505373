/*
 * Shows a pack's cells in one list, where each AvatarItem is either a category header or an image.
 * getItemViewType maps isHeader to TYPE_HEADER, onCreateViewHolder builds a bold TextView or a
 * square ImageView in code, and onBindViewHolder sets the category text or loads the image path
 * with Glide. Only image cells react to taps, reporting the current position and item. setItems
 * refills the list in place, and getItems returns that same list.
 */
package com.km.cutpaste.aiavatars.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.km.cutpaste.aiavatars.model.AvatarItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of a pack: a category header (view type 2, spanning the row) before that category's
 * square images (view type 1). Cells are built in code.
 */
public class AvatarPackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnAvatarClickListener {
        void onAvatarClicked(int position, AvatarItem avatar);
    }

    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_HEADER = 2;

    private final List<AvatarItem> items;
    private final Context context;
    private final OnAvatarClickListener listener;

    public AvatarPackAdapter(List<AvatarItem> items, Context context, OnAvatarClickListener listener) {
        // Null becomes an owned empty list; otherwise the caller's list is kept and is later
        // changed in place by setItems.
        this.items = items == null ? new ArrayList<>() : items;
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<AvatarItem> avatars) {
        items.clear();
        if (avatars != null) {
            items.addAll(avatars);
        }
        notifyDataSetChanged();
    }

    public List<AvatarItem> getItems() {
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers take up positions just like images, so the positions passed to the listener
        // count headers too and are not the item's index inside its category.
        return items.get(position).isHeader ? TYPE_HEADER : TYPE_IMAGE;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
        if (viewType == TYPE_HEADER) {
            TextView header = new TextView(context);
            header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            header.setTypeface(Typeface.DEFAULT_BOLD);
            // With the 4 dp unit, the header gets 8 dp at the sides, 12 dp above and 4 dp below.
            header.setPadding(pad * 2, pad * 3, pad * 2, pad);
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(header) {
            };
        }
        ImageView image = new ImageView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // square cells: the height follows the column width
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The WRAP_CONTENT height does not apply because the overridden onMeasure makes the cell
        // square; only the width and the 4 dp margins matter here.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(pad, pad, pad, pad);
        image.setLayoutParams(lp);
        return new RecyclerView.ViewHolder(image) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AvatarItem item = items.get(position);
        if (item.isHeader) {
            ((TextView) holder.itemView).setText(item.category);
            // Headers have no click action, so a tap on a category title reports nothing.
            holder.itemView.setOnClickListener(null);
            return;
        }
        Glide.with(context).load(item.path).into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(v -> {
            // The tap uses the holder's current position and looks the item up again; NO_POSITION,
            // for a cell being removed, is ignored.
            int pos = holder.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                listener.onAvatarClicked(pos, items.get(pos));
            }
        });
    }
}
