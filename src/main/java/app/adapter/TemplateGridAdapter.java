/*
 * Grid of poster templates with a fixed header tile at position 0 that opens the free-collage
 * editor. Template i of filteredTemplates is shown at position i + 1. The first template's
 * referrer picks a category, which sets both the header image and the width:height ratio used for
 * every tile. A Filter narrows the list by cache key. A template click either asks for a purchase,
 * hands the task to the download listener, or loads the local copy, places it in the LayerManager
 * singleton, and opens the downloader screen.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.km.cutpaste.covercreation.CoverCreationScreen;
import com.km.cutpaste.util.R;
import com.km.inapppurchase.BillingHelper;
import com.km.postertemplate.PosterEditFreeCollageScreen;
import com.km.postertemplate.TemplateDownloaderScreen;

import app.callback.DownloadSelectionListener;
import app.sticker.DownloadTask;
import app.template.AppUtils;
import app.template.LayerManager;
import app.template.TemplateLoader;
import util.Validations;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TemplateGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private final int headerType = 0;
    private final DownloadSelectionListener listener;
    private final Context context;
    /**
     * Unfiltered source list, read by the filter on every run.
     */
    private final List<DownloadTask> allTemplates;
    /**
     * Starts as a copy of the data. After any filter run it is replaced by the filter's result
     * list.
     */
    private List<DownloadTask> filteredTemplates;
    private final TemplateFilter templateFilter;
    /**
     * Written by performFiltering on the filter's worker thread.
     */
    private String searchQuery = "";
    private String category = "";

    private int placeholderRes = R.drawable.fb_free_collage;
    /**
     * Two-element {width, height}, filled by resolveCoverDrawable. It must be set before any
     * holder is created, because both holder types read it.
     */
    private int[] coverSize;

    /**
     * The category must be read before resolveCoverDrawable, which chooses from it. An empty list
     * leaves the category blank, and the Facebook defaults are used.
     */
    public TemplateGridAdapter(List<DownloadTask> data, DownloadSelectionListener clickListener, Context context) {
        this.allTemplates = data;
        if (Validations.isNotEmpty(data)) {
            category = data.get(0).getReferrer();
        }
        placeholderRes = resolveCoverDrawable();
        this.filteredTemplates = new ArrayList<>();
        this.filteredTemplates.addAll(data);
        this.listener = clickListener;
        this.context = context;
        templateFilter = new TemplateFilter();
    }

    /**
     * Matching ignores case. For example, a referrer of "YouTube" lowercases to "youtube" and
     * picks the YouTube size and drawable. A blank or unrecognized category falls back to the
     * Facebook ones.
     */
    private int resolveCoverDrawable() {
        if (!Validations.isUsableText(category)) {
            coverSize = CoverCreationScreen.FACEBOOK_COVER_SIZE;
            return R.drawable.fb_free_collage;
        }
        switch (category.toLowerCase(Locale.ROOT)) {
            case "twitter":
                coverSize = CoverCreationScreen.TWITTER_COVER_SIZE;
                return R.drawable.twitter_free_collage;
            case "linkedin":
                coverSize = CoverCreationScreen.LINKEDIN_COVER_SIZE;
                return R.drawable.linkedin_free_collage;
            case "youtube":
                coverSize = CoverCreationScreen.YOUTUBE_COVER_SIZE;
                return R.drawable.youtube_free_collage;
            default:
                coverSize = CoverCreationScreen.FACEBOOK_COVER_SIZE;
                return R.drawable.fb_free_collage;
        }
    }

    /**
     * The editor receives the category as "title" and the cover size as "width" and "height".
     */
    private void openFreeCollageEditor(View view) {
        Intent intent = new Intent(context, PosterEditFreeCollageScreen.class);
        intent.putExtra("title", category);
        intent.putExtra("width", coverSize[0]);
        intent.putExtra("height", coverSize[1]);
        context.startActivity(intent);
    }

    /**
     * A paused template for a non-pro user starts the purchase flow with request code 104, which
     * requires the context to be an Activity. A cancelled template goes to the listener. Otherwise
     * the local copy is loaded, stored on the holder, and checked again: cancelled goes to the
     * listener, and anything else opens the downloader.
     */
    private void onTemplateClicked(TemplateViewHolder holder, View v) {
        if (!BillingHelper.isProUser(context) && holder.template.isPaused()) {
            //User can not access this as if now
            BillingHelper.startPurchaseActivity((Activity) context, 104);
        } else if (listener != null && holder.template.isCancelled()) listener.onDownloadSelected(holder.template);
        else {
            DownloadTask newTask = TemplateLoader.loadLocalTemplate(context, holder.template);
            holder.template = newTask;
            // If the local copy is not cancelled, the downloader opens with holder.getAdapterPosition() - 1, which
            // skips the header row.
            if (listener != null && newTask.isCancelled()) listener.onDownloadSelected(holder.template);
            else openTemplateDownloader(holder.getAdapterPosition() - 1);
        }
    }

    /**
     * The position is an index into filteredTemplates, not an adapter position. The singleton is
     * reset before the new template is stored in it.
     */
    private void openTemplateDownloader(int position) {
        LayerManager.getInstance().reset();
        LayerManager.getInstance().setCurrentTemplate(filteredTemplates.get(position));
        Intent intent = new Intent(context, TemplateDownloaderScreen.class);
        context.startActivity(intent);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both row types use the same layout. They differ only in the holder class and in the
        // header showing its text view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_templates_grid_item, parent, false);
        if (viewType == headerType) {
            return new CoverHeaderViewHolder(view, coverSize);
        } else {
            return new TemplateViewHolder(view, coverSize);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A gray_200 color drawable is shown as the placeholder while an image loads.
        ColorDrawable colorDrawable = new ColorDrawable(context.getResources().getColor(R.color.gray_200));
        if (holder.getItemViewType() == headerType) {
            CoverHeaderViewHolder headerView = (CoverHeaderViewHolder) holder;
            RequestBuilder<Drawable> requestBuilder = Glide.with(headerView.image)
                    .load(placeholderRes).placeholder(colorDrawable);
            requestBuilder.into(headerView.image);

            holder.itemView.setOnClickListener(v -> openFreeCollageEditor(v));
        } else {
            TemplateViewHolder itemView = (TemplateViewHolder) holder;
            // Offset by one for the header row.
            DownloadTask task = filteredTemplates.get(position - 1);
            itemView.template = task;
            // Failed tasks load from their url, and the others load from the preview asset
            // directory. In both cases getMimeType is appended after a path separator.
            if (task.isFailed()) {
                RequestBuilder<Drawable> requestBuilder = Glide.with(itemView.thumbnail)
                        .load(task.getUrl() + File.separatorChar + task.getMimeType()).placeholder(colorDrawable);
                requestBuilder.into(itemView.thumbnail);
            } else {
                RequestBuilder<Drawable> requestBuilder = Glide.with(itemView.thumbnail)
                        .load(AppUtils.PREVIEW_ASSET_DIR + File.separatorChar + task.getMimeType()).placeholder(colorDrawable);
                requestBuilder.into(itemView.thumbnail);
            }
            itemView.itemView.setOnClickListener(v -> onTemplateClicked(itemView, v));
        }
    }

    @Override
    public int getItemCount() {
        // Always one more than the list size, to make room for the header. A null list still
        // yields the header alone.
        return filteredTemplates != null ? filteredTemplates.size() + 1 : 1;
    }

    @Override
    public Filter getFilter() {
        return templateFilter;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? headerType : 1;
    }

    private class TemplateFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on a Filter worker thread. With a non-blank query, the template at index 0 is
            // always kept and the rest must have a cache key whose lowercase form contains the
            // lowercase query.
            searchQuery = constraint.toString();
            FilterResults filterResults = new FilterResults();
            int size = allTemplates.size();
            List<DownloadTask> filteredList = new ArrayList<>(size);
            if (AppUtils.isNotBlank(searchQuery)) {
                for (int indx = 0; indx < size; indx++) {
                    DownloadTask task = allTemplates.get(indx);
                    if ((AppUtils.isNotBlank(task.getCacheKey())
                            && task.getCacheKey().toLowerCase().contains(searchQuery.toLowerCase())) || indx == 0)
                        filteredList.add(task);
                }
            } else {
                filteredList.addAll(allTemplates);
            }

            // With a non-blank query, the count includes the forced index-0 template even when it
            // does not match.
            filterResults.values = filteredList;
            filterResults.count = filteredList.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread. The whole list reference is swapped and every row is
            // rebound.
            filteredTemplates = (List<DownloadTask>) results.values;
            notifyDataSetChanged();
        }
    }

    public static class CoverHeaderViewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;

        public CoverHeaderViewHolder(@NonNull View itemView, int[] coverSize) {
            super(itemView);
            image = itemView.findViewById(R.id.imageView);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) image.getLayoutParams();
            // Sets the ConstraintLayout ratio string as width:height; for example, a size of {3,
            // 1} gives "3:1".
            params.dimensionRatio = coverSize[0] + ":" + coverSize[1];
            itemView.findViewById(R.id.textView).setVisibility(View.VISIBLE);
        }
    }

    public static class TemplateViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public ImageView thumbnail;
        /**
         * Set on bind and replaced with the locally loaded task when the tile is clicked.
         */
        public DownloadTask template;

        public TemplateViewHolder(@NonNull View view, int[] coverSize) {
            super(view);
            itemView = view;
            thumbnail = itemView.findViewById(R.id.imageView);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) thumbnail.getLayoutParams();
            params.dimensionRatio = coverSize[0] + ":" + coverSize[1];
        }
    }

}
