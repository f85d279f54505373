/*
 * Edits one piece of styled text and hands it back to the caller. Typing in the input refreshes a
 * TextArtView preview. Five pager tabs of option fragments report font, color, shader, shadow,
 * curve and spacing choices through the listener interfaces implemented here. Each style change is
 * applied twice: once to the preview view's own paint and once to a separate TextPaint field. That
 * way the standalone paint carries the same look when saveText wraps it in a TextItem and
 * publishes it through TextChangeBus. Leaving by back, home or save may first show an interstitial
 * ad when one is ready.
 */
package com.km.cutpaste.textart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ads.AdManager;
import app.texture.TextArtPagerAdapter;
import app.texture.TextChangeBus;
import app.texture.TextItem;
import gesture.ShaderListener;

public class AddTextScreen extends AppCompatActivity implements FontFragment.OnTypefaceSelectedListener,
        ColorFragment.OnColorSelectedListener, FontStyleFragment.StyleListener,
        ShaderListener, TextFormatFragment.FormatListener {

    private EditText textInput;
    private TextArtView textArtView;
    /**
     * Standalone copy of the preview's styling and the paint that saveText hands on. Any setter
     * that touches the preview paint must also touch this one, or the saved text will look
     * different from the preview.
     */
    private TextPaint textPaint;

    /**
     * Color used by every preset shadow in applyShadowStyle; it is changed only by
     * onColorSelected.
     */
    private int shadowColor = Color.GREEN;
    /**
     * Index of the last preset picked in onStyleSelected, reapplied whenever the shadow color
     * changes.
     */
    private int shadowStyle;
    /**
     * Last curve angle received from onCurveChanged; saveText reads it when building the item.
     */
    private int curveValue;
    private InputMethodManager inputMethodManager;

    static {
        // Runs once when the class loads and lets AppCompat inflate vector drawables from
        // resources for the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Copies the raw, untrimmed input into the preview; trimming happens only at save time.
     */
    private void updatePreview() {
        String content = textInput.getText().toString();
        textArtView.setText(content);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Home-button exit. No setResult call is made, so the caller receives RESULT_CANCELED.
     */
    private void dismissWithoutSaving() {
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial(this);
        }
        finish();
    }

    /**
     * Maps a preset index to a shadow radius and x/y offset in pixels, applied to both paints.
     * Preset 0 is a small shadow 3px right and down, and 1 is the same shifted up. Presets 2, 3, 4
     * and 6 are centered glows of radius 10, 15, 2 and 20, and 5 is a soft shadow at (5, 9). Any
     * other value falls back to preset 0.
     */
    private void applyShadowStyle(int style) {
        switch (style) {
            case 0:
                textArtView.setShadowLayer(1.5f, 3f, 3f, shadowColor);
                textPaint.setShadowLayer(1.5f, 3f, 3f, shadowColor);
                break;

            case 1:
                textArtView.setShadowLayer(1.5f, 3f, -3f, shadowColor);
                textPaint.setShadowLayer(1.5f, 3f, -3f, shadowColor);
                break;

            case 2:
                textArtView.setShadowLayer(10.0f, 0, 0, shadowColor);
                textPaint.setShadowLayer(10.0f, 0f, 0f, shadowColor);
                break;

            case 3:
                textArtView.setShadowLayer(15.0f, 0, 0, shadowColor);
                textPaint.setShadowLayer(15.0f, 0f, 0f, shadowColor);
                break;

            case 4:
                textArtView.setShadowLayer(2.0f, 0, 0, shadowColor);
                textPaint.setShadowLayer(2.0f, 0f, 0f, shadowColor);
                break;

            case 5:
                textArtView.setShadowLayer(7.0f, 5f, 9f, shadowColor);
                textPaint.setShadowLayer(7.0f, 5f, 9f, shadowColor);
                break;

            case 6:
                textArtView.setShadowLayer(20.0f, 0, 0, shadowColor);
                textPaint.setShadowLayer(20.0f, 0f, 0f, shadowColor);
                break;

            default:
                textArtView.setShadowLayer(1.5f, 3f, 3f, shadowColor);
                textPaint.setShadowLayer(1.5f, 3f, 3f, shadowColor);
                break;
        }
    }

    @Override
    public void onCurveChanged(int value) {
        // Only the preview uses the angle: TextArtView reads it in onDraw, and invalidate forces
        // that redraw at once.
        curveValue = value;
        textArtView.setCurvingAngle(value);
        textArtView.invalidate();
    }

    @Override
    public void onShaderChanged(Shader shader) {
        // Dropping focus triggers the input's focus listener, which hides the soft keyboard.
        textInput.clearFocus();
        // The same Shader object is set on both paints, so the preview and the saved text share
        // one gradient.
        textArtView.getPaint().setShader(shader);
        textPaint.setShader(shader);
        textArtView.invalidate();
    }

    @Override
    public void onStyleSelected(int style) {
        // A preset shadow replaces any shader, so gradients are dropped here and again inside
        // refreshShadow.
        textArtView.getPaint().setShader(null);
        textPaint.setShader(null);
        shadowStyle = style;
        refreshShadow(style);
    }

    @Override
    public void onTypefaceSelected(Typeface typeface) {
        textArtView.setTypeface(typeface);
        textPaint.setTypeface(typeface);
    }


    @Override
    public void onColorSelected2(int color) {
        // The shader is cleared first because a paint with a shader draws the shader rather than
        // its color. setTextColor is needed as well, since the TextView otherwise redraws with its
        // own stored text color.
        textPaint.setShader(null);
        textPaint.setColor(color);

        textArtView.getPaint().setShader(null);
        textArtView.getPaint().setColor(color);
        textArtView.invalidate();
        textArtView.setTextColor(color);
    }

    @Override
    public void onColorSelected(int color) {
        // Changes only the shadow color and re-runs the current preset, which also removes any
        // active shader. A custom shadow set by onFormatChanged is replaced by the preset here.
        shadowColor = color;
        refreshShadow(shadowStyle);
    }

    /**
     * Accepts the text only if it has at least one non-whitespace character; for example "  " is
     * rejected with a toast and the screen stays open. On success the result is RESULT_OK with an
     * empty intent, and the styled item travels through TextChangeBus rather than in the intent.
     */
    public void saveText() {
        boolean isValid;
        if (textArtView.getText() != null
                && textArtView.getText().toString().trim().length() > 0) {

            isValid = true;
        } else {
            isValid = false;
        }

        if (isValid) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);

            TextItem item = new TextItem();
            // The item gets this activity's TextPaint object itself, carrying all styling applied
            // up to now.
            item.setPaint(textPaint);
            item.setText(textArtView.getText().toString().trim());
            item.setColor(curveValue);
            TextChangeBus.getInstance().notifyChanged(item);

            if (AdManager.isInterstitialReady(getApplication())) {
                AdManager.showInterstitial(this);
            }

            finish();
        } else {
            Toast.makeText(
                    this,
                    com.km.cutpaste.util.R.string.msg_selecttext,
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }


    /**
     * Clears shaders on both paints before applying the preset, so callers end up with
     * plain-colored text plus the chosen shadow.
     */
    protected void refreshShadow(int style) {
        textArtView.getPaint().setShader(null);
        textPaint.setShader(null);
        applyShadowStyle(style);
    }

    @Override
    public void onBackPressed() {
        // Shows an ad if one is ready, then lets default back handling finish the activity without
        // setting a result.
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No window background is drawn behind the layout.
        getWindow().setBackgroundDrawable(null);
        setContentView(com.km.cutpaste.util.R.layout.activity_add_text);
        Toolbar toolbar = (Toolbar) findViewById(com.km.cutpaste.util.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Kept for the focus listener, which hides the keyboard through it.
        inputMethodManager = (InputMethodManager) getBaseContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        textInput = (EditText) findViewById(com.km.cutpaste.util.R.id.txtContent);
        textArtView = (TextArtView) findViewById(com.km.cutpaste.util.R.id.txtPreview);

        // The saved paint starts anti-aliased, dithered, white and at the preview's current pixel
        // text size, so it matches the preview before any option is chosen.
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setDither(true);
        textPaint.setTextSize(textArtView.getTextSize());
        textPaint.setColor(Color.WHITE);

        // Both paints start with a bundled asset font; createFromAsset throws if that asset is
        // missing.
        final Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/AlexBrush-Regular.ttf");
        textArtView.setTypeface(tf);
        textPaint.setTypeface(tf);

        // Shows any initial input before the listeners below are attached.
        updatePreview();

        SeekBar seekBarFontSize = (SeekBar) findViewById(com.km.cutpaste.util.R.id.seekBartxtsize);
        // Range is 0 to 150. setProgress runs before the listener is attached, so the initial 50
        // fires no callback and the text keeps its layout size until the bar is moved.
        seekBarFontSize.setMax(150);
        seekBarFontSize.setProgress(50);

        seekBarFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // TextView.setTextSize(float) reads the value in sp, while getTextSize returns
                // pixels, so the saved paint gets the scaled size. For example, progress 50 with a
                // scaled density of 2 gives 100px.
                textArtView.setTextSize(progress);
                textPaint.setTextSize(textArtView.getTextSize());
                textArtView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        textInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the preview always mirrors the input's current text.
                updatePreview();
            }
        });

        textInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyboard is hidden whenever the input loses focus, including when
                // onShaderChanged clears it.
                if (!hasFocus) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        final TabLayout tabs = (TabLayout) findViewById(com.km.cutpaste.util.R.id.tab_layout);


        // The adapter is given the tab count, and tab positions map directly to pager page indexes
        // in the listeners below.
        tabs.addTab(tabs.newTab().setText(com.km.cutpaste.util.R.string.textart_format));
        tabs.addTab(tabs.newTab().setText(com.km.cutpaste.util.R.string.textart_fonts));
        tabs.addTab(tabs.newTab().setText(com.km.cutpaste.util.R.string.textart_shader));
        tabs.addTab(tabs.newTab().setText(com.km.cutpaste.util.R.string.textart_color));
        tabs.addTab(tabs.newTab().setText(com.km.cutpaste.util.R.string.text_art_style));
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager pager = (ViewPager) findViewById(com.km.cutpaste.util.R.id.pager);

        final TextArtPagerAdapter adapter = new TextArtPagerAdapter(getSupportFragmentManager(), tabs.getTabCount());
        pager.setAdapter(adapter);

        // Moves the tab highlight when the user swipes; the tab listener below does the reverse,
        // moving the pager when a tab is tapped.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));

        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        // An interstitial may also appear as soon as the screen opens.
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.km.cutpaste.util.R.menu.menu_addtext_screen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home leaves without saving, and Done saves and leaves only for non-blank text. Both
        // cases still fall through to the superclass handler.
        if (id == android.R.id.home) {
            dismissWithoutSaving();
        } else if (id == com.km.cutpaste.util.R.id.action_done) {
            saveText();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFormatChanged(float shadowRadius, float distanceX, float distanceY, int shadowColor) {
        textArtView.setShadowLayer(shadowRadius, distanceX, distanceY, shadowColor);
        textPaint.setShadowLayer(shadowRadius, distanceX, distanceY, shadowColor);
    }

    @Override
    public void onSpacingChanged(float spacing) {
        textArtView.setLetterSpacing(spacing);
        textPaint.setLetterSpacing(spacing);
    }
}
