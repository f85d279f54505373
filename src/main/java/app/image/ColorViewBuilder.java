/*
 * Fills a LinearLayout with one square image view per entry of colors. Each view shows that
 * drawable resource and reports it back through IndexListener when tapped.
 */
package app.image;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.km.cutpaste.util.R;

import gesture.IndexListener;

public class ColorViewBuilder {

    public static void addColorViews(Context context, LinearLayout linearLayout, IndexListener indexListener, int[] colors) {

        int imageSize = (int) context.getResources().getDimension(R.dimen.texture_view_size);

        for (int i = 0; i < colors.length; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);

            final AppCompatImageView imageView = new AppCompatImageView(context);

            // The margin on every side is a tenth of the side, cast down. A 100 px image gets 10
            // px margins, so each one takes a 120 px slot.
            int p = (int) (imageSize * 0.1);
            params.setMargins(p, p, p, p);
            params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(params);
            imageView.setImageResource(colors[i]);
            // The view id is the resource value itself, so onIndexChanged receives the drawable
            // resource id, not the loop index.
            imageView.setId(colors[i]);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    indexListener.onIndexChanged(imageView.getId());
                }
            });

            linearLayout.addView(imageView);
        }
    }
}
