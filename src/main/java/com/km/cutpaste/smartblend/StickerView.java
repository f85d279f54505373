package com.km.cutpaste.smartblend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.stickerview.TouchHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Smart-blend canvas: a background photo fitted and centred in the view, with the pasted cut
 * images (StickerImage) on top. One finger drags a cut, two fingers scale and turn it. Taps are
 * reported to the StickerListener: a touch, a double tap, a long press (flagged when it follows a
 * tap), and the end of a touch on empty space.
 */
public class StickerView extends View implements TouchHandler.StickerEventListener {

    /** What the host hears of touches on the canvas. */
    public interface StickerListener {
        void onStickerTouch(Object sticker, TouchHandler.TouchState touchState);

        void onStickerArea(RectF area, Path rect, List<Point> borders);

        void onStickerLongPress(Object sticker, TouchHandler.TouchState touchState, boolean isDoubleTapped);

        void onStickerDoubleTap(Object sticker, TouchHandler.TouchState touchState, boolean isDoubleTapped);

        void onStickerDeselected(Object sticker, TouchHandler.TouchState touchState);
    }

    private static final long DOUBLE_TAP_TIMEOUT = 300;

    private final List<Object> images = new ArrayList<>();
    private final TouchHandler touchHandler = new TouchHandler(this);
    private final Paint backgroundPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private StickerListener listener;
    private Bitmap backgroundBitmap;
    private boolean saved;

    private long lastTapUpTime;
    private Object lastTapItem;
    private boolean doubleTapped;
    private boolean longPressed;
    private boolean moved;
    private float downX;
    private float downY;

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnActionListener(StickerListener listener) {
        this.listener = listener;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        this.backgroundBitmap = bitmap;
        saved = false;
    }

    public void addImage(Object image) {
        if (image != null && !images.contains(image)) {
            images.add(image);
            saved = false;
        }
    }

    public void removeImage(Object image) {
        if (image != null && images.remove(image)) {
            saved = false;
        }
    }

    public List<Object> getImages() {
        return images;
    }

    /** Forgets the tap and gesture state (the images stay). */
    public void reset() {
        lastTapUpTime = 0;
        lastTapItem = null;
        doubleTapped = false;
        longPressed = false;
        moved = false;
    }

    /**
     * Places the images into the bounds (each fitted and centred in them). With keepPlaced true,
     * only the images that have no placement yet (the last one added) are placed.
     */
    public void loadImages(Context context, boolean keepPlaced, RectF bounds) {
        if (bounds == null) {
            return;
        }
        for (int i = 0; i < images.size(); i++) {
            Object item = images.get(i);
            if (keepPlaced && i < images.size() - 1) {
                continue;
            }
            if (item instanceof StickerImage) {
                ((StickerImage) item).refit(context.getResources(), bounds);
            }
        }
        if (listener != null) {
            listener.onStickerArea(new RectF(bounds), null, null);
        }
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isSaved() {
        return saved;
    }

    public boolean hasStickers() {
        return !images.isEmpty();
    }

    public boolean hasImages() {
        return !images.isEmpty();
    }

    /** The area the background takes in the view (fitted and centred), or null without one. */
    public RectF getBackgroundRect() {
        if (backgroundBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        float scale = Math.min((float) getWidth() / backgroundBitmap.getWidth(),
                (float) getHeight() / backgroundBitmap.getHeight());
        float w = backgroundBitmap.getWidth() * scale;
        float h = backgroundBitmap.getHeight() * scale;
        return new RectF((getWidth() - w) / 2f, (getHeight() - h) / 2f,
                (getWidth() + w) / 2f, (getHeight() + h) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF bg = getBackgroundRect();
        if (bg != null && !backgroundBitmap.isRecycled()) {
            canvas.drawBitmap(backgroundBitmap, null, bg, backgroundPaint);
        }
        for (Object item : images) {
            if (item instanceof StickerImage) {
                ((StickerImage) item).draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                longPressed = false;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float slop = 10 * getResources().getDisplayMetrics().density;
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                    moved = true;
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
        for (int i = images.size() - 1; i >= 0; i--) {
            Object item = images.get(i);
            if (item instanceof StickerImage && ((StickerImage) item).contains(x, y)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void fillState(Object item, TouchHandler.DrawCallback state) {
        if (item instanceof StickerImage) {
            StickerImage s = (StickerImage) item;
            state.set(s.getCenterX(), s.getCenterY(), true, (s.getScaleX() + s.getScaleY()) / 2f,
                    true, s.getScaleX(), s.getScaleY(), true, s.getRotation());
        }
    }

    @Override
    public boolean moveItem(Object item, TouchHandler.DrawCallback state, TouchHandler.TouchState touchState) {
        if (item instanceof StickerImage) {
            boolean ok = ((StickerImage) item).applyTouch(state);
            if (ok) {
                saved = false;
                invalidate();
            }
            return ok;
        }
        return false;
    }

    @Override
    public void bringToFront(Object item, TouchHandler.TouchState touchState) {
        invalidate();
    }

    @Override
    public void onItemSelected(Object item, TouchHandler.TouchState touchState) {
        long now = System.currentTimeMillis();
        doubleTapped = item != null && item == lastTapItem && now - lastTapUpTime <= DOUBLE_TAP_TIMEOUT;
        if (listener != null) {
            listener.onStickerTouch(item, touchState);
        }
    }

    @Override
    public void onItemLongPress(Object item, TouchHandler.TouchState touchState) {
        longPressed = true;
        if (listener != null) {
            listener.onStickerLongPress(item, touchState, doubleTapped);
        }
    }

    @Override
    public void onItemReleased(Object item, TouchHandler.TouchState touchState) {
        if (listener != null) {
            if (item == null) {
                listener.onStickerDeselected(null, touchState);
            } else if (doubleTapped && !longPressed && !moved) {
                listener.onStickerDoubleTap(item, touchState, true);
            }
        }
        if (!moved && !longPressed && !doubleTapped) {
            lastTapItem = item;
            lastTapUpTime = System.currentTimeMillis();
        } else {
            lastTapItem = null;
            lastTapUpTime = 0;
        }
        doubleTapped = false;
        invalidate();
    }
}
