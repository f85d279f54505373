/*
 * Shows one sample label per entry of an int array, styling each with that entry as a text
 * appearance resource and a shadow colored with defaultSize. One card can be checked. A click
 * moves the check, rebinds the previously checked row, and reports the position and the array
 * value to the listener. Nothing is checked until the first click, because no starting selection
 * is computed.
 */
package app.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import app.databinding.FontItemBinding;
import androidx.appcompat.R.styleable;

public class SizePickerAdapter extends RecyclerView.Adapter<SizePickerAdapter.SizeViewHolder> {
    /**
     * Each value is passed to setTextAppearance, so it must be a style resource id.
     */
    private final int[] sizes;
    private LayoutInflater inflater;
    private OnSizeSelectedListener listener;
    /**
     * Passed to applyTextStyle as the shadow color for every row.
     */
    private int defaultSize;
    /**
     * Never set in the constructor, so it stays at -1 until a card is clicked.
     */
    private int selectedPosition = -1;

    public SizePickerAdapter(Context context, int[] source,int defaultSize) {
        this.sizes = source;
        this.inflater = LayoutInflater.from(context);
        this.defaultSize=defaultSize;
    }

    @Override
    public void onBindViewHolder(SizeViewHolder holder, int i) {
        int size = sizes[i];
        // The row's label is restyled on every bind.
        holder.applyTextStyle(size,defaultSize);
        holder.setChecked(i == selectedPosition);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-clicking is ignored. Otherwise the listener gets holder.getAdapterPosition() and the style id
                // at that position.
                if (selectedPosition != holder.getAdapterPosition()) {
                    holder.setChecked(true);
                    int lastPos = selectedPosition;
                    selectedPosition = holder.getAdapterPosition();
                    notifyItemChanged(lastPos);
                    if(listener!=null){
                        listener.onSizeSelected(holder.getAdapterPosition(),sizes[holder.getAdapterPosition()]);
                    }
                }
            }
        });
    }

    @Override
    public SizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FontItemBinding itemView = FontItemBinding.inflate(inflater, parent, false);
        return new SizeViewHolder(itemView);
    }

    public void setOnSizeSelectedListener(OnSizeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return sizes != null ? sizes.length : 0;
    }

    public interface OnSizeSelectedListener {

        void onSizeSelected(int textAppearance, int sampleSize);
    }

    public static class SizeViewHolder extends RecyclerView.ViewHolder {

        private final TextView label;
        private final MaterialCardView card;

        public SizeViewHolder(FontItemBinding itemView) {
            super(itemView.getRoot());
            this.label = itemView.txtFont;
            this.card = itemView.card;
        }

        /**
         * Applies the style first, then replaces the shadow using defaultColor as its color in
         * place of any shadow color the style sets.
         */
        public void applyTextStyle(int textAppearance,int defaultColor) {
            // Shadow radius, dx and dy are read at indices 9, 7 and 8 of
            // styleable.TextAppearance. Missing values become 0, and a 0 radius draws no
            // shadow. recycle must stay after the reads.
            label.setTextAppearance(label.getContext(), textAppearance);
            TypedArray ta = label.getContext().obtainStyledAttributes(textAppearance, styleable.TextAppearance);
            float shadowRadius = ta.getFloat(9, 0.0f);
            float shadowDx = ta.getFloat(7, 0.0f);
            float shadowDy = ta.getFloat(8, 0.0f);
            label.setShadowLayer(shadowRadius, shadowDx, shadowDy,defaultColor);
            ta.recycle();
        }

        /**
         * Only the card's checked state changes here; the stroke is left alone.
         */
        public void setChecked(boolean selected) {
            card.setChecked(selected);
        }
    }
}
