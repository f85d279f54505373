/*
 * Keeps a single working copy of one text's style in fields and treats those fields as the source
 * of truth. restoreState and the reset buttons write the fields directly, while the tool widgets
 * write them through listeners, and each change redraws the preview by rebuilding it from the
 * fields in updatePreview. refreshViews copies the fields back into the input and sliders with the
 * updating flag set, so those programmatic changes are not echoed back into the fields.
 * onViewCreated reads the arguments, wires every tool while the binding exists, asks the host for
 * values, and only then refreshes and opens the first tool. apply sends the fields unchanged to
 * the host.
 */
package textedit;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;
import com.km.cutpaste.util.R;

import java.util.ArrayList;
import java.util.List;

import app.databinding.TextPropertiesBinding;
import app.image.FontLoader;

/**
 * Text editor panel of the template editors (poster, free collage, postcard). It shows the text
 * on its own preview and offers tools chosen from the options bar: the text itself (with previous /
 * next text when the design holds several), fonts, colours and textures, shadow (blur, offset,
 * colour) and transformation (opacity, skew, curve). Apply hands every value to the host through
 * {@link EditorHost#applyTextEdit}; the close button and back (with no tool open) ask the host to
 * close the editor without changes. On start it asks the host for the selected text's values
 * ({@link EditorHost#updateTextEditor}, which answers with {@link #restoreState}).
 * Arguments: "isEditMode", "textCount" (texts in the design), "option" (id of the option button
 * to open first, -1 for none).
 */
public class TextEditFragment extends Fragment {

    /** The editor screen that owns the text being edited. */
    public interface EditorHost {
        /**
         * shaderIndex is a texture's drawable resource id, or -1 for a plain colour. navigateNext
         * is true whenever the next or the previous text button was tapped, and navigatePrevious
         * is true only for previous; Apply sends false for both.
         */
        void applyTextEdit(String content, int textColor, int shaderIndex, String typefaceName,
                           int opacity, float skewX, float skewY, int curve,
                           float shadowRadius, float shadowDx, float shadowDy, int shadowColor,
                           boolean navigateNext, boolean navigatePrevious);

        /** Pushes the selected text's values into the editor through restoreState. */
        void updateTextEditor();

        /**
         * Called by the close button, and by handleBack when no tool is open.
         */
        void closeTextEditor();
    }

    /** Live style changes of a text, as the editor screens take them. */
    public interface StyleListener {
        void setShadow(float radius, float dx, float dy, int color);

        void setShadowPreset(int presetType, int color);

        void setShadowColor(int color);

        void setOpacity(int alpha);

        void setSkew(float skewX, float skewY);

        void setCurve(int angle);

        void setPreviewText(String text);

        void setColor2(int color);

        void setShader2(Shader shader);

        void setTypeface(Typeface typeface);
    }

    /**
     * shaderIndex holds either this value or the resource id of the chosen texture drawable.
     */
    private static final int NO_TEXTURE = -1;
    /**
     * Slider ranges used by refreshViews: skew runs from -1 to 1, shadow offset from -25 to 25,
     * and blur from 0 to 25.
     */
    private static final float MAX_SKEW = 1f;
    private static final float MAX_OFFSET = 25f;
    private static final float MAX_BLUR = 25f;

    /**
     * Null before onCreateView and after onDestroyView; every method that can run outside that
     * window checks it first.
     */
    private TextPropertiesBinding binding;
    private boolean editMode;
    private int textCount;
    private int option = -1;

    /**
     * Defaults used until the host restores a text's values; opacity 255 is fully opaque.
     */
    private String text = "";
    private int textColor = Color.BLACK;
    private int shaderIndex = NO_TEXTURE;
    private String fontName;
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    private int shadowColor = Color.BLACK;
    private int curve;
    private float skewX;
    private float skewY;
    private int opacity = 255;
    /**
     * True while refreshViews writes into the widgets, so the watcher and slider listeners ignore
     * those writes. Without it, a restored shadowDx of 30 would be replaced by the slider's
     * clamped 25.
     */
    private boolean updating;

    /**
     * Without a view, the text is only stored and is shown by the refresh in onViewCreated.
     */
    public void setText(String text) {
        this.text = text != null ? text : "";
        if (binding != null) {
            refreshViews();
        }
    }

    /** Loads a text's values into the editor (call refreshViews to show them). */
    public void restoreState(String text, int textColor, int shaderIndex, String fontName,
                             float shadowRadius, float shadowDx, float shadowDy, int shadowColor,
                             int curve, float skewX, float skewY, int opacity) {
        // Only fields change here; onViewCreated calls refreshViews right after updateTextEditor,
        // so values restored during that call are shown.
        this.text = text != null ? text : "";
        this.textColor = textColor;
        // A 0 from the host counts as no texture, so 0 becomes -1; any other value is kept as a
        // texture id.
        this.shaderIndex = shaderIndex == 0 ? NO_TEXTURE : shaderIndex;
        this.fontName = fontName;
        this.shadowRadius = shadowRadius;
        this.shadowDx = shadowDx;
        this.shadowDy = shadowDy;
        this.shadowColor = shadowColor;
        this.curve = curve;
        this.skewX = skewX;
        this.skewY = skewY;
        this.opacity = opacity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager attaches the returned root.
        binding = TextPropertiesBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments, the defaults stand: not edit mode, 0 texts, and no tool open.
        if (getArguments() != null) {
            editMode = getArguments().getBoolean("isEditMode");
            textCount = getArguments().getInt("textCount", 0);
            option = getArguments().getInt("option", -1);
        }
        // The setups need the binding and register listeners before the refresh below, whose
        // writes those listeners then skip.
        setupOptions();
        setupTextContent();
        setupFonts();
        setupColors();
        setupShadow();
        setupTransformation();
        if (getActivity() instanceof EditorHost) {
            ((EditorHost) getActivity()).updateTextEditor();
        }
        // Refresh only after the host has had a chance to restore values, then open the requested
        // tool last.
        refreshViews();
        showTool(option);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Later calls to refreshViews, updatePreview or showTool then return early instead of
        // touching dead views.
        binding = null;
    }

    /** Shows the current values on the preview and the tools. */
    public void refreshViews() {
        if (binding == null) {
            return;
        }
        updating = true;
        EditText input = binding.toolTextContent.inputTextContent.getEditText();
        // The text is rewritten only when it differs, so a refresh while the user types leaves the
        // cursor alone; after a rewrite the cursor goes to the end.
        if (input != null && !input.getText().toString().equals(text)) {
            input.setText(text);
            input.setSelection(input.getText().length());
        }
        // Previous and next appear only in edit mode with at least two texts; for example a
        // textCount of 3 shows them and 1 hides them.
        boolean several = editMode && textCount > 1;
        binding.toolTextContent.btnNextText.setVisibility(several ? View.VISIBLE : View.GONE);
        binding.toolTextContent.btnPrevText.setVisibility(several ? View.VISIBLE : View.GONE);
        setSlider(binding.toolShadow.sliderBlur, 0, MAX_BLUR, shadowRadius);
        setSlider(binding.toolShadow.layoutTabHeight.sliderHeightX, -MAX_OFFSET, MAX_OFFSET, shadowDx);
        setSlider(binding.toolShadow.layoutTabHeight.sliderHeightY, -MAX_OFFSET, MAX_OFFSET, shadowDy);
        setSlider(binding.toolTransformation.sliderOpacity, 0, 255, opacity);
        setSlider(binding.toolTransformation.sliderCurve, -360, 360, curve);
        setSlider(binding.toolTransformation.layoutTabSkew.sliderSkewX, -MAX_SKEW, MAX_SKEW, skewX);
        setSlider(binding.toolTransformation.layoutTabSkew.sliderSkewY, -MAX_SKEW, MAX_SKEW, skewY);
        // Cleared before the preview redraw so later user changes are taken again.
        updating = false;
        updatePreview();
    }

    /**
     * The Material Slider rejects a value outside its range, so the value is clamped into it, for
     * example a curve of 400 shows as 360. Step size 0 makes the slider continuous, so no value
     * has to fit a step.
     */
    private static void setSlider(Slider slider, float from, float to, float value) {
        slider.setValueFrom(from);
        slider.setValueTo(to);
        slider.setStepSize(0);
        slider.setValue(Math.max(from, Math.min(to, value)));
    }

    /**
     * Rebuilds the whole preview from the fields each time, so the order of earlier changes does
     * not matter.
     */
    private void updatePreview() {
        if (binding == null) {
            return;
        }
        com.km.postertemplate.TextArtView preview = binding.previewTextArtView;
        preview.setText(text);
        // fontName holds a font path; a missing or unloadable font falls back to the default
        // typeface.
        Typeface typeface = fontName != null ? FontLoader.loadTypeface(requireContext(), fontName) : null;
        preview.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
        // The old shader is cleared first, so picking a plain colour after a texture shows the
        // colour.
        preview.getPaint().setShader(null);
        preview.setTextColor(textColor);
        // A texture is drawn through the paint's shader over the text colour; a drawable that is
        // not a bitmap gives a null shader and leaves the plain colour.
        if (shaderIndex != NO_TEXTURE) {
            Shader shader = createTextureShader(shaderIndex);
            preview.getPaint().setShader(shader);
        }
        preview.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        // Opacity from 0 to 255 becomes the paint alpha, so 128 draws the text about half
        // transparent.
        preview.getPaint().setAlpha(opacity);
        preview.setSkew(skewX, skewY);
        preview.setCurvingAngle(curve);
        preview.invalidate();
    }

    /**
     * MIRROR tiling repeats the bitmap flipped in both directions across text larger than the
     * image.
     */
    private Shader createTextureShader(int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(requireContext(), drawableId);
        if (drawable instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) drawable).getBitmap();
            return new BitmapShader(b, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
        }
        return null;
    }

    // ----- options bar and tools

    private void setupOptions() {
        binding.actionCloseTextEdit.setOnClickListener(v -> close());
        binding.options.btnApplyTextStyle.setOnClickListener(v -> apply(false, false));
        // Only a newly checked button opens its tool; the unchecked event that comes with it is
        // ignored.
        binding.options.toggleGroupDefaultToolbar.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (isChecked) {
                showTool(checkedId);
            }
        });
    }

    /** Opens the tool of an option button id (the others are hidden); -1 hides them all. */
    private void showTool(int optionId) {
        // Each tool is shown only when its button id matches, so -1 or an unknown id hides every
        // tool.
        if (binding == null) {
            return;
        }
        binding.toolTextContent.getRoot().setVisibility(optionId == R.id.btn_change_text ? View.VISIBLE : View.GONE);
        binding.toolFonts.getRoot().setVisibility(optionId == R.id.btn_font ? View.VISIBLE : View.GONE);
        binding.toolColors.getRoot().setVisibility(optionId == R.id.btn_shader ? View.VISIBLE : View.GONE);
        binding.toolShadow.getRoot().setVisibility(optionId == R.id.btn_shadow ? View.VISIBLE : View.GONE);
        binding.toolTransformation.getRoot().setVisibility(optionId == R.id.btn_text_style ? View.VISIBLE : View.GONE);
        // The button is checked only if it is not already checked and belongs to the group.
        // Checking fires the listener, which calls back into this method with the same id and then
        // stops because that button is checked.
        if (optionId != -1 && binding.options.toggleGroupDefaultToolbar.getCheckedButtonId() != optionId
                && binding.options.toggleGroupDefaultToolbar.findViewById(optionId) != null) {
            binding.options.toggleGroupDefaultToolbar.check(optionId);
        }
    }

    private boolean isToolOpen() {
        return binding.toolTextContent.getRoot().getVisibility() == View.VISIBLE
                || binding.toolFonts.getRoot().getVisibility() == View.VISIBLE
                || binding.toolColors.getRoot().getVisibility() == View.VISIBLE
                || binding.toolShadow.getRoot().getVisibility() == View.VISIBLE
                || binding.toolTransformation.getRoot().getVisibility() == View.VISIBLE;
    }

    /** Back: an open tool closes first; otherwise the editor closes without changes. */
    public void handleBack() {
        // clearChecked raises only unchecked events, which the listener ignores, so the tools are
        // hidden explicitly.
        if (binding != null && isToolOpen()) {
            binding.options.toggleGroupDefaultToolbar.clearChecked();
            showTool(-1);
            return;
        }
        close();
    }

    /**
     * With a host that is not an EditorHost, closing does nothing.
     */
    private void close() {
        if (getActivity() instanceof EditorHost) {
            ((EditorHost) getActivity()).closeTextEditor();
        }
    }

    /**
     * Sends the working fields as they stand, even if no tool changed them.
     */
    private void apply(boolean navigate, boolean previous) {
        if (getActivity() instanceof EditorHost) {
            ((EditorHost) getActivity()).applyTextEdit(text, textColor,
                    shaderIndex == NO_TEXTURE ? NO_TEXTURE : shaderIndex, fontName, opacity, skewX, skewY, curve,
                    shadowRadius, shadowDx, shadowDy, shadowColor, navigate, previous);
        }
    }

    private void setupTextContent() {
        EditText input = binding.toolTextContent.inputTextContent.getEditText();
        if (input != null) {
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Skips the rewrite made by refreshViews, which already holds the same text.
                    if (!updating) {
                        text = s.toString();
                        updatePreview();
                    }
                }
            });
        }
        // The current values are applied before the host moves to the next or previous text.
        binding.toolTextContent.btnNextText.setOnClickListener(v -> apply(true, false));
        binding.toolTextContent.btnPrevText.setOnClickListener(v -> apply(true, true));
    }

    private void setupFonts() {
        // The two arrays pair by index into display name and font path; extra entries are dropped,
        // so 10 names with 9 paths give 9 fonts.
        final String[] names = getResources().getStringArray(R.array.font_names);
        final String[] paths = getResources().getStringArray(R.array.font_path);
        TabLayout tabs = binding.toolFonts.toolTabLayout;
        // The tab is added only when the layout brings none.
        if (tabs.getTabCount() == 0) {
            tabs.addTab(tabs.newTab().setText(R.string.textart_fonts));
        }
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < Math.min(names.length, paths.length); i++) {
            items.add(new String[]{names[i], paths[i]});
        }
        // Each row draws its name in its own font, so the list previews the fonts.
        setList(binding.toolFonts.recycler, items, new ItemBinder() {
            @Override
            public View create(ViewGroup parent) {
                TextView tv = new TextView(parent.getContext());
                int pad = dp(8);
                tv.setPadding(pad * 2, pad, pad * 2, pad);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(18);
                return tv;
            }

            @Override
            public void bind(View view, Object item) {
                String[] font = (String[]) item;
                TextView tv = (TextView) view;
                tv.setText(font[0]);
                Typeface tf = FontLoader.loadTypeface(view.getContext(), font[1]);
                tv.setTypeface(tf != null ? tf : Typeface.DEFAULT);
            }

            @Override
            public void onClick(Object item) {
                // The path, not the display name, is stored, because updatePreview and the host
                // load fonts by it.
                fontName = ((String[]) item)[1];
                updatePreview();
            }
        });
    }

    private void setupColors() {
        final TabLayout tabs = binding.toolColors.toolTabLayout;
        // Tab positions must stay in this order: plain colours, then the three texture sets that
        // showColorTab maps by position.
        if (tabs.getTabCount() == 0) {
            tabs.addTab(tabs.newTab().setText(R.string.textart_color));
            tabs.addTab(tabs.newTab().setText(R.string.tab_candy));
            tabs.addTab(tabs.newTab().setText(R.string.tab_hotmetal));
            tabs.addTab(tabs.newTab().setText(R.string.tab_text));
        }
        // The plain colours are listed before any tab event arrives.
        showColorTab(0);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showColorTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /** Tab 0 lists plain colours; tabs 1..3 the texture sets (candy, hot metal, text). */
    private void showColorTab(int position) {
        List<Object> items = new ArrayList<>();
        if (position == 0) {
            for (int c : getResources().getIntArray(R.array.colors_list)) {
                items.add(c);
            }
            // Picking a colour drops any texture so the plain colour shows.
            setList(binding.toolColors.recycler, items, swatchBinder(color -> {
                textColor = color;
                shaderIndex = NO_TEXTURE;
                updatePreview();
            }));
            return;
        }
        int[] arrays = {R.array.image_ids_candy, R.array.image_ids_hot_metal, R.array.image_ids_text};
        // Positions 1 to 3 pick the candy, hot metal and text arrays; any higher position uses the
        // last, so position 5 gives index min(4, 2) = 2.
        TypedArray typed = getResources().obtainTypedArray(arrays[Math.min(position - 1, arrays.length - 1)]);
        for (int i = 0; i < typed.length(); i++) {
            int id = typed.getResourceId(i, 0);
            // getResourceId returns the default 0 for an entry that is not a resource, and such
            // entries are skipped.
            if (id != 0) {
                items.add(new int[]{id});
            }
        }
        // The TypedArray must be recycled after its ids are read.
        typed.recycle();
        setList(binding.toolColors.recycler, items, new ItemBinder() {
            @Override
            public View create(ViewGroup parent) {
                ImageView iv = new ImageView(parent.getContext());
                iv.setLayoutParams(new RecyclerView.LayoutParams(dp(48), dp(48)));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setPadding(dp(4), dp(4), dp(4), dp(4));
                return iv;
            }

            @Override
            public void bind(View view, Object item) {
                ((ImageView) view).setImageResource(((int[]) item)[0]);
            }

            @Override
            public void onClick(Object item) {
                // The texture id replaces the shader while the text colour stays as it was.
                shaderIndex = ((int[]) item)[0];
                updatePreview();
            }
        });
    }

    private void setupShadow() {
        final TabLayout tabs = binding.toolShadow.tabLayoutShadow;
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showShadowTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Only a layout with at least two tabs gets its panels synced; no selection (-1) counts as
        // tab 0.
        if (tabs.getTabCount() >= 2) {
            showShadowTab(tabs.getSelectedTabPosition() < 0 ? 0 : tabs.getSelectedTabPosition());
        }
        // Each offset slider writes its field directly in the range -25 to 25, and blur in 0 to
        // 25.
        binding.toolShadow.sliderBlur.addOnChangeListener((slider, value, fromUser) -> {
            if (!updating) {
                shadowRadius = value;
                updatePreview();
            }
        });
        binding.toolShadow.layoutTabHeight.sliderHeightX.addOnChangeListener((slider, value, fromUser) -> {
            if (!updating) {
                shadowDx = value;
                updatePreview();
            }
        });
        binding.toolShadow.layoutTabHeight.sliderHeightY.addOnChangeListener((slider, value, fromUser) -> {
            if (!updating) {
                shadowDy = value;
                updatePreview();
            }
        });
        // Each reset sets its field and then refreshes, which moves the slider back while updating
        // is set, so the listener does not write the value again.
        binding.toolShadow.btnBlurReset.setOnClickListener(v -> {
            shadowRadius = 0;
            refreshViews();
        });
        binding.toolShadow.layoutTabHeight.btnHeightXReset.setOnClickListener(v -> {
            shadowDx = 0;
            refreshViews();
        });
        binding.toolShadow.layoutTabHeight.btnHeightYReset.setOnClickListener(v -> {
            shadowDy = 0;
            refreshViews();
        });
        List<Object> colors = new ArrayList<>();
        for (int c : getResources().getIntArray(R.array.colors_list)) {
            colors.add(c);
        }
        // Shadow swatches use the same palette as the colour tab but change only the shadow
        // colour.
        setList(binding.toolShadow.recyclerShadow, colors, swatchBinder(color -> {
            shadowColor = color;
            updatePreview();
        }));
    }

    /** Shadow tab 0 is the blur, tab 1 the offset. */
    private void showShadowTab(int position) {
        binding.toolShadow.layoutTabBlur.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        binding.toolShadow.layoutTabHeight.getRoot().setVisibility(position == 1 ? View.VISIBLE : View.GONE);
    }

    private void setupTransformation() {
        final TabLayout tabs = binding.toolTransformation.tabLayoutTransformation;
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTransformationTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Only a layout with at least three tabs gets its panels synced; no selection counts as
        // tab 0.
        if (tabs.getTabCount() >= 3) {
            showTransformationTab(tabs.getSelectedTabPosition() < 0 ? 0 : tabs.getSelectedTabPosition());
        }
        binding.toolTransformation.sliderOpacity.addOnChangeListener((slider, value, fromUser) -> {
            if (!updating) {
                // The slider is continuous, so the value is rounded, for example 127.6 gives an
                // opacity of 128.
                opacity = Math.round(value);
                updatePreview();
            }
        });
        binding.toolTransformation.sliderCurve.addOnChangeListener((slider, value, fromUser) -> {
            if (!updating) {
                // The curve angle is rounded to whole degrees within -360 to 360.
                curve = Math.round(value);
                updatePreview();
            }
        });
        binding.toolTransformation.layoutTabSkew.sliderSkewX.addOnChangeListener((slider, value, fromUser) -> {
            if (!updating) {
                skewX = value;
                updatePreview();
            }
        });
        binding.toolTransformation.layoutTabSkew.sliderSkewY.addOnChangeListener((slider, value, fromUser) -> {
            if (!updating) {
                skewY = value;
                updatePreview();
            }
        });
        binding.toolTransformation.btnOpacityReset.setOnClickListener(v -> {
            // 255 restores full opacity.
            opacity = 255;
            refreshViews();
        });
        binding.toolTransformation.btnCurveReset.setOnClickListener(v -> {
            curve = 0;
            refreshViews();
        });
        binding.toolTransformation.layoutTabSkew.btnSkewXReset.setOnClickListener(v -> {
            skewX = 0;
            refreshViews();
        });
        binding.toolTransformation.layoutTabSkew.btnSkewYReset.setOnClickListener(v -> {
            skewY = 0;
            refreshViews();
        });
    }

    /** Transformation tab 0 is the opacity, tab 1 the skew, tab 2 the curve. */
    private void showTransformationTab(int position) {
        binding.toolTransformation.layoutTabOpacity.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        binding.toolTransformation.layoutTabSkew.getRoot().setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        binding.toolTransformation.layoutTabCurve.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
    }

    // ----- small list helper

    private interface ColorPick {
        void onColor(int color);
    }

    /**
     * Each swatch is a 36 dp square with a 4 dp margin, filled with its colour; a tap hands that
     * colour to pick.
     */
    private ItemBinder swatchBinder(final ColorPick pick) {
        return new ItemBinder() {
            @Override
            public View create(ViewGroup parent) {
                View v = new View(parent.getContext());
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(dp(36), dp(36));
                lp.setMargins(dp(4), dp(4), dp(4), dp(4));
                v.setLayoutParams(lp);
                return v;
            }

            @Override
            public void bind(View view, Object item) {
                view.setBackground(new ColorDrawable((Integer) item));
            }

            @Override
            public void onClick(Object item) {
                pick.onColor((Integer) item);
            }
        };
    }

    /**
     * setList creates a view for each holder with create, fills it with bind on every rebind, and
     * calls onClick with the item at the tapped position.
     */
    private interface ItemBinder {
        View create(ViewGroup parent);

        void bind(View view, Object item);

        void onClick(Object item);
    }

    private void setList(RecyclerView recycler, final List<Object> items, final ItemBinder binder) {
        // Each call replaces the layout manager and adapter, so switching colour tabs rebuilds the
        // list from scratch.
        recycler.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(binder.create(parent)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
                binder.bind(holder.itemView, items.get(position));
                holder.itemView.setOnClickListener(v -> {
                    // The position is read when the click happens, because a recycled holder may
                    // now show another item; NO_POSITION means the holder is not bound to any
                    // item, and the click is ignored.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        binder.onClick(items.get(pos));
                    }
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
    }

    /**
     * Converts dp to pixels rounded to the nearest pixel, for example dp(8) is 16 px at density
     * 2.0 and dp(36) is 54 px at density 1.5.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
