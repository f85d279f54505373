/*
 * Shows a preview of each transform applied to one source bitmap and reports clicks with the row's
 * position and transform type. The constructor starts a PreviewTask at once. That task fills each
 * EditItem's bitmap on a background thread and has the rows rebound one by one as they finish;
 * rows bound earlier show whatever bitmap the item held before. Selection is a single position,
 * starting at row 0 and drawn as a card stroke. A click does not move it; only setSelectedPosition
 * does.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.EffectFilterItemBinding;

import com.km.cutpaste.util.R;

import java.util.ArrayList;
import java.util.List;

import app.model.EditItem;
import app.model.TransformType;

public class TransformAdapter extends RecyclerView.Adapter<TransformAdapter.TransformViewHolder> {

    private final Context context;
    private OnTransformListener listener;
    private Bitmap bitmap;
    private ArrayList<EditItem> items;
    private int selectedPosition = 0;

    public TransformAdapter(Context context, Bitmap bitmap, ArrayList<EditItem> items) {
        this.bitmap = bitmap;
        this.context = context;
        this.items = items;
        loadPreviews();
    }

    @Override
    public void onBindViewHolder(@NonNull final TransformViewHolder holder, final int position) {

        EditItem item = items.get(position);
        // Flip items reuse the unflipped source bitmap, so the overlay icon is what tells them
        // apart: ic_flip_v for vertical, ic_flip_h for horizontal.
        if (item.type == TransformType.FLIP_HORIZONTAL || item.type == TransformType.FLIP_VERTICAL) {
            holder.binding.ivFlip.setVisibility(View.VISIBLE);
            if (item.type == TransformType.FLIP_VERTICAL) {
                holder.binding.ivFlip.setImageResource(R.drawable.ic_flip_v);
            } else {
                holder.binding.ivFlip.setImageResource(R.drawable.ic_flip_h);
            }
        } else {
            holder.binding.ivFlip.setVisibility(View.GONE);
        }
        holder.binding.effectImageView.setImageBitmap(item.bitmap);

        if (selectedPosition == position) {
            holder.binding.rootCard.setStrokeWidth((int) (holder.itemView.getContext().getResources().getDimension(R.dimen.margin_super_tiny)));
        } else {
            holder.binding.rootCard.setStrokeWidth(0);
        }
    }

    @NonNull
    @Override
    public TransformViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        EffectFilterItemBinding binding = EffectFilterItemBinding.inflate(inflater, parent, false);
        return new TransformViewHolder(binding);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectedPosition(int controlledIndex) {
        int previousItem = selectedPosition;
        selectedPosition = controlledIndex;
        // Both the old and new rows are rebound so the stroke moves. Passing the current index
        // simply rebinds that row twice.
        notifyItemChanged(previousItem);
        notifyItemChanged(selectedPosition);
    }

    public void loadPreviews() {
        // execute() queues the task on AsyncTask's serial executor. Each call builds a new task
        // that rewrites every item's bitmap.
        new PreviewTask(items).execute();
    }


    public void setOnTransformListener(OnTransformListener listener) {
        this.listener = listener;
    }

    public interface OnTransformListener {
        void onTransformClick(int position, TransformType transformType);
    }

    public class TransformViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        EffectFilterItemBinding binding;

        public TransformViewHolder(EffectFilterItemBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A listener must be set before the first click, because it is called without a null
            // check. The position is read at click time, so it follows any move of the row.
            listener.onTransformClick(getAdapterPosition(), items.get(getAdapterPosition()).type);
        }

    }


    /**
     * An inner class, so it can read the adapter's bitmap and call notifyItemChanged on the
     * adapter.
     */
    public class PreviewTask extends AsyncTask<Object, Bitmap, Void> {

        List<EditItem> items;
        private int progress;
        private int refreshed;

        public PreviewTask(List<EditItem> items) {
            this.items = items;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Object... objects) {
            for (int i = 0; i < items.size(); i++) {

                // Stores the index being processed. onProgressUpdate counts its own calls on the
                // main thread to choose the row to refresh.
                progress = i;
                EditItem item = items.get(i);
                // Flips are shown with an overlay icon, so they reuse the source bitmap
                if (item.type == TransformType.NONE || item.type == TransformType.FLIP_HORIZONTAL || item.type == TransformType.FLIP_VERTICAL) {
                    item.bitmap = bitmap;
                } else {
                    // Every other type gets a new bitmap from applyTransform, computed on the
                    // background thread.
                    item.bitmap = TransformType.applyTransform(bitmap, item.type);

                }

                // No values are passed; each update refreshes the next row in order.
                publishProgress();

            }
            return null;
        }


        @Override
        protected void onProgressUpdate(Bitmap... values) {
            super.onProgressUpdate(values);

            // With three items, the updates arrive as rows 0, 1 and 2 finish, and each rebind
            // shows that item's new bitmap. The counter belongs to the task, so a later
            // loadPreviews starts again from row 0.
            notifyItemChanged(refreshed++);

        }
    }


}
