/*
 * Lists filter previews and highlights one of them. Each thumbnail is produced by applying that
 * row's effect to one shared source bitmap on a background AsyncTask. The constructor starts a
 * task per item, and each task stores its result in the item and refreshes that row.
 * selectedPosition drives the highlight in onBindViewHolder, and previousPosition records which
 * row to redraw when the selection moves. A new bitmap from setBitmap shows in thumbnails only
 * after clearSelection reruns loadThumbnails.
 */
package app.ui.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.util.R;

import java.util.ArrayList;

import filter.FilterPreset;
import filter.FilteredImage;
import imagefilter.ImageEffects;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    private final Context context;
    private Bitmap bitmap;
    /**
     * Last row passed to selectPosition or selectByType; that row is redrawn on the next change so
     * its old highlight is removed.
     */
    private int previousPosition = 0;
    /**
     * Compared against each bound position; -1 after clearSelection matches no row.
     */
    private int selectedPosition = 0;
    private OnFilterSelectedListener listener;

    private ArrayList<FilteredImage> items;

    public interface OnFilterSelectedListener{
        void onFilterSelected(int position,FilterPreset.FilterType type);
    }

    public FilterAdapter(Context context, Bitmap bitmap, ArrayList<FilteredImage> items){
        this.bitmap = bitmap;
        this.context = context;
        this.items = items;
        loadThumbnails();
    }


    /**
     * Starts one task per item with its list index, using AsyncTask's default executor. Each task
     * reads the adapter's bitmap field when it actually runs, not when it is started.
     */
    public void loadThumbnails(){
        for (int i = 0; i < items.size(); i++) {
            new ThumbnailTask(items.get(i),items.get(i).filterItem.getEffect(),i).execute();
        }
    }

    public class ThumbnailTask extends AsyncTask<Object, Object, Bitmap> {

        FilterPreset.FilterType effectType;
        FilteredImage item;
        private final int position;

        public ThumbnailTask(FilteredImage item,FilterPreset.FilterType effectType,int position) {
            this.item = item;
            this.effectType = effectType;
            this.position = position;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // onPostExecute runs on the main thread; the bitmap is stored before the refresh so
            // the rebind picks it up.
            item.bitmap = bitmap;
            notifyItemChanged(position);
            super.onPostExecute(bitmap);
        }

        @Override
        protected Bitmap doInBackground(Object... objects) {
            return ImageEffects.applyEffect(FilterAdapter.this.bitmap, effectType);
        }
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        final String name = items.get(position).filterItem.getName();
        FilterPreset.FilterType filterType = items.get(position).filterItem.getEffect();
        holder.textView.setText(name);
        // The bitmap is null until this row's task finishes, so the image stays empty until then.
        holder.imageView.setImageBitmap(items.get(position).bitmap);
        holder.imageView.setTag(filterType);

        // A highlighted row gets a selected image state and accent-colored text; every other row
        // is reset, which matters because views are recycled.
        if (selectedPosition == position) {
            holder.imageView.setSelected(true);
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            holder.imageView.setSelected(false);
            holder.textView.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
        }
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_filter_list_item, parent, false);
        FilterViewHolder holder = (FilterViewHolder) view.getTag();
        if (holder == null) {
            holder = new FilterViewHolder(view);
        }
        view.setTag(holder);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        AppCompatImageView imageView;
        TextView textView;



        public FilterViewHolder(View view) {
            super(view);
            imageView = (AppCompatImageView) view.findViewById(R.id.effect_imageview);
            textView = (TextView) view.findViewById(R.id.effect_textview);
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Only records the choice; the highlight is redrawn when a later notify call such as
            // selectPosition rebinds the affected rows.
            selectedPosition = getAdapterPosition();
            listener.onFilterSelected(getAdapterPosition(), items.get(getAdapterPosition()).filterItem.getEffect());
        }
    }

    /**
     * Redraws the old and new rows without changing selectedPosition, so the highlight follows
     * whatever onClick or selectByType stored.
     */
    public void selectPosition(int position) {
        notifyItemChanged(previousPosition);
        notifyItemChanged(position);
        previousPosition = position;
    }

    /**
     * When no item has the type, position stays 0 and the first row is selected. When several
     * items match, the last one wins: for types [A, B, A], asking for A selects 2.
     */
    public void selectByType(FilterPreset.FilterType type){
        int position = 0;
        for (int i = 0; i < items.size(); i++) {
            if(items.get(i).filterItem.getEffect() == type){
                position=i;
            }
        }
        selectedPosition = position;
        notifyItemChanged(previousPosition);
        notifyItemChanged(position);
        previousPosition = position;
    }

    public void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    /**
     * No row is highlighted any more, and every thumbnail is rendered again from the current
     * bitmap.
     */
    public void clearSelection() {
        // Thumbnails are cleared before the refresh, so rows show no image until their new tasks
        // complete.
        selectedPosition = -1;
        for (FilteredImage item : items) {
            item.bitmap = null;
        }
        notifyDataSetChanged();
        loadThumbnails();
    }

    /**
     * Copies name and type from a preset once at construction.
     */
    public static class FilterItem {
        private String name;
        private FilterPreset.FilterType effect;

        /**
         * 필터 아이템 생성자
         *
         * @param filterPreset 필터 프리셋
         */
        public FilterItem(FilterPreset filterPreset) {
            this.name = filterPreset.getName();
            this.effect = filterPreset.getType();

        }

        public String getName() {
            return name;
        }

        public FilterPreset.FilterType getEffect() {
            return effect;
        }
    }


    /**
     * Must be set before any row is tapped, because onClick calls it without a null check.
     */
    public void setListener(OnFilterSelectedListener listener){
        this.listener = listener;
    }


}
