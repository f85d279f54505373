/*
 * Draws a background bitmap fitted and centred in the view, with pasted items over it in list
 * order, and routes touches to a TouchHandler. That handler calls back into this view to hit-test
 * (findItemAt), read and apply a transform (fillState, moveItem), raise an item (bringToFront) and
 * report the end of a gesture (onItemReleased). The list holds plain Objects, but only BlendItem
 * entries are drawn, hit and moved. The saved flag is cleared when an item is added, the
 * background changes or a gesture moves something, and is set again only through setSaved.
 */
package com.km.cutpaste.smartblend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
 * Canvas of the smart-blend screen: a background picture fitted into the view and the pasted
 * {@link BlendItem}s over it, dragged, pinched and rotated through {@link TouchHandler}. A tap
 * on an item's left handle (vertical-flip icon) asks for the top blend, on its right handle
 * (horizontal-flip icon) for the right blend; any other tap reports the item under the finger,
 * or null on empty space.
 */
public class StickerView extends View implements TouchHandler.StickerEventListener {

    /**
     * Callbacks for the screen: a release on a left handle arrives as onStickerDoubleTap and on a
     * right handle as onStickerLongPress, both with isDoubleTapped true; any other release arrives
     * as onStickerTouch.
     */
    public interface StickerListener {
        void onStickerTouch(Object sticker, TouchHandler.TouchState touchState);

        void onStickerArea(RectF area, Path path, List<Point> borders);

        void onStickerLongPress(Object sticker, TouchHandler.TouchState touchState, boolean isDoubleTapped);

        void onStickerDoubleTap(Object sticker, TouchHandler.TouchState touchState, boolean isDoubleTapped);

        void onStickerDeselected(Object sticker, TouchHandler.TouchState touchState);
    }

    /** Draw order is list order: the last item is drawn on top and hit first. */
    private final ArrayList<Object> images = new ArrayList<>();
    /**
     * The handler is given this view as its StickerEventListener, so every gesture comes back
     * through the overrides below.
     */
    private final TouchHandler touchHandler = new TouchHandler(this);
    /** Bit 1 lets a gesture rotate; bit 2 scales x and y separately. */
    private final int editMode = 1;
    private StickerListener listener;
    private Bitmap backgroundBitmap;
    private final RectF backgroundRect = new RectF();
    private boolean saved;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnActionListener(StickerListener listener) {
        this.listener = listener;
    }

    /**
     * There is no invalidate here, so the new item appears on the next redraw.
     */
    public void addImage(Object image) {
        saved = false;
        images.add(image);
    }

    public void removeImage(Object image) {
        images.remove(image);
        invalidate();
    }

    /** Removes every item; the background stays. */
    public void reset() {
        images.clear();
        invalidate();
    }

    /** Centres the last item on bounds (with its rotation reset). */
    public void loadImages(Context context, boolean keepScale, RectF bounds) {
        // Only a BlendItem in the last slot is refitted; otherwise nothing changes.
        if (!images.isEmpty() && images.get(images.size() - 1) instanceof BlendItem) {
            ((BlendItem) images.get(images.size() - 1)).refit(context.getResources(), bounds);
        }
    }

    /** The list itself: changing it changes what is drawn. */
    public ArrayList<Object> getImages() {
        return images;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        saved = false;
        backgroundBitmap = bitmap;
    }

    /**
     * Unlike hasImages, this counts only BlendItem entries.
     */
    public boolean hasStickers() {
        for (Object image : images) {
            if (image instanceof BlendItem) {
                return true;
            }
        }
        return false;
    }

    public boolean hasImages() {
        return !images.isEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipped before layout, when a zero view size would give a zero scale; backgroundRect is
        // a reused field, so no rectangle is allocated per frame.
        if (backgroundBitmap != null && getWidth() > 0 && getHeight() > 0) {
            // Fit by the smaller ratio, centred: a 1000x500 bitmap in a 1080x1920 view scales by
            // 1.08 to 1080x540, with its top at (1920-540)/2 = 690.
            float scale = Math.min(getWidth() / (float) backgroundBitmap.getWidth(),
                    getHeight() / (float) backgroundBitmap.getHeight());
            float w = backgroundBitmap.getWidth() * scale;
            float h = backgroundBitmap.getHeight() * scale;
            backgroundRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f,
                    (getWidth() + w) / 2f, (getHeight() + h) / 2f);
            canvas.drawBitmap(backgroundBitmap, null, backgroundRect, null);
        }
        for (Object image : images) {
            if (image instanceof BlendItem) {
                ((BlendItem) image).draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchHandler.onTouchEvent(event);
    }

    @Override
    public Object findItemAt(TouchHandler.TouchState touchState) {
        // Searched from the end of the list, so the item drawn on top is the one hit.
        for (int i = images.size() - 1; i >= 0; i--) {
            Object image = images.get(i);
            if (image instanceof BlendItem
                    && ((BlendItem) image).contains(touchState.getX(), touchState.getY())) {
                return image;
            }
        }
        return null;
    }

    @Override
    public void fillState(Object item, TouchHandler.DrawCallback state) {
        BlendItem s = (BlendItem) item;
        // With editMode 1 the gesture scales uniformly, starting from the average of the item's x
        // and y scales, with separate x/y scaling off and rotation on.
        state.set(s.getCenterX(), s.getCenterY(), (editMode & 2) == 0,
                (s.getScaleX() + s.getScaleY()) / 2f, (editMode & 2) != 0,
                s.getScaleX(), s.getScaleY(), (editMode & 1) != 0, s.getRotation());
    }

    @Override
    public boolean moveItem(Object item, TouchHandler.DrawCallback state, TouchHandler.TouchState touchState) {
        // The view is redrawn and marked unsaved only when the item reports that it actually
        // moved.
        boolean moved = ((BlendItem) item).applyTouch(state);
        if (moved) {
            saved = false;
            invalidate();
        }
        return moved;
    }

    @Override
    public void bringToFront(Object item, TouchHandler.TouchState touchState) {
        // Moving the item to the end of the list makes it draw on top and be hit first; a null
        // item only triggers a redraw.
        if (item != null) {
            images.remove(item);
            images.add(item);
        }
        invalidate();
    }

    @Override
    public void onItemReleased(Object item, TouchHandler.TouchState touchState) {
        // Without a listener, a release has no effect.
        if (listener == null) {
            return;
        }
        float x = touchState.getX();
        float y = touchState.getY();
        // The handles of every item are tested from the top down, not just those of the released
        // item; the first hit wins, and on each item the left handle is checked before the right.
        for (int i = images.size() - 1; i >= 0; i--) {
            Object image = images.get(i);
            if (image instanceof BlendItem) {
                BlendItem s = (BlendItem) image;
                if (s.hitLeftHandle(x, y)) {
                    listener.onStickerDoubleTap(image, touchState, true);
                    return;
                }
                if (s.hitRightHandle(x, y)) {
                    listener.onStickerLongPress(image, touchState, true);
                    return;
                }
            }
        }
        // item is whatever the handler passes in, and is null when the release was over empty
        // space.
        listener.onStickerTouch(item, touchState);
    }
}
