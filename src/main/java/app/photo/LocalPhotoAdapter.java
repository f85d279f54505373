/*
 * Shows local photos in a grid of square cells, each image loaded by Glide from baseUrl plus the
 * photo's file name. The cell side is worked out at construction from the screen width and span
 * count, and it sets the decode size of every image. A tap passes the LocalPhoto at the holder's
 * current adapter position to the PrimaryCallback, if one is set. Recycling a cell cancels its
 * pending load.
 */
package app.photo;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.LifecycleUtils;
import callbacks.PrimaryCallback;
import com.km.cutpaste.util.R;
import photo.LocalPhoto;
import com.bumptech.glide.RequestManager;

import java.util.List;

public class LocalPhotoAdapter extends RecyclerView.Adapter<LocalPhotoAdapter.LocalPhotoViewHolder> {


    private final List<LocalPhoto> photos;
    /**
     * This prefix is joined to each LocalPhoto.fileName by plain string concatenation, so it must
     * carry any separator itself.
     */
    private final String baseUrl;
    private PrimaryCallback listener = null;
    private int spanCount = 3;
    private int itemSize;
    private RequestManager imageLoader;
    private LayoutInflater inflater;


    public LocalPhotoAdapter(Context context, RequestManager imageLoader, String baseUrl,
                             List<LocalPhoto> photos, int spanCount) {
        this(context, imageLoader, baseUrl, photos);
        // Runs after the delegated constructor has already sized cells with the default span of 3,
        // and replaces that size with one for the given span.
        computeItemSize(context, spanCount);

    }

    public LocalPhotoAdapter(Context context, RequestManager imageLoader, String baseUrl, List<LocalPhoto> photos) {
        this.baseUrl = baseUrl;
        this.photos = photos;
        this.imageLoader = imageLoader;

        inflater = LayoutInflater.from(context);
        computeItemSize(context, spanCount);
    }

    // Each cell is a square of the screen width divided by the span count.
    private void computeItemSize(Context context, int spanCount) {
        this.spanCount = spanCount;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Example: a 1080 px width and 4 columns give 270 px, and the remainder of the division is
        // dropped.
        itemSize = metrics.widthPixels / spanCount;
    }


    @Override
    public void onBindViewHolder(final LocalPhotoViewHolder holder, int position) {

        if (LifecycleUtils.isContextValid(holder.imageView.getContext())) {
            // thumbnail(0.5f) shows a half-size version first. override decodes the file at the
            // cell size, so a large file is not loaded at full resolution. dontAnimate skips the
            // fade when the image arrives.
            imageLoader.load(baseUrl + photos.get(position).fileName)
                    .centerCrop()
                    .dontAnimate()
                    .thumbnail(0.5f)
                    .override(itemSize, itemSize)
                    .placeholder((R.drawable.ic_loader_01))
                    .into(holder.imageView);
        }


        // The listener and the photo are read at tap time, so setListener after binding still
        // applies and the lookup uses holder.getAdapterPosition(), not the bound position.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    int adapterPosition = holder.getAdapterPosition();

                    listener.onPrimaryResult(photos.get(adapterPosition));
                }

            }
        });

    }

    public void setListener(PrimaryCallback listener) {
        this.listener = listener;
    }


    @Override
    public LocalPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.__gallery_item_photo, parent, false);

        return new LocalPhotoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }


    @Override
    public void onViewRecycled(LocalPhotoViewHolder holder) {
        // Cancels the cell's pending request, so a reused view does not receive an earlier photo.
        imageLoader.clear(holder.imageView);

        super.onViewRecycled(holder);
    }

    public static class LocalPhotoViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imageView;

        public LocalPhotoViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.iv_photo);
        }

    }

}
