/*
 * Draws a list of scene layers as they sit in the scene, scaled into this view. init loads a tiled
 * checkerboard once. onDraw maps the session bounds into the view, clips to them, paints the
 * checkerboard and then each list item through drawItem. An exception from one item is recorded
 * with Crashlytics and skipped, so the remaining layers still draw.
 */
package com.km.cutpaste.crazaart.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.stickerview.BitmapSticker2;
import com.km.cutpaste.util.R;

import java.util.ArrayList;
import java.util.List;

import app.session.EditSession;
import app.sticker2.BitmapSticker;
import app.sticker2.TextSticker;
import brush.DrawingLayer;

/**
 * Preview of a list of scene layers (in session order, later items on top) over a checkerboard.
 * The layers are laid out in the session's canvas coordinates; the session bounds are scaled to
 * fit the view and centred.
 */
public class SelectedLayerView extends View {

    /**
     * A raw list of any objects; items of types drawItem does not know are passed over.
     */
    private List layerList = new ArrayList();
    private BitmapDrawable checkerboard;

    public SelectedLayerView(Context context) {
        super(context);
        init();
    }

    public SelectedLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectedLayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Bitmap tile = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
        // If the tile resource fails to decode, layers draw with no background.
        if (tile != null) {
            checkerboard = new BitmapDrawable(getResources(), tile);
            checkerboard.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    /** The list is kept (not copied), so later changes to it show on the next draw. */
    public void setLayerList(List layers) {
        this.layerList = layers != null ? layers : new ArrayList();
    }

    public List getLayerList() {
        return layerList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF bounds = EditSession.getInstance().getBounds();
        // The save/restore pair keeps the scale, translation and clip from leaking into later
        // drawing of this canvas.
        canvas.save();
        if (bounds != null && bounds.width() > 0 && bounds.height() > 0) {
            // A scene point p lands at (p - bounds top-left) * scale + (dx, dy). Example: bounds
            // 0,0,1000,500 in a 500x500 view give scale min(0.5, 1) = 0.5, dx = 0, dy = (500 -
            // 250) / 2 = 125.
            float scale = Math.min(getWidth() / bounds.width(), getHeight() / bounds.height());
            float dx = (getWidth() - bounds.width() * scale) / 2f;
            float dy = (getHeight() - bounds.height() * scale) / 2f;
            canvas.translate(dx, dy);
            canvas.scale(scale, scale);
            canvas.translate(-bounds.left, -bounds.top);
            // The clip is set after the transforms, so it is in scene coordinates and hides
            // anything outside the scene.
            canvas.clipRect(bounds);
            if (checkerboard != null) {
                checkerboard.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
                checkerboard.draw(canvas);
            }
        } else if (checkerboard != null) {
            checkerboard.setBounds(0, 0, getWidth(), getHeight());
            checkerboard.draw(canvas);
        }
        for (Object item : layerList) {
            try {
                drawItem(canvas, item);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        canvas.restore();
    }

    /**
     * The types are tested in this order; an object matching none of the four draws nothing.
     */
    static void drawItem(Canvas canvas, Object item) {
        if (item instanceof BitmapSticker) {
            ((BitmapSticker) item).draw(canvas);
        } else if (item instanceof TextSticker) {
            ((TextSticker) item).draw(canvas);
        } else if (item instanceof DrawingLayer) {
            ((DrawingLayer) item).draw(canvas);
        } else if (item instanceof BitmapSticker2) {
            ((BitmapSticker2) item).draw(canvas);
        }
    }
}
