/*
 * Binds the activity's layer list to RecyclerView rows built in code and sends each row action
 * back through one listener per action, passing the row's current adapter position, or the layer
 * object for edits. Selection lives in EditSession. Binding highlights the row whose layer is the
 * same object as the session's selected item, and selecting a row stores that layer there. The
 * hasBackground flag decides which row loses its delete, duplicate and move buttons.
 */
package adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.crazaart.layer.CustomView;

import java.util.List;

import app.callbacks.OnEnterExit;
import app.callbacks.OnIntAction;
import app.callbacks.OnIntChange;
import app.callbacks.OnIntEvent;
import app.callbacks.OnIntSelect;
import app.callbacks.OnIntSignal;
import app.callbacks.OnObjectEvent;
import app.session.EditSession;

/**
 * Rows of the layer manager: a thumbnail of the layer (tap selects it, double tap edits it) and
 * buttons to delete, duplicate, move up and move down. The list is the activity's own list (top
 * layer first); when the scene has a background, the last row is marked as the background.
 */
public class LayerListAdapter extends RecyclerView.Adapter<LayerListAdapter.LayerHolder> {

    private final Context context;
    /**
     * The caller's own list, not a copy, because only the reference is stored. Binds and clicks
     * read it live, so changes show only after the caller notifies the adapter.
     */
    private final List layers;
    /**
     * One listener per row action. Each receives the position read when its button is clicked, not
     * the position the row was bound at.
     */
    private final OnIntSignal deleteListener;
    private final OnIntChange refreshListener;
    private final OnIntEvent duplicateListener;
    private final OnIntSelect moveUpListener;
    private final OnIntAction moveDownListener;
    private final OnObjectEvent editListener;
    /**
     * True when the last list entry is the scene background. It is the only field that can change
     * after construction, through setHasBackground.
     */
    private boolean hasBackground;

    public LayerListAdapter(Context context, List layers, OnIntSignal deleteListener,
                            OnIntChange refreshListener, OnIntEvent duplicateListener,
                            OnIntSelect moveUpListener, OnIntAction moveDownListener,
                            OnObjectEvent editListener, boolean hasBackground) {
        this.context = context;
        this.layers = layers;
        this.deleteListener = deleteListener;
        this.refreshListener = refreshListener;
        this.duplicateListener = duplicateListener;
        this.moveUpListener = moveUpListener;
        this.moveDownListener = moveDownListener;
        this.editListener = editListener;
        this.hasBackground = hasBackground;
    }

    /**
     * Every row is rebound because the flag changes both which row counts as background and the
     * last position that may move down.
     */
    public void setHasBackground(boolean hasBackground) {
        this.hasBackground = hasBackground;
        notifyDataSetChanged();
    }

    /**
     * With a background, only the final position qualifies: for 4 entries that is position 3.
     * Without one, no row does.
     */
    private boolean isBackgroundRow(int position) {
        return hasBackground && position == layers.size() - 1;
    }

    /**
     * There is a single row type, so parent and viewType go unused. The holder builds the whole
     * row itself.
     */
    @NonNull
    @Override
    public LayerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LayerHolder(context);
    }

    @Override
    public void onBindViewHolder(@NonNull final LayerHolder holder, int position) {
        final Object layer = layers.get(position);
        holder.thumb.setItem(layer);
        holder.thumb.setBackground(isBackgroundRow(position));
        // The highlight is by object identity with the session's selected item, so an equal but
        // distinct object is not highlighted.
        holder.thumb.setLayerSelected(layer == EditSession.getInstance().getSelectedItem());
        boolean background = isBackgroundRow(position);
        // INVISIBLE rather than GONE keeps the buttons' space, so the buttons line up across rows,
        // background row included.
        holder.delete.setVisibility(background ? View.INVISIBLE : View.VISIBLE);
        holder.duplicate.setVisibility(background ? View.INVISIBLE : View.VISIBLE);
        // The top row cannot move up, and the background row cannot move at all.
        holder.up.setVisibility(!background && position > 0 ? View.VISIBLE : View.INVISIBLE);
        // This is the last position allowed to move down, so a layer never sinks below the
        // background. With 4 entries and a background, down shows on rows 0 and 1 and up on rows 1
        // and 2. Without a background, down shows on rows 0 to 2 and up on rows 1 to 3.
        int lastMovable = hasBackground ? layers.size() - 2 : layers.size() - 1;
        holder.down.setVisibility(!background && position < lastMovable ? View.VISIBLE : View.INVISIBLE);

        // Listeners are set again on every bind because holders are reused for other positions.
        holder.thumb.setCustomClickListener(new OnEnterExit() {
            @Override
            public void onEnter() {
                // The position is read when the event fires, since the row may have shifted after
                // binding. NO_POSITION means the holder is not tied to an item, and the event is
                // dropped.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    EditSession.getInstance().setSelectedItem(layers.get(pos));
                    // Selection is stored before the edit listener runs, so the listener already
                    // sees this layer as selected.
                    editListener.onLayerEdit(layers.get(pos));
                }
            }

            @Override
            public void onExit() {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    EditSession.getInstance().setSelectedItem(layers.get(pos));
                    // Rebinding every row moves the highlight from the old selection to this one,
                    // because the highlight is only applied in onBindViewHolder.
                    notifyDataSetChanged();
                    refreshListener.onLayerRefresh(pos);
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) deleteListener.onLayerDelete(pos);
            }
        });
        holder.duplicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) duplicateListener.onLayerDuplicate(pos);
            }
        });
        holder.up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) moveUpListener.onLayerMoveUp(pos);
            }
        });
        holder.down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) moveDownListener.onLayerMoveDown(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so binding never reads it.
        return layers == null ? 0 : layers.size();
    }

    /**
     * The buttons are kept as fields so each bind can change their visibility and listeners.
     */
    static class LayerHolder extends RecyclerView.ViewHolder {
        final CustomView thumb;
        final ImageButton delete;
        final ImageButton duplicate;
        final ImageButton up;
        final ImageButton down;

        LayerHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // 72 dp in pixels: on a screen of density 2 the thumbnail is 144 px square.
            int size = (int) (72 * context.getResources().getDisplayMetrics().density);
            thumb = new CustomView(context);
            row.addView(thumb, new LinearLayout.LayoutParams(size, size));
            View spacer = new View(context);
            // Zero width with weight 1 takes all spare width, pushing the four buttons to the
            // row's right end.
            row.addView(spacer, new LinearLayout.LayoutParams(0, 1, 1f));
            up = button(context, row, android.R.drawable.arrow_up_float);
            down = button(context, row, android.R.drawable.arrow_down_float);
            duplicate = button(context, row, android.R.drawable.ic_menu_add);
            delete = button(context, row, android.R.drawable.ic_menu_delete);
        }

        /**
         * Each call appends a wrap-sized button, so the order of calls in the constructor is the
         * order on screen. Background colour 0 is fully transparent, leaving only the icon
         * visible.
         */
        private static ImageButton button(Context context, LinearLayout row, int icon) {
            ImageButton b = new ImageButton(context);
            b.setImageResource(icon);
            b.setBackgroundColor(0);
            row.addView(b, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return b;
        }
    }
}
