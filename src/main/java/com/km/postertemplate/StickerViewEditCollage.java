package com.km.postertemplate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.stickerview.TouchHandler;

import java.util.List;

import app.sticker.StickerItem;
import app.sticker.TextSticker;
import app.template.LayerManager;

/**
 * Canvas of the template editors (poster, free collage, postcard, profile frame). It draws the
 * LayerManager items (image layers as StickerItem, texts as TextSticker) over a background photo
 * or a tiled texture, clipped to the frame rect. One finger drags a layer, two fingers scale and
 * turn it (locked layers stay put). The StickerListener hears of a tap on a layer's delete icon
 * (as a removal from edit mode), of touches down and up on a layer, and of a tap on empty space
 * (the last layer leaves edit mode).
 */
public class StickerViewEditCollage extends View implements TouchHandler.StickerEventListener {

    /** What the host editor hears of touches on its layers. */
    public interface StickerListener {
        /** The layer's delete icon was tapped (fromEditMode true): the host removes the layer. */
        void onStickerSelectionChanged(Object object, boolean fromEditMode);

        /** The layer left edit mode (a tap on empty space after it was touched). */
        void onStickerEditModeChanged(Object object, boolean fromEditMode);

        void onStickerTouchDown(Object object);

        /** A tap (no drag) ended on the layer. */
        void onStickerTouchUp(Object object);
    }

    private final TouchHandler touchHandler = new TouchHandler(this);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint texturePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private RectF frameRect;
    private Bitmap backgroundImage;
    private Bitmap texture;
    private StickerListener listener;
    private Object touchedItem;
    private Object lastTouchedItem;
    private boolean dragged;
    private boolean iconHit;
    private float downX;
    private float downY;

    public StickerViewEditCollage(Context context) {
        super(context);
    }

    public StickerViewEditCollage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerViewEditCollage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnStickClickListener(StickerListener listener) {
        this.listener = listener;
    }

    /** The frame the design is drawn in; it clips drawing and is the area getFinalBitmap crops. */
    public void setFrameRect(RectF frameRect) {
        this.frameRect = frameRect;
        updateTextureShader();
        invalidate();
    }

    public RectF getFrameRect() {
        return frameRect;
    }

    /** A background photo, fitted to cover the frame (replaces any texture). */
    public void setBackgroundImage(Bitmap bitmap) {
        this.backgroundImage = bitmap;
        this.texture = null;
        texturePaint.setShader(null);
        invalidate();
    }

    /** A texture tiled over the frame (replaces any background photo). */
    public void setTexture(Bitmap bitmap) {
        this.texture = bitmap;
        this.backgroundImage = null;
        updateTextureShader();
        invalidate();
    }

    private void updateTextureShader() {
        if (texture == null || texture.isRecycled()) {
            texturePaint.setShader(null);
            return;
        }
        texturePaint.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    /** The layers, bottom first (the LayerManager list itself). */
    public List<Object> getImageList() {
        return LayerManager.getInstance().getItems();
    }

    public void addImage(Object item) {
        LayerManager.getInstance().getItems().add(item);
    }

    /**
     * Fits the last added image layer into the rect, turned by the rotation (radians). Other
     * layers (texts) lay themselves out.
     */
    public void fitImageToFrame(Context context, RectF rect, float rotation) {
        List<Object> items = getImageList();
        if (items.isEmpty() || rect == null) {
            return;
        }
        Object last = items.get(items.size() - 1);
        if (last instanceof StickerItem) {
            ((StickerItem) last).fitToRectRotated(context.getResources(), rect, rotation);
        }
        invalidate();
    }

    /** Recycles the image layers' bitmaps; called when the editor is destroyed. */
    public void releaseStickers() {
        for (Object item : getImageList()) {
            if (item instanceof StickerItem) {
                ((StickerItem) item).recycle();
            }
        }
    }

    /** The design as drawn, cropped to the frame (the whole view without a frame). */
    public Bitmap getFinalBitmap() {
        Bitmap full = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(full);
        drawDesign(canvas);
        if (frameRect == null) {
            return full;
        }
        int left = Math.max(0, (int) frameRect.left);
        int top = Math.max(0, (int) frameRect.top);
        int width = Math.min(full.getWidth() - left, (int) frameRect.width());
        int height = Math.min(full.getHeight() - top, (int) frameRect.height());
        if (width <= 0 || height <= 0) {
            return full;
        }
        Bitmap cropped = Bitmap.createBitmap(full, left, top, width, height);
        if (cropped != full) {
            full.recycle();
        }
        return cropped;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDesign(canvas);
    }

    private void drawDesign(Canvas canvas) {
        RectF area = frameRect != null ? frameRect : new RectF(0, 0, getWidth(), getHeight());
        canvas.save();
        canvas.clipRect(area);
        if (backgroundImage != null && !backgroundImage.isRecycled()) {
            float scale = Math.max(area.width() / backgroundImage.getWidth(), area.height() / backgroundImage.getHeight());
            float w = backgroundImage.getWidth() * scale;
            float h = backgroundImage.getHeight() * scale;
            RectF dst = new RectF(area.centerX() - w / 2f, area.centerY() - h / 2f, area.centerX() + w / 2f, area.centerY() + h / 2f);
            canvas.drawBitmap(backgroundImage, null, dst, bitmapPaint);
        } else if (texturePaint.getShader() != null) {
            canvas.drawRect(area, texturePaint);
        }
        for (Object item : getImageList()) {
            try {
                if (item instanceof StickerItem) {
                    ((StickerItem) item).draw(canvas);
                } else if (item instanceof TextSticker) {
                    ((TextSticker) item).draw(canvas);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragged = false;
                iconHit = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float slop = 10 * getResources().getDisplayMetrics().density;
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                    dragged = true;
                }
                break;
            default:
                break;
        }
        return touchHandler.onTouchEvent(event);
    }

    @Override
    public Object findItemAt(TouchHandler.TouchState touchState) {
        float x = touchState.getX();
        float y = touchState.getY();
        List<Object> items = getImageList();
        for (int i = items.size() - 1; i >= 0; i--) {
            Object item = items.get(i);
            if (item instanceof StickerItem) {
                StickerItem sticker = (StickerItem) item;
                if (sticker.hitDeleteIcon(x, y) || sticker.containsPoint(x, y)) {
                    return item;
                }
            } else if (item instanceof TextSticker) {
                TextSticker text = (TextSticker) item;
                if (text.isIconHit(x, y) || text.containsPoint(x, y)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public void fillState(Object item, TouchHandler.DrawCallback state) {
        if (item instanceof StickerItem) {
            StickerItem s = (StickerItem) item;
            state.set(s.getCenterX(), s.getCenterY(), true, (s.getScaleX() + s.getScaleY()) / 2f,
                    false, s.getScaleX(), s.getScaleY(), true, s.getRotation());
        } else if (item instanceof TextSticker) {
            TextSticker t = (TextSticker) item;
            state.set(t.getCenterX(), t.getCenterY(), true, (t.getScaleX() + t.getScaleY()) / 2f,
                    false, t.getScaleX(), t.getScaleY(), true, t.getRotation());
        }
    }

    @Override
    public boolean moveItem(Object item, TouchHandler.DrawCallback state, TouchHandler.TouchState touchState) {
        if (iconHit) {
            return false;
        }
        boolean moved = false;
        if (item instanceof StickerItem) {
            if (((StickerItem) item).isLocked()) {
                return false;
            }
            moved = ((StickerItem) item).applyPlacement(state);
        } else if (item instanceof TextSticker) {
            moved = ((TextSticker) item).applyPlacement(state);
        }
        if (moved) {
            invalidate();
        }
        return moved;
    }

    @Override
    public void bringToFront(Object item, TouchHandler.TouchState touchState) {
        invalidate();
    }

    @Override
    public void onItemSelected(Object item, TouchHandler.TouchState touchState) {
        touchedItem = item;
        float x = touchState.getX();
        float y = touchState.getY();
        if (item instanceof StickerItem) {
            iconHit = ((StickerItem) item).hitDeleteIcon(x, y);
        } else if (item instanceof TextSticker) {
            iconHit = ((TextSticker) item).isIconHit(x, y);
        }
        if (listener == null) {
            return;
        }
        if (item != null && iconHit) {
            listener.onStickerSelectionChanged(item, true);
        } else if (item != null) {
            listener.onStickerTouchDown(item);
        }
    }

    @Override
    public void onItemReleased(Object item, TouchHandler.TouchState touchState) {
        Object released = item != null ? item : touchedItem;
        if (listener != null && !iconHit && !dragged) {
            if (released != null) {
                listener.onStickerTouchUp(released);
            } else if (lastTouchedItem != null) {
                listener.onStickerEditModeChanged(lastTouchedItem, true);
            }
        }
        if (released != null && !iconHit) {
            lastTouchedItem = released;
        } else if (released == null && !dragged) {
            lastTouchedItem = null;
        }
        touchedItem = null;
        iconHit = false;
        invalidate();
    }
}
