/*
 * Shows the cover editor's option bar and forwards taps to the host activity through
 * CoverOptionListener. onAttach keeps the activity as listener, onCreateView inflates
 * fragment_cover_option, and bindViews wires every icon and label to this fragment. onClick
 * dispatches by view id, so each option's icon and label give the same call. toolLayout is flipped
 * here only by the show-tool option, just before toggleTools reaches the host, and the host can
 * also read or set it through the public accessors. There is no gif option.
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

import androidx.fragment.app.Fragment;

import com.km.cutpaste.util.R;

import ads.AdManager;
import ads.AdPrefs;

public class CoverOptionFragment extends Fragment implements
        View.OnClickListener  {

    /**
     * bindViews resolves every child from this root, so onCreateView must assign it before calling
     * bindViews.
     */
    private View rootView;
    private ImageView openImageIcon;
    private TextView openImageText;
    private ImageView cutPhotoIcon;
    private ImageView freehandIcon;
    private ImageView stickerIcon;
    private ImageView textureIcon;
    private ImageView addTextIcon;

    private TextView cutPhotoText;

    private TextView freehandText;

    private TextView stickerText;

    private TextView textureText;

    private TextView addTextText;

    private ImageView showToolIcon;
    private TextView showToolText;
    /**
     * Null until onCreateView runs, so toggleToolLayout and both accessors depend on the view
     * existing.
     */
    private LinearLayout toolLayout;


    /**
     * Assigned only when the host activity implements CoverOptionListener. onClick uses it
     * unchecked in every branch, so a host without the interface makes any tap throw
     * NullPointerException.
     */
    private CoverOptionListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof CoverOptionListener) {
            listener = (CoverOptionListener) activity;
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Not attached here; the fragment manager places the returned view into container.
        rootView = inflater.inflate(R.layout.fragment_cover_option, container, false);
        bindViews();
        return rootView;
    }

    private void bindViews() {
        addTextIcon =  (ImageView) rootView.findViewById(R.id.imageViewAddText);
        addTextText = (TextView) rootView.findViewById(R.id.textViewAddText);
        freehandIcon = (ImageView) rootView.findViewById(R.id.imageViewDrawFreehand);
        freehandText = (TextView) rootView.findViewById(R.id.textViewDrawFreehand);
        cutPhotoIcon = (ImageView) rootView.findViewById(R.id.imageViewCutPhoto);
        cutPhotoText = (TextView) rootView.findViewById(R.id.textViewCutPhoto);
        stickerIcon = (ImageView) rootView.findViewById(R.id.imageViewSticker);
        stickerText = (TextView) rootView.findViewById(R.id.textViewSticker);
        openImageIcon =  (ImageView) rootView.findViewById(R.id.imageViewOpenImage);
        openImageText =  (TextView) rootView.findViewById(R.id.textViewOpenImage);
        textureIcon =  (ImageView) rootView.findViewById(R.id.imageViewTexture);
        textureText =  (TextView) rootView.findViewById(R.id.textViewTexture);
        showToolIcon =  (ImageView) rootView.findViewById(R.id.imageViewShowTool);
        showToolText =  (TextView) rootView.findViewById(R.id.txt_ShowTool);
        toolLayout = (LinearLayout) rootView.findViewById(R.id.layout_tool);

        // Decided once per view creation: ic_sticker appears only when isAdFree is false and
        // isRewardReady is true; otherwise create_collage_stickers appears.
        if(!AdPrefs.isAdFree(getContext()) && AdManager.isRewardReady()){
            stickerIcon.setImageResource(R.drawable.ic_sticker);
        }else
        {
            stickerIcon.setImageResource(R.drawable.create_collage_stickers);
        }
        // This fragment is the single click listener for all icons and labels, so adding an option
        // means adding both a lookup here and a case in onClick.
        addTextIcon.setOnClickListener(this);
        freehandIcon.setOnClickListener(this);
        cutPhotoIcon.setOnClickListener(this);
        stickerIcon.setOnClickListener(this);
        openImageIcon.setOnClickListener(this);
        textureIcon.setOnClickListener(this);
        showToolIcon.setOnClickListener(this);
        showToolText.setOnClickListener(this);

        addTextText.setOnClickListener(this);
        freehandText.setOnClickListener(this);
        cutPhotoText.setOnClickListener(this);
        stickerText.setOnClickListener(this);
        openImageText.setOnClickListener(this);
        textureText.setOnClickListener(this);
        showToolText.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Unlisted ids do nothing.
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
            case R.id.imageViewCutPhoto:
                listener.cutPhoto();
                break;
            case R.id.textViewCutPhoto:
                listener.cutPhoto();
                break;
            // The panel is flipped first, so the host's toggleTools callback already sees the
            // updated state through isToolLayoutVisible.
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
     * VISIBLE turns into INVISIBLE, and INVISIBLE or GONE turns into VISIBLE. INVISIBLE keeps the
     * panel's space in the layout.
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
        // INVISIBLE and GONE both report false.
        return toolLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * @param toolLayout the visibility to set on the tool layout
     */
    public void setToolLayoutVisible(int toolLayout) {
        // This sets the state without calling toggleTools, so the host is not notified.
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
     * The host activity implements this. onClick calls toggleTools only after the panel flips; the
     * other methods are called directly.
     */
    public interface CoverOptionListener {
        void addText();
        void drawFreehand();
        void openStickerPicker();
        void openTexturePicker();
        void toggleTools();



        void cutPhoto();

        void openImage();




    }
}
