/*
 * Lists transition choices, each item showing the icon at its position in iconIds and the "name"
 * value from its map in items. A selected flag array drives the card stroke. Clicking an icon
 * selects that item, redraws every item and reports the position to the listener, which is the
 * context cast in the constructor. Item 1 starts selected.
 */
package transitions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.km.cutpaste.util.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.image.ImageUtils;

public class TransitionAdapter extends RecyclerView.Adapter<TransitionAdapter.TransitionViewHolder> {

    private final Context context;
    /**
     * Indexed directly by position, so it needs at least as many entries as items.
     */
    int[] iconIds = {R.drawable.ic_baseline_block_24,
            R.drawable.ic_peel,
            R.drawable.ic_cube,
            R.drawable.ic_swap,
            R.drawable.ic_blur,
            R.drawable.ic_window_slice,
            R.drawable.ic_ripple1,
            R.drawable.ic_right_wipe,
            R.drawable.ic_bounce,
            R.drawable.ic_melt,
            R.drawable.ic_perlin,
            R.drawable.ic_radial,
            R.drawable.ic_burn,
            R.drawable.ic_morph};

    private boolean[] selected;
    private ArrayList<HashMap<String,String>> items;
    private TransitionListener listener;

    public interface TransitionListener{
        void onTransitionSelected(int position);
    }
    // The context must implement TransitionListener
    public TransitionAdapter(Context context, ArrayList<HashMap<String,String>> items){
        this.context = context;
        // A context that does not implement the interface makes this cast throw ClassCastException
        // at construction.
        this.listener = (TransitionListener)context;
        this.items = items;
        // Sized from items once; onBindViewHolder indexes it by position.
        selected = new boolean[items.size()];
        setSelected(1);
    }

    /**
     * Leaves one flag set for an in-range position and redraws all items, because the previously
     * selected item changes too.
     */
    private void setSelected(int position){
        for (int i = 0; i < items.size(); i++) {
            if(position==i){
                selected[i] = true;
            }else{
                selected[i] = false;
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(TransitionViewHolder holder, int position) {
        // A map with no "name" key gives null, which TextView shows as empty text.
        String name = items.get(position).get("name");
        holder.icon.setImageResource(iconIds[position]);
        holder.title.setText(name);

        // Selected items get a 2dp stroke converted to pixels; others are set to 0 because holders
        // are reused.
        if(selected[position]){
            holder.card.setStrokeWidth(ImageUtils.dpToPx(context,2));
        }else{
            holder.card.setStrokeWidth(0);
        }

        holder.icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Uses the position from this bind; every selection change rebinds all items, so
                // each listener is set again then.
                setSelected(position);
                listener.onTransitionSelected(position);
            }
        });
    }

    @Override
    public TransitionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item, parent, false);
        return new TransitionViewHolder(view);
    }

    public class TransitionViewHolder extends RecyclerView.ViewHolder {

        public View root;
        public TextView title;
        public ImageView icon;
        public MaterialCardView card;
        public TransitionViewHolder(View view) {
            super(view);
            root = view;
            title = (TextView) view.findViewById(R.id.btnEffect);
            icon = (ImageView) view.findViewById(R.id.imgIcon);
            card = view.findViewById(R.id.layout_option);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
