/*
 * Builds one fixed-width tile per tool and reports taps to a listener with the tapped tool's Span.
 * Tiles are created once per holder and refilled on bind, so a recycled tile takes the image,
 * label and click target of its new position. Sizes are given in dp and sp and converted to pixels
 * from the screen density.
 */
package adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.span.Span;

/**
 * Row of tool tiles (thumbnail over label) for the cut options screen. Each Span holds the label
 * (text), the tool id (start) and the thumbnail drawable (end). Rows are built in code.
 */
public class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.ToolViewHolder> {

    /**
     * Receives the Span bound to the tapped tile. With a null listener, taps do nothing.
     */
    public interface OnToolClickListener {
        void onToolClick(Span tool);
    }

    private final List<Span> tools;
    private final OnToolClickListener listener;
    private final Context context;

    public ToolAdapter(List<Span> tools, OnToolClickListener listener, Context context) {
        this.tools = tools;
        this.listener = listener;
        this.context = context;
    }

    @NonNull
    @Override
    public ToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        // Values are rounded to whole pixels. At density 1.5 the tile is 108 px, the padding 6 px,
        // and the item 120 px wide.
        int tile = Math.round(72 * density);
        int pad = Math.round(4 * density);
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(pad, pad, pad, pad);
        item.setLayoutParams(new RecyclerView.LayoutParams(tile + 2 * pad, ViewGroup.LayoutParams.WRAP_CONTENT));
        TypedValue ripple = new TypedValue();
        // The theme's pressed-state background is used only when the attribute resolves; otherwise
        // the item has no background.
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true)) {
            item.setBackgroundResource(ripple.resourceId);
        }
        ImageView thumb = new ImageView(context);
        // The thumbnail fills the square tile and is cropped, not letterboxed.
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        item.addView(thumb, new LinearLayout.LayoutParams(tile, tile));
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setMaxLines(2);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        item.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ToolViewHolder(item, thumb, label);
    }

    @Override
    public void onBindViewHolder(@NonNull ToolViewHolder holder, int position) {
        final Span tool = tools.get(position);
        holder.thumb.setImageResource(tool.getEnd());
        holder.label.setText(tool.getText());
        // The lambda captures the Span bound now. Rebinding a recycled holder replaces the
        // listener, so a tap reports the tool that is shown.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onToolClick(tool);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tools.size();
    }

    static class ToolViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView label;

        ToolViewHolder(LinearLayout itemView, ImageView thumb, TextView label) {
            super(itemView);
            this.thumb = thumb;
            this.label = label;
        }
    }
}
