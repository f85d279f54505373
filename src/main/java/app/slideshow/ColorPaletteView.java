/*
 * Fills a container with one tappable round swatch per colour and keeps a single selection among
 * them. Each swatch sits in its own vertical wrapper and carries its colour as both its drawn
 * colour and its view id. On tap, it clears the selected state of every swatch in the container,
 * selects itself and passes the id to the listener as the picked colour.
 */
package app.slideshow;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.km.cutpaste.util.R;
import com.km.cutpaste.utility.RoundedImageView;

public class ColorPaletteView {


    /**
     * Creates a view of array of  RounededImageView
     * The method takes an array of colors and converts each to RoundedimageView
     * and add to container.
     *
     * @param context  Context of application
     * @param colors   Array of Colors
     * @param listener Listener for each color pick event
     */
    public static void populatePalette(Context context, final LinearLayout container,
                                       OnColorPickedListener listener, int[] colors) {
        if (container != null) {
            // Old swatches are removed first, so repeated calls replace the palette rather than
            // append to it.
            container.removeAllViewsInLayout();
        }

        float marginAndPadding = context.getResources().getDimension(R.dimen.item_padding);

        int elementWidth = (int) context.getResources().getDimension(R.dimen.color_palette_view_size);

        LinearLayout.LayoutParams containerLayoutParams = new
                LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        containerLayoutParams.gravity = Gravity.CENTER;

        ViewGroup.MarginLayoutParams layoutParams = new
                LinearLayout.LayoutParams(elementWidth, elementWidth);
        // One params object, sized from the dimension resource with 5-pixel margins, is reused for
        // every swatch.
        layoutParams.setMargins(5, 5, 5, 5);

        for (int i = 0; i < colors.length; i++) {
            final LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(containerLayoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            final RoundedImageView imageView = new RoundedImageView(context);
            imageView.setLayoutParams(layoutParams);
            // The id doubles as the colour value, and the click handler reads it back with
            // view.getId().
            imageView.setId(colors[i]);
            imageView.setColor(colors[i]);
            imageView.setSelected(false);
            imageView.setImageResource(R.drawable.ic_launcherround);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Walks every wrapper and swatch currently in the container, so all its
                    // children must be LinearLayouts holding only RoundedImageView, or the casts
                    // throw.
                    for (int j = 0; j < container.getChildCount(); j++) {
                        LinearLayout linearLayout = (LinearLayout) container.getChildAt(j);

                        for (int j2 = 0; j2 < linearLayout.getChildCount(); j2++) {
                            RoundedImageView roundedImageView = (RoundedImageView)
                                    linearLayout.getChildAt(j2);
                            roundedImageView.setSelected(false);
                            roundedImageView.invalidate();
                        }

                    }
                    RoundedImageView tempImageView = (RoundedImageView) view;
                    tempImageView.setSelected(true);
                    tempImageView.invalidate();
                    // The new selection is redrawn before the listener runs.
                    listener.onColorPicked(view.getId());

                }
            });
            linearLayout.addView(imageView);
            container.addView(linearLayout);

        }


    }


    public interface OnColorPickedListener {
        void onColorPicked(int color);
    }
}
