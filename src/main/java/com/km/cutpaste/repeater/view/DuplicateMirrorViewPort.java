/*
 * Centres a main bitmap in the view and draws movable items on top of it, with all drawing clipped
 * to the bitmap's bounds. A TouchHandler built with this view as its StickerEventListener routes
 * gestures through it. The listener methods pick the topmost item at a point, expose an item's
 * centre, scale and rotation, and write back the changed state before redrawing. Each onDraw pass
 * recomputes the offsets and clipRect. getSavedBitmap depends on that clipRect to crop a full-view
 * render, so a bitmap must already have been drawn. Dropped bitmaps are recycled by setBitmap and
 * onDetachedFromWindow.
 */
package com.km.cutpaste.repeater.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import app.callback.CompletionCallback;
import layers.DrawableItem;
import com.km.cutpaste.stickerview.TouchHandler;
import com.km.cutpaste.stickerview.TouchHandler.DrawCallback;
import com.km.cutpaste.stickerview.TouchHandler.StickerEventListener;
import com.km.cutpaste.stickerview.TouchHandler.TouchState;

public class DuplicateMirrorViewPort extends View implements StickerEventListener {
    /**
     * Kept in paint order, with the last element on top; only DrawableItem instances get in
     * through addImage.
     */
    private ArrayList<Object> images = new ArrayList<>();
    private TouchHandler touchDispatcher = new TouchHandler(this); // touch
                                                                         // events
                                                                         // routing
                                                                         // engine
    private TouchState touchPoint = new TouchState(); // helper class containing
                                                      // current touch
                                                      // information

    private int drawFlags = 1;
    /**
     * The view recycles this bitmap when it is swapped out or when the view leaves the window.
     */
    private Bitmap bitmap; // main image
    private Paint paint = new Paint();
    /**
     * Holds the bitmap's on-screen bounds from the latest onDraw that had a bitmap; it is null
     * before that, and getSavedBitmap crops with it.
     */
    private Rect clipRect = null;
    private int offsetX, offsetY;
    /**
     * When true, items draw even without a bitmap and a recycled bitmap is skipped; when false, a
     * missing bitmap means nothing is drawn.
     */
    private boolean bgGallery;
    /**
     * Notified at the start of every touch event.
     */
    private CompletionCallback touchListener;
    /**
     * Stored and returned only; this view never consults it.
     */
    private boolean saved;

    /**
     * Constructor: view initialization, from code
     *
     * @param context
     */
    public DuplicateMirrorViewPort(Context context) {
        this(context, null);
        // Applied after the chained constructors return, so the black background is set last.
        this.setBackgroundColor(Color.BLACK);

    }

    /**
     * Constructor: view initialization, from XML
     *
     * @param context
     * @param attrs
     */
    public DuplicateMirrorViewPort(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initLayer();
    }

    public DuplicateMirrorViewPort(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayer();
    }

    /**
     * Puts the view on a software layer, so rendering uses the software canvas.
     */
    private void initLayer() {
        // Disable hardware acceleration
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Dispatching method that identifies images under the finger
     */
    @Override
    public Object findItemAt(TouchState pt) {
        float x = pt.getX();
        float y = pt.getY();
        // Walks backwards so the last-painted, topmost item wins; returns null when no item
        // contains the point.
        for (int i = images.size() - 1; i >= 0; i--) {
            Object obj = images.get(i);
            if (obj instanceof DrawableItem && ((DrawableItem) obj).contains(x, y))
                return obj;
        }
        return null;
    }

    /**
     * Occurs when user drags something. Used to indicate current state.
     */
    @Override
    public void bringToFront(Object obj, TouchState pt) {
        // Just stores the point and redraws; list order stays the same, so stacking is unchanged.
        touchPoint.set(pt);
        invalidate();
    }

    /**
     * Asks image for its state
     */
    @Override
    public void fillState(Object obj, DrawCallback state) {
        if (obj instanceof DrawableItem) {
            DrawableItem img = (DrawableItem) obj;
            // Bit 2 of drawFlags selects separate x and y scales instead of their mean; bit 1
            // lets the gesture rotate the item. With drawFlags = 1: uniform scale and rotation.
            state.set(img.getCenterX(), img.getCenterY(), (drawFlags & 2) == 0, (img.getScaleX() +
                    img.getScaleY()) / 2f, (drawFlags & 2) != 0, img.getScaleX(),
                    img.getScaleY(), (drawFlags & 1) != 0, img.getRotation());
        }
    }

    /**
     * Applies new state to the image
     */
    @Override
    public boolean moveItem(Object obj, DrawCallback state, TouchState pt) {
        touchPoint.set(pt);
        // Yields false without moving anything when the object is not a DrawableItem.
        boolean rval = obj instanceof DrawableItem ? ((DrawableItem) obj).applyState(state) : false;

        if (rval) {
            invalidate();
        }

        invalidate(); // schedule redraw
        return rval;
    }

    /** Removes all images from list */
    public void clearImages() {
        images.clear();
        invalidate();
    }

    /**
     * Add an image to the list. Only DrawableItem instances are accepted.
     *
     * @param image
     *            Image instance
     */
    public void addImage(Object image) {
        // Non-DrawableItem arguments are ignored, which is what makes the casts in onDraw hold.
        if (image instanceof DrawableItem) {
            images.add(image);
        }
    }

    public Bitmap getSavedBitmap() {
        // Draws the full view, background and all, into a view-sized offscreen bitmap.
        Bitmap newbitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newbitmap);
        draw(canvas);
        // Relies on clipRect from a previous onDraw. For example, with a 1920-high view and a
        // 2000-high bitmap, top is -40 and bottom is 1960. top is clamped to 0; then 0 + 1960 >
        // 1920, so bottom becomes 1920. These edits change the shared clipRect.
        if (clipRect.left < 0)
            clipRect.left = 0;
        if (clipRect.top < 0)
            clipRect.top = 0;
        if (clipRect.left + clipRect.width() > newbitmap.getWidth())
            clipRect.right = newbitmap.getWidth();
        if (clipRect.top + clipRect.height() > newbitmap.getHeight())
            clipRect.bottom = newbitmap.getHeight();
        newbitmap = Bitmap.createBitmap(newbitmap, clipRect.left, clipRect.top,
                clipRect.width(), clipRect.height());
        return newbitmap;
    }

    /**
     * Initializes the last added item with the given resources and bounds.
     */
    public void prepareLastItem(Context context, Rect rect) {
        Resources resources = context.getResources();
        // Requires a non-empty list; the newest item is at the end.
        if (images.get(images.size() - 1) instanceof DrawableItem) {
            ((DrawableItem) images.get(images.size() - 1)).init(resources, rect);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();
        super.onDetachedFromWindow();
    }

    /**
     * Image rendering
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bgGallery) {
            if (bitmap != null && !bitmap.isRecycled()) {
                // Offsets use integer halves: a 720x1280 view and a 500x301 bitmap give 470 and
                // 490, so clipRect is (470, 490, 970, 791).
                offsetX = (getWidth() / 2) - (bitmap.getWidth() / 2);
                offsetY = (getHeight() / 2) - (bitmap.getHeight() / 2);
                clipRect = new Rect(offsetX, offsetY, offsetX + bitmap.getWidth(), offsetY
                        + bitmap.getHeight());
                // Setting the clip first keeps items from showing outside the bitmap's area.
                canvas.clipRect(clipRect);
                canvas.drawBitmap(bitmap, (getWidth() / 2) - (bitmap.getWidth() / 2),
                        (getHeight() / 2) - (bitmap.getHeight() / 2), null);
            }
            for (int i = 0, n = images.size(); i < n; i++) {
                if (images.get(i) instanceof DrawableItem) {
                    ((DrawableItem) images.get(i)).draw(canvas);
                }
            }
        } else {
            if (bitmap != null) {
                offsetX = (getWidth() / 2) - (bitmap.getWidth() / 2);
                offsetY = (getHeight() / 2) - (bitmap.getHeight() / 2);
                clipRect = new Rect(offsetX, offsetY, offsetX + bitmap.getWidth(), offsetY
                        + bitmap.getHeight());
                canvas.clipRect(clipRect);
                canvas.drawBitmap(bitmap, (getWidth() / 2) - (bitmap.getWidth() / 2),
                        (getHeight() / 2) - (bitmap.getHeight() / 2), null);
                // Items draw only while a bitmap is set; the cast is valid because addImage
                // filters by type.
                for (int i = 0, n = images.size(); i < n; i++) {
                    ((DrawableItem) images.get(i)).draw(canvas);
                }
            }
        }
    }

    /**
     * Notifies the touch listener and passes the event to the dispatcher
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Called on each event, including moves, before dispatch.
        if (touchListener != null) {
            touchListener.onFinished();
        }
        return touchDispatcher.onTouchEvent(event);
    }

    public void setBitmap(Bitmap bmp) {
        // The old bitmap is recycled, so a caller must stop using it once a new one is set.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        bitmap = bmp;
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Returns the live list rather than a copy; edits through it bypass the addImage filter and
     * schedule no redraw.
     */
    public ArrayList<Object> getImages() {
        return images;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void setIsBGGallery(boolean isBGGallery) {
        bgGallery = isBGGallery;
    }

    public void setMirrorViewTouchListener(CompletionCallback listenr) {
        touchListener = listenr;
    }

    public void setOnTapListener(OnTapListener listener) {

    }

    public interface OnTapListener {

    }

}
