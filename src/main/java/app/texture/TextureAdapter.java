package app.texture;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.km.cutpaste.util.R;

import java.util.ArrayList;

public class TextureAdapter extends BaseAdapter {

    private Context context;

    // Drawable resource ids shown in the grid
    private ArrayList<Integer> resourceIds;


    public TextureAdapter(Context c, ArrayList<Integer> resourceIds) {
        context = c;
        // The list is kept by reference, so the caller's later changes show here once the adapter
        // is notified.
        this.resourceIds = resourceIds;
    }


    // Returns the count of images
    @Override
    public int getCount() {
        return resourceIds.size();
    }

    // Returns the resource id of an item
    @Override
    public Object getItem(int position) {
        return resourceIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids don't tell items apart.
        return 0;
    }

    // Returns a square ImageView of texture_size,
    // scaletype centercrop,
    // padding 5px from each side,
    // showing the drawable at the given position
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppCompatImageView imageView;
        if (convertView == null) {

            // getDimension returns pixels as a float; the cast drops the fraction.
            int textureSize = (int) context.getResources().getDimension(R.dimen.texture_size);

            imageView = new AppCompatImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(textureSize, textureSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Padding is in raw pixels, not dp.
            imageView.setPadding(5, 5, 5, 5);


        } else {
            imageView = (AppCompatImageView) convertView;
        }
        imageView.setImageResource(resourceIds.get(position));
        return imageView;
    }

    // Replaces the shown resource ids
    public void setResourceIds(ArrayList<Integer> resourceIds) {

        // Only swaps the list; callers must call notifyDataSetChanged to redraw.
        this.resourceIds = resourceIds;
    }
}
