package app.touch;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when a row of an image list is long-pressed (e.g. to start dragging it).
 */
public interface ImageClickListener {
    void onImageLongClicked(RecyclerView.ViewHolder holder);
}
