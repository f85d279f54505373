/*
 * Hosts a DrawingView for freehand drawing into a DrawingLayer kept in the shared EditSession
 * list. Without the "mode" extra, a new brush layer is created; with it, the selected existing
 * layer is edited and an unchanged copy is kept for undoing the whole edit. The seek bar and
 * colour dialog change the tool and re-apply it to the view. Done keeps the layer unless it has no
 * points; back discards the new layer or puts the saved copy back in place.
 */
package com.km.cutpaste.crazaart.drawing;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import ads.AdManager;
import brush.BrushTool;
import brush.DrawingLayer;
import brush.DrawingTool;
import colorpicker.ColorPickerDialog;
import app.image.loader.AppPreferences;
import app.session.EditSession;

import com.km.cutpaste.util.R;

public class DrawingActivity extends AppCompatActivity {

    static {
        // Runs once per process when the class loads, enabling vector drawables from resources
        // through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private SeekBar sizeSeekBar;
    private DrawingView drawingView;
    private DrawingLayer drawingLayer;
    private DrawingTool drawingTool;
    private RelativeLayout colorLayout;

    /**
     * True when an existing layer is being edited rather than a new one created.
     */
    private boolean layerMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (EditSession.getInstance().getBounds() != null) {
            // Orientation follows the frame's aspect: 800×600 bounds give landscape, while 600×800
            // or a square give portrait. Null bounds leave orientation unchanged.
            if (EditSession.getInstance().getBounds().width() > EditSession.getInstance().getBounds().height()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        setContentView(R.layout.activity_drawing);
        setupToolbar();

        drawingView = findViewById(R.id.drawingview);
        colorLayout = findViewById(R.id.colorRelative);
        sizeSeekBar = findViewById(R.id.seekbar_size);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (drawingTool != null) {
                    // Re-applying the tool makes the view create and register a layer if it has
                    // none yet.
                    drawingTool.setSize(i);
                    drawingView.setDrawingObject(drawingTool);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Defaults to brush mode when the extra is absent.
        layerMode = getIntent().getBooleanExtra("mode", false);

        if (!layerMode) {
            // The brush starts with the saved colour at size 20. The setDrawingObject call then
            // appends a new layer to the session list, because the view has none yet.
            drawingTool = new BrushTool();
            drawingTool.setColor(AppPreferences.getColor(this));
            drawingTool.setSize(20);

            if (drawingTool != null) {
                drawingView.setDrawingObject(drawingTool);
            }
        } else {
            // Layer mode expects the session's selected item to be a DrawingLayer.
            DrawingLayer layer = (DrawingLayer) EditSession.getInstance().getSelectedItem();

            // The view draws into the original layer in place; drawingLayer is a separate instance
            // kept for onBackPressed to restore.
            drawingLayer = new DrawingLayer(layer);
            drawingView.setDrawingLayer(layer);

            // The tool is taken from the copy() of the layer returned by getDrawingObject, so size
            // and colour changes start from it.
            drawingTool = drawingView.getDrawingObject().copy();
        }
        if (AdManager.isInterstitialReady(getApplication()))
            AdManager.showInterstitial(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    private void showColorPicker() {
        final ColorPickerDialog picker = new ColorPickerDialog(this,
                AppPreferences.getColor(this));

        picker.setTitle(getString(R.string.msg_pickcolor));
        picker.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        int color = picker.getColor();
                        // The chosen colour is saved so that the next brush starts with it.
                        AppPreferences.setColor(DrawingActivity.this, picker.getColor());

                        if (drawingTool != null) {
                            drawingTool.setColor(color);
                            drawingView.setDrawingObject(drawingTool);
                        } else {
                            // Without a tool, a new brush is made so the chosen colour still
                            // applies.
                            drawingTool = new BrushTool();
                            drawingTool.setColor(color);
                            drawingView.setDrawingObject(drawingTool);
                        }
                    }
                });
        picker.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        picker.show();
    }

    public void onClickColor(View view) {
        showColorPicker();
    }

    public void onClickDone(View view) {
        EditSession.getInstance().setModified(true);
        EditSession.getInstance().setReady(true);
        // A layer with no points is dropped, so no empty layer stays in the session list.
        if (drawingView.getDrawingObject() != null)
            if (drawingView.getDrawingObject().getPoints().size() <= 0)
                drawingView.removeCurrentLayer();
        finish();
    }

    public void onClickRedo(View view) {
        if (drawingView != null) {
            drawingView.redo();
        }
    }

    public void onClickUndo(View view) {
        if (drawingView != null) {
            drawingView.undo();
        }
    }

    @Override
    public void onBackPressed() {
        // Brush mode discards the layer created in this screen; layer mode puts the saved instance
        // back at the edited layer's list position.
        if (!layerMode)
            drawingView.removeCurrentLayer();
        else {
            drawingView.replaceLayer(drawingLayer);
        }
        if (AdManager.isInterstitialReady(getApplication()))
            AdManager.showInterstitial(this);
        super.onBackPressed();
    }

    public void onClickBrushSize(View view) {
        if (sizeSeekBar.getVisibility() == View.VISIBLE) {
            sizeSeekBar.setVisibility(View.INVISIBLE);
        } else {
            sizeSeekBar.setVisibility(View.VISIBLE);
        }
    }

    public void onClickBack(View view) {
        onBackPressed();
    }
}
