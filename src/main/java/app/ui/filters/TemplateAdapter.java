/*
 * Shows each template's title, a thumbnail that Glide loads from its download URL, a pro badge and
 * its download state. It also attaches a DownloadClickListener to the download button and a
 * ThumbnailClickListener to the whole cell. Those listeners read the package-private fields
 * listener, context, clickListener and locked, and call back into openDownloader,
 * openProDownloader or startDownload. startDownload marks the template QUEUED and runs a
 * TemplateDownloadTask on the thread pool; on completion it replaces the entry in the caller's
 * list, refreshes the row and notifies the select callback.
 */
package app.ui.filters;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.TemplateDownloaderScreen;
import com.km.cutpaste.crazaart.TemplateProDownloaderScreen;
import com.km.cutpaste.crazaart.jsonutil.Template;
import com.km.cutpaste.util.R;

import java.util.List;

import app.image.loader.AppPreferences;
import app.ui.NetworkChecker;
import ads.AdManager;
import ads.AdPrefs;
import listeners.DownloadCallback;
import listeners.ProUpgradeListener;
import listeners.TemplateListener;
import listeners.TemplateSelectListener;
import template.download.TemplateDownloadTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Adapter that shows template thumbnails in a grid together with their download state.
 */
public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder> {
    /**
     * May be null; the click listeners then skip handing over ready templates and fall through to
     * their other branches.
     */
    final TemplateListener listener;
    private final List<Template> templates;
    /**
     * Used for startActivity and cast to Activity when ads are shown, so it must be an Activity
     * for those paths.
     */
    Context context;
    ProUpgradeListener clickListener;
    private TemplateSelectListener callback;
    private View itemView;
    private RequestManager imageLoader;

    /**
     * When true, selected templates show no pro badge and a tap downloads directly instead of
     * going through the upgrade and ad paths.
     */
    boolean locked;
    private int itemWidth;


    public TemplateAdapter( List<Template> templates, TemplateListener listener, ProUpgradeListener clickListener, TemplateSelectListener callback, Context context, boolean locked ) {
        this.templates = templates;
        this.listener = listener;
        this.context = context;
        this.clickListener = clickListener;
        this.callback = callback;
        imageLoader = Glide.with(context);
        this.locked = locked;
        calculateItemWidth(context,2);
    }

    /**
     * Integer division drops the remainder: 1080 px across 2 columns gives 540, and so does 1081.
     */
    private void calculateItemWidth(Context context, int numberOfColumns) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        itemWidth = (width / numberOfColumns);
    }

    /**
     * The template is passed under the key tempInfo, so it must be Serializable or Parcelable for
     * putExtra to accept it.
     */
    final void openDownloader(int pos) {
        Intent i = new Intent(context, TemplateDownloaderScreen.class);
        i.putExtra("tempInfo", templates.get(pos));
        context.startActivity(i);
    }
    final void openProDownloader(int pos) {
        Intent i = new Intent(context, TemplateProDownloaderScreen.class);
        i.putExtra("tempInfo", templates.get(pos));
        context.startActivity(i);
    }

    @Override
    public void onBindViewHolder( TemplateViewHolder holder, int position) {
        Template template = templates.get(position);
        // The click listeners test holder.template, so it must be assigned on every bind before
        // they are attached.
        holder.template = templates.get(position);
        holder.titleText.setText("" + holder.template.getTitle());
        holder.progressBar.setProgress(holder.template.getProgress());
        holder.progressBar.setMax(100);
        template.setProgressBar(holder.progressBar);
        template.setThumbnailView(holder.downloadButton);


        // The badge appears only for selected templates while the adapter is unlocked.
        if (holder.template.isSelected()) {
            if(locked){
                holder.proBadge.setVisibility(View.GONE);
            }else {
                holder.proBadge.setVisibility(View.VISIBLE);
            }

        } else {
            holder.proBadge.setVisibility(View.GONE);
        }

        // The lambda keeps the position from this bind.
        holder.proBadge.setOnClickListener(v -> {
            if(AppPreferences.getSceneMaker(context)!=null &&AppPreferences.getSceneMaker(context).equals("freeupgrade") ){
                openProDownloader(position);
            }else if(clickListener!=null){
                clickListener.onUpgradeClick();
            }


        });

        // DOWNLOADING shows only the progress bar. A template that is not ready and not QUEUED or
        // COMPLETE shows both the bar and the button. Ready, queued or complete templates hide
        // both.
        if (holder.template.getState() == Template.DownloadState.DOWNLOADING) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else if (!holder.template.isReady() && holder.template.getState() != Template.DownloadState.QUEUED && holder.template.getState() != Template.DownloadState.COMPLETE) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.GONE);
        }

        // The video icon marks that a tap will show an ad, matching the click listeners: a reward
        // ad for users who are not ad-free, an app-open ad for those who are.
        if (holder.template.isSelected()) {
            if (!AdPrefs.isAdFree(context) && AdManager.isRewardReady()) {
                holder.downloadButton.setImageResource(R.drawable.ic_download_video);
            } else if (AdPrefs.isAdFree(context) && AdManager.isAppOpenReady()) {
                holder.downloadButton.setImageResource(R.drawable.ic_download_video);
            } else {
                holder.downloadButton.setImageResource(R.drawable.ic_file_download_white_48px);
            }
        }else{
            holder.downloadButton.setImageResource(R.drawable.ic_file_download_white_48px);
        }

        // New listeners are made on each bind so they capture this bind's holder, position and
        // template rather than a recycled row's.
        holder.downloadButton.setOnClickListener(new DownloadClickListener(this,holder,position,template));

        // Glide uses both its memory and disk caches for every variant and shows the loader
        // drawable until the image arrives.
        imageLoader.load(templates.get(position).getDownloadUrl())
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_loader_01)
                .into(holder.thumbnail);

        holder.root.setOnClickListener(new ThumbnailClickListener(this,holder,position,template));
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates a fresh cell; the holder is kept as the view's tag.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_grid_item, parent, false);
        TemplateViewHolder vh = (TemplateViewHolder) itemView.getTag();
        if (vh == null) {
            vh = new TemplateViewHolder(itemView);
        }
        itemView.setTag(vh);
        return vh;
    }

    /**
     * When offline, this shows a toast and leaves the state unchanged. When online, it queues the
     * template and starts a download from its image URL on AsyncTask's thread pool, so several
     * downloads can run at once.
     */
    public void startDownload( TemplateViewHolder holder, int position, Template template) {
        if ( !NetworkChecker.isOnline(context) ) {
            Toast.makeText(context, R.string.check_network, Toast.LENGTH_SHORT).show();
            holder.downloadButton.setVisibility(View.VISIBLE);
        } else {
            holder.template.setState(Template.DownloadState.QUEUED);
            holder.downloading = true;
            String downloadUrl = templates.get(position).getImageUrl();
            holder.downloadButton.setVisibility(View.GONE);
            new TemplateDownloadTask(template, context, downloadUrl, new DownloadCallback() {
                @Override
                public void onDownloadComplete(Template template) {
                    // Guards against the list having shrunk while the download ran.
                    if ( position < templates.size() ) {
                        templates.set(position, template);
                        notifyItemChanged(position);
                        holder.downloading = false;
                        // The holder may have been recycled for another row by now, so its button
                        // is touched only if it still sits at this position.
                        if ( holder.getAdapterPosition() == position ) {
                            holder.downloadButton.setVisibility(View.GONE);
                        }
                        // callback is called without a null check and must be set whenever a
                        // download can complete.
                        callback.onDownloadedTemplateClick(template);
                    }
                }

                @Override
                public void onDownloadFailed() {
                    // The button is shown again only if the holder still displays this template.
                    // Setting NOT_STARTED makes a later bind show both the button and the bar,
                    // since the template is neither ready, QUEUED nor COMPLETE.
                    if ( holder.template == template ) {
                        holder.downloadButton.setVisibility(View.VISIBLE);
                    }
                    holder.downloading = false;
                    template.setState(Template.DownloadState.NOT_STARTED);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * No rows are refreshed here, so badges and tap behavior on screen change only as rows are
     * rebound.
     */
    public void setLocked(boolean locked){
        this.locked = locked;
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public class TemplateViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public ProgressBar progressBar;
        public AppCompatImageView thumbnail;
        public TextView titleText;
        public AppCompatImageView downloadButton;
        public boolean downloading;
        public TextView proBadge;
        public Template template;


        public TemplateViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            thumbnail = (AppCompatImageView) itemView.findViewById(R.id.imageView);
            titleText = (TextView) itemView.findViewById(R.id.textView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.downloadProgressBar);
            downloadButton = (AppCompatImageView) itemView.findViewById(R.id.imgStartDownloading);
            proBadge = (TextView) itemView.findViewById(R.id.txtPro);
            // Tints the progress drawable red.
            progressBar.getProgressDrawable().setColorFilter(
                    Color.RED, PorterDuff.Mode.SRC_IN);
        }
    }

}
