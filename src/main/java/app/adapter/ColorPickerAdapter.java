/*
 * Drives a color choice list: position 0 is a header tile that opens a color picker dialog, and
 * the positions after it are swatches drawn from a TypedArray of colors. The adapter keeps one
 * selected index, set from a starting color in the constructor or from setSelectedColor, and
 * updated by swatch clicks. A swatch click checks the new card, rebinds the previously selected
 * row so it unchecks, and reports the position and color to the listener. A color picked in the
 * dialog goes straight to the listener and does not change the swatch selection.
 */
package app.adapter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.km.cutpaste.util.R;

import app.databinding.ItemChooseColorBinding;
import app.databinding.ListItemColorBinding;
import app.template.ColorPicker;

public class ColorPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    /**
     * Read by adapter position. Position 0 is the header row, so entry 0 is never drawn as a
     * swatch, though a color lookup can still match it.
     */
    private final TypedArray colors;
    private OnColorSelectedListener listener;
    private final int headerViewType = 0;
    private final int itemViewType = 1;
    /**
     * Adapter position of the checked swatch, which is also its index in colors; -1 means none is
     * checked.
     */
    private int selectedIndex = -1;

    /**
     * A sourceColor of 0, or a null or empty array, skips the search and leaves nothing selected.
     * Otherwise the first entry whose color equals sourceColor wins, and entries without a color
     * read as Color.WHITE. For example, a match at index 3 makes position 3 bind checked.
     */
    public ColorPickerAdapter(Activity activity, TypedArray colors, int sourceColor) {
        this.activity = activity;
        this.colors = colors;
        if (sourceColor != 0 && colors != null && colors.length() > 0) {
            for (int i = 0; i < this.colors.length(); i++) {
                int color = this.colors.getColor(i, Color.WHITE);
                if (color == sourceColor) {
                    this.selectedIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * Clicking the already-checked swatch does nothing. Otherwise the clicked card is checked in
     * place, and notifyItemChanged(lastPos) rebinds the old row so that it now compares unequal to
     * selectedIndex and unchecks. The listener then gets the clicked position and the color stored
     * at that same index.
     */
    private void onItemClicked(RecyclerView.ViewHolder holder, ColorViewHolder colorViewHolder, View view) {
        if (selectedIndex != holder.getAdapterPosition()) {
            colorViewHolder.setSelected(true);
            int lastPos = selectedIndex;
            selectedIndex = holder.getAdapterPosition();
            notifyItemChanged(lastPos);
            if (listener != null) {
                listener.onColorSelected(holder.getAdapterPosition(), colors.getColor(holder.getAdapterPosition(), Color.WHITE));
            }
        }
    }

    /**
     * Header path: the position passed on is the header holder's own position, with the color
     * returned by the dialog.
     */
    private void notifyColorSelected(RecyclerView.ViewHolder holder, int pickerResult) {
        if (listener != null) {
            listener.onColorSelected(holder.getAdapterPosition(), pickerResult);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == headerViewType) {
            ItemChooseColorBinding chooseColorBinding = ItemChooseColorBinding.inflate(LayoutInflater.from(activity), parent, false);
            return new CustomColorHolder(chooseColorBinding);
        } else {
            ListItemColorBinding binding = ListItemColorBinding.inflate(LayoutInflater.from(activity), parent, false);
            return new ColorViewHolder(binding);
        }
    }

    /**
     * A color of 0, or a missing array, keeps the current selection. Any other color resets it to
     * -1 before searching, so an unmatched color clears the check. Both the old and the new rows
     * are rebound. For example, moving from index 2 to a color found at 5 notifies 2 and then 5.
     */
    public void setSelectedColor(int defaultColor) {
        int lastPos = selectedIndex;
        if (defaultColor != 0 && colors != null && colors.length() > 0) {
            selectedIndex = -1;
            for (int i = 0; i < this.colors.length(); i++) {
                int color = this.colors.getColor(i, Color.WHITE);
                if (color == defaultColor) {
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

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == itemViewType) {
            ColorViewHolder colorViewHolder = (ColorViewHolder) holder;
            colorViewHolder.setSelected(position == selectedIndex);
            // The click handler reads holder.getAdapterPosition() when the click happens instead of capturing the
            // bound position.
            colorViewHolder.swatch.setOnClickListener(v -> ColorPickerAdapter.this.onItemClicked(holder, colorViewHolder, v));
            // The swatch image is the array's drawable at this position, loaded and center-cropped
            // by Glide.
            Glide.with(colorViewHolder.swatch).load(colors.getDrawable(holder.getAdapterPosition())).centerCrop().into(colorViewHolder.swatch);
        } else {
            CustomColorHolder colorHolder = (CustomColorHolder) holder;
            colorHolder.rootView.setOnClickListener(v -> openColorPicker(holder,v));
        }
    }

    private void openColorPicker(RecyclerView.ViewHolder holder, View view) {
        // The dialog always opens on Color.RED, and its result is forwarded through
        // notifyColorSelected.
        ColorPicker.showColorPicker(activity, Color.RED, pickerResult -> notifyColorSelected(holder, pickerResult));
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null array yields zero rows, so not even the header is shown.
        return colors != null ? colors.length() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? headerViewType : itemViewType;
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int position, int color);
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        private final ImageView swatch;
        private final MaterialCardView card;

        public ColorViewHolder(ListItemColorBinding binding) {
            super(binding.getRoot());
            swatch = binding.ivShader;
            card = binding.rootCard;
        }

        /**
         * A checked card gets a stroke of the margin_super_tiny dimension converted to whole
         * pixels, and an unchecked one gets a stroke of 0.
         */
        public void setSelected(boolean selected) {
            card.setChecked(selected);
            card.setStrokeWidth(selected ? (int) card.getContext().getResources().getDimension(R.dimen.margin_super_tiny) : 0);
        }
    }

    public static class CustomColorHolder extends RecyclerView.ViewHolder {
        private final View rootView;

        public CustomColorHolder(ItemChooseColorBinding binding) {
            super(binding.getRoot());
            this.rootView = binding.getRoot();
        }
    }
}
