/*
 * Shows image files from a list of paths as square grid cells, each decoded from disk at a column
 * width worked out from the screen width and the span count. A tap passes the cell's path to the
 * OnItemClickListener if one is set. The caller supplies the Glide request manager, which is also
 * used to clear a cell's load when it is recycled.
 */
package app.cut.adapter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.LifecycleUtils;

import com.km.cutpaste.util.R;

import java.io.File;
import java.util.List;

import com.bumptech.glide.RequestManager;

public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoViewHolder> {

    private LayoutInflater inflater;
    private final List<String> paths;
    private int spanCount = 3;
    private int columnWidth;
    private OnItemClickListener itemClickListener = null;
    private RequestManager imageLoader;

    /**
     * imageLoader must not be null, because onViewRecycled and onBindViewHolder call it without a
     * check.
     */
    public PhotoGridAdapter(Context context, RequestManager imageLoader, List<String> paths) {
        this.paths = paths;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(context);
        configureSpan(context, spanCount);
    }

    /**
     * The delegated constructor first sizes columns for the default of 3. The second configureSpan
     * call then overwrites spanCount and columnWidth; for example, 1080 pixels over 4 columns
     * gives 270.
     */
    public PhotoGridAdapter(Context context, RequestManager imageLoader, List<String> paths, int spanCount) {
        this(context, imageLoader, paths);
        configureSpan(context, spanCount);
    }

    private void configureSpan(Context context, int spanCount) {
        this.spanCount = spanCount;
        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // A spanCount of 0 throws ArithmeticException from this integer division.
        columnWidth = metrics.widthPixels / spanCount;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onViewRecycled(PhotoViewHolder holder) {
        imageLoader.clear(holder.imageView);
        super.onViewRecycled(holder);
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cut_list_item, parent, false);
        return new PhotoViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, int position) {

        if (LifecycleUtils.isContextValid(holder.imageView.getContext())) {
            // override makes Glide decode each file at columnWidth by columnWidth pixels, with a
            // half-size thumbnail shown first. With both caches off, every bind reads the file
            // again.
            imageLoader
                    .load(new File(paths.get(position)))
                    .centerCrop()
                    .dontAnimate()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(columnWidth, columnWidth)
                    .placeholder(R.drawable.ic_loader_01)
                    .thumbnail(0.5f)
                    .into(holder.imageView);
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // The position is read when the tap happens rather than captured at bind, so
                    // it reflects items moved since.
                    int pos = holder.getAdapterPosition();
                    itemClickListener.onItemClick(paths.get(pos));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return paths.size();
    }


    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView imageView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_photo);
        }
    }
}
