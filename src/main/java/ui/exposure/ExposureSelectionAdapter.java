/*
 * RecyclerView adapter for a grid of drawable resource ids. Position 0 is an add-from-gallery
 * tile, and every other position shows the image for photoIds[position], loaded through the shared
 * Glide RequestManager as a square whose side is the display width divided by the span count.
 * Clicks go to an optional listener: the add tile reports its adapter position, while a photo
 * reports its resource id. Because position 0 is the add tile, photoIds[0] is counted but never
 * shown.
 */
package ui.exposure;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.LifecycleUtils;

import com.km.cutpaste.util.R;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public class ExposureSelectionAdapter extends RecyclerView.Adapter<ExposureSelectionAdapter.PhotoViewHolder> {

    /**
     * Both tile kinds use one layout, so binding switches the visibility of these views instead of
     * inflating different ones.
     */
    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView photo;
        private AppCompatImageView addButton;
        private TextView galleryText;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.iv_photo);
            addButton = itemView.findViewById(R.id.img_add_gallery);
            galleryText = itemView.findViewById(R.id.txt_gallery);
        }
    }

    private RequestManager glideRequests;
    private final int[] photoIds;

    /**
     * Null until setOnItemClickListener is called; clicks are ignored while it is null.
     */
    private OnItemClickListener listener = null;

    private int columnWidth;
    private int spanCount = 3;

    private LayoutInflater inflater;

    /**
     * Tile side in pixels comes from the full display width, not the RecyclerView's width: a 1080
     * px screen with 3 columns gives 360, and integer division drops any remainder.
     */
    private void updateColumnWidth(Context context, int spanCount) {
        this.spanCount = spanCount;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        int widthAvailable = metrics.widthPixels;
        columnWidth = (widthAvailable / spanCount);
    }

    public ExposureSelectionAdapter(Context context, RequestManager glideRequests, int[] photoIDs) {
        photoIds = photoIDs;
        this.glideRequests = glideRequests;
        inflater = LayoutInflater.from(context);
        updateColumnWidth(context, spanCount);
    }

    @Override
    public void onViewRecycled(final PhotoViewHolder holder) {
        // Cancels any pending Glide load for this view so a recycled holder does not later receive
        // an image meant for its old position.
        glideRequests.clear(holder.photo);
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, final int position) {
        // When the context is no longer valid, no image load is started and the photo view keeps
        // whatever it showed before.
        boolean isOkay = LifecycleUtils.isContextValid(holder.photo.getContext());

        if (position == 0) {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.photo.setVisibility(View.GONE);
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read at click time, since the holder's position can
                        // change after binding.
                        int position = holder.getAdapterPosition();

                        listener.onItemClick(position);
                    }
                }
            });

            // Gallery text and tile visibility are set in both branches because a recycled holder
            // may come from either kind of tile.
            holder.galleryText.setVisibility(View.VISIBLE);
        } else {
            holder.addButton.setVisibility(View.GONE);
            holder.photo.setVisibility(View.VISIBLE);

            if (isOkay) {
                // Nothing is kept in memory or on disk, so each bind decodes the resource again.
                RequestBuilder<Drawable> photoRequest = glideRequests.load(photoIds[position])
                        .centerCrop()
                        .dontAnimate()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE);

                // Decodes at columnWidth by columnWidth, shows the placeholder while loading, and
                // first fills in a half-size thumbnail.
                photoRequest
                        .override(columnWidth, columnWidth)
                        .placeholder(R.drawable.ic_loader_01)
                        .thumbnail(0.5f)
                        .into(holder.photo);
            }

            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = holder.getAdapterPosition();

                        // Unlike the add tile, this passes the resource id rather than the
                        // position.
                        listener.onItemClick(photoIds[position]);
                    }
                }
            });
            holder.galleryText.setVisibility(View.GONE);
        }
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View photoItem = inflater.inflate(R.layout.adapter_exposure_selection, parent, false);
        return new PhotoViewHolder(photoItem);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return photoIds.length;
    }
}
