/*
 * Turns styled text into a picture layer of the shared EditSession. Each TextPropertiesFragment
 * callback restyles the TextArtView preview right away. The shadow radius, offsets and colour are
 * also kept in fields, so a shadow preset and a later colour pick combine instead of replacing
 * each other. Done draws the laid-out preview into a transparent bitmap and wraps it in a
 * BitmapSticker2. It then either replaces the selected item at its list index or appends the new
 * sticker, and finally selects it and flags the session.
 */
package com.km.cutpaste.crazaart.addText;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.km.cutpaste.stickerview.BitmapSticker2;
import com.km.cutpaste.textart.TextArtView;
import com.km.cutpaste.util.R;

import app.session.EditSession;

/**
 * Text layer editor of the scene maker. The text and its look are set through
 * TextPropertiesFragment and shown on a preview; Done renders the preview into a bitmap layer
 * (BitmapSticker2) centred in the scene. With extra "mode" true the selected text layer is
 * replaced in place (a layer keeps only its picture, so its text starts anew); otherwise the layer
 * is added on top. Back leaves the session unchanged.
 */
public class EditTextScreen extends AppCompatActivity implements TextPropertiesFragment.TextPropertiesListener {

    /** Shadow presets of the style panel, by index: radius, dx, dy. */
    private static final float[][] STYLE_SHADOWS = {
            {1.5f, 3f, 3f}, {1.5f, 3f, -3f}, {10f, 0f, 0f}, {15f, 0f, 0f},
            {4f, 1f, 1f}, {7f, 5f, 9f}, {20f, 0f, 0f}};

    private TextArtView preview;
    private TextPropertiesFragment fragment;
    private boolean editMode;
    /**
     * The shadow colour starts as black, so a preset picked before any style colour gets a black
     * shadow.
     */
    private int shadowColor = Color.BLACK;
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        // Edit mode needs both the "mode" extra and a selected item that is a BitmapSticker2; any
        // other selection quietly falls back to adding a new layer.
        editMode = getIntent().getBooleanExtra("mode", false)
                && EditSession.getInstance().getSelectedItem() instanceof BitmapSticker2;
        preview = findViewById(R.id.textPreview);
        preview.setTextColor(getResources().getColor(R.color.colorAccent));
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDone();
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (savedInstanceState == null) {
            fragment = new TextPropertiesFragment();
            // The fragment starts with whatever text the preview holds from its layout, so both
            // sides begin in step.
            fragment.setText(preview.getText().toString());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        } else {
            // After recreation the fragment manager has already restored the fragment, so it is
            // looked up in the container instead of being created a second time.
            fragment = (TextPropertiesFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open style panel of the fragment, when hideOpenPanel reports that
        // it closed one; only otherwise does the screen leave.
        if (fragment != null && fragment.isAdded() && fragment.hideOpenPanel()) {
            return;
        }
        super.onBackPressed();
    }

    private void onClickDone() {
        // Empty text closes the screen without touching the session.
        if (TextUtils.isEmpty(preview.getText())) {
            finish();
            return;
        }
        Bitmap bitmap = renderPreview();
        // A null bitmap means the preview had no size yet, and nothing is added.
        if (bitmap == null) {
            finish();
            return;
        }
        BitmapSticker2 sticker = new BitmapSticker2(bitmap, getResources());
        RectF bounds = EditSession.getInstance().getBounds();
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Only wider-than-90% text is shrunk; narrower text keeps its pixel size. Example: bounds
        // 1000 wide and a bitmap of 1200x300 give s = 900 / 1200 = 0.75, so 900x225, centred on
        // the bounds. With no bounds, or a zero width, the rect stays at the origin at bitmap
        // size.
        if (bounds != null && bounds.width() > 0) {
            if (rect.width() > bounds.width() * 0.9f) {
                float s = bounds.width() * 0.9f / rect.width();
                rect.set(0, 0, rect.width() * s, rect.height() * s);
            }
            rect.offsetTo(bounds.centerX() - rect.width() / 2f, bounds.centerY() - rect.height() / 2f);
        }
        sticker.fitToRect(getResources(), rect);
        Object selected = EditSession.getInstance().getSelectedItem();
        // indexOf gives -1 when the selected item is no longer in the list, so even in edit mode
        // the sticker is then appended instead.
        int index = EditSession.getInstance().getItems().indexOf(selected);
        if (editMode && index >= 0) {
            EditSession.getInstance().getItems().set(index, sticker);
        } else {
            EditSession.getInstance().getItems().add(sticker);
        }
        // In both branches the new layer becomes the selection, and the session is marked modified
        // and ready.
        EditSession.getInstance().setSelectedItem(sticker);
        EditSession.getInstance().setModified(true);
        EditSession.getInstance().setReady(true);
        finish();
    }

    /** The preview's text drawn at its laid-out size on a transparent bitmap. */
    private Bitmap renderPreview() {
        int w = preview.getWidth();
        int h = preview.getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        // ARGB_8888 keeps the transparency around the glyphs. draw() uses the preview's current
        // paint, shader and shadow, so the layer looks exactly like the preview.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        preview.draw(canvas);
        return bitmap;
    }

    private void showTextInput() {
        final EditText input = new EditText(this);
        input.setText(preview.getText());
        input.setSelection(input.getText().length());
        new AlertDialog.Builder(this)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK writes the text to both the preview and the fragment so the two stay
                        // in step; Cancel changes neither.
                        String text = input.getText().toString();
                        preview.setText(text);
                        if (fragment != null) {
                            fragment.setText(text);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onOpacityChanged(int opacity) {
        // The opacity is clamped to the paint's 0..255 alpha range, so 300 becomes 255 and -5
        // becomes 0.
        preview.getPaint().setAlpha(Math.max(0, Math.min(255, opacity)));
        preview.invalidate();
    }

    @Override
    public void onCurveChanged(int angle) {
        preview.setCurvingAngle(angle);
        preview.invalidate();
    }

    @Override
    public void onEditText() {
        showTextInput();
    }

    @Override
    public void onShaderChanged(Shader shader) {
        // A shader on the paint overrides its colour; onColorChanged clears it for that reason.
        preview.getPaint().setShader(shader);
        preview.invalidate();
    }

    @Override
    public void onTypefaceChanged(Typeface typeface) {
        preview.setTypeface(typeface);
    }

    @Override
    public void onStyleSelected(int style) {
        // Indices outside the preset table are ignored. A preset keeps the current shadow colour;
        // for example, style 2 gives radius 10 with no offset.
        if (style >= 0 && style < STYLE_SHADOWS.length) {
            float[] s = STYLE_SHADOWS[style];
            onShadowChanged(s[0], s[1], s[2], shadowColor);
        }
    }

    @Override
    public void onColorChanged(int color) {
        preview.getPaint().setShader(null);
        preview.setTextColor(color);
    }

    @Override
    public void onStyleColorChanged(int color) {
        // Only the colour changes here; the radius and offsets of the last preset or shadow call
        // are reused.
        onShadowChanged(shadowRadius, shadowDx, shadowDy, color);
    }

    @Override
    public void onSizeChanged(int size) {
        // Sizes are in sp with a floor of 8, so 0 or a negative size shows as 8 sp.
        preview.setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.max(8, size));
    }

    @Override
    public void onShadowChanged(float radius, float dx, float dy, int color) {
        // Remembering all four values lets onStyleSelected and onStyleColorChanged each rebuild
        // the shadow while changing only their own part.
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        shadowColor = color;
        preview.setShadowLayer(radius, dx, dy, color);
        preview.invalidate();
    }

    @Override
    public void onLineSpacingChanged(float spacing) {
        preview.setLineSpacing(0f, 1f + spacing);
    }
}
