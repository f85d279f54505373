/*
 * Offers background choices for an editor: a row of texture thumbnails, a photo picked from a
 * gallery and then cropped, or a solid color. Texture taps report the drawable id through
 * onCategorySelected and keep it for the OK button. Photo and color choices build a Bitmap, pass
 * it to setBackground and reset the kept texture to 0. The photo path runs through two activity
 * results, gallery (341) then cropper (331). setCropAspect must be called before the color or
 * photo paths, since both use cropWidth and cropHeight as the target size.
 */
package app.cutout;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import app.image.loader.AppPreferences;
import colorpicker.ColorPickerDialog;
import com.km.cropperlibrary.CropperFragment;
import com.km.cropperlibrary.CropperLibMainActivityLandscape;
import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.CompositeGalleryScreenLandscape;
import com.km.cutpaste.util.R;
import com.km.cutpaste.utility.RoundedImageView;
import com.km.postertemplate.PosterEditFreeCollageScreen;
import segmentation.AppPaths;

import java.io.File;

public class TextureOptionFragment extends Fragment {

    private View rootView;
    /**
     * Both stay 0 until setCropAspect. A solid bitmap built at 0 by 0 makes Bitmap.createBitmap
     * throw, and the cropper would receive a 0 aspect.
     */
    private int cropWidth;
    private int cropHeight;

    /**
     * Filled by populateCategories with one row per texture icon.
     */
    private LinearLayout texturesContainer;


    /**
     * Set only when the host implements TextureListener. Every click and result handler uses it
     * without a check.
     */
    private TextureListener listener;

    /**
     * Holds the drawable resource id of the last tapped texture, or 0 when nothing was tapped or a
     * color or cropped photo was applied since.
     */
    private int selectedTexture = 0;

    /**
     * Starts true and is replaced by setCropAspect. It reaches the cropper only when the host is
     * not PosterEditFreeCollageScreen.
     */
    private boolean isLandscape = true;
    private AppCompatImageView previousIcon;
    private AppCompatImageView nextIcon;

    private HorizontalScrollView textureScroll;
    private AppCompatImageView addBgIcon;
    private AppCompatImageView addBgColorIcon;

    private TextView cancelButton;
    private TextView okButton;
    /**
     * Assigned together with listener in onAttach. populateCategories inflates with it, so it too
     * must be set before the view is built.
     */
    private Context context;


    /**
     * Adds one row per entry of AppPaths.textureIcons, in array order. The row keeps no index of
     * its own; the click handler recovers the index from the view id. For example, the third row
     * gets id 1002, and a tap reads textureIcons[1002 - 1000], so selectedTexture becomes
     * textureIcons[2].
     */
    private void populateCategories() {
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < AppPaths.textureIcons.length; i++) {
            // Inflated without a parent, so the row takes the container's default layout params
            // when addView attaches it.
            final RelativeLayout rl = (RelativeLayout) vi.inflate(
                    R.layout.free_collage_layout_category, null);
            // category views use ids offset by 1000 from their index
            rl.setId(i + 1000);
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTexture = AppPaths.textureIcons[v.getId() - 1000];
                    listener.onCategorySelected(selectedTexture);

                }
            });
            RoundedImageView iv = (RoundedImageView) rl.findViewById(R.id.circularImageView);
            iv.setImageResource(AppPaths.textureIcons[i]);
            texturesContainer.addView(rl);
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap fully covered by color. For example, 1080, 1080 and Color.RED
     * give an all-red square. A zero or negative size makes Bitmap.createBitmap throw
     * IllegalArgumentException.
     */
    public static Bitmap createSolidBitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(color);

        canvas.drawRect(0, 0, width, height, paint);

        return bitmap;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof TextureListener) {
            listener = (TextureListener) activity;
            // Stored only together with listener, so the two are either both set or both null.
            context = activity.getBaseContext();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Not attached here; the fragment manager adds the returned view to container.
        rootView = inflater.inflate(R.layout.fragment_texture, container, false);
        bindViews();
        return rootView;
    }

    private void bindViews() {

        textureScroll = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollView_color);
        texturesContainer = (LinearLayout) rootView.findViewById(R.id.containerTextures);

        // Reports selectedTexture as it stands, which is 0 if no texture was tapped or a color or
        // photo replaced it.
        okButton =  rootView.findViewById(R.id.textViewOk);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTextureSelected(selectedTexture);
            }
        });
        cancelButton =  rootView.findViewById(R.id.textViewCancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel2();
            }
        });
        previousIcon = (AppCompatImageView) rootView.findViewById(R.id.imageViewPrevious);

        previousIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous and next only scroll the strip by a page; they leave selectedTexture
                // unchanged.
                textureScroll.pageScroll(View.FOCUS_LEFT);
            }
        });
        nextIcon = (AppCompatImageView) rootView.findViewById(R.id.imageViewNext);

        nextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textureScroll.pageScroll(View.FOCUS_RIGHT);
            }
        });

        addBgIcon = (AppCompatImageView) rootView.findViewById(R.id.imageViewAddBg);
        addBgIcon.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                Intent intent;
                // PosterEditFreeCollageScreen hosts get the landscape gallery, and any other host
                // gets the portrait one. Request code 341 routes the result to the gallery branch
                // of onActivityResult.
                if(getActivity() instanceof PosterEditFreeCollageScreen){
                    intent = new Intent(getContext(), CompositeGalleryScreenLandscape.class);
                }else{
                    intent = new Intent(getContext(), CompositeGalleryScreen.class);
                }
                intent.putExtra("title", getString(R.string.title_choose_photo_to_collage));
                intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());

                startActivityForResult(intent, 341);
            }
        });

        addBgColorIcon = (AppCompatImageView) rootView.findViewById(R.id.imageViewAddBgColor);
        addBgColorIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showColorPicker();
            }
        });
        // populateCategories adds rows to texturesContainer, so it runs after that lookup.
        populateCategories();

    }

    private void showColorPicker() {

        // A stored 0 is treated as unset and replaced by white. Because 0 is also
        // Color.TRANSPARENT, a saved fully transparent color comes back as white too.
        int textureColor = AppPreferences.getTextureColor(getContext());

        if (textureColor == 0) {
            textureColor = Color.WHITE;
        }

        final ColorPickerDialog colorDialog = new ColorPickerDialog(getActivity(), textureColor);
        colorDialog.setTitle(getString(R.string.msg_pickcolor));
        colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        // Saving first makes the next dialog open on this color.
                        AppPreferences.setTextureColor(getContext(), colorDialog.getColor());
                        // Clearing the texture makes a later OK report 0 instead of a texture that
                        // no longer matches the background.
                        selectedTexture = 0;

                        // The bitmap takes the size from setCropAspect, so the background matches
                        // the crop target.
                        Bitmap b = createSolidBitmap(cropWidth,
                                cropHeight, colorDialog.getColor());
                        listener.setBackground(b);
                    }
                });
        colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
        colorDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    /**
     * Stores the size used for solid backgrounds and for the cropper aspect extras, plus the
     * orientation flag passed to the cropper. Call it before the color or photo options are used.
     */
    public void setCropAspect(int width, int height, boolean isLand) {
        cropWidth = width;
        cropHeight = height;
        isLandscape = isLand;

    }

    /**
     * Implemented by the host activity. setBackground receives either a solid-color bitmap or a
     * cropped photo, onCategorySelected receives a texture drawable id on each tap, and
     * onTextureSelected and onCancel2 come from the OK and cancel buttons.
     */
    public interface TextureListener {
        void setBackground(Bitmap bitmap);

        void onCategorySelected(int resId);

        void onCancel2();

        void onTextureSelected(int selectedTexture);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The cropped image is read from the static CropperFragment.croppedBitmap, not from data,
        // and resultCode is not checked, so only a null bitmap is skipped.
        if (requestCode == 331) {
            Bitmap b = CropperFragment.croppedBitmap;
            if (b != null) {

                selectedTexture = 0;
                listener.setBackground(b);
            }
        } else if (requestCode == 341 && data != null) {
            String path = data.getStringExtra("path");

            if (!TextUtils.isEmpty(path)) {

                Intent i;
                // Both branches start CropperLibMainActivityLandscape. Only non-poster hosts add
                // IS_LANDSCAPE, so poster hosts leave that extra unset.
                if (getActivity() instanceof PosterEditFreeCollageScreen) {
                    i = new Intent(getActivity(), CropperLibMainActivityLandscape.class);
                }else{
                    i = new Intent(getActivity(), CropperLibMainActivityLandscape.class);
                    i.putExtra("IS_LANDSCAPE", isLandscape);
                }
                File f = new File(path);
                i.setData(Uri.fromFile(f));
                // Aspect values come from setCropAspect, so a crop started before it was called
                // gets 0 and 0.
                i.putExtra("ASPECT_WIDTH", cropWidth);
                i.putExtra("ASPECT_HEIGHT", cropHeight);


                i.putExtra("extra_cropper_rect", true);
                // This extra carries a drawable resource id, while the top bar extra below carries
                // a resolved color int.
                int color = R.drawable.selector_cropper_button;
                i.putExtra("background color for shape", color);
                i.putExtra("top bar background", getResources().getColor(R.color.colorPrimary));

                startActivityForResult(i, 331);
            }

        }

        // The superclass sees every result after the branches above have handled 331 and 341.
        super.onActivityResult(requestCode, resultCode, data);

    }

}
