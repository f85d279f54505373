/*
 * Draws every EditSession item over a tiled background, clipped to the session bounds, and feeds
 * touches to a current DrawingLayer. When no layer is current, it creates one on the first touch
 * or tool change and appends it to the session list, so the layer draws last. DrawingActivity
 * chooses the current layer, forwards undo/redo, and removes or replaces the layer in the list
 * when the screen closes.
 */
package com.km.cutpaste.crazaart.drawing;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import brush.DrawingLayer;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.util.R;

import app.frame.FrameItem;

import app.session.EditSession;
import app.sticker2.BitmapSticker;
import app.sticker2.OverlayItem;
import app.sticker2.TextSticker;

public class DrawingView extends View {

    /**
     * Layer that receives touches, undo and redo; either passed in through setDrawingLayer or
     * created here and added to the session list.
     */
    private DrawingLayer currentLayer;

    private BitmapDrawable backgroundDrawable;

    public DrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground();
    }

    public DrawingView(Context context, AttributeSet attriDrawingViews) {
        super(context, attriDrawingViews);
        initBackground();
    }

    public DrawingView(Context context) {
        super(context);
        initBackground();
    }

    private void initBackground() {
        if (backgroundDrawable == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
            backgroundDrawable = new BitmapDrawable(getContext().getResources(), bitmap);
            backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    public void setDrawingObject(@NonNull Object drawingObject) {
        if (currentLayer == null) {
            // Sized to the view's current width and height and appended, so new strokes draw above
            // every existing item.
            currentLayer = new DrawingLayer(getContext(), getWidth(), getHeight());
            EditSession.getInstance().getItems().add(currentLayer);
        }

        currentLayer.setDrawingObject(drawingObject);
    }

    /**
     * Returns the current layer, which may be null before any touch or tool change.
     */
    public DrawingLayer getDrawingObject() {
        return currentLayer;
    }

    public void setDrawingLayer(DrawingLayer layer) {
        // The list is not touched here; the caller passes a layer that is already in the session
        // list.
        currentLayer = layer;
        invalidate();
    }

    public void removeCurrentLayer() {
        // List.remove(Object) removes the first matching entry; the contains check makes this a
        // no-op when the layer is absent.
        if (currentLayer != null && EditSession.getInstance().getItems().contains(currentLayer)) {
            EditSession.getInstance().getItems().remove(currentLayer);
        }
    }

    public void redo() {
        if (currentLayer != null) {
            currentLayer.redo();
            invalidate();
        }
    }

    public void undo() {
        if (currentLayer != null) {
            currentLayer.undo();
            invalidate();
        }
    }

    public void replaceLayer(DrawingLayer drawingLayer) {
        if (currentLayer != null && EditSession.getInstance().getItems().contains(currentLayer)) {
            int idx = EditSession.getInstance().getItems().indexOf(currentLayer);
            // Replacing in place keeps the layer's stacking position in the list.
            EditSession.getInstance().getItems().set(idx, drawingLayer);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clips to the frame set by the collage view, so drawing outside it is hidden.
        if (EditSession.getInstance().getBounds() != null) {
            canvas.save();
            canvas.clipRect(EditSession.getInstance().getBounds());
        }
        backgroundDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        backgroundDrawable.draw(canvas);

        int cnt = EditSession.getInstance().getItems().size();

        // A single pass in list order, so later items are painted over earlier ones, including
        // OverlayItems.
        for (int i = 0; i < cnt; i++) {
            try {
                if (EditSession.getInstance().getItems().get(i) instanceof BitmapSticker) {
                    ((BitmapSticker) EditSession.getInstance().getItems().get(i)).draw(canvas);
                } else if (EditSession.getInstance().getItems().get(i) instanceof TextSticker) {
                    ((TextSticker) EditSession.getInstance().getItems().get(i)).draw(canvas);
                } else if (EditSession.getInstance().getItems().get(i) instanceof OverlayItem) {
                    ((OverlayItem) EditSession.getInstance().getItems().get(i)).draw(canvas);
                } else if (EditSession.getInstance().getItems().get(i) instanceof DrawingLayer) {
                    ((DrawingLayer) EditSession.getInstance().getItems().get(i)).render(canvas);
                } else if (EditSession.getInstance().getItems().get(i) instanceof FrameItem) {
                    ((FrameItem) EditSession.getInstance().getItems().get(i)).render(canvas);
                }
            } catch (Exception e) {
                // Logged and skipped so one failing item does not stop the rest.
                FirebaseCrashlytics.getInstance().recordException(e);

            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first touch creates a layer when none was set, so drawing works even before a tool
        // is chosen.
        if (currentLayer == null) {
            currentLayer = new DrawingLayer(getContext(), getWidth(), getHeight());
            EditSession.getInstance().getItems().add(currentLayer);
        }

        currentLayer.onTouch(event);
        invalidate();
        // Consuming every event keeps MOVE and UP events coming to this view for the whole stroke.
        return true;
    }
}
