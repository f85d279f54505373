/*
 * Lists downloadable template items in a RecyclerView and lets the user filter them by cache key.
 * A click either hands a ready item to the selection listener or fetches the item first. The full
 * list stays untouched while filteredItems holds what is shown; ItemFilter rebuilds that view for
 * each query and publishResults swaps it in. A click checks pro status, then the item's cancelled
 * flag, then a local template lookup. Only if none of these apply does it start a
 * CoverDownloadTask, whose callbacks update the row and, on success, forward the finished task to
 * the listener.
 */
package app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.km.cutpaste.util.R;
import com.km.inapppurchase.BillingHelper;

import app.postcard.PostcardLoader;
import app.sticker.DownloadTask;
import app.template.AppUtils;
import app.template.CoverDownloadTask;
import app.ui.NetworkChecker;

import app.callback.DownloadCallback;
import app.callback.DownloadSelectionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private final Context context;
    private final DownloadSelectionListener listener;
    private final ItemFilter filter;
    private final List<DownloadTask> items;
    /**
     * These are the rows actually bound. The list starts as a copy of items, so filtering and
     * download results leave the source list unchanged.
     */
    private List<DownloadTask> filteredItems;
    private String query = "";
    /**
     * Position of the row the user last clicked, or -1 for none. The download callbacks compare it
     * with the position they captured to tell whether that row is still the chosen one.
     */
    private int selectedPosition;
    private boolean purchased;
    private int itemLayout;


    public DownloadAdapter(List<DownloadTask> items, DownloadSelectionListener listener, Context context, boolean purchased, @LayoutRes int itemLayout) {
        this.items = items;
        this.purchased = purchased;
        this.itemLayout = itemLayout;
        filteredItems = new ArrayList<>();
        filteredItems.addAll(items);
        this.listener = listener;
        this.context = context;
        filter = new ItemFilter();
        selectedPosition = -1;
    }

    private void onItemClick(ItemViewHolder holder, View view) {
        // A click on the already selected row is ignored, which also stops a second click on a row
        // whose download is pending.
        if (selectedPosition != holder.getAdapterPosition()) {
            // Items with the paused flag need pro status. A non-pro user is sent to the purchase
            // screen with request code 104, and the selection is left unchanged.
            if (!BillingHelper.isProUser(context) && holder.item.isPaused()) {
                BillingHelper.startPurchaseActivity((Activity) context, 104);
            } else {

                selectedPosition = holder.getAdapterPosition();
                if (listener != null && holder.item.isCancelled()) {
                    listener.onDownloadSelected(holder.item);
                } else {
                    // The holder's item is replaced by what loadLocalTemplate returns. If that
                    // result has the cancelled flag set, the item goes to the listener without a
                    // download.
                    holder.item = PostcardLoader.loadLocalTemplate(context, holder.item);
                    if (listener != null && holder.item.isCancelled()) {
                        listener.onDownloadSelected(holder.item);
                    } else {
                        startDownload(holder, holder.getAdapterPosition(), holder.item);
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        final View v = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);
        return new ItemViewHolder(v);
    }


    public void startDownload(ItemViewHolder holder, int position, DownloadTask item) {
        if (NetworkChecker.isNetworkAvailable(context)) {

            // The item is marked QUEUED before the task starts, so onBindViewHolder keeps showing
            // the progress bar if this row is rebound in the meantime.
            holder.item.setStatus(DownloadTask.DownloadStatus.QUEUED);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.downloadIcon.setVisibility(View.GONE);

            // The download URL is the item's URL with its title appended, passed through
            // fixHttpScheme.
            String url = AppUtils.fixHttpScheme(item.getUrl() + item.getTitle());
            CoverDownloadTask downloadTask = new CoverDownloadTask(item, context, url, new DownloadCallback() {
                @Override
                public void onFailure() {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.item.setStatus(DownloadTask.DownloadStatus.NOT_STARTED);
                    // The selection is cleared only if it still points at this row, so a later
                    // click on another row is not undone.
                    if (selectedPosition == position) {
                        selectedPosition = -1;
                    }
                    notifyItemChanged(position);
                }

                @Override
                public void onSuccess(DownloadTask task) {

                    // Setting the cancelled flag on the finished task makes its row bind with the
                    // shade and the download icon hidden.
                    task.setCancelled(true);
                    holder.shade.setVisibility(View.GONE);

                    // The position was captured when the download began, and the visible list may
                    // have been replaced by filtering since, so the item is looked up again.
                    int index = filteredItems.indexOf(item);
                    if (index >= 0) {
                        filteredItems.set(index, task);
                        notifyItemChanged(index);
                        // The listener is told only when the row the download started from is
                        // still the selected one.
                        if (selectedPosition == position) {
                            if (listener != null) {
                                listener.onDownloadSelected(task);
                            }
                        }
                    }
                }
            });
            downloadTask.setOpenAfter(true);
            // THREAD_POOL_EXECUTOR lets several downloads run at once instead of waiting in
            // AsyncTask's default serial queue.
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(context, R.string.check_network, Toast.LENGTH_SHORT).show();
            holder.downloadIcon.setVisibility(View.VISIBLE);
            // Without a network the click is rolled back, so the same row can be tapped again.
            selectedPosition = -1;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        ItemViewHolder holder = (ItemViewHolder) viewHolder;

        DownloadTask item = filteredItems.get(position);
        holder.item = item;

        // Items with the failed flag load their thumbnail from the URL plus the mime type string.
        // Others load a path under PREVIEW_ASSET_DIR named by that string, downsized to 100 by
        // 100.
        if (item.isFailed()) {
            Glide.with(holder.thumbnail)
                    .load(item.getUrl() + item.getMimeType())
                    .placeholder(R.drawable.ic_loader_01)
                    .into(holder.thumbnail);
        } else {
            Glide.with(holder.thumbnail)
                    .load(AppUtils.PREVIEW_ASSET_DIR + File.separatorChar + item.getMimeType())
                    .override(100, 100)
                    .placeholder(R.drawable.ic_loader_01)
                    .into(holder.thumbnail);
        }


        // The pro badge shows only when the app is not purchased and the item has the paused flag.
        holder.proBadge.setVisibility(purchased || !item.isPaused() ? View.GONE : View.VISIBLE);

        // QUEUED and DOWNLOADING both count as busy: the progress bar shows and the download icon
        // hides. The icon also stays hidden once the cancelled flag is set.
        boolean isBusy =
                item.getStatus() == DownloadTask.DownloadStatus.QUEUED ||
                        item.getStatus() == DownloadTask.DownloadStatus.DOWNLOADING;

        holder.downloadIcon.setVisibility((item.isCancelled() || isBusy) ? View.GONE : View.VISIBLE);
        holder.progressBar.setVisibility(isBusy ? View.VISIBLE : View.GONE);
        // The item is given this row's progress bar and icon. Because holders are recycled, these
        // views end up referenced by whichever item was bound to them last.
        item.setProgressBar(holder.progressBar);
        item.setImageView(holder.downloadIcon);
        holder.shade.setVisibility(item.isCancelled() ? View.GONE : View.VISIBLE);


        holder.root.setOnClickListener(view -> onItemClick(holder, view));

    }

    @Override
    public int getItemCount() {
        return filteredItems == null ? 0 : filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public DownloadTask item;
        public View proBadge;
        public ImageView thumbnail;
        public ImageView downloadIcon;
        public View shade;
        public ProgressBar progressBar;

        public ItemViewHolder(View root) {
            super(root);
            this.root = root;
            shade = root.findViewById(R.id.iv_shade);
            thumbnail = root.findViewById(R.id.imageView);
            downloadIcon = root.findViewById(R.id.iv_download);
            proBadge = root.findViewById(R.id.tv_pro);
            progressBar = root.findViewById(R.id.progressBar);
        }
    }

    private class ItemFilter extends Filter {
        /**
         * Every filter pass starts from the full source list, so narrowing a query and then
         * widening it brings items back.
         */
        final List<DownloadTask> list = items;

        public ItemFilter() {

        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            query = charSequence.toString();
            FilterResults filterResults = new FilterResults();
            int count = list.size();
            final List<DownloadTask> nlist = new ArrayList<DownloadTask>(count);
            // A blank query returns every item. Otherwise the match is a case-insensitive
            // substring test on the cache key: query "sun" keeps an item keyed "Sunset". Items
            // with a blank key are dropped unless they sit at index 0.
            if (AppUtils.isNotBlank(query)) {
                DownloadTask filterDTO;
                for (int i = 0; i < count; i++) {
                    filterDTO = list.get(i);

                    // The first item is always kept in the results
                    if ((AppUtils.isNotBlank(filterDTO.getCacheKey())
                            && filterDTO.getCacheKey().toLowerCase().contains(query.toLowerCase()))
                            || i == 0) {
                        nlist.add(filterDTO);

                    }
                }
            } else {
                nlist.addAll(list);
            }
            filterResults.values = nlist;
            filterResults.count = nlist.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // publishResults runs on the main thread, so the visible list is swapped and the whole
            // view rebound there.
            filteredItems = (List<DownloadTask>) filterResults.values;
            notifyDataSetChanged();

        }
    }


}
