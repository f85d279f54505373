/*
 * Builds a panel of text styling controls (font, color, shadow, opacity, size, line spacing,
 * curve, preset styles and bitmap textures), shows each change on two preview views, and reports
 * it to the hosting activity through TextPropertiesListener. onViewCreated reads the edit-mode
 * flag from the arguments, builds every panel through initViews, and then routes a click on the
 * keyboard option through onClick, which asks the host to edit the text. In edit mode,
 * setEditValues has to run before the view is created, because applyEditValues reads the values it
 * stores. onClick toggles one panel and hides the other panels. onDestroyView recycles the texture
 * arrays that initTextureGrid loaded.
 */
package com.km.cutpaste.crazaart.addText;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.km.cutpaste.textart.TextArtView;
import com.km.cutpaste.util.R;
import com.km.cutpaste.view.ColorPaletteSeekBar;

import app.texture.TextureAdapter;
import gb.ColorUtils;
import app.image.FontLoader;
import gesture.IndexListener;

import i9.FontColorListener;
import i9.OptionListBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class TextPropertiesFragment extends Fragment implements FontColorListener, View.OnClickListener {

    /**
     * Panel with the shade row for the text color, rebuilt on each move of the main color slider;
     * it is also closed by the done button.
     */
    private View colorsPanel;
    private AppCompatImageView arrowLeftIcon;
    private int[] colorsList;
    private TextView keyboardLabel;
    /**
     * Opacity supplied by setEditValues; in edit mode it becomes the starting progress of the
     * opacity seekbar.
     */
    private int opacity;
    private TextView sizeLabel;
    /**
     * Shadow values from setEditValues; applyEditValues applies them to the previews unchanged but
     * truncates them to int for the seekbars.
     */
    private float shadowRadius;
    private TextView fontLabel;
    private float shadowDx;
    private TextView colorLabel;
    private float shadowDy;
    private TextView shadowLabel;
    /**
     * Read from the "isEditMode" argument in onViewCreated; it decides whether initViews loads the
     * stored edit values or the default preview look.
     */
    private boolean isEditMode;
    private TextView alphaLabel;
    private View spacingOption;
    private TextView spacingLabel;
    private View spacingPanel;
    private TextView styleLabel;
    private TextView colorsLabel;
    private TextView curveLabel;
    /**
     * Drawable resource ids of the textures in the selected tab; the grid adapter shows this list
     * and the item click indexes into it by position, so the two must be replaced together.
     */
    private ArrayList<Integer> textureIds;
    private TextureAdapter textureAdapter;
    private View shaderOption;
    private View shaderPanel;
    /**
     * Parallel arrays: the preset at index i is labelled by the name at index i, and applyStyle
     * interprets that same index.
     */
    private int[] mPresetStyles;
    private String[] mStyleNames;
    private View styleOption;
    private View stylePanel;
    private View curvePanel;
    private View curveOption;
    private View fontOption;
    private View keyboardOption;
    private View colorOption;
    private View shadowOption;
    private View alphaOption;
    private View sizeOption;
    private View opacityPanel;
    private View sizePanel;
    /**
     * The two previews get the same color, font, alpha, shadow, shader and curve on every change,
     * so either one shows the current look.
     */
    private TextArtView shaderPreview;
    private TextArtView stylePreview;
    /**
     * Text from setText, copied into a preview only when the style or shader panel opens.
     */
    private String text;
    /**
     * Paint of the text being edited; applyEditValues reads its color, typeface, alpha and shader,
     * so it must be set before the view is built in edit mode.
     */
    private Paint editPaint;
    private SeekBar opacitySeekBar;
    private AppCompatImageView keyboardIcon;
    /**
     * Host activity, cast in initViews; every control reports to it.
     */
    private TextPropertiesListener listener;
    private AppCompatImageView sizeIcon;
    private View fontsPanel;
    private AppCompatImageView fontIcon;
    private SeekBar blurSeekBar;
    private AppCompatImageView colorIcon;
    private SeekBar xOffsetSeekBar;
    private AppCompatImageView shadowIcon;
    private SeekBar yOffsetSeekBar;
    private AppCompatImageView alphaIcon;
    private View shadowPanel;
    private AppCompatImageView spacingIcon;
    /**
     * Current shadow blur and offsets from the three shadow seekbars, each 0..25; every change
     * sends all three plus shadowColor as one shadow layer.
     */
    private int shadowBlur;
    private AppCompatImageView styleIcon;
    private int shadowX;
    private AppCompatImageView shaderIcon;
    private int shadowY;
    private AppCompatImageView curveIcon;
    private AppCompatImageView arrowRightIcon;
    /**
     * Shadow color shared by the shadow seekbars and the preset styles; the color row of the style
     * panel replaces it.
     */
    private int shadowColor = -16777216;
    /**
     * Line spacing derived from the spacing seekbar as progress / 10.
     */
    private float lineSpacing = 0.0F;
    final int spacingStep;
    /**
     * Upper bound of the spacing seekbar; with the division by 10 in its listener it caps
     * lineSpacing at 1.5.
     */
    private int maxSpacing;
    private final int minSpacing;
    private ArrayList<TypedArray> textureArrays;
    /**
     * Curve angle kept in -360..360 and offset by 360 to give the curve seekbar position.
     */
    private int curvingAngle;
    private final int curveStep;
    private final int maxCurveAngle;
    private final int minCurveAngle;
    /**
     * Index of the last preset applied, re-applied when the preset's shadow color changes.
     */
    private int styleIdx;

    /**
     * Sets the spacing and curve limits and defaults that initSpacingSeekBar and initCurveSeekBar
     * read.
     */
    public TextPropertiesFragment() {
        spacingStep = 1;
        maxSpacing = 15;
        minSpacing = 0;
        textureArrays = new ArrayList<>();
        curvingAngle = 0;
        curveStep = 1;
        maxCurveAngle = 360;
        minCurveAngle = -360;
        styleIdx = 0;
    }

    /**
     * Order matters here: the seekbar fields are found before applyEditValues uses them, and every
     * seekbar gets its starting progress before its listener is attached, so setting it does not
     * report to the host.
     */
    private void initViews(View parentView) {
        initIcons(parentView);
        // Both previews use the id txtPreview inside two included layouts, so the outer lookup
        // picks which preview is meant.
        stylePreview = (TextArtView) parentView.findViewById(R.id.view_text_preview_text_style)
                .findViewById(R.id.txtPreview);
        shaderPreview = (TextArtView) parentView.findViewById(R.id.view_text_preview_shader)
                .findViewById(R.id.txtPreview);
        // Setting a click listener makes the preview clickable, so taps on it are consumed by the
        // preview.
        stylePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });
        shaderPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });
        colorsList = getResources().getIntArray(R.array.colors_list);
        fontsPanel = parentView.findViewById(R.id.view_fonts);
        shadowPanel = parentView.findViewById(R.id.view_shadow);
        colorsPanel = parentView.findViewById(R.id.view_colors);
        (spacingOption = parentView.findViewById(R.id.ll_line_spacing)).setOnClickListener(this);
        spacingPanel = parentView.findViewById(R.id.view_line_spacing);
        (shaderOption = parentView.findViewById(R.id.ll_shader_option)).setOnClickListener(this);
        shaderPanel = parentView.findViewById(R.id.view_shader);
        (styleOption = parentView.findViewById(R.id.ll_style_option)).setOnClickListener(this);
        stylePanel = parentView.findViewById(R.id.view_style);
        curvePanel = parentView.findViewById(R.id.view_curve);
        opacityPanel = parentView.findViewById(R.id.view_text_opacity);
        (curveOption = parentView.findViewById(R.id.ll_curve)).setOnClickListener(this);
        (sizeOption = parentView.findViewById(R.id.ll_size_option)).setOnClickListener(this);
        sizePanel = parentView.findViewById(R.id.view_text_font_size);
        fontOption = parentView.findViewById(R.id.ll_font);
        keyboardOption = parentView.findViewById(R.id.ll_edit_text);
        colorOption = parentView.findViewById(R.id.ll_text_color);
        shadowOption = parentView.findViewById(R.id.ll_shadow);
        alphaOption = parentView.findViewById(R.id.ll_opacity);
        fontOption.setOnClickListener(this);
        keyboardOption.setOnClickListener(this);
        colorOption.setOnClickListener(this);
        shadowOption.setOnClickListener(this);
        alphaOption.setOnClickListener(this);
        LinearLayout leftArrow = (LinearLayout) parentView.findViewById(R.id.ll_left_option);
        LinearLayout rightArrow = (LinearLayout) parentView.findViewById(R.id.ll_right_option);
        HorizontalScrollView scrollView = (HorizontalScrollView) parentView.findViewById(R.id.horizontal_scroll_view);
        // View.OnScrollChangeListener exists from API 23 on; on older devices the arrows change
        // only when they are tapped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Show the arrow pointing to the side that still has hidden options
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The content is scrolled to its right end when the viewport's right edge,
                    // width + scrollX, reaches the child's right; for example width 400, child
                    // right 1000 and scrollX 600 give 1000 >= 1000, so only the left arrow shows.
                    if (scrollView.getChildCount() > 0) {
                        View child = scrollView.getChildAt(0);
                        if (scrollView.getWidth() + scrollX >= child.getRight()) {
                            leftArrow.setVisibility(View.VISIBLE);
                            rightArrow.setVisibility(View.GONE);
                        }
                    }
                    // At scrollX 0 the content is at its left end, so only the right arrow shows.
                    if (scrollX == 0) {
                        leftArrow.setVisibility(View.GONE);
                        rightArrow.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // Jumps to the start of the option row and swaps the arrows, so the arrows do not depend
        // on the scroll listener.
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.fullScroll(View.FOCUS_LEFT);
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.VISIBLE);
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.fullScroll(View.FOCUS_RIGHT);
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.GONE);
            }
        });
        // The texture grid reuses the id gridview_color; its background is made transparent from
        // the color resource.
        parentView.findViewById(R.id.gridview_color)
                .setBackgroundColor(getResources().getColor(R.color.transparent));
        // initShaderTabs also calls initTextureGrid, so the texture arrays and the adapter exist
        // before any tab can be selected.
        initSpacingSeekBar(parentView);
        initShaderTabs(parentView);
        initStyles(parentView);
        initSizeSeekBar(parentView);
        initCurveSeekBar(parentView);
        initColorSlider(parentView);
        // Fonts load off the main thread; the font row appears later, in onPostExecute.
        loadFonts();
        // The host activity must implement TextPropertiesListener, or this cast throws
        // ClassCastException; the seekbar listeners registered above read this field only when
        // they fire.
        listener = (TextPropertiesListener) getActivity();
        opacitySeekBar = (SeekBar) parentView.findViewById(R.id.seekbar_opacity);
        (blurSeekBar = (SeekBar) parentView.findViewById(R.id.seekbar_blur)).setMax(25);
        (xOffsetSeekBar = (SeekBar) parentView.findViewById(R.id.seekbar_xoffset)).setMax(25);
        (yOffsetSeekBar = (SeekBar) parentView.findViewById(R.id.seekbar_yoffset)).setMax(25);
        // Edit mode copies the stored paint and shadow into the previews; otherwise both previews
        // start with the accent color and a bundled script font from the assets.
        if (isEditMode) {
            applyEditValues();
        } else {
            stylePreview.setTextColor(getResources().getColor(R.color.colorAccent));
            stylePreview.getPaint().setColor(getResources().getColor(R.color.colorAccent));
            Typeface typeface = FontLoader.loadTypeface(getActivity(), "fonts/AlexBrush-Regular.ttf");
            stylePreview.setTypeface(typeface);
            stylePreview.getPaint().setTypeface(typeface);
            shaderPreview.setTypeface(typeface);
            shaderPreview.setTextColor(getResources().getColor(R.color.colorAccent));
            shaderPreview.getPaint().setTypeface(typeface);
            shaderPreview.getPaint().setColor(getResources().getColor(R.color.colorAccent));
            shaderPreview.invalidate();
            stylePreview.invalidate();
        }
        // The view alpha is progress divided by the bar's max, while the paint gets the raw
        // progress as its alpha; if the max were 255, progress 51 would give a view alpha of 0.2
        // and a paint alpha of 51.
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                listener.onOpacityChanged(progress);
                float alpha = progress / (float) bar.getMax();
                stylePreview.setAlpha(alpha);
                shaderPreview.setAlpha(alpha);
                stylePreview.getPaint().setAlpha(progress);
                shaderPreview.getPaint().setAlpha(progress);
                shaderPreview.invalidate();
                stylePreview.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {}

            @Override
            public void onStopTrackingTouch(SeekBar bar) {}
        });
        // Each shadow bar updates one component and then reapplies the full layer to both the
        // TextView and its Paint of each preview; for example blur 10 with x 5 and y 0 draws a
        // soft shadow shifted right.
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                shadowBlur = progress;
                stylePreview.setShadowLayer(shadowBlur, shadowX, shadowY, shadowColor);
                stylePreview.getPaint().setShadowLayer(shadowBlur, shadowX, shadowY, shadowColor);
                shaderPreview.setShadowLayer(shadowBlur, shadowX, shadowY, shadowColor);
                shaderPreview.getPaint().setShadowLayer(shadowBlur, shadowX, shadowY, shadowColor);
                shaderPreview.invalidate();
                stylePreview.invalidate();
                listener.onShadowChanged(shadowBlur, shadowX, shadowY, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {}

            @Override
            public void onStopTrackingTouch(SeekBar bar) {}
        });
        xOffsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                shadowX = progress;
                stylePreview.setShadowLayer(shadowBlur, shadowX, shadowY, shadowColor);
                stylePreview.getPaint().setShadowLayer(shadowBlur, shadowX, shadowY, shadowColor);
                shaderPreview.setShadowLayer(shadowBlur, shadowX, shadowY, shadowColor);
                shaderPreview.getPaint().setShadowLayer(shadowBlur, shadowX, shadowY, shadowColor);
                shaderPreview.invalidate();
                stylePreview.invalidate();
                listener.onShadowChanged(shadowBlur, shadowX, shadowY, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {}

            @Override
            public void onStopTrackingTouch(SeekBar bar) {}
        });
        yOffsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                shadowY = progress;
                stylePreview.setShadowLayer(shadowBlur, shadowX, shadowY, shadowColor);
                stylePreview.getPaint().setShadowLayer(shadowBlur, shadowX, shadowY, shadowColor);
                shaderPreview.setShadowLayer(shadowBlur, shadowX, shadowY, shadowColor);
                shaderPreview.getPaint().setShadowLayer(shadowBlur, shadowX, shadowY, shadowColor);
                shaderPreview.invalidate();
                stylePreview.invalidate();
                listener.onShadowChanged(shadowBlur, shadowX, shadowY, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {}

            @Override
            public void onStopTrackingTouch(SeekBar bar) {}
        });
        // The done button closes only the color panel, and only while it is on screen.
        parentView.findViewById(R.id.iv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (colorsPanel.isShown()) {
                    colorsPanel.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The selector tint and text color lists follow the selected state, which setSelected on an
     * option layout passes down to its icon and label; clearSelection and onClick drive that
     * state.
     */
    private void initIcons(View parentView) {
        keyboardIcon = (AppCompatImageView) parentView.findViewById(R.id.image_keyboard);
        sizeIcon = (AppCompatImageView) parentView.findViewById(R.id.image_size);
        fontIcon = (AppCompatImageView) parentView.findViewById(R.id.image_font);
        colorIcon = (AppCompatImageView) parentView.findViewById(R.id.image_color);
        shadowIcon = (AppCompatImageView) parentView.findViewById(R.id.image_shadow);
        alphaIcon = (AppCompatImageView) parentView.findViewById(R.id.image_opacity);
        spacingIcon = (AppCompatImageView) parentView.findViewById(R.id.image_spacing);
        styleIcon = (AppCompatImageView) parentView.findViewById(R.id.image_style);
        shaderIcon = (AppCompatImageView) parentView.findViewById(R.id.image_shader);
        curveIcon = (AppCompatImageView) parentView.findViewById(R.id.image_curve);
        arrowRightIcon = (AppCompatImageView) parentView.findViewById(R.id.image_arrow_right);
        arrowLeftIcon = (AppCompatImageView) parentView.findViewById(R.id.image_arrow_left);
        keyboardLabel = (TextView) parentView.findViewById(R.id.txt_keyboard);
        sizeLabel = (TextView) parentView.findViewById(R.id.txt_size);
        fontLabel = (TextView) parentView.findViewById(R.id.txt_font);
        colorLabel = (TextView) parentView.findViewById(R.id.txt_color);
        shadowLabel = (TextView) parentView.findViewById(R.id.txt_shadow);
        alphaLabel = (TextView) parentView.findViewById(R.id.txt_opacity);
        spacingLabel = (TextView) parentView.findViewById(R.id.txt_spacing);
        styleLabel = (TextView) parentView.findViewById(R.id.txt_style);
        colorsLabel = (TextView) parentView.findViewById(R.id.txt_color);
        curveLabel = (TextView) parentView.findViewById(R.id.txt_curve);
        keyboardIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_icon));
        sizeIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_icon));
        fontIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_icon));
        colorIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_icon));
        shadowIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_icon));
        alphaIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_icon));
        spacingIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_icon));
        styleIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_icon));
        shaderIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_icon));
        curveIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_icon));
        keyboardLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_text));
        sizeLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_text));
        fontLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_text));
        colorLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_text));
        shadowLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_text));
        alphaLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_text));
        spacingLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_text));
        styleLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_text));
        colorsLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_text));
        curveLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_text));
    }

    // Collects the bundled fonts plus the downloaded ones and fills the font list
    private void loadFonts() {
        // doInBackground fills the two lists on a worker thread and onPostExecute hands them to
        // the font row on the main thread; both check getActivity and getContext so nothing runs
        // after the fragment is detached.
        new AsyncTask<Void, Void, Void>() {
            ArrayList<String> fontNames = new ArrayList<>();
            ArrayList<String> fontPaths = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {
                if (getActivity() != null && getContext() != null) {
                    String[] names = getResources().getStringArray(R.array.font_names);
                    String[] paths = getResources().getStringArray(R.array.font_path);
                    // A null map of downloaded fonts is treated as empty, so only the bundled
                    // fonts are listed.
                    HashMap<String, String> downloadedFonts = FontLoader.loadSystemFonts();
                    if (downloadedFonts == null) downloadedFonts = new HashMap<>();
                    Set<String> keys = downloadedFonts.keySet();
                    // Bundled names and paths are paired by index, so the font_path array must
                    // have at least as many entries as font_names.
                    for (int i = 0; i < names.length; i++) {
                        fontNames.add(names[i]);
                        fontPaths.add(paths[i]);
                    }
                    for (String name : keys) {
                        String path = downloadedFonts.get(name);
                        // A downloaded entry with an empty path is dropped as a whole, which keeps
                        // fontNames and fontPaths at equal length and paired by index.
                        if (!TextUtils.isEmpty(path)) {
                            fontNames.add(name);
                            fontPaths.add(path);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (getActivity() != null && getContext() != null) {
                    // Each font item reports to this fragment, and a tap ends in onFontSelected
                    // with the path at the same index.
                    OptionListBuilder.addFontItems(getActivity(),
                            (LinearLayout) fontsPanel.findViewById(R.id.layout_items), TextPropertiesFragment.this,
                            fontNames, fontPaths);
                }
            }
        }.execute();
    }

    /**
     * Each color slider move rebuilds the shade row from the picked color; tapping a shade calls
     * onColorSelected on this fragment.
     */
    private void initColorSlider(View parentView) {
        ((ColorPaletteSeekBar) parentView.findViewById(R.id.colorSlider))
                .setOnColorChangeListener(new ColorPaletteSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChange(int colorBarPosition, int alphaBarPosition, int color) {
                int[] shades = ColorUtils.getColorShades(color);
                OptionListBuilder.addColorItems(getActivity(), (LinearLayout) colorsPanel.findViewById(R.id.layout_items),
                        TextPropertiesFragment.this, shades);
            }
        });
    }

    /**
     * The bar covers 720 steps so that the full -360..360 angle range fits in a non-negative
     * progress.
     */
    private void initCurveSeekBar(View parentView) {
        SeekBar curveSeekBar = (SeekBar) parentView.findViewById(R.id.seekbar_curve);
        curveSeekBar.setMax(720);
        // For example, the default angle 0 gives progress 360, the middle of the bar, and an edit
        // angle of -90 gives 270; the listener is attached after this, so the host is not called
        // here.
        curveSeekBar.setProgress(curvingAngle + 360);
        curveSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Progress 0..720 maps to an angle of -360..360
                curvingAngle = progress * 1 - 360;
                // Progress 270 yields an angle of -90, which goes to both previews and to the
                // host.
                shaderPreview.setCurvingAngle(curvingAngle);
                stylePreview.setCurvingAngle(curvingAngle);
                listener.onCurveChanged(curvingAngle);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {}

            @Override
            public void onStopTrackingTouch(SeekBar bar) {}
        });
    }

    /**
     * Progress starts at 50 before the listener is attached; changes go only to the host, and the
     * previews keep their size.
     */
    private void initSizeSeekBar(View parentView) {
        SeekBar sizeSeekBar = (SeekBar) parentView.findViewById(R.id.seekbar_font_size);
        sizeSeekBar.setProgress(50);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                listener.onSizeChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {}

            @Override
            public void onStopTrackingTouch(SeekBar bar) {}
        });
    }

    /**
     * With max 15 the bar gives lineSpacing 0.0 to 1.5 in steps of 0.1; for example progress 7
     * yields 0.7.
     */
    private void initSpacingSeekBar(View parentView) {
        SeekBar spacingSeekBar = (SeekBar) parentView.findViewById(R.id.seekbar_spacing);
        spacingSeekBar.setMax((maxSpacing + 0) / 1);
        spacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                lineSpacing = (progress * 1 + 0) / 10.0F;
                listener.onLineSpacingChanged(lineSpacing);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // On touch the bar is set back to the stored value, for example 0.7 becomes
                // progress 7, so the bar matches lineSpacing before the drag changes it.
                spacingSeekBar.setProgress(Math.round(lineSpacing * 10));
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {}
        });
    }

    /**
     * The three arrays are added in the same order as the shader tabs, so a tab position indexes
     * the matching array; the grid starts with the first array, and an entry that is not a
     * resource falls back to candy1.
     */
    private void initTextureGrid(View parentView) {
        GridView tileGrid = (GridView) parentView.findViewById(R.id.gridview_color);
        textureArrays.add(getResources().obtainTypedArray(R.array.image_ids_candy));
        textureArrays.add(getResources().obtainTypedArray(R.array.image_ids_hot_metal));
        textureArrays.add(getResources().obtainTypedArray(R.array.image_ids_text));
        textureIds = new ArrayList<>();
        for (int i = 0; i < textureArrays.get(0).length(); i++) {
            textureIds.add(Integer.valueOf(textureArrays.get(0).getResourceId(i, R.drawable.candy1)));
        }
        tileGrid.setAdapter(textureAdapter = new TextureAdapter(getActivity(), textureIds));
        tileGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bitmap is decoded from resources on each tap and mirror-tiled in both
                // directions; the same shader object goes to both preview paints and to the host.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), textureIds.get(position).intValue());
                Shader.TileMode mode;
                BitmapShader shader = new BitmapShader(bitmap, mode = Shader.TileMode.MIRROR, mode);
                shaderPreview.getPaint().setShader(shader);
                shaderPreview.invalidate();
                stylePreview.getPaint().setShader(shader);
                stylePreview.invalidate();
                listener.onShaderChanged(shader);
            }
        });
    }

    /**
     * applyStyle and the host both receive the index that OptionListBuilder reports for the tapped
     * preset.
     */
    private void initStyles(View parentView) {
        mPresetStyles = new int[]{R.style.soft_shadow, R.style.soft_shadow_below,
                R.style.glowing_text1, R.style.glowing_text2,
                R.style.spooky_text1, R.style.spooky_text2,
                R.style.outer_shadow};
        mStyleNames = new String[]{getString(R.string.soft_shadow),
                getString(R.string.soft_shadow_below), getString(R.string.glowing_text_1),
                getString(R.string.glowing_text_2), getString(R.string.spooky_text_1),
                getString(R.string.spooky_text_2), getString(R.string.outer_shadow)};
        View styleList = parentView.findViewById(R.id.view_text_style_list);
        View styleColors = parentView.findViewById(R.id.view_colors_text_style);
        OptionListBuilder.addStyleItems(getActivity(), (LinearLayout) styleList.findViewById(R.id.layout_items), new IndexListener() {
            @Override
            public void onIndexChanged(int style) {
                applyStyle(style);
                listener.onStyleSelected(style);
            }
        }, mPresetStyles, mStyleNames);
        ((ColorPaletteSeekBar) parentView.findViewById(R.id.colorSliderTextStyle))
                .setOnColorChangeListener(new ColorPaletteSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChange(int colorBarPosition, int alphaBarPosition, int color) {
                // A tapped shade becomes shadowColor and the current preset is re-applied so its
                // shadow takes the new color; font callbacks from this row are ignored.
                int[] shades = ColorUtils.getColorShades(color);
                OptionListBuilder.addColorItems(getActivity(), (LinearLayout) styleColors.findViewById(R.id.layout_items),
                        new FontColorListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                        shadowColor = selectedColor;
                        applyStyle(styleIdx);
                        listener.onStyleColorChanged(shadowColor);
                    }

                    @Override
                    public void onFontSelected(String fontPath) {}
                }, shades);
            }
        });
    }

    /**
     * The tabs are added in the order candy, hot metal, text, matching textureArrays, and
     * initTextureGrid runs before the tab listener so the adapter exists when a tab is selected.
     */
    private void initShaderTabs(View parentView) {
        TabLayout tabLayout = (TabLayout) parentView.findViewById(R.id.tab_layout_shader);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_candy));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_hotmetal));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_text));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        initTextureGrid(parentView);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A new list is built from the selected tab's array and handed to the adapter, and
                // the item click then reads the same list.
                textureIds = new ArrayList<>();
                for (int i = 0; i < textureArrays.get(tab.getPosition()).length(); i++) {
                    textureIds.add(Integer.valueOf(textureArrays.get(tab.getPosition())
                            .getResourceId(i, R.drawable.candy1)));
                }
                textureAdapter.setResourceIds(textureIds);
                textureAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
        });
    }

    /**
     * Unselects the option layouts listed here, which resets their icon and label colors through
     * the selectors.
     */
    private void clearSelection() {
        fontOption.setSelected(false);
        keyboardOption.setSelected(false);
        colorOption.setSelected(false);
        shadowOption.setSelected(false);
        alphaOption.setSelected(false);
        shaderOption.setSelected(false);
        styleOption.setSelected(false);
        curveOption.setSelected(false);
        sizeOption.setSelected(false);
    }

    /**
     * Each preset is a blur radius, x and y offset in shadowColor, set on both the TextView and
     * its Paint; for example index 3 gives a radius-15 glow centred on the text, and any index
     * outside 0..6 gets the values of index 0.
     */
    private void applyStyle(int styleIdx) {
        // These values do not change shadowBlur, shadowX or shadowY, so the next move of a shadow
        // seekbar replaces the preset's layer with the seekbar values.
        this.styleIdx = styleIdx;
        switch (styleIdx) {
            case 0:
                stylePreview.getPaint().setShadowLayer(1.5F, 3.0F, 3.0F, shadowColor);
                shaderPreview.getPaint().setShadowLayer(1.5F, 3.0F, 3.0F, shadowColor);
                stylePreview.setShadowLayer(1.5F, 3.0F, 3.0F, shadowColor);
                shaderPreview.setShadowLayer(1.5F, 3.0F, 3.0F, shadowColor);
                break;
            case 1:
                stylePreview.getPaint().setShadowLayer(1.5F, 3.0F, -3.0F, shadowColor);
                shaderPreview.getPaint().setShadowLayer(1.5F, 3.0F, -3.0F, shadowColor);
                stylePreview.setShadowLayer(1.5F, 3.0F, -3.0F, shadowColor);
                shaderPreview.setShadowLayer(1.5F, 3.0F, -3.0F, shadowColor);
                break;
            case 2:
                stylePreview.getPaint().setShadowLayer(10.0F, 0.0F, 0.0F, shadowColor);
                shaderPreview.getPaint().setShadowLayer(10.0F, 0.0F, 0.0F, shadowColor);
                stylePreview.setShadowLayer(10.0F, 0.0F, 0.0F, shadowColor);
                shaderPreview.setShadowLayer(10.0F, 0.0F, 0.0F, shadowColor);
                break;
            case 3:
                stylePreview.getPaint().setShadowLayer(15.0F, 0.0F, 0.0F, shadowColor);
                shaderPreview.getPaint().setShadowLayer(15.0F, 0.0F, 0.0F, shadowColor);
                stylePreview.setShadowLayer(15.0F, 0.0F, 0.0F, shadowColor);
                shaderPreview.setShadowLayer(15.0F, 0.0F, 0.0F, shadowColor);
                break;
            case 4:
                stylePreview.getPaint().setShadowLayer(4.0F, 1.0F, 1.0F, shadowColor);
                shaderPreview.getPaint().setShadowLayer(4.0F, 1.0F, 1.0F, shadowColor);
                stylePreview.setShadowLayer(4.0F, 1.0F, 1.0F, shadowColor);
                shaderPreview.setShadowLayer(4.0F, 1.0F, 1.0F, shadowColor);
                break;
            case 5:
                stylePreview.getPaint().setShadowLayer(7.0F, 5.0F, 9.0F, shadowColor);
                shaderPreview.getPaint().setShadowLayer(7.0F, 5.0F, 9.0F, shadowColor);
                stylePreview.setShadowLayer(7.0F, 5.0F, 9.0F, shadowColor);
                shaderPreview.setShadowLayer(7.0F, 5.0F, 9.0F, shadowColor);
                break;
            case 6:
                stylePreview.getPaint().setShadowLayer(20.0F, 0.0F, 0.0F, shadowColor);
                shaderPreview.getPaint().setShadowLayer(20.0F, 0.0F, 0.0F, shadowColor);
                stylePreview.setShadowLayer(20.0F, 0.0F, 0.0F, shadowColor);
                shaderPreview.setShadowLayer(20.0F, 0.0F, 0.0F, shadowColor);
                break;
            default:
                stylePreview.getPaint().setShadowLayer(1.5F, 3.0F, 3.0F, shadowColor);
                shaderPreview.getPaint().setShadowLayer(1.5F, 3.0F, 3.0F, shadowColor);
                stylePreview.setShadowLayer(1.5F, 3.0F, 3.0F, shadowColor);
                shaderPreview.setShadowLayer(1.5F, 3.0F, 3.0F, shadowColor);
                break;
        }
        stylePreview.invalidate();
        shaderPreview.invalidate();
    }

    /**
     * Runs inside initViews after the seekbar fields are set but before their listeners exist, so
     * these setProgress calls do not report to the host; editPaint must be non-null here.
     */
    private void applyEditValues() {
        opacitySeekBar.setProgress(opacity);
        // The float shadow values are truncated for the bars, so a radius of 3.7 shows as progress
        // 3 while the previews keep 3.7.
        blurSeekBar.setProgress((int) shadowRadius);
        xOffsetSeekBar.setProgress((int) shadowDx);
        yOffsetSeekBar.setProgress((int) shadowDy);
        stylePreview.getPaint().setColor(editPaint.getColor());
        stylePreview.setTextColor(editPaint.getColor());
        stylePreview.setTypeface(editPaint.getTypeface());
        stylePreview.getPaint().setTypeface(editPaint.getTypeface());
        stylePreview.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        // Paint alpha 0..255 becomes a view alpha of 0..1; for example 128 gives about 0.502.
        stylePreview.setAlpha(editPaint.getAlpha() / 255.0F);
        stylePreview.getPaint().setAlpha(editPaint.getAlpha());
        stylePreview.getPaint().setShader(editPaint.getShader());
        shaderPreview.getPaint().setColor(editPaint.getColor());
        shaderPreview.setTextColor(editPaint.getColor());
        shaderPreview.setTypeface(editPaint.getTypeface());
        shaderPreview.getPaint().setTypeface(editPaint.getTypeface());
        shaderPreview.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        shaderPreview.setAlpha(editPaint.getAlpha() / 255.0F);
        shaderPreview.getPaint().setAlpha(editPaint.getAlpha());
        shaderPreview.getPaint().setShader(editPaint.getShader());
        shaderPreview.setCurvingAngle(curvingAngle);
        stylePreview.setCurvingAngle(curvingAngle);
        shaderPreview.invalidate();
        stylePreview.invalidate();
    }

    /**
     * Clearing the shader first makes a texture chosen earlier stop covering the new solid color.
     */
    @Override
    public void onColorSelected(int color) {
        shaderPreview.getPaint().setShader(null);
        shaderPreview.getPaint().setColor(color);
        shaderPreview.setTextColor(color);
        stylePreview.getPaint().setShader(null);
        stylePreview.setTextColor(color);
        stylePreview.getPaint().setColor(color);
        stylePreview.invalidate();
        shaderPreview.invalidate();
        listener.onColorChanged(color);
    }

    @Override
    public void onFontSelected(String fontPath) {
        Typeface typeface = FontLoader.loadTypeface(getActivity(), fontPath);
        shaderPreview.setTypeface(typeface);
        stylePreview.setTypeface(typeface);
        shaderPreview.getPaint().setTypeface(typeface);
        stylePreview.getPaint().setTypeface(typeface);
        shaderPreview.invalidate();
        stylePreview.invalidate();
        listener.onTypefaceChanged(typeface);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            isEditMode = getArguments().getBoolean("isEditMode");
        }
        initViews(view);
        onClick(keyboardOption);
    }

    // Hides the panel that is currently open; returns false if none was open
    public boolean hideOpenPanel() {
        // Selection is cleared even when nothing is open; panels are checked in a fixed order and
        // only the first shown one is hidden, and isShown also needs the panel's ancestors to be
        // visible.
        clearSelection();
        if (spacingPanel.isShown()) {
            spacingPanel.setVisibility(View.GONE);
        } else if (shaderPanel.isShown()) {
            shaderPanel.setVisibility(View.GONE);
        } else if (stylePanel.isShown()) {
            stylePanel.setVisibility(View.GONE);
        } else if (curvePanel.isShown()) {
            curvePanel.setVisibility(View.GONE);
        } else if (fontsPanel.isShown()) {
            fontsPanel.setVisibility(View.GONE);
        } else if (colorsPanel.isShown()) {
            colorsPanel.setVisibility(View.GONE);
        } else if (shadowPanel.isShown()) {
            shadowPanel.setVisibility(View.GONE);
        } else if (opacityPanel.isShown()) {
            opacityPanel.setVisibility(View.GONE);
        } else {
            if (!sizePanel.isShown()) {
                return false;
            }
            sizePanel.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Only stores the values; they reach the controls when initViews runs applyEditValues in edit
     * mode, and the Paint is kept by reference.
     */
    public void setEditValues(int opacity, float shadowRadius, float shadowDx, float shadowDy, int shadowColor,
                              int curvingAngle, Paint editPaint) {
        this.opacity = opacity;
        this.shadowRadius = shadowRadius;
        this.shadowDx = shadowDx;
        this.shadowDy = shadowDy;
        this.shadowColor = shadowColor;
        this.editPaint = editPaint;
        this.curvingAngle = curvingAngle;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_curve:
                clearSelection();
                if (curvePanel.isShown()) {
                    curvePanel.setVisibility(View.GONE);
                } else {
                    curveOption.setSelected(true);
                    curvePanel.setVisibility(View.VISIBLE);
                }
                opacityPanel.setVisibility(View.GONE);
                shadowPanel.setVisibility(View.GONE);
                fontsPanel.setVisibility(View.GONE);
                colorsPanel.setVisibility(View.GONE);
                stylePanel.setVisibility(View.GONE);
                shaderPanel.setVisibility(View.GONE);
                spacingPanel.setVisibility(View.GONE);
                sizePanel.setVisibility(View.GONE);
                break;
            // The keyboard option leaves the panels as they are and only hands control to the
            // host.
            case R.id.ll_edit_text:
                clearSelection();
                listener.onEditText();
                break;
            case R.id.ll_font:
                clearSelection();
                if (fontsPanel.isShown()) {
                    fontsPanel.setVisibility(View.GONE);
                } else {
                    fontOption.setSelected(true);
                    fontsPanel.setVisibility(View.VISIBLE);
                }
                opacityPanel.setVisibility(View.GONE);
                shadowPanel.setVisibility(View.GONE);
                colorsPanel.setVisibility(View.GONE);
                stylePanel.setVisibility(View.GONE);
                shaderPanel.setVisibility(View.GONE);
                spacingPanel.setVisibility(View.GONE);
                curvePanel.setVisibility(View.GONE);
                sizePanel.setVisibility(View.GONE);
                break;
            case R.id.ll_line_spacing:
                clearSelection();
                opacityPanel.setVisibility(View.GONE);
                fontsPanel.setVisibility(View.GONE);
                shadowPanel.setVisibility(View.GONE);
                colorsPanel.setVisibility(View.GONE);
                curvePanel.setVisibility(View.GONE);
                stylePanel.setVisibility(View.GONE);
                shaderPanel.setVisibility(View.GONE);
                sizePanel.setVisibility(View.GONE);
                if (spacingPanel.isShown()) {
                    spacingPanel.setVisibility(View.GONE);
                    break;
                }
                spacingPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_opacity:
                clearSelection();
                if (opacityPanel.isShown()) {
                    opacityPanel.setVisibility(View.GONE);
                } else {
                    alphaOption.setSelected(true);
                    opacityPanel.setVisibility(View.VISIBLE);
                }
                fontsPanel.setVisibility(View.GONE);
                shadowPanel.setVisibility(View.GONE);
                colorsPanel.setVisibility(View.GONE);
                stylePanel.setVisibility(View.GONE);
                shaderPanel.setVisibility(View.GONE);
                spacingPanel.setVisibility(View.GONE);
                curvePanel.setVisibility(View.GONE);
                sizePanel.setVisibility(View.GONE);
                break;
            case R.id.ll_shader_option:
                clearSelection();
                opacityPanel.setVisibility(View.GONE);
                fontsPanel.setVisibility(View.GONE);
                shadowPanel.setVisibility(View.GONE);
                colorsPanel.setVisibility(View.GONE);
                curvePanel.setVisibility(View.GONE);
                stylePanel.setVisibility(View.GONE);
                sizePanel.setVisibility(View.GONE);
                if (shaderPanel.isShown()) {
                    shaderPanel.setVisibility(View.GONE);
                    break;
                }
                shaderOption.setSelected(true);
                // The preview gets the current text only when its panel opens, so a setText call
                // made later shows at the next opening.
                shaderPreview.setText(text);
                shaderPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_shadow:
                clearSelection();
                if (shadowPanel.isShown()) {
                    shadowPanel.setVisibility(View.GONE);
                } else {
                    shadowOption.setSelected(true);
                    shadowPanel.setVisibility(View.VISIBLE);
                }
                opacityPanel.setVisibility(View.GONE);
                fontsPanel.setVisibility(View.GONE);
                colorsPanel.setVisibility(View.GONE);
                stylePanel.setVisibility(View.GONE);
                shaderPanel.setVisibility(View.GONE);
                spacingPanel.setVisibility(View.GONE);
                curvePanel.setVisibility(View.GONE);
                sizePanel.setVisibility(View.GONE);
                break;
            case R.id.ll_size_option:
                clearSelection();
                opacityPanel.setVisibility(View.GONE);
                fontsPanel.setVisibility(View.GONE);
                shadowPanel.setVisibility(View.GONE);
                colorsPanel.setVisibility(View.GONE);
                curvePanel.setVisibility(View.GONE);
                stylePanel.setVisibility(View.GONE);
                shaderPanel.setVisibility(View.GONE);
                spacingPanel.setVisibility(View.GONE);
                if (sizePanel.isShown()) {
                    sizePanel.setVisibility(View.GONE);
                    break;
                }
                sizeOption.setSelected(true);
                sizePanel.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_style_option:
                clearSelection();
                opacityPanel.setVisibility(View.GONE);
                fontsPanel.setVisibility(View.GONE);
                shadowPanel.setVisibility(View.GONE);
                colorsPanel.setVisibility(View.GONE);
                curvePanel.setVisibility(View.GONE);
                shaderPanel.setVisibility(View.GONE);
                sizePanel.setVisibility(View.GONE);
                if (stylePanel.isShown()) {
                    stylePanel.setVisibility(View.GONE);
                    break;
                }
                styleOption.setSelected(true);
                stylePreview.setText(text);
                stylePanel.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_text_color:
                clearSelection();
                if (colorsPanel.isShown()) {
                    colorsPanel.setVisibility(View.GONE);
                } else {
                    colorOption.setSelected(true);
                    colorsPanel.setVisibility(View.VISIBLE);
                }
                opacityPanel.setVisibility(View.GONE);
                fontsPanel.setVisibility(View.GONE);
                shadowPanel.setVisibility(View.GONE);
                stylePanel.setVisibility(View.GONE);
                shaderPanel.setVisibility(View.GONE);
                spacingPanel.setVisibility(View.GONE);
                curvePanel.setVisibility(View.GONE);
                sizePanel.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_properties, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (TypedArray array : textureArrays) {
            array.recycle();
        }
        textureArrays.clear();
    }

    /**
     * The text is used only when the style or shader panel opens.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Callbacks the host activity must implement; the fragment calls them right after it updates
     * its own previews.
     */
    public interface TextPropertiesListener {
        /**
         * Receives the raw opacity seekbar progress.
         */
        void onOpacityChanged(int opacity);

        /**
         * Angle in -360..360 from the curve seekbar.
         */
        void onCurveChanged(int angle);

        void onEditText();

        /**
         * The same BitmapShader object set on both preview paints.
         */
        void onShaderChanged(Shader shader);

        void onTypefaceChanged(Typeface typeface);

        /**
         * Preset index as reported by the style list.
         */
        void onStyleSelected(int style);

        void onColorChanged(int color);

        /**
         * New shadow color of the preset styles.
         */
        void onStyleColorChanged(int color);

        /**
         * Raw size seekbar progress; the previews do not change with it.
         */
        void onSizeChanged(int size);

        /**
         * Blur and offsets from the shadow seekbars, each 0..25, with the current shadowColor.
         */
        void onShadowChanged(float radius, float dx, float dy, int color);

        /**
         * Spacing value 0.0..1.5 in steps of 0.1.
         */
        void onLineSpacingChanged(float spacing);
    }
}
