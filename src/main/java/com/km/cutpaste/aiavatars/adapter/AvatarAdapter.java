/*
 * Lists avatar jobs as rows built in code. Each row has a title with the row number, plus the
 * status in brackets unless it is "success", above a strip of three equal preview images that
 * shows only when previewsReady is set. setItems replaces the whole list, updateItem swaps in one
 * job matched by id, and a tap reports the row's current position and job. The adapter keeps the
 * list it was given, so setItems also changes the caller's list.
 */
package com.km.cutpaste.aiavatars.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.km.cutpaste.aiavatars.model.Avatar;
import com.km.cutpaste.util.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Rows of the avatar jobs: the job number and its state, and the three preview images once they
 * are downloaded. Rows are built in code.
 */
public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.Holder> {

    public interface AvatarClickListener {
        void onAvatarClick(int position, Avatar item);
    }

    private final List<Avatar> items;
    private final Context context;
    private final AvatarClickListener listener;

    public AvatarAdapter(List<Avatar> items, Context context, AvatarClickListener listener) {
        // A null list is replaced by an owned empty list, so setItems and updateItem need no null
        // check.
        this.items = items == null ? new ArrayList<>() : items;
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<Avatar> avatars) {
        // Clearing first means a null argument leaves the adapter empty rather than keeping the
        // old rows.
        items.clear();
        if (avatars != null) {
            items.addAll(avatars);
        }
        notifyDataSetChanged();
    }

    /** Replaces the row of the job with the same id and redraws it. */
    public void updateItem(Avatar avatar) {
        // Linear search by id. Only the first match is replaced, a job whose id is not listed is
        // ignored without adding a row, and Objects.equals lets two null ids match.
        for (int i = 0; i < items.size(); i++) {
            if (Objects.equals(items.get(i).id, avatar.id)) {
                items.set(i, avatar);
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int pad = dp(8);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.addView(title);
        LinearLayout previews = new LinearLayout(context);
        previews.setOrientation(LinearLayout.HORIZONTAL);
        previews.setGravity(Gravity.CENTER);
        ImageView[] images = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            images[i] = new ImageView(context);
            images[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Width 0 with weight 1 splits the strip into three equal columns, each 110 dp tall.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(110), 1f);
            lp.setMargins(pad / 2, pad / 2, pad / 2, pad / 2);
            previews.addView(images[i], lp);
        }
        row.addView(previews);
        return new Holder(row, title, previews, images);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Avatar avatar = items.get(position);
        // Any status other than "success" is appended, so a job with no reported status shows
        // "(progress)", because Avatar.getStatus substitutes that value.
        String state = "success".equals(avatar.getStatus()) ? "" : " (" + avatar.getStatus() + ")";
        // The number shown is position + 1, the row's place in the list, not the job id.
        holder.title.setText(context.getString(R.string.avatar_pack_s_no, position + 1) + state);
        // While previews are not ready the strip is set to GONE and the row collapses to its
        // title; Glide loads the three paths only in the ready case.
        if (avatar.previewsReady) {
            holder.previews.setVisibility(View.VISIBLE);
            String[] paths = {avatar.previewPath1, avatar.previewPath2, avatar.previewPath3};
            for (int i = 0; i < 3; i++) {
                Glide.with(context).load(paths[i]).into(holder.images[i]);
            }
        } else {
            holder.previews.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            // The tap looks up the holder's current position and the item at that moment;
            // NO_POSITION, for a row being removed, is skipped.
            int pos = holder.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                listener.onAvatarClick(pos, items.get(pos));
            }
        });
    }

    /**
     * Converts dp to whole pixels by truncation: 8 dp at density 2.625 gives 21 px.
     */
    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final LinearLayout previews;
        final ImageView[] images;

        Holder(View itemView, TextView title, LinearLayout previews, ImageView[] images) {
            super(itemView);
            this.title = title;
            this.previews = previews;
            this.images = images;
        }
    }
}
