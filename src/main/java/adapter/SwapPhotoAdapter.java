/*
 * Shows the template's swappable photos as thumbnail cells and passes the user's choice on. One
 * gesture stores the photo as EditSession's selected item and hands it to the edit listener. The
 * other stores it, asks for a refresh of its position, then hands it to the swap listener. Like
 * the layer list, it reads the caller's list directly and highlights the photo that is the same
 * object as the selected item.
 */
package adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.crazaart.layer.CustomView;

import java.util.List;

import app.callbacks.OnEnterExit;
import app.callbacks.OnIntChange;
import app.callbacks.OnObjectEvent;
import app.callbacks.OnObjectSelect;
import app.session.EditSession;

/**
 * Thumbnails of the template's swappable photos. A tap selects the photo and opens the swap
 * choices; a double tap opens it in the image editor.
 */
public class SwapPhotoAdapter extends RecyclerView.Adapter<SwapPhotoAdapter.PhotoHolder> {

    private final Context context;
    /**
     * This is the caller's list itself. Positions read when an event fires index into it, so it
     * has to match what the adapter was last notified of.
     */
    private final List photos;
    private final OnIntChange refreshListener;
    private final OnObjectEvent editListener;
    private final OnObjectSelect swapListener;
    private boolean hasBackground;

    public SwapPhotoAdapter(Context context, List photos, OnIntChange refreshListener,
                            OnObjectEvent editListener, OnObjectSelect swapListener,
                            boolean hasBackground) {
        this.context = context;
        this.photos = photos;
        this.refreshListener = refreshListener;
        this.editListener = editListener;
        this.swapListener = swapListener;
        this.hasBackground = hasBackground;
    }

    public void setHasBackground(boolean hasBackground) {
        this.hasBackground = hasBackground;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each cell is just a CustomView with its own layout params. With density 2, size is 144
        // px and each margin 12 px, so a cell takes 168 px each way.
        CustomView view = new CustomView(context);
        int size = (int) (72 * context.getResources().getDisplayMetrics().density);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        lp.setMargins(size / 12, size / 12, size / 12, size / 12);
        view.setLayoutParams(lp);
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PhotoHolder holder, int position) {
        final Object photo = photos.get(position);
        holder.thumb.setItem(photo);
        // Photo cells are always drawn without the background style, whatever hasBackground holds.
        holder.thumb.setBackground(false);
        holder.thumb.setLayerSelected(photo == EditSession.getInstance().getSelectedItem());
        holder.thumb.setCustomClickListener(new OnEnterExit() {
            @Override
            public void onEnter() {
                // The position is read when the event fires; an event on a holder with NO_POSITION
                // is dropped.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    EditSession.getInstance().setSelectedItem(photos.get(pos));
                    editListener.onLayerEdit(photos.get(pos));
                }
            }

            @Override
            public void onExit() {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    // The selection is stored first, so both listeners see this photo as selected.
                    // This adapter does not rebind its rows here.
                    EditSession.getInstance().setSelectedItem(photos.get(pos));
                    refreshListener.onLayerRefresh(pos);
                    swapListener.onLayerSwap(photos.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final CustomView thumb;

        PhotoHolder(CustomView view) {
            super(view);
            thumb = view;
        }
    }
}
