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

import com.km.cutpaste.stickerview.TouchHandler;

import java.util.List;

import app.sticker.StickerItem;
import app.sticker.TextSticker;
import app.template.LayerManager;

/**
 * Canvas of the poster, postcard, profile and face-placement editors. It draws the background
 * (a picture or a tiled texture) into the frame rect and the layers of {@link LayerManager} over
 * it, clipped to the frame; the layers are dragged, pinched and rotated through
 * {@link TouchHandler}. A tap on a layer's delete icon, on its rotate icon, or elsewhere is
 * reported to the {@link StickerListener}.
 */
public class StickerViewEditCollage extends View implements TouchHandler.StickerEventListener {

    public interface StickerListener {
        /** The layer's delete (top-right) icon was tapped; the flag is true. */
        void onStickerSelectionChanged(Object object, boolean fromEditMode);

        /** The layer's second (bottom-right) icon was tapped; the flag is true. */
        void onStickerEditModeChanged(Object object, boolean fromEditMode);

        /** A finger went down on the layer, or on no layer (null). */
        void onStickerTouchDown(Object object);

        /** The gesture on the layer ended without an icon tap; null when it began on no layer. */
        void onStickerTouchUp(Object object);
    }

    /** Bit 1 lets a gesture rotate; bit 2 scales x and y separately. */
    private static final int EDIT_MODE = 1;

    private final TouchHandler touchHandler = new TouchHandler(this);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private StickerListener listener;
    private RectF frameRect = new RectF();
    private Bitmap backgroundImage;
    private Bitmap texture;

    public StickerViewEditCollage(Context context) {
        this(context, null);
    }

    public StickerViewEditCollage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerViewEditCollage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnStickClickListener(StickerListener listener) {
        this.listener = listener;
    }

    /** The layers, shared with {@link LayerManager}: changing the list changes what is drawn. */
    public List<Object> getImageList() {
        return LayerManager.getInstance().getItems();
    }

    public void addImage(Object item) {
        getImageList().add(item);
        invalidate();
    }

    /** Places the last added picture layer into rect, turned by rotation (radians). */
    public void fitImageToFrame(Context context, RectF rect, float rotation) {
        List<Object> items = getImageList();
        if (!items.isEmpty() && items.get(items.size() - 1) instanceof StickerItem) {
            ((StickerItem) items.get(items.size() - 1)).fitToRectRotated(context.getResources(), rect, rotation);
        }
        invalidate();
    }

    public RectF getFrameRect() {
        return frameRect;
    }

    public void setFrameRect(RectF frameRect) {
        this.frameRect = frameRect;
        invalidate();
    }

    /** A picture drawn into the frame; it replaces the texture. */
    public void setBackgroundImage(Bitmap bitmap) {
        backgroundImage = bitmap;
        texture = null;
        invalidate();
    }

    /** A pattern tiled over the frame; it replaces the background picture. */
    public void setTexture(Bitmap texture) {
        this.texture = texture;
        backgroundImage = null;
        invalidate();
    }

    /** Recycles the picture layers' bitmaps and empties the layer list. */
    public void releaseStickers() {
        LayerManager.getInstance().releaseItems();
    }

    /** The frame area as the user sees it, without anything outside the frame. */
    public Bitmap getFinalBitmap() {
        Bitmap full = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(full));
        RectF f = frameRect;
        int left = Math.max(0, (int) f.left);
        int top = Math.max(0, (int) f.top);
        int width = Math.min(full.getWidth() - left, (int) f.width());
        int height = Math.min(full.getHeight() - top, (int) f.height());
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
        canvas.save();
        if (frameRect != null && frameRect.width() > 0 && frameRect.height() > 0) {
            canvas.clipRect(frameRect);
            if (backgroundImage != null && !backgroundImage.isRecycled()) {
                canvas.drawBitmap(backgroundImage, null, frameRect, bitmapPaint);
            } else if (texture != null && !texture.isRecycled()) {
                Paint texturePaint = new Paint();
                texturePaint.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                canvas.drawRect(frameRect, texturePaint);
            }
        }
        for (Object item : getImageList()) {
            if (item instanceof StickerItem) {
                ((StickerItem) item).draw(canvas);
            } else if (item instanceof TextSticker) {
                ((TextSticker) item).draw(canvas);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchHandler.onTouchEvent(event);
    }

    @Override
    public Object findItemAt(TouchHandler.TouchState touchState) {
        float x = touchState.getX();
        float y = touchState.getY();
        List<Object> items = getImageList();
        for (int i = items.size() - 1; i >= 0; i--) {
            Object item = items.get(i);
            if (item instanceof StickerItem && ((StickerItem) item).containsPoint(x, y)) {
                return item;
            }
            if (item instanceof TextSticker && ((TextSticker) item).containsPoint(x, y)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void fillState(Object item, TouchHandler.DrawCallback state) {
        float cx, cy, sx, sy, rotation;
        if (item instanceof StickerItem) {
            StickerItem s = (StickerItem) item;
            cx = s.getCenterX();
            cy = s.getCenterY();
            sx = s.getScaleX();
            sy = s.getScaleY();
            rotation = s.getRotation();
        } else {
            TextSticker t = (TextSticker) item;
            cx = t.getCenterX();
            cy = t.getCenterY();
            sx = t.getScaleX();
            sy = t.getScaleY();
            rotation = t.getRotation();
        }
        state.set(cx, cy, (EDIT_MODE & 2) == 0, (sx + sy) / 2f, (EDIT_MODE & 2) != 0, sx, sy,
                (EDIT_MODE & 1) != 0, rotation);
    }

    @Override
    public boolean moveItem(Object item, TouchHandler.DrawCallback state, TouchHandler.TouchState touchState) {
        boolean moved;
        if (item instanceof StickerItem) {
            StickerItem s = (StickerItem) item;
            moved = !s.isLocked() && s.applyPlacement(state);
        } else {
            moved = ((TextSticker) item).applyPlacement(state);
        }
        if (moved) {
            LayerManager.getInstance().setModified(true);
            invalidate();
        }
        return moved;
    }

    @Override
    public void bringToFront(Object item, TouchHandler.TouchState touchState) {
        // Layers keep their template order; only redraw.
        invalidate();
    }

    @Override
    public void onItemSelected(Object item, TouchHandler.TouchState touchState) {
        if (listener != null) {
            listener.onStickerTouchDown(item);
        }
    }

    @Override
    public void onItemReleased(Object item, TouchHandler.TouchState touchState) {
        if (listener == null) {
            return;
        }
        float x = touchState.getX();
        float y = touchState.getY();
        List<Object> items = getImageList();
        for (int i = items.size() - 1; i >= 0; i--) {
            Object layer = items.get(i);
            if (layer instanceof StickerItem) {
                StickerItem s = (StickerItem) layer;
                if (s.hitDeleteIcon(x, y)) {
                    listener.onStickerSelectionChanged(layer, true);
                    return;
                }
                if (s.hitRotateIcon(x, y)) {
                    listener.onStickerEditModeChanged(layer, true);
                    return;
                }
            } else if (layer instanceof TextSticker && ((TextSticker) layer).isIconHit(x, y)) {
                listener.onStickerSelectionChanged(layer, true);
                return;
            }
        }
        listener.onStickerTouchUp(item);
    }
}
