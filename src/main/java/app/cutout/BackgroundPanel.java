/*
 * Wraps a background-choice strip that already sits inside an activity's layout. It finds its
 * views in the given parent, fills a horizontal row with one swatch per color from a resource
 * array, and reports choices to a single BackgroundPanelListener. A swatch tap stores the color
 * and reports it, and OK later reports that stored color as confirmed. The custom color picker
 * confirms its own color directly and saves it as the next starting color. The add-photo button
 * opens a gallery activity whose result returns to the host activity, not to this panel.
 * setListener must be called before any OK, cancel, swatch or picker tap, since those handlers
 * call the listener without checking it.
 */
package app.cutout;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.util.R;
import com.km.cutpaste.utility.RoundedImageView;

import app.image.loader.AppPreferences;
import colorpicker.ColorPickerDialog;

public class BackgroundPanel {

    private Activity activity;

    private View rootView;

    private AppCompatImageView addBgButton;
    private AppCompatImageView addBgColorButton;

    private TextView okButton;
    private TextView cancelButton;

    private AppCompatImageView previousButton;
    private AppCompatImageView nextButton;

    private LinearLayout textureLayout;

    private HorizontalScrollView colorScroll;

    private LinearLayout colorContainer;

    /**
     * Color from the last swatch tap, which OK reports. It stays 0 until a swatch is tapped, and
     * the custom picker never updates it.
     */
    private int selectedColor = 0;

    private BackgroundPanelListener listener;

    /**
     * bindViews runs here, so the parent must already contain every id it looks up. The listener
     * is still unset at this point; the handlers only read it when tapped.
     */
    public BackgroundPanel(View parent, Activity activity){
        this.rootView = parent;
        this.activity = activity;
        bindViews();
    }

    public void show(){
        textureLayout.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the strip gives up its layout space while hidden.
     */
    public  void hide(){
        textureLayout.setVisibility(View.GONE);
    }

    /**
     * Checks only textureLayout's own flag, so it can report visible while a parent view is
     * hidden.
     */
    public boolean isVisible(){
        return textureLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Binds all the required views to the java code and
     * sets onclick listeners to them all
     */
    private void bindViews(){

        textureLayout = (LinearLayout)rootView.findViewById(R.id.layout_texture);

        colorScroll = (HorizontalScrollView)rootView.findViewById(R.id.horizontalScrollView_color);

        colorContainer = (LinearLayout)rootView.findViewById(R.id.containerTextures);

        okButton = (TextView)rootView.findViewById(R.id.textViewOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the stored swatch color, or 0 if no swatch has been tapped since this
                // panel was created.
                listener.onConfirm(selectedColor);
            }
        });

        cancelButton = (TextView)rootView.findViewById(R.id.textViewCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });
        previousButton = (AppCompatImageView)rootView.findViewById(R.id.imageViewPrevious);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pageScroll moves the swatch row by one visible width and stops at either end.
                colorScroll.pageScroll(View.FOCUS_LEFT);
            }
        });
        nextButton = (AppCompatImageView)rootView.findViewById(R.id.imageViewNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorScroll.pageScroll(View.FOCUS_RIGHT);
            }
        });
        addBgButton = (AppCompatImageView)rootView.findViewById(R.id.imageViewAddBg);

        addBgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The pick result goes to the activity's onActivityResult under request code 341,
                // not to this panel, so the activity must handle it.
                Intent photoPickerIntent = new Intent(activity, CompositeGalleryScreen.class);

                photoPickerIntent.putExtra("title", activity.getString(R.string.title_choose_photo_to_collage));
                // The call type travels as the string from toString(), so the receiving screen
                // must compare against the same string form.
                photoPickerIntent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());

                activity.startActivityForResult(photoPickerIntent, 341);
            }
        });
        addBgColorButton = (AppCompatImageView)rootView.findViewById(R.id.imageViewAddBgColor);
        addBgColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPickerDialog();
            }
        });

        // Runs last because it fills colorContainer, which is bound above.
        populateColorSwatches();
    }

    /**
     * Populates the horizontal scrollview with available color swatches
     */
    private void populateColorSwatches() {

        RelativeLayout rl1;
        RoundedImageView imageViewColor;
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final int[] colors = activity.getResources().getIntArray(R.array.neon_colors_list);
        // Each swatch's view id is set to its array index, so one shared click handler can map a
        // tapped view back to its color. For example, tapping the third swatch gives id 2 and
        // reads colors[2].
        for (int i = 0; i < colors.length; i++) {
            // Inflated with a null root, so the item layout's own root layout params are dropped,
            // and addView gives it the container's default params instead.
            rl1 = (RelativeLayout) inflater.inflate(R.layout.free_collage_layout_category, null);
            rl1.setId(i);
            rl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = colors[v.getId()];
                    // Only onColorSelected fires here; confirmation comes separately, when OK
                    // sends the stored color.
                    listener.onColorSelected(selectedColor);
                }
            });
            imageViewColor = (RoundedImageView) rl1.findViewById(R.id.circularImageView);
            imageViewColor.setBackgroundColor(colors[i]);
            colorContainer.addView(rl1);
        }
    }

    /**
     * Shows the color picker dialog and retrieves the selected color
     */
    private void showColorPickerDialog() {
        // Opens on the color last stored by setTextureColor, which the positive button below
        // updates.
        final int initialColor = AppPreferences.getTextureColor(activity);
        final ColorPickerDialog picker = new ColorPickerDialog(activity, initialColor);
        picker.setTitle(activity.getString(R.string.msg_pickcolor));
        picker.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(android.R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Saved before it is reported, so the next dialog opens on this color.
                // onColorSelected is not called and selectedColor is left unchanged.
                AppPreferences.setTextureColor(activity, picker.getColor());
                listener.onConfirm(picker.getColor());
            }
        });
        // The negative button only closes the dialog, so nothing is saved or reported.
        picker.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        picker.show();
    }

    public void setListener(BackgroundPanelListener listener){
        this.listener = listener;
    }

    /**
     * onColorSelected fires on swatch taps and onCancel on the cancel button. onConfirm fires
     * either on OK with the stored swatch color or on the picker's positive button with the picked
     * color.
     */
    public interface BackgroundPanelListener{
        void onColorSelected(int color);
        void onCancel();
        void onConfirm(int color);
    }
}
