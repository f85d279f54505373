/*
 * Shows shape drawables from a TypedArray as checkable cards, matched by their resource ids. The
 * constructor and selectResource set the checked index by finding the entry whose resource id
 * equals a given id. A click moves the check, rebinds the old row, and hands the listener the
 * shape's resource id and drawable. Images are loaded through Glide.
 */
package app.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.km.cutpaste.util.R;

import app.databinding.ShaderItemBinding;

public class ShapePickerAdapter extends RecyclerView.Adapter<ShapePickerAdapter.ShapeViewHolder> {
    private final Context context;
    private final TypedArray shapes;
    private OnShapeSelectedListener listener;
    private int selectedIndex = -1;
    private int initialResId;

    /**
     * getResourceId returns -1 for an entry without a resource, so a sourceShape of -1 would match
     * the first such entry. No match leaves selectedIndex at -1.
     */
    public ShapePickerAdapter(Context context, TypedArray resources, int sourceShape) {
        this.context = context;
        this.shapes = resources;
        this.initialResId = sourceShape;
        if (resources != null && resources.length() > 0) {
            for (int i = 0; i < this.shapes.length(); i++) {
                int resourceId = this.shapes.getResourceId(i, -1);
                if (resourceId == sourceShape) {
                    this.selectedIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * Does nothing when the checked card is clicked again. Otherwise the card is checked directly,
     * the old row is refreshed, and the listener gets the resource id (-1 if none) and the
     * drawable at the clicked position.
     */
    private void onItemClicked(ShapeViewHolder holder, View v) {
        if (selectedIndex != holder.getAdapterPosition()) {
            holder.setChecked(true);
            int lastPos = selectedIndex;
            selectedIndex = holder.getAdapterPosition();
            notifyItemChanged(lastPos);
            if (listener != null) {
                listener.onShapeSelected(shapes.getResourceId(holder.getAdapterPosition(), -1), shapes.getDrawable(holder.getAdapterPosition()));
            }
        }
    }

    @NonNull
    @Override
    public ShapeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ShaderItemBinding binding = ShaderItemBinding.inflate(LayoutInflater.from(context), parent, false);
        return new ShapeViewHolder(binding);
    }

    /**
     * Unlike the color adapter, there is no zero check, so any id is searched. A miss clears the
     * selection. A null or empty array keeps the current selection but still refreshes it.
     */
    public void selectResource(int initialResId) {
        int lastPos = selectedIndex;
        if (this.shapes != null && this.shapes.length() > 0) {
            selectedIndex = -1;
            for (int i = 0; i < this.shapes.length(); i++) {
                int resourceId = this.shapes.getResourceId(i, -1);
                if (resourceId == initialResId) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        if (lastPos != -1) {
            notifyItemChanged(lastPos);
        }
        if (selectedIndex != -1) {
            notifyItemChanged(selectedIndex);
        }
    }

    public void setOnShapeSelectedListener(OnShapeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ShapeViewHolder holder, int position) {
        holder.setChecked(position == selectedIndex);
        // The click handler reads holder.getAdapterPosition() when the click happens instead of capturing position.
        holder.image.setOnClickListener(v -> this.onItemClicked(holder, v));
        // The drawable is fetched by position on every bind and center-cropped into the image.
        Glide.with(holder.image).load(shapes.getDrawable(holder.getAdapterPosition())).centerCrop().into(holder.image);
    }

    @Override
    public int getItemCount() {
        return shapes != null ? shapes.length() : 0;
    }

    public interface OnShapeSelectedListener {
        void onShapeSelected(int resourceId, Drawable drawable);
    }

    public static class ShapeViewHolder extends RecyclerView.ViewHolder {
        private final ShapeableImageView image;
        private final MaterialCardView card;

        public ShapeViewHolder(ShaderItemBinding binding) {
            super(binding.getRoot());
            this.image = binding.shader;
            this.card = binding.card;
        }

        /**
         * A checked card gets the margin_super_tiny stroke, and an unchecked one gets a stroke of
         * 0.
         */
        public void setChecked(boolean selected) {
            card.setChecked(selected);
            card.setStrokeWidth(selected ? (int) card.getContext().getResources().getDimension(R.dimen.margin_super_tiny) : 0);
        }
    }
}
