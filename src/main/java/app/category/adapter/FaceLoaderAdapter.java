/*
 * Shows image files, given as a list of path strings, in grid cells that Glide loads straight from
 * disk. A tap on a cell's image reports its current adapter position and path to the
 * OnFaceClickListener. A cell's pending load is cleared when it is recycled, and its click handler
 * is replaced on every bind.
 */
package app.category.adapter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.LifecycleUtils;

import com.km.cutpaste.util.R;

import java.io.File;
import java.util.ArrayList;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Glide;

public class FaceLoaderAdapter extends RecyclerView.Adapter<FaceLoaderAdapter.FaceViewHolder> {

    private int spanCount = 3;
    private ArrayList<String> paths;
    private RequestManager imageLoader;
    private Context context;
    private OnFaceClickListener listener;

    class FaceViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView imageView;

        public FaceViewHolder(View view) {
            super(view);
            imageView = (AppCompatImageView) view.findViewById(R.id.image_template);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            imageView.setOnClickListener(listener);
        }
    }

    public FaceLoaderAdapter(ArrayList<String> paths, Context context) {
        this.paths = paths;
        this.context = context;
        imageLoader = Glide.with(context);
    }

    private void onItemClick(FaceViewHolder holder, View view) {
        // The position is read at tap time, so it follows any moves since binding. NO_POSITION,
        // returned while the item is being removed or a layout is pending, ends the click without
        // a callback. A listener must be set before the first tap.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        listener.onFaceClick(position, paths.get(position));
    }

    @Override
    public void onViewRecycled(FaceViewHolder holder) {
        if (imageLoader != null) {
            imageLoader.clear(holder.imageView);
        }
        super.onViewRecycled(holder);
    }

    @Override
    public FaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_face_loader, parent, false);
        return new FaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FaceViewHolder holder, int position) {

        // No memory or disk cache is used, so each bind decodes the file again and shows any new
        // content at the same path.
        if (LifecycleUtils.isContextValid(holder.imageView.getContext())) {
            imageLoader
                    .load(new File(paths.get(position)))
                    .centerCrop()
                    .dontAnimate()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.ic_loader_01)
                    .into(holder.imageView);
        }

        // Passing the holder rather than the bind position lets onItemClick look up the position
        // when the tap happens.
        holder.setOnClickListener(view -> onItemClick(holder, view));
    }

    public void setOnFaceClickListener(OnFaceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public interface OnFaceClickListener {

        void onFaceClick(int pos, String path);
    }
}
