/*
 * Shows a list of frame items as selectable swatches in a RecyclerView and reports the picked
 * item's name and position to a listener. The constructor marks the item whose name matches the
 * given colour name as selected. Each click then moves that single selected index and rebinds the
 * old row so its highlight clears. Row 0 is drawn differently from the rest: its resource image
 * sits on a white background and is tinted to show selection, while other rows load their image
 * through Glide over a transparent-square drawable.
 */
package app.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.km.cutpaste.util.R;

import java.util.List;
import java.util.Objects;

import effects.FrameItem;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    private final Context context;
    private final List<FrameItem> colors;
    private final int itemLayout;
    /**
     * Adapter position of the highlighted row. -1 means none, and it stays -1 when no name matches
     * in the constructor.
     */
    private int selectedIndex = -1;
    private OnColorSelectedListener listener;


    public ColorAdapter(Context context, List<FrameItem> colors, int itemLayout, String colorName) {

        this.context = context;
        this.colors = colors;
        this.itemLayout = itemLayout;

        // The search stops at the first match, so with duplicate names the earliest one is
        // selected. Objects.equals also lets a null colorName match an item whose name is null.
        if (colors != null && colors.size() > 0) {
            for (int i = 0; i < this.colors.size(); i++) {
                if (Objects.equals(this.colors.get(i).name, colorName)) {
                    selectedIndex = i;
                    break;
                }
            }
        }

    }

    private void onItemClick(ColorViewHolder holder, View view) {
        // Clicking the row that is already selected does nothing, so the listener fires only when
        // the selection changes.
        if (selectedIndex != holder.getAdapterPosition()) {
            // The new row is highlighted directly on its holder. The old row is only notified, so
            // RecyclerView rebinds it with position != selectedIndex and clears its stroke.
            holder.setSelectedState(true);
            int oldIndex = selectedIndex;
            selectedIndex = holder.getAdapterPosition();
            notifyItemChanged(oldIndex);

            if (listener != null) {
                listener.onColorSelected(colors.get(holder.getAdapterPosition()).name, holder.getAdapterPosition());
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, final int position) {
        // Selection is recomputed from selectedIndex on every bind, so a recycled holder does not
        // carry a highlight over from another row.
        holder.setSelectedState(position == selectedIndex);

        // Row 0 shows its resource image directly on white. Every other row gets a
        // transparent-square background and loads through Glide, centre-cropped.
        if (position == 0) {
            holder.image.setBackgroundColor(holder.itemView.getResources().getColor(R.color.white));
            holder.image.setImageResource(colors.get(position).resId);
        } else {
            holder.image.setBackgroundDrawable(ResourcesCompat.getDrawable(holder.itemView.getResources(), R.drawable.bg_transparent_square, null));

            RequestBuilder bitmapLoader = Glide
                    .with(holder.image)
                    .load(colors.get(holder.getAdapterPosition()).resId)
                    .centerCrop();
            bitmapLoader.into(holder.image);
        }

        // The click listener is set again on each bind, so the lambda refers to the holder being
        // bound now.
        holder.image.setOnClickListener(view -> onItemClick(holder, view));
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(itemLayout, parent, false);

        return new ColorViewHolder(v);
    }

    public void clearSelection() {
        // Resets the selection to row 0 rather than to none, and does nothing when the selection
        // is -1 or already 0. For example, with row 3 selected, rows 3 and 0 are rebound and row 0
        // takes the highlight.
        if (selectedIndex > 0) {
            int oldIndex = selectedIndex;
            selectedIndex = 0;
            notifyItemChanged(oldIndex);
            notifyItemChanged(selectedIndex);
        }
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return (colors != null) ? colors.size() : 0;
    }

    public interface OnColorSelectedListener {
        void onColorSelected(String colorHex, int position);
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {

        private final ShapeableImageView image;
        private final MaterialCardView card;

        public ColorViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.iv_image);
            card = v.findViewById(R.id.card_container);
        }

        public void setSelectedState(boolean state) {
            // Only the first item is tinted to show its selection
            if (getAdapterPosition() == 0) {
                ImageViewCompat.setImageTintList(image, ColorStateList.valueOf(itemView.getResources().getColor(state ? R.color.colorSecondaryNormal : R.color.gray_200)));

            } else {
                ImageViewCompat.setImageTintList(image, null);
            }
            // Every row shows selection as a card stroke of margin_super_tiny width, and a width
            // of 0 removes it.
            card.setStrokeWidth(state ? (int) (card.getContext().getResources().getDimension(R.dimen.margin_super_tiny)) : 0);
        }
    }

}
