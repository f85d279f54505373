/*
 * Shows a list of image file paths in a RecyclerView, drawing each one with Glide and labelling it
 * with its 1-based place. The current AspectType decides how each image is drawn. A shape that
 * AspectRatioFactory maps to a size gives a centre crop at that ratio. A null size gives an
 * uncropped fit-centre image over an optional background colour. Drag and swipe callbacks from
 * ItemTouchAdapter reorder or remove entries in the same list the caller passed in, which getPaths
 * hands back. Long presses go to the ImageClickListener.
 */
package app.resize;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.shape.AspectSize;
import app.shape.AspectType;
import app.slideshow.AspectRatioFactory;
import app.touch.ImageClickListener;
import app.touch.ItemTouchAdapter;
import app.touch.ItemTouchViewHolder;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.km.cutpaste.util.R;

import java.util.ArrayList;

import app.glide.transform.CropTransformation;

public class ImagePathAdapter extends RecyclerView.Adapter<ImagePathAdapter.PathViewHolder> implements ItemTouchAdapter {
    /**
     * Holds the caller's list itself, so moves and removals here are seen by whoever else holds
     * that list.
     */
    private final ArrayList<String> paths;
    private final ImageClickListener callback;
    private final RequestManager glideManager;
    /**
     * Read on every bind, so setShape only has to store it and rebind all rows.
     */
    private AspectType shape = AspectType.RECTANGLE;
    /**
     * Nothing in this class reassigns this field, so the fit-centre background is white whenever
     * it is shown.
     */
    private int selectedColor = Color.WHITE;
    /**
     * Only affects rows whose shape has no size; setShowBackground does not notify, so rows change
     * only when they are next bound.
     */
    private boolean showBackground = true;
    public ImagePathAdapter(Context context, ArrayList<String> paths, ImageClickListener callback) {
        this.paths = paths;
        this.glideManager = Glide.with(context);
        this.callback = callback;
        // Stable ids let RecyclerView match rows across data changes through getItemId.
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(PathViewHolder holder, int position) {
        String path = paths.get(position);
        AspectSize size = AspectRatioFactory.fromType(shape);
        // Cancels any load still pending for a recycled holder, so an older image cannot land in
        // the row being rebound.
        glideManager.clear(holder.imageView);
        if(size != null){
            // Multiplying by 1.0f makes the division floating point, so a 4 by 3 shape gives 1.333
            // rather than 1.
            float aspectRatio = size.getWidth()/(size.getHeight() * 1.0f);
            // Example: a 4 by 3 shape gives wid 375, passed as the height along with a fixed
            // width of 500.
            float wid = 500f /aspectRatio;
            glideManager.load(path)
                    .transform(new CropTransformation((int)500f, (int)wid, CropTransformation.CropType.CENTER))
                    .into(holder.imageView);
                    // Cropped rows get a transparent background, so no fill colour shows around
                    // them.
                    holder.imageView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(holder.imageView.getContext(),R.color.transparent));
        }else{
            // Skips both Glide caches, so every bind decodes the file again.
            RequestBuilder<Drawable> requestBuilder = glideManager.load(path).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).fitCenter();
            requestBuilder.into(holder.imageView);
            if(showBackground){
                holder.imageView.setBackgroundColor(selectedColor);
            }else{
                holder.imageView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(holder.imageView.getContext(),R.color.transparent));
            }
        }
        // Position 0 shows "1".
        holder.positionText.setText((position+1)+ "");
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                callback.onImageLongClicked(holder);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    public PathViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resize_images,parent,false);
        return new PathViewHolder(rootView);
    }

    public void setShape(AspectType shape) {
        this.shape = shape;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position){
        // The id is the path's hashCode, so two equal paths share an id.
        return paths.get(position).hashCode();
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes from the caller's list as well, because the field is that list.
        paths.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Example: moving from 0 to 2 in [A, B, C] removes A to give [B, C], then inserts it at 2
        // to give [B, C, A].
        final String toMove = this.paths.get(fromPosition);
        paths.remove(fromPosition);
        paths.add(toPosition, toMove);
        notifyItemMoved(fromPosition, toPosition);
        notifyDataSetChanged();
        return true;
    }

    public ArrayList<String> getPaths() {
        // Returns the same list the adapter draws from, not a copy.
        return paths;
    }

    public void setShowBackground(boolean showBackground) {
        this.showBackground = showBackground;
    }
    public class PathViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        AppCompatImageView imageView;
        TextView positionText;
        public PathViewHolder(View itemView) {
            super(itemView);
            imageView = (AppCompatImageView) itemView.findViewById(R.id.iv_image);
            positionText = (TextView) itemView.findViewById(R.id.tv_position);
        }

        @Override
        public void onItemSelected() {
            // Marks the row grey while it is being dragged or swiped.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Colour 0 is fully transparent, so the row goes back to having no background.
            itemView.setBackgroundColor(0);
        }
    }

    @Override
    public int getItemCount() {
        return this.paths.size();
    }
}
