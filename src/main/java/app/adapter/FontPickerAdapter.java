/*
 * Lists fonts from a name-to-path TreeMap, rendering each card's label in its own typeface, and
 * keeps one checked position. The constructor and selectFont both find the position whose path
 * equals a given path. A card click moves the check and sends the font's name and path to the
 * listener. Positions index fontNames, which is taken in the map's sorted key order.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import app.databinding.FontItemBinding;
import app.image.FontLoader;
import util.Validations;

import java.util.TreeMap;

public class FontPickerAdapter extends RecyclerView.Adapter<FontPickerAdapter.FontViewHolder> {
    /**
     * Snapshot of the map's keys at construction. Keys added to the map later are not shown.
     */
    private final String[] fontNames;
    private final TreeMap<String, String> fonts;
    private LayoutInflater inflater;
    private OnFontSelectedListener listener;
    private int selectedPosition = -1;
    private String currentFont;

    /**
     * The index counts keySet iteration, which follows the same sorted order as fontNames, so it
     * matches the row position. A blank currentFont or an empty map leaves nothing selected.
     */
    public FontPickerAdapter(Context context, TreeMap<String, String> fonts,String currentFont) {
        this.fonts = fonts;
        this.fontNames = fonts.keySet().toArray(new String[0]);
        this.inflater = LayoutInflater.from(context);
        this.currentFont=currentFont;

        if(Validations.isUsableText(currentFont) && Validations.hasEntries(fonts)){
            int index=0;
            for(String key:fonts.keySet()){
                String value=fonts.get(key);
                if(value!=null && value.equals(currentFont)){
                    selectedPosition=index;
                    break;
                }
                index++;
            }

        }


    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int i) {
        String font = fontNames[i];
        holder.applyFont(fonts.get(font));
        holder.setChecked(i == selectedPosition);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-clicking the checked card is ignored. Otherwise the card is checked in place
                // and the previous row is rebound to uncheck it before the listener is told.
                if (selectedPosition != holder.getAdapterPosition()) {
                    holder.setChecked(true);
                    int lastPos = selectedPosition;
                    selectedPosition = holder.getAdapterPosition();
                    notifyItemChanged(lastPos);
                    if (listener != null) {
                        listener.onFontSelected(fontNames[holder.getAdapterPosition()], fonts.get(fontNames[holder.getAdapterPosition()]));
                    }
                }
            }
        });
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FontItemBinding itemView = FontItemBinding.inflate(inflater, parent, false);
        return new FontViewHolder(itemView);
    }

    /**
     * Select the font that has been provided as fontSource
     *
     * @param fontSource font source path that needs to be loaded
     */
    public void selectFont(String fontSource) {
        // Blank input or an empty map returns without touching the selection. A path with no match
        // clears the check. Both the old and new rows are rebound.
        if (!Validations.isUsableText(fontSource) || !Validations.hasEntries(fonts)) return;
        int lastPos = selectedPosition;
        selectedPosition = -1;
        int index=0;
        for (String key : fontNames) {
            String value=fonts.get(key);
            if (value!=null && value.equals(fontSource)) {
               selectedPosition=index;
                break;
            }
            index++;
        }

        if (lastPos != -1) {
            notifyItemChanged(lastPos);
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition);
        }
    }

    public void setOnFontSelectedListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // fontNames is always set in the constructor, so this gives the number of map keys at that
        // time.
        return fontNames != null ? fontNames.length : 0;
    }

    public interface OnFontSelectedListener {

        void onFontSelected(String fontName, String path);
    }

    public static class FontViewHolder extends RecyclerView.ViewHolder {

        private final TextView label;
        private final MaterialCardView card;

        public FontViewHolder(FontItemBinding itemView) {
            super(itemView.getRoot());
            this.label = itemView.txtFont;
            this.card = itemView.card;
        }

        /**
         * The typeface is loaded again on every bind of this holder.
         */
        public void applyFont(String fontSource) {
            this.label.setTypeface(FontLoader.loadTypeface(label.getContext(), fontSource));
        }

        public void setChecked(boolean selected) {
            card.setChecked(selected);
        }
    }
}
