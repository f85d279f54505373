/*
 * Shows a grid of Photo images that can be locked behind a pro purchase. When the adapter is built
 * with limited set and BillingHelper reports no pro user, it reports exactly ten cells. It then
 * fills each cell with a randomly chosen blurred drawable instead of loading a photo, and answers
 * taps with a free-limit toast. Otherwise it loads each photo's image URL through Glide and hands
 * tapped photos to the SecondaryCallback.
 */
package app.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.LifecycleUtils;
import callbacks.SecondaryCallback;
import com.km.cutpaste.util.R;
import com.km.inapppurchase.BillingHelper;
import model.Photo;
import com.bumptech.glide.RequestManager;

import java.util.List;
import java.util.Random;

public class TrialPhotoAdapter extends RecyclerView.Adapter<TrialPhotoAdapter.TrialPhotoViewHolder> {


    private final List<Photo> photos;
    private SecondaryCallback listener = null;
    private int columns = 3;
    private RequestManager imageLoader;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Three blurred drawables. onBindViewHolder picks one at random on every bind, so a cell may
     * show a different one after it is rebound.
     */
    private int[] placeholderIds = {R.drawable.blurimage1, R.drawable.blurimage2, R.drawable.blurimage3};

    public TrialPhotoAdapter(Context context, RequestManager imageLoader,
                             List<Photo> photos, boolean limited) {
        this.limited = limited;
        this.photos = photos;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(context);
        this.context = context;

    }

    private boolean limited;

    @Override
    public void onBindViewHolder(final TrialPhotoViewHolder holder, int position) {

        boolean validContext = LifecycleUtils.isContextValid(holder.imageView.getContext());
        // Non-pro users of a limited list only see random blurred placeholders.
        if (limited && !BillingHelper.isProUser(context)) {
            holder.imageView.setImageResource(placeholderIds[new Random().nextInt(placeholderIds.length)]);
        } else if (validContext) {
            imageLoader.load(photos.get(position).getImageUrl())
                    .placeholder((R.drawable.ic_loader_01))
                    .into(holder.imageView);
        }


        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A photo is delivered only when the list is non-empty, a listener is set, and the
                // user is pro or the list is not limited. Every other case, including a missing
                // listener, shows the free_limit_is_over toast.
                if (photos != null && photos.size() > 0
                        && listener != null && (BillingHelper.isProUser(context) || !limited)) {
                    int adapterPosition = holder.getAdapterPosition();
                    listener.onSecondaryResult(photos.get(adapterPosition));
                } else {
                    Toast.makeText(context, context.getString(R.string.free_limit_is_over), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public TrialPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.__unsplash_item_photo, parent, false);

        return new TrialPhotoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (limited && !BillingHelper.isProUser(context)) {
            // Fixed at ten, whatever photos.size() is, and the bind path for this case never reads
            // the list.
            return 10;
        }
        return photos.size();
    }

    public void setListener(SecondaryCallback listener) {
        this.listener = listener;
    }


    @Override
    public void onViewRecycled(TrialPhotoViewHolder holder) {
        // Cancels any pending Glide request on the cell before it is reused.
        imageLoader.clear(holder.imageView);

        super.onViewRecycled(holder);
    }

    public static class TrialPhotoViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imageView;

        public TrialPhotoViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.iv_photo);
        }

    }

}
