/*
 * Shows image files from a list of paths, each with a checkbox, and keeps the selection as a list
 * of positions into that list. A tap on a photo toggles its position, redraws that holder's
 * checkbox and tells the OnSelectionChangedListener whether the selection is now empty.
 * getSelectedPaths and getUnselectedPaths turn the positions back into paths. removePaths and
 * setPaths clear the selection because the positions no longer match, selectAll fills it, and each
 * of the three redraws the whole list.
 */
package app.cut.adapter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ManageCutListItemBinding;

import com.bumptech.glide.Glide;
import com.km.cutpaste.util.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectableListAdapter extends RecyclerView.Adapter<SelectableListAdapter.SelectableViewHolder> {

    private final Context context;
    /**
     * Holds positions in the order they were tapped, each at most once, since toggling removes a
     * position before it could be added a second time.
     */
    private final List<Integer> selected;
    private final LayoutInflater inflater;
    private List<String> paths;
    private OnSelectionChangedListener listener;

    public SelectableListAdapter(Context context, List<String> paths, OnSelectionChangedListener listener) {
        this.context = context;
        this.paths = paths;
        this.selected = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    private void toggleSelection(SelectableViewHolder holder, View view) {
        int pos = holder.getAdapterPosition();
        // Integer.valueOf makes this remove by value, whereas remove(int) would drop the entry at
        // that index. For selected [5, 2], tapping position 2 leaves [5].
        if (selected.remove(Integer.valueOf(pos))) {
            holder.setChecked(false);
        } else {
            selected.add(pos);
            holder.setChecked(true);
        }
        listener.onSelectionChanged(selected.isEmpty());
    }

    public List<String> getSelectedPaths() {
        List<String> list = new ArrayList<>();
        // Follows selection order: tapping 5 and then 2 returns the path at 5 first.
        for (Integer i : selected) list.add(paths.get(i));
        return list;
    }

    public List<String> getUnselectedPaths() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) if (!selected.contains(i)) list.add(paths.get(i));
        return list;
    }

    @Override
    public void onBindViewHolder(SelectableViewHolder holder, int position) {
        Glide.with(context)
                .load(new File(paths.get(position)))
                .centerCrop()
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.ic_loader_01)
                .into(holder.binding.photo);
        // Holders are reused, so the checkbox is set from selected on every bind instead of
        // keeping the state of the last item shown.
        holder.setChecked(selected.contains(position));
        holder.binding.photo.setOnClickListener(v -> toggleSelection(holder, v));
    }

    @Override
    public SelectableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ManageCutListItemBinding binding = ManageCutListItemBinding.inflate(inflater, parent, false);
        return new SelectableViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public void removePaths(List<String> deletedPaths) {
        // removeAll changes the list that was passed to the constructor or setPaths, so the
        // caller's list loses these paths too.
        paths.removeAll(deletedPaths);
        selected.clear();
        notifyDataSetChanged();
    }

    public void selectAll() {
        selected.clear();
        for (int i = 0; i < paths.size(); i++) selected.add(i);
        listener.onSelectionChanged(false);
        notifyDataSetChanged();
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
        selected.clear();
        notifyDataSetChanged();
    }


    public static class SelectableViewHolder extends RecyclerView.ViewHolder {

        private ManageCutListItemBinding binding;

        public SelectableViewHolder(ManageCutListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void setChecked(boolean checked) {
            binding.check.setImageResource(checked ? R.drawable.checked_checkbox : R.drawable.empty_checkbox);
        }
    }

    public interface OnSelectionChangedListener {

        /**
         * s is true when no position is selected.
         */
        void onSelectionChanged(boolean s);
    }
}
