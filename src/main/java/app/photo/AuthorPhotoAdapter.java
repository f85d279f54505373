/*
 * Binds a list of Photo records to grid cells, each showing an image loaded through the Glide
 * RequestManager and a "photo by" credit line. onCreateViewHolder inflates a cell and keeps its
 * two views in the holder. onBindViewHolder starts the image load and wires two taps, and
 * onViewRecycled cancels the load when a cell is reused. Tapping the image hands the Photo to the
 * SecondaryCallback set through setListener, and tapping the credit opens the author's URL with an
 * ACTION_VIEW intent.
 */
package app.photo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.LifecycleUtils;
import callbacks.SecondaryCallback;
import com.km.cutpaste.util.R;
import model.Photo;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class AuthorPhotoAdapter extends RecyclerView.Adapter<AuthorPhotoAdapter.AuthorPhotoViewHolder> {


    /**
     * This is the caller's list itself, not a copy, and replacePhotos empties and refills it in
     * place.
     */
    private final List<Photo> photos;

    private final Context context;
    /**
     * Stays null until setListener runs, and image taps do nothing while it is null.
     */
    private SecondaryCallback listener = null;
    private int spanCount = 3;
    private int itemSize;
    private RequestManager imageLoader;
    private LayoutInflater inflater;


    public AuthorPhotoAdapter(Context context, RequestManager imageLoader,
                              List<Photo> photos, int spanCount) {
        this(context, imageLoader, photos);

    }

    public AuthorPhotoAdapter(Context context, RequestManager imageLoader, List<Photo> photos) {
        this.context = context;
        this.photos = photos;
        this.imageLoader = imageLoader;

        inflater = LayoutInflater.from(context);
        computeItemSize(context, spanCount);
    }

    // Each cell is a square of the screen width divided by the span count.
    private void computeItemSize(Context context, int spanCount) {
        this.spanCount = spanCount;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Integer division: a 1080 px wide screen with 3 columns gives 360 px cells, and a span of
        // 0 would throw ArithmeticException.
        itemSize = metrics.widthPixels / spanCount;
    }

    /**
     * Rows already on screen show the new contents only after the caller notifies the adapter of
     * the change.
     */
    public void replacePhotos(ArrayList<Photo> photos) {
        this.photos.clear();
        this.photos.addAll(photos);
    }


    @Override
    public void onBindViewHolder(final AuthorPhotoViewHolder holder, final int position) {

        // No Glide request is started unless LifecycleUtils.isContextValid accepts the image
        // view's context.
        if (LifecycleUtils.isContextValid(holder.imageView.getContext())) {
            imageLoader.load(photos.get(position).getImageUrl())
                    .placeholder((R.drawable.ic_loader_01))
                    .into(holder.imageView);
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Looked up at tap time from holder.getAdapterPosition(), unlike the credit tap below.
                    int adapterPosition = holder.getAdapterPosition();
                    listener.onSecondaryResult(photos.get(adapterPosition));


                }

            }
        });

        holder.authorText.setVisibility(View.VISIBLE);
        // The credit is the txt_photo_by string followed directly by the author name, with nothing
        // inserted between them.
        holder.authorText.setText(context.getString(R.string.txt_photo_by) + photos.get(position).getAuthorName());
        // Tapping the credit opens the author's page.
        holder.authorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = photos.get(position).getAuthorUrl();
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The intent carries the author URL as its data, and the system picks an activity
                // that handles it, such as a browser.
                i.setData(Uri.parse(url));
                context.startActivity(i);
            }
        });
    }

    public void setListener(SecondaryCallback listener) {
        this.listener = listener;
    }


    @Override
    public AuthorPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: the parent supplies the layout params, and the RecyclerView
        // attaches the view itself.
        View view = inflater.inflate(R.layout.__unsplash_item_photo, parent, false);

        return new AuthorPhotoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }


    @Override
    public void onViewRecycled(AuthorPhotoViewHolder holder) {
        // Cancels any pending load for this cell, so a slow request cannot draw an old photo into
        // a reused view.
        imageLoader.clear(holder.imageView);

        super.onViewRecycled(holder);
    }

    public static class AuthorPhotoViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imageView;
        private TextView authorText;

        public AuthorPhotoViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.iv_photo);
            authorText = itemView.findViewById(R.id.txt_author);
        }

    }

}
