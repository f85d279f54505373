/*
 * Shows a list of image Uris in a RecyclerView, drawing each one with Glide and labelling it with
 * its 1-based place. Each row also has a close button that removes that image. The current
 * AspectType and background colour are read on every bind. Their setters rebind all rows, so a
 * change of shape or colour applies to the whole list at once. A shape that AspectRatioFactory
 * maps to a size gives a centre crop at that ratio. A null size gives a fit-centre image over the
 * chosen colour, or over a transparent one when showBackground is false. Drag and swipe callbacks
 * reorder or remove entries in the caller's list, and long presses go to the ImageClickListener.
 */
package app.resize;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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

public class ResizeImageAdapter extends RecyclerView.Adapter<ResizeImageAdapter.ImageViewHolder> implements ItemTouchAdapter {
    /**
     * Holds the caller's list itself, so moves, swipes and close-button removals change it for
     * every holder of that list.
     */
    private final ArrayList<Uri> images;
    private final ImageClickListener callback;
    private final RequestManager glideManager;
    private AspectType shape = AspectType.RECTANGLE;
    private int selectedColor = Color.WHITE;
    /**
     * Nothing in this class changes this flag, so the fit-centre branch always paints
     * selectedColor.
     */
    private boolean showBackground = true;
    public ResizeImageAdapter(Context context, ArrayList<Uri> images, ImageClickListener callback) {
        this.images = images;
        this.glideManager = Glide.with(context);
        this.callback = callback;
        // Stable ids let RecyclerView match rows across data changes through getItemId.
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        Uri uri = images.get(position);
        AspectSize size = AspectRatioFactory.fromType(shape);
        // Cancels any load still pending for a recycled holder before the new one starts.
        glideManager.clear(holder.imageView);
        if(size != null){
            // Example: a 16 by 9 shape gives a ratio of 1.78, so the fixed width of 500 gives a
            // crop height of 281.
            float aspectRatio = size.getWidth()/(size.getHeight() * 1.0f);
            // The existing example gives a height of 281, which is passed as the crop height with
            // a fixed width of 500.
            float wid = 500f /aspectRatio;
            glideManager.load(uri)
                    .transform(new CropTransformation((int)500f, (int)wid, CropTransformation.CropType.CENTER))
                    .into(holder.imageView);
            // Cropped rows ignore selectedColor and stay transparent.
            holder.imageView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(holder.imageView.getContext(),R.color.transparent));
        }else{
            // Skips both Glide caches, so every bind reads the Uri again.
            RequestBuilder<Drawable> requestBuilder = glideManager.load(uri).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).fitCenter();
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
        // Set on every bind because the holder may be recycled from any row.
        holder.closeButton.setVisibility(View.VISIBLE);
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes at the row's current adapter position.
                int current = holder.getAdapterPosition();
                // The holder has no position while its removal or a layout change is pending, and
                // a tap then does nothing.
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                images.remove(current);
                // refresh the whole list so positions are rebound
                ResizeImageAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resize_images,parent,false);
        return new ImageViewHolder(rootView);
    }

    public void setShape(AspectType shape) {
        this.shape = shape;
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row so the new colour shows at once behind uncropped images.
     */
    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position){
        // The id is the Uri's hashCode, so two equal Uris share an id.
        return images.get(position).hashCode();
    }

    @Override
    public void onItemDismiss(int position) {
        images.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Example: moving from 2 to 0 in [A, B, C] removes C to give [A, B], then inserts it at 0
        // to give [C, A, B].
        final Uri modelToMove = this.images.get(fromPosition);
        images.remove(fromPosition);
        images.add(toPosition, modelToMove);
        notifyItemMoved(fromPosition, toPosition);
        notifyDataSetChanged();
        return true;
    }

    public AspectType getShape() {
        return shape;
    }

    public ArrayList<Uri> getImages() {
        // Returns the same list the adapter draws from, not a copy.
        return images;
    }
    public int getSelectedColor(){
        return this.selectedColor;
    }
    public class ImageViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder{
        AppCompatImageView imageView;
        TextView positionText;
        AppCompatImageView closeButton;
        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (AppCompatImageView) itemView.findViewById(R.id.iv_image);
            positionText = (TextView) itemView.findViewById(R.id.tv_position);
            closeButton = (AppCompatImageView)itemView.findViewById(R.id.iv_image_close);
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
        return this.images.size();
    }
}
