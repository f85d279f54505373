/*
 * Shows the collage editor's option bar and turns taps into calls on the host activity. onAttach
 * keeps the activity as a CollageOptionListener, onCreateView inflates the layout, and bindViews
 * looks up every icon and label and makes this fragment their click listener. onClick then maps
 * each view id to one listener method, so an option's icon and label lead to the same call. The
 * fragment also owns the visibility of toolLayout: the show-tool and gif options flip it before
 * notifying the host, and the host can read or set it directly.
 */
package app.cutout;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.km.cutpaste.util.R;

import ads.AdManager;
import ads.AdPrefs;

public class CollageOptionFragment extends Fragment implements
        View.OnClickListener {

    /**
     * Inflated layout root. bindViews looks every child up from it, so it must be set before
     * bindViews runs.
     */
    private View rootView;

    private AppCompatImageView openImageIcon;
    private TextView openImageText;
    private AppCompatImageView cutPhotoIcon;
    private AppCompatImageView freehandIcon;
    private AppCompatImageView stickerIcon;
    private AppCompatImageView textureIcon;
    private AppCompatImageView addTextIcon;
    private AppCompatImageView gifIcon;

    private TextView cutPhotoText;

    private TextView freehandText;

    private TextView stickerText;

    private TextView textureText;

    private TextView addTextText;

    private TextView gifText;

    private ImageView showToolIcon;
    private TextView showToolText;
    /**
     * Panel that toggleToolLayout, isToolLayoutVisible and setToolLayoutVisible read and write. It
     * is null until onCreateView has run, so those methods must not be called earlier.
     */
    private LinearLayout toolLayout;


    /**
     * Stays null when the activity does not implement CollageOptionListener. Every branch of
     * onClick calls it without a check, so the host must implement the interface.
     */
    private CollageOptionListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof CollageOptionListener) {
            listener = (CollageOptionListener) activity;
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_collage_option, container, false);
        bindViews();
        return rootView;
    }

    private void bindViews() {
        addTextIcon = (AppCompatImageView) rootView.findViewById(R.id.imageViewAddText);
        addTextText = (TextView) rootView.findViewById(R.id.textViewAddText);
        freehandIcon = (AppCompatImageView) rootView.findViewById(R.id.imageViewDrawFreehand);
        freehandText = (TextView) rootView.findViewById(R.id.textViewDrawFreehand);
        cutPhotoIcon = (AppCompatImageView) rootView.findViewById(R.id.imageViewCutPhoto);
        cutPhotoText = (TextView) rootView.findViewById(R.id.textViewCutPhoto);
        stickerIcon = (AppCompatImageView) rootView.findViewById(R.id.imageViewSticker);
        stickerText = (TextView) rootView.findViewById(R.id.textViewSticker);
        openImageIcon = (AppCompatImageView) rootView.findViewById(R.id.imageViewOpenImage);
        openImageText = (TextView) rootView.findViewById(R.id.textViewOpenImage);
        gifIcon = rootView.findViewById(R.id.imageViewGif);
        textureIcon = (AppCompatImageView) rootView.findViewById(R.id.imageViewTexture);
        textureText = (TextView) rootView.findViewById(R.id.textViewTexture);
        showToolIcon = (ImageView) rootView.findViewById(R.id.imageViewShowTool);
        showToolText = (TextView) rootView.findViewById(R.id.txt_ShowTool);
        toolLayout = (LinearLayout) rootView.findViewById(R.id.layout_tool);
        gifText = (TextView) rootView.findViewById(R.id.textViewGif);

        // The sticker icon shows ic_sticker only when AdPrefs.isAdFree returns false and
        // AdManager.isRewardReady returns true; any other combination shows
        // create_collage_stickers. The choice is made once per view creation, so a later change in
        // either state shows only after the view is rebuilt.
        if (!AdPrefs.isAdFree(getContext()) && AdManager.isRewardReady()) {
            stickerIcon.setImageResource(R.drawable.ic_sticker);
        } else {
            stickerIcon.setImageResource(R.drawable.create_collage_stickers);
        }
        // Each icon and its label route to onClick, which tells them apart only by view id.
        addTextIcon.setOnClickListener(this);
        freehandIcon.setOnClickListener(this);
        cutPhotoIcon.setOnClickListener(this);
        stickerIcon.setOnClickListener(this);
        openImageIcon.setOnClickListener(this);
        textureIcon.setOnClickListener(this);
        showToolIcon.setOnClickListener(this);
        gifIcon.setOnClickListener(this);
        showToolText.setOnClickListener(this);

        addTextText.setOnClickListener(this);
        freehandText.setOnClickListener(this);
        cutPhotoText.setOnClickListener(this);
        stickerText.setOnClickListener(this);
        openImageText.setOnClickListener(this);
        textureText.setOnClickListener(this);
        showToolText.setOnClickListener(this);
        gifText.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Ids not listed here fall through with no effect.
        switch (view.getId()) {
            case R.id.imageViewAddText:
                listener.addText();
                break;
            case R.id.textViewAddText:
                listener.addText();
                break;
            case R.id.imageViewDrawFreehand:
                listener.drawFreehand();
                break;
            case R.id.textViewDrawFreehand:
                listener.drawFreehand();
                break;
            // Opening gifs first flips toolLayout, the same as the show-tool option, and only then
            // calls openGif.
            case R.id.imageViewGif:
                toggleToolLayout();
                listener.openGif();
                break;
            case R.id.textViewGif:
                toggleToolLayout();
                listener.openGif();
                break;
            case R.id.imageViewCutPhoto:
                listener.cutPhoto();
                break;
            case R.id.textViewCutPhoto:
                listener.cutPhoto();
                break;
            // The local panel is flipped before toggleTools, so a host that calls
            // isToolLayoutVisible from that callback sees the new state.
            case R.id.imageViewShowTool:
                toggleToolLayout();
                listener.toggleTools();
                break;
            case R.id.imageViewSticker:
                listener.openStickerPicker();
                break;
            case R.id.textViewSticker:
                listener.openStickerPicker();
                break;
            case R.id.imageViewOpenImage:
                listener.openImage();
                break;
            case R.id.textViewOpenImage:
                listener.openImage();
                break;
            case R.id.imageViewTexture:
                listener.openTexturePicker();
                break;
            case R.id.textViewTexture:
                listener.openTexturePicker();
                break;
            case R.id.txt_ShowTool:
                toggleToolLayout();
                listener.toggleTools();
                break;
        }

    }

    /**
     * Anything other than VISIBLE counts as hidden: VISIBLE becomes INVISIBLE, while INVISIBLE or
     * GONE becomes VISIBLE. INVISIBLE keeps the panel's space, so the bar does not reflow when the
     * panel hides.
     */
    public void toggleToolLayout() {
        if (toolLayout.getVisibility() == View.VISIBLE) {
            toolLayout.setVisibility(View.INVISIBLE);
        } else
            toolLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * @return whether the tool layout is visible
     */
    public boolean isToolLayoutVisible() {
        // Only VISIBLE yields true; INVISIBLE and GONE both yield false.
        return toolLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * @param toolLayout the visibility to set on the tool layout
     */
    public void setToolLayoutVisible(int toolLayout) {
        // The value goes straight to setVisibility and the listener is not told, unlike the toggle
        // paths in onClick.
        this.toolLayout.setVisibility(toolLayout);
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
     * Implemented by the host activity. onClick calls six of these methods directly, while
     * toggleTools and openGif are called only after toolLayout has been flipped.
     */
    public interface CollageOptionListener {
        void addText();

        void drawFreehand();

        void openStickerPicker();

        void openTexturePicker();

        void toggleTools();


        void openGif();

        void cutPhoto();

        void openImage();


    }
}
