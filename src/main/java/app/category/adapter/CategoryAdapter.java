/*
 * Shows a list of Photo items as grid cells. Each bind loads the item's image URL through Glide
 * into the cell's image view and sets the item's title text. A tap on the image passes the bound
 * position and the item's name to the OnCategoryClickListener set with setOnCategoryClickListener.
 * Pending Glide requests are cleared when a cell is recycled, and at construction the screen width
 * is split into spanCount columns to get columnWidth.
 */
package app.category.adapter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.Context;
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

import model.Photo;

import java.util.ArrayList;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Glide;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private int spanCount = 3;
    private int columnWidth;
    private OnCategoryClickListener listener;
    private ArrayList<Photo> categories;
    private RequestManager imageLoader;

    /**
     * The Glide request manager is made here from the context with Glide.with, and the
     * RequestManager argument is not kept. The categories list is held by reference, so the caller
     * must call a notify method after changing it for the change to show.
     */
    public CategoryAdapter(Context context, ArrayList<Photo> categories, RequestManager imageLoader) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        configureSpan(context, spanCount);
        if (this.context != null) {
            this.imageLoader = Glide.with(this.context);
        }
        this.categories = categories;
    }

    /**
     * Integer division drops the remainder: a 1080-pixel-wide screen with spanCount 3 gives 360,
     * and a 1000-pixel screen gives 333.
     */
    private void configureSpan(Context context, int spanCount) {
        this.spanCount = spanCount;
        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        columnWidth = metrics.widthPixels / spanCount;
    }

    @Override
    public void onViewRecycled(CategoryViewHolder holder) {
        // Cancels any load still aimed at this view, so a slow request for an earlier item cannot
        // land after the view is rebound. The null check covers the case where no context was
        // given.
        if (imageLoader != null) {
            imageLoader.clear(holder.imageView);
        }
        super.onViewRecycled(holder);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_categories_items, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {

        holder.imageView.setVisibility(View.VISIBLE);
        // The load runs only when LifecycleUtils.isContextValid accepts the view's context. The
        // image is decoded at 100 by 100 pixels, shows a half-size thumbnail first and is kept in
        // both the memory and disk caches.
        if (LifecycleUtils.isContextValid(holder.imageView.getContext())) {
            imageLoader
                    .load(categories.get(position).getImageUrl())
                    .centerCrop()
                    .dontAnimate()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(100, 100)
                    .placeholder(R.drawable.ic_loader_01)
                    .thumbnail(0.5f)
                    .into(holder.imageView);
        }

        holder.nameView.setText(categories.get(position).getTitle());
        // The click uses the position given to this bind call. The listener is read when the tap
        // happens, so a listener set after binding still gets the event.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCategoryClick(position, categories.get(position).getName());
                }
            }
        });

    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView imageView;
        private TextView nameView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_cover_recent);
            nameView = itemView.findViewById(R.id.txt_name);
        }
    }

    public interface OnCategoryClickListener {

        void onCategoryClick(int pos, String name);
    }
}
