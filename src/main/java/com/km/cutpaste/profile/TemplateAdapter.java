/*
 * Binds the template list to grid cells in which each cell stacks the template's background
 * thumbnail, the user's photo and the foreground thumbnail, with icons for pro-locked,
 * downloadable and in-progress states. A click either asks the listener to start a purchase, opens
 * a template whose files are already present, or starts a TemplateDownloader whose callbacks
 * update the list and re-bind the row. The template objects hold references to the row's progress
 * bar and download icon, so the downloader can update the row directly while the download runs.
 */
package com.km.cutpaste.profile;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.util.R;
import com.km.inapppurchase.BillingHelper;

import app.databinding.ProfileItemBinding;
import com.bumptech.glide.Glide;
import app.template.AppUtils;
import app.templates.TemplateLoader;
import app.ui.NetworkChecker;

import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder> {
    private List<Template2> templates;
    private TemplateClickListener listener;
    private Context context;
    private String imgPath;

    /**
     * Adapter position of the last template the user picked; -1 means nothing is selected yet. A
     * download that finishes only opens the editor if its position still matches this value.
     */
    private int selectedPosition = -1;

    /* Template View Holder Starts */
    class TemplateViewHolder extends RecyclerView.ViewHolder {
        ProfileItemBinding binding;
        TemplateClickListener listener;
        Template2 template;

        public TemplateViewHolder(@NonNull ProfileItemBinding b, TemplateClickListener listener) {
            super(b.getRoot());
            this.binding = b;
            this.listener = listener;
        }
    }

    /* Template On Click Listener Starts */
    public interface TemplateClickListener {
        void onTemplateSelected(Template2 template);
        void onPurchaseRequested();
    }

    public TemplateAdapter(Context context, List<Template2> templates, TemplateClickListener listener, String imgPath) {
        this.context = context;
        this.templates = templates;
        this.listener = listener;
        this.imgPath = imgPath;
    }

    private void onItemClick(TemplateViewHolder holder, View v) {
        // Tapping the row that is already selected does nothing, so a second tap on a template
        // that is still downloading does not start another download.
        if (selectedPosition != holder.getAdapterPosition()) {
            // A pro-only template tapped by a non-pro user only triggers a purchase request and
            // leaves the selection unchanged.
            if (!BillingHelper.isProUser(context) && holder.template.getForProUser()) {
                if (listener != null) listener.onPurchaseRequested();
            } else {
                selectedPosition = holder.getAdapterPosition();

                if (listener != null && holder.template.isDownloaded()) {
                    listener.onTemplateSelected(holder.template);
                } else {
                    // The template files may already be on disk from an earlier run, so the loader
                    // is asked to resolve them before any download is started.
                    holder.template = TemplateLoader.loadTemplateFiles(context, holder.template);

                    if (listener != null && holder.template.isDownloaded()) {
                        listener.onTemplateSelected(holder.template);
                    } else {
                        downloadTemplate(holder, holder.getAdapterPosition(), holder.template);
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
        Template2 template = templates.get(position);
        holder.template = template;

        Glide.with(context).load(template.getThumbnailBg()).into(holder.binding.thumbBg);
        Glide.with(context).load(imgPath).into(holder.binding.profilePhoto);
        Glide.with(context).load(template.getThumbnailFg()).into(holder.binding.thumbFg);

        // QUEUED is set by downloadTemplate and DOWNLOADING by the task, so both states count as
        // busy and show the progress bar instead of the download icon.
        boolean isDownloading = template.getStatus() == Template2.DownloadStatus.QUEUED || template.getStatus() == Template2.DownloadStatus.DOWNLOADING;

        // True when the user is not pro and the template is pro-only; it shows the pro badge and
        // hides the download icon.
        boolean isProUser = !BillingHelper.isProUser(context) && template.getForProUser();

        holder.binding.ivDownload.setVisibility(isProUser || template.isDownloaded() || isDownloading ? View.GONE : View.VISIBLE);
        holder.binding.ivPro.setVisibility(isProUser ? View.VISIBLE : View.GONE);
        holder.binding.progressBar.setVisibility(isDownloading ? View.VISIBLE : View.GONE);

        // Recycled holders get new views on each bind, so the template's view references are
        // refreshed here to point the running download at the row that now shows it.
        template.setProgressBar(holder.binding.progressBar);
        template.setImageView(holder.binding.ivDownload);

        /* Template on Click Listener */
        holder.itemView.setOnClickListener(v -> {
            onItemClick(holder, v);
        });
    }

    /* Create View Holder Method Starts */
    @NonNull
    @Override
    public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ProfileItemBinding b = ProfileItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new TemplateViewHolder(b, listener);
    }

    /* Download Template method Starts */
    public void downloadTemplate(TemplateViewHolder holder, int position, Template2 template) {
        // When offline, the download icon stays visible and a toast is shown, with no status
        // change, so the user can tap again later.
        if (NetworkChecker.isOnline(context)) {
            holder.template.setStatus(Template2.DownloadStatus.QUEUED);
            holder.binding.progressBar.setVisibility(View.VISIBLE);
            holder.binding.ivDownload.setVisibility(View.GONE);
            // The zip URL is passed through AppUtils.fixHttpScheme before it is downloaded.
            String url = AppUtils.fixHttpScheme(template.getZipUrl());
            TemplateDownloader downloader = new TemplateDownloader(template, context, url, new TemplateDownloader.DownloadListener() {
                @Override
                public void onDownloadComplete(Template2 template) {
                    template.setDownloaded(true);
                    // The list may have shrunk while the download ran, so the stored position is
                    // bounds-checked before the replacement and refresh.
                    if (position < templates.size()) {
                        templates.set(position, template);
                        TemplateAdapter.this.notifyItemChanged(position);
                        if (selectedPosition == position && listener != null) {
                            listener.onTemplateSelected(template);
                        }
                    }
                }

                @Override
                public void onDownloadFailed() {
                    // The holder may have been recycled for another template by now, so its icon
                    // is only restored if it still shows this one.
                    if (holder.template == template) {
                        holder.binding.ivDownload.setVisibility(View.VISIBLE);
                    }
                    template.setStatus(Template2.DownloadStatus.NOT_STARTED);
                    TemplateAdapter.this.notifyItemChanged(position);
                }
            });
            downloader.setSaveCopy(false);

            // The thread-pool executor lets several templates download in parallel instead of
            // queuing behind other AsyncTasks on the default serial executor.
            downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(context, R.string.check_network, Toast.LENGTH_SHORT).show();
            holder.binding.ivDownload.setVisibility(View.VISIBLE);
        }
    }

    /* Item Count */
    @Override
    public int getItemCount() {
        return templates.size();
    }
}
