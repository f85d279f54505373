package com.km.cutpaste.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.km.cutpaste.stickerview.BitmapSticker;
import com.km.cutpaste.stickerview.TouchHandler;

import java.util.ArrayList;

/**
 * Canvas of the legacy cut and paste screens (StickerActivity, EditActivity). The photo is fitted
 * into the view and centred; {@link #gapRect} holds the empty margin on each side. In cut mode
 * ({@link #setMode(boolean)} true) a finger trace (free form) or a dragged box (square, circle,
 * heart, star) is reported on lift through {@link ActionListener#onCutActionListener}; in paste
 * mode the pasted pictures are moved, pinched and turned with {@link TouchHandler}, and a double
 * tap on one is reported through {@link ActionListener#onDoubleTapListener}.
 */
public class StickerView extends View implements TouchHandler.StickerEventListener {

    public interface ActionListener {
        void onDoubleTapListener(BitmapSticker img, TouchHandler.TouchState touchPoint);

        /**
         * bounds: the traced area in view coordinates. Free form: path and points are the trace;
         * a shape: path is empty and points is an empty list (the drag box is bounds).
         */
        void onCutActionListener(RectF bounds, Path path, ArrayList<PointF> points);
    }

    /** Empty margin around the fitted photo (left = right, top = bottom). */
    public RectF gapRect = new RectF();

    private Bitmap bitmap;
    private boolean cut;
    private StickerActivity.CUTMODE cutMode = StickerActivity.CUTMODE.FREE_FORM;
    private ActionListener listener;
    private final ArrayList<BitmapSticker> images = new ArrayList<>();
    /** Pictures added by {@link #init} and not yet laid out by {@link #loadImages}. */
    private final ArrayList<BitmapSticker> pending = new ArrayList<>();
    private final TouchHandler touchHandler = new TouchHandler(this);
    private final RectF destRect = new RectF();

    private final Path tracePath = new Path();
    private ArrayList<PointF> tracePoints = new ArrayList<>();
    private final RectF dragBox = new RectF();
    private boolean tracing;
    private float downX, downY, lastX, lastY;
    private final Paint tracePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    private Object lastTapItem;
    private long lastTapTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tracePaint.setStyle(Paint.Style.STROKE);
        tracePaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        tracePaint.setColor(Color.WHITE);
        tracePaint.setShadowLayer(3, 0, 0, Color.BLACK);
    }

    /** true: the finger cuts; false: the finger moves the pasted pictures. */
    public void setMode(boolean cut) {
        this.cut = cut;
        tracing = false;
        invalidate();
    }

    public void setCutMode(StickerActivity.CUTMODE mode) {
        cutMode = mode;
    }

    public StickerActivity.CUTMODE getCutMode() {
        return cutMode;
    }

    public void setOnActionListener(ActionListener listener) {
        this.listener = listener;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        updateDestRect();
        invalidate();
    }

    public ArrayList<BitmapSticker> getImages() {
        return images;
    }

    /** Adds a picture on top; it is placed by the next {@link #loadImages}. */
    public void init(BitmapSticker image) {
        images.add(image);
        pending.add(image);
    }

    /**
     * Lays out the pictures added since the last call: centred in area at their own size, or,
     * when area is null, at a random place and size on the screen.
     */
    public void loadImages(Context context, RectF area) {
        for (BitmapSticker image : pending) {
            if (area == null) {
                image.updateLayout(context.getResources());
            } else {
                image.placeInRect(context.getResources(), area);
            }
        }
        pending.clear();
        invalidate();
    }

    public void delete(BitmapSticker image) {
        images.remove(image);
        pending.remove(image);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateDestRect();
    }

    /** Fits the photo into the view keeping its aspect ratio and sets the margins. */
    private void updateDestRect() {
        int w = getWidth(), h = getHeight();
        if (bitmap == null || w == 0 || h == 0) {
            gapRect.set(0, 0, 0, 0);
            destRect.set(0, 0, w, h);
            return;
        }
        float scale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
        float dw = bitmap.getWidth() * scale, dh = bitmap.getHeight() * scale;
        float gx = (w - dw) / 2f, gy = (h - dh) / 2f;
        gapRect.set(gx, gy, gx, gy);
        destRect.set(gx, gy, gx + dw, gy + dh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, destRect, bitmapPaint);
        }
        if (cut) {
            if (tracing) {
                if (cutMode == StickerActivity.CUTMODE.FREE_FORM) {
                    canvas.drawPath(tracePath, tracePaint);
                } else if (cutMode == StickerActivity.CUTMODE.CIRCLE) {
                    canvas.drawCircle(dragBox.centerX(), dragBox.centerY(), dragBox.width() / 2f, tracePaint);
                } else {
                    canvas.drawRect(dragBox, tracePaint);
                }
            }
        } else {
            for (BitmapSticker image : images) {
                image.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!cut) {
            boolean handled = touchHandler.onTouchEvent(event);
            invalidate();
            return handled;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracing = true;
                downX = lastX = x;
                downY = lastY = y;
                tracePath.reset();
                tracePoints = new ArrayList<>();
                dragBox.set(x, y, x, y);
                if (cutMode == StickerActivity.CUTMODE.FREE_FORM) {
                    tracePath.moveTo(x, y);
                    tracePoints.add(new PointF(x, y));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracing) {
                    break;
                }
                if (cutMode == StickerActivity.CUTMODE.FREE_FORM) {
                    tracePath.quadTo(lastX, lastY, (lastX + x) / 2f, (lastY + y) / 2f);
                    tracePoints.add(new PointF(x, y));
                } else {
                    dragBox.set(Math.min(downX, x), Math.min(downY, y), Math.max(downX, x), Math.max(downY, y));
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (!tracing) {
                    break;
                }
                tracing = false;
                RectF bounds = new RectF();
                ArrayList<PointF> points = tracePoints;
                if (cutMode == StickerActivity.CUTMODE.FREE_FORM) {
                    tracePath.lineTo(x, y);
                    points.add(new PointF(x, y));
                    bounds.set(x, y, x, y);
                    for (PointF p : points) {
                        bounds.union(p.x, p.y);
                    }
                } else {
                    bounds.set(Math.min(downX, x), Math.min(downY, y), Math.max(downX, x), Math.max(downY, y));
                    points = new ArrayList<>();
                }
                Path path = new Path(tracePath);
                tracePath.reset();
                tracePoints = new ArrayList<>();
                if (listener != null && (points.size() > 2 || cutMode != StickerActivity.CUTMODE.FREE_FORM)) {
                    listener.onCutActionListener(bounds, path, points);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                tracing = false;
                tracePath.reset();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    public Object findItemAt(TouchHandler.TouchState touchState) {
        for (int i = images.size() - 1; i >= 0; i--) {
            BitmapSticker image = images.get(i);
            if (image.containsPoint(touchState.getX(), touchState.getY())) {
                return image;
            }
        }
        return null;
    }

    @Override
    public void fillState(Object item, TouchHandler.DrawCallback state) {
        BitmapSticker image = (BitmapSticker) item;
        state.set(image.getCenterX(), image.getCenterY(), true,
                (image.getScaleX() + image.getScaleY()) / 2f, false,
                image.getScaleX(), image.getScaleY(), true, image.getRotation());
    }

    @Override
    public boolean moveItem(Object item, TouchHandler.DrawCallback state, TouchHandler.TouchState touchState) {
        boolean moved = ((BitmapSticker) item).applyPlacementFrom(state);
        invalidate();
        return moved;
    }

    @Override
    public void bringToFront(Object item, TouchHandler.TouchState touchState) {
        if (item != null && images.remove(item)) {
            images.add((BitmapSticker) item);
        }
        invalidate();
    }

    /** Two downs on the same picture within the tap and double-tap times make a double tap. */
    @Override
    public void onItemSelected(Object item, TouchHandler.TouchState touchState) {
        long now = SystemClock.uptimeMillis();
        if (item != null && item == lastTapItem && now - lastTapTime <= ViewConfiguration.getDoubleTapTimeout() + ViewConfiguration.getTapTimeout()) {
            lastTapItem = null;
            if (listener != null) {
                listener.onDoubleTapListener((BitmapSticker) item, touchState);
            }
            return;
        }
        lastTapItem = item;
        lastTapTime = now;
    }
}
