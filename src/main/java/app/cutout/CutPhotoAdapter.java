/*
 * RecyclerView adapter that shows each ImageFile in the list it is given as a thumbnail, loaded
 * through a shared Glide RequestManager. The list is held by reference, and the item count is its
 * current size. A click listener set after construction is passed to each row as the row is bound,
 * and rows report the tapped file path through it.
 */
package app.cutout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.util.R;

import java.io.File;
import java.util.ArrayList;

import app.ui.LifecycleUtils;
import media.ImageFile;
import com.bumptech.glide.RequestManager;

public class CutPhotoAdapter extends RecyclerView.Adapter<CutPhotoAdapter.PhotoViewHolder> {

    private RequestManager imageManager;

    private final ArrayList<ImageFile> photos;

    private LayoutInflater inflater;

    private CutListFragment.ItemClickListener itemListener = null;

    public CutPhotoAdapter(final Context context, RequestManager imageManager, final ArrayList<ImageFile> photos) {
        this.photos = photos;
        this.imageManager = imageManager;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = inflater.inflate(R.layout.item_horizontallist_paste, parent, false);
        PhotoViewHolder viewHolder = new PhotoViewHolder(rowView);
        return viewHolder;
    }

    @Override
    public void onViewRecycled(PhotoViewHolder holder) {
        // Clears the row's Glide request on recycle, so a late load cannot land in a view that has
        // been rebound to another item.
        imageManager.clear(holder.photoView);
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // itemListener is read at bind time, so rows bound before setItemListener keep a null
        // listener until they are bound again.
        holder.bind(imageManager, photos.get(position), itemListener);
    }

    public void setItemListener(CutListFragment.ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView photoView;

        PhotoViewHolder(View itemView) {
            super(itemView);
            this.photoView = (AppCompatImageView) itemView.findViewById(R.id.iv_photo);
        }

        void bind(RequestManager imageManager, final ImageFile item, final CutListFragment.ItemClickListener listener) {
            // Skips loading if the view's context is no longer valid; the click handler is still
            // attached below.
            if (LifecycleUtils.isContextValid(photoView.getContext())) {
                // thumbnail(0.5f) first shows a half-resolution version and dontAnimate removes
                // the fade. The placeholder shows until either version arrives.
                imageManager.load(new File(item.getPath())).centerCrop().dontAnimate().thumbnail(0.5f).placeholder(R.drawable.ic_loader_01).into(photoView);
            }
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Null-checked, so rows bound without a listener ignore taps.
                    if (listener != null) {
                        listener.onItemClick(item.getPath());
                    }
                }
            });
        }
    }
}
