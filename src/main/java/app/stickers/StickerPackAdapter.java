/*
 * Lists sticker packs in a RecyclerView. Each pack's label is loaded as an image file path through
 * the given Glide RequestManager, and its name and sticker count are shown as text. Each row has
 * three actions. Edit opens EditStickerPackScreen with the pack's name. Delete and share hand the
 * pack to the SelectionListener, through onItemSelected and onItemDeselected in that order. Each
 * action looks the pack up again by the holder's current position when it is tapped, and recycled
 * rows have their Glide request cleared.
 */
package app.stickers;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.cut.adapter.OnItemClickListener;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.RequestBuilder;
import app.image.ListItem;
import app.selection.SelectionListener;
import app.ui.LifecycleUtils;

import com.km.cutpaste.cutstickers.EditStickerPackScreen;
import com.km.cutpaste.util.R;
import com.km.cutpaste.utility.RoundedImageView;

import java.io.File;
import java.util.List;

public class StickerPackAdapter extends RecyclerView.Adapter<StickerPackAdapter.StickerPackViewHolder> {
    private final List<ListItem> packs;
    private OnItemClickListener listener = null;
    private LayoutInflater inflater;
    /**
     * Used as both the width and the height passed to Glide's override when the thumbnail is
     * loaded.
     */
    private int imageSize;
    private RequestManager imageLoader;
    /**
     * Used for resources, strings and starting the edit screen, so it must stay valid while rows
     * are bound and clicked.
     */
    private Context context;
    /**
     * May be null, in which case delete and share taps do nothing.
     */
    private SelectionListener actionListener;
    public StickerPackAdapter(Context context, RequestManager imageLoader, List<ListItem> packs,SelectionListener actionListener) {
        this.packs = packs;
        this.imageLoader = imageLoader;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.actionListener=actionListener;
    }

    @Override
    public void onBindViewHolder(StickerPackViewHolder holder, int position) {
        // Skips starting a Glide load when the view's context is no longer valid, but the text and
        // the listeners are still set.
        if(LifecycleUtils.isContextValid(holder.photoView.getContext())){
            if(packs.get(position).getLabel() != null){
                // The label is treated as a file path. Both caches are skipped, so each bind reads
                // the file again.
                RequestBuilder<Drawable> requestBuilder = imageLoader.load(new File(packs.get(position).getLabel())).centerCrop().dontAnimate().skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE);
                // The placeholder shows until the file loads. thumbnail(0.5f) first draws a
                // half-size version of the same request.
                requestBuilder
                        .override(imageSize,imageSize)
                        .placeholder(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_sticker_emoji))
                        .thumbnail(0.5f)
                        .into(holder.photoView);
            }
        }
        // Set on every bind because a recycled holder keeps whatever was set before.
        holder.photoView.setBorderColor(context.getResources().getColor(R.color.colorPrimary));
         holder.photoView.setBorderWidth(5);
        holder.packNameView.setText(packs.get(position).getName() + " " +context.getString(R.string.label_stickers));
        // Shows one less than getCount, so a pack whose count is 5 reads "4" followed by the
        // stickers label.
        holder.countView.setText((packs.get(position).getCount()-1) + " " + context.getString(R.string.label_stickers));
        // All three listeners read the holder's current adapter position when clicked and use the
        // pack at that index.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int current = holder.getAdapterPosition();
                // A holder with no position, such as one being removed, ignores the tap.
                if(current == RecyclerView.NO_POSITION){
                    return;
                }
                Intent intent=new Intent(context, EditStickerPackScreen.class);
                // The edit screen receives only the pack's name, under this key.
                intent.putExtra("extra_sticker_pack_name", packs.get(current).getName());
                context.startActivity(intent);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int current = holder.getAdapterPosition();
                if(actionListener != null && current != RecyclerView.NO_POSITION){
                    // Delete passes the pack to onItemSelected.
                    actionListener.onItemSelected(packs.get(current));
                }
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int current = holder.getAdapterPosition();
                if(actionListener != null && current != RecyclerView.NO_POSITION){
                    // Share passes the pack to onItemDeselected.
                    actionListener.onItemDeselected(packs.get(current));
                }
            }
        });
    }

    @Override
    public StickerPackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the inflater built from the constructor's context rather than the parent's.
        View view = inflater.inflate(R.layout.adapter_home_sticker_packs, parent,false);
        return new StickerPackViewHolder(view);
    }
    public static class StickerPackViewHolder extends RecyclerView.ViewHolder {
        private TextView editButton;
        private TextView deleteButton;
        private AppCompatImageView shareButton;
        private TextView packNameView;
        private  TextView countView;
        private RoundedImageView photoView;
        public StickerPackViewHolder(View itemView) {
            super(itemView);
            photoView = (RoundedImageView) itemView.findViewById(R.id.imagePhoto);
            shareButton =(AppCompatImageView) itemView.findViewById(R.id.imageshare);
            packNameView = (TextView) itemView.findViewById(R.id.txt_sticker_pack_name);
            countView = (TextView) itemView.findViewById(R.id.txt_sticker_count);
             editButton = (TextView) itemView.findViewById(R.id.txtEdit);
            deleteButton = (TextView) itemView.findViewById(R.id.txtDelete);
          }
    }
    @Override
    public void onViewRecycled(StickerPackViewHolder holder) {
        // Cancels the row's load and frees its image so a reused holder does not show the old
        // pack's thumbnail.
        imageLoader.clear(holder.photoView);
        super.onViewRecycled(holder);
    }
    @Override
    public int getItemCount() {
        return packs.size();
    }
}
