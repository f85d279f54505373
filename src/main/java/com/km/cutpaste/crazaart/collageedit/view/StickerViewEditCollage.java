/*
 * Draws the shared EditSession item list over a tiled transparency pattern, clipped to a frame
 * rectangle when one is set, and acts as TouchHandler's listener so gestures can move, scale and
 * rotate items. Each touch goes first to trackTouch, which marks the session ready after a drag of
 * more than 50px, and then to TouchHandler. TouchHandler calls findItemAt to pick an item,
 * fillState to read its transform, and moveItem to write the new one back and trigger a redraw.
 * onDraw also publishes the canvas size to the static x/y fields and to the session.
 * getFinalBitmap renders the view offscreen and crops the result to the frame.
 */
package com.km.cutpaste.crazaart.collageedit.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import brush.DrawingLayer;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.stickerview.BitmapSticker2;
import com.km.cutpaste.util.R;

import java.util.List;

import app.session.EditSession;
import app.sticker2.BitmapSticker;
import com.km.cutpaste.stickerview.TouchHandler;
import com.km.cutpaste.stickerview.TouchHandler.TouchState;
import app.sticker2.OverlayItem;

/**
 * Collage editing canvas. It draws every item in the shared EditSession list and hands touches to
 * TouchHandler, which calls back here to hit-test items and to read and apply their transforms.
 */
public class StickerViewEditCollage extends View implements TouchHandler.StickerEventListener {
    /** Width of the last drawn canvas. */
    public static float x;

    /**
     * Tiled background drawn under every item; initBackground builds it only once.
     */
    private BitmapDrawable tileDrawable;
    /** Height of the last drawn canvas. */
    public static float y;

    /**
     * Created with this view as its listener; onTouchEvent passes it every MotionEvent.
     */
    private TouchHandler gestureHandler = new TouchHandler(this);

    /**
     * When non-null, onDraw clips to it and getFinalBitmap crops to it; set through setFrameRect,
     * which also stores it as the session bounds.
     */
    private RectF frameRect;
    /**
     * Copy of the latest touch state passed to moveItem or bringToFront; drawGuides reads it to
     * place finger markers.
     */
    private TouchState touchState = new TouchState();
    private boolean showGuides = true;

    // transform bit flags handed to the holder
    private int flags = 1;

    /**
     * Position of the last ACTION_DOWN; trackTouch compares it with the ACTION_UP position.
     */
    PointF downPoint;

    private Paint paint = new Paint();
    Context context;

    public StickerViewEditCollage(Context context) {
        // Delegation runs the three-argument constructor first, so the repeated context assignment
        // and initBackground call change nothing; initBackground's null check keeps a single
        // drawable.
        this(context, null);
        this.context = context;
        initBackground();
    }

    public StickerViewEditCollage(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initBackground();
    }

    public StickerViewEditCollage(Context context,
                                  @Nullable AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initBackground();
    }

    // marks the session as ready once a touch moved more than 50px
    private void trackTouch(MotionEvent e) {
        // getAction is compared unmasked, so only single-pointer DOWN and UP match. For example, a
        // drag from (100,100) to (100,160) gives dy = 60 > 50, and the session is marked ready.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPoint = new PointF(e.getX(), e.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(downPoint.x - e.getX()) > 50 || Math.abs(downPoint.y - e.getY()) > 50) {
                    EditSession.getInstance().setReady(true);
                }
                break;
        }

    }

    private void initBackground() {
        if (tileDrawable == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
            tileDrawable = new BitmapDrawable(getContext().getResources(), bitmap);
            // REPEAT on both axes makes the small bitmap tile across the full bounds that onDraw
            // sets.
            tileDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    @Override
    public void onItemSelected(Object item, TouchState state) {
        // not needed
    }

    private void drawGuides(Canvas canvas) {
        // Guides appear only while a finger is down.
        if (touchState.isDown()) {
            paint.setColor(Color.GREEN);
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);

            // draw circles for up to two fingers
            float[] xs = touchState.getXs();
            float[] ys = touchState.getYs();
            float[] radii = touchState.getPressures();
            // At most two fingers are marked, even when more are touching.
            int count = Math.min(touchState.getNumTouchPoints(), 2);
            for (int i = 0; i < count; i++) {
                // Radius is pressure × 40. For example, pressure 0.5 gives a 20px circle.
                canvas.drawCircle(xs[i], ys[i], radii[i] * 20 * 2, paint);
            }

            // if two fingers, also draw a line between them
            if (count == 2) {
                paint.setStrokeWidth(2);
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], paint);
            }
        }
    }

    @Override
    public boolean moveItem(Object item, TouchHandler.DrawCallback holder, TouchState state) {
        // Keeps the state so the next onDraw draws guides at the current finger positions.
        touchState.set(state);
        boolean stateChanged;
        // Dispatches by runtime type; the final branch assumes that anything other than
        // BitmapSticker or OverlayItem is a BitmapSticker2.
        if (item instanceof BitmapSticker) {
            stateChanged = ((BitmapSticker) item).applyHolder(holder);
        } else if (item instanceof OverlayItem) {
            stateChanged = ((OverlayItem) item).applyHolder(holder);
        } else {
            stateChanged = ((BitmapSticker2) item).applyPlacementFrom(holder);
        }

        // Redraws only when the item accepted a change; the returned flag tells TouchHandler the
        // same.
        if (stateChanged) {
            invalidate();
        }

        return stateChanged;
    }

    @Override
    public void onItemReleased(Object item, TouchState state) {
        // not needed
    }

    public List<Object> getImageList() {
        return EditSession.getInstance().getItems();
    }

    @Override
    public void fillState(Object item, TouchHandler.DrawCallback holder) {
        // Bit 2 of flags picks uniform scale, averaged from X and Y, when clear, or separate X/Y
        // scale when set. Bit 1 enables rotation. With flags = 1, scaleX 1.0 and scaleY 2.0 give
        // uniform scale 1.5, and rotation is on.
        if (item instanceof BitmapSticker2) {
            BitmapSticker2 sticker = (BitmapSticker2) item;
            holder.set(sticker.getCenterX(),
                    sticker.getCenterY(),
                    (flags & 2) == 0,
                    ((sticker.getScaleX() + sticker.getScaleY()) / 2),
                    (flags & 2) != 0,
                    sticker.getScaleX(),
                    sticker.getScaleY(),
                    (flags & 1) != 0,
                    sticker.getRotation());
        } else if (item instanceof BitmapSticker) {
            BitmapSticker sticker = (BitmapSticker) item;
            holder.set(sticker.getCenterX(),
                    sticker.getCenterY(),
                    (flags & 2) == 0,
                    ((sticker.getScaleX() + sticker.getScaleY()) / 2),
                    (flags & 2) != 0,
                    sticker.getScaleX(),
                    sticker.getScaleY(),
                    (flags & 1) != 0,
                    sticker.getRotation());
        } else {
            OverlayItem olItem = (OverlayItem) item;
            holder.set(olItem.getCenterX(),
                    olItem.getCenterY(),
                    (flags & 2) == 0,
                    ((olItem.getScaleX() + olItem.getScaleY()) / 2),
                    (flags & 2) != 0,
                    olItem.getScaleX(),
                    olItem.getScaleY(),
                    (flags & 1) != 0,
                    olItem.getRotation());
        }
    }

    @Override
    public Object findItemAt(TouchState state) {
        float x = state.getX();
        float y = state.getY();

        // check all items in reverse order to find out if
        // an item was touched
        for (int i = EditSession.getInstance().getItems().size() - 1; i >= 0; i--) {
            Object item = EditSession.getInstance().getItems().get(i);

            if (item instanceof BitmapSticker2) {
                BitmapSticker2 sticker = (BitmapSticker2) item;
                if (sticker.containsPoint(x, y)) {
                    return item;
                }
            } else if (item instanceof BitmapSticker) {
                BitmapSticker sticker = (BitmapSticker) item;
                // A BitmapSticker that reports isSelected is skipped even when the point is inside
                // it.
                if (sticker.contains(x, y) && !sticker.isSelected()) {
                    return item;
                }
            } else if (item instanceof OverlayItem) {
                OverlayItem olItem = (OverlayItem) item;
                if (olItem.contains(x, y)) {
                    return item;
                }
            }

        }

        // Null means no item was touched.
        return null;
    }

    @Override
    public void bringToFront(Object item, TouchState state) {
        touchState.set(state);
        invalidate();
    }

    public Bitmap getFinalBitmap() {
        // Draws the whole view, guides and all, into a full-size offscreen bitmap before cropping.
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        draw(c);
        try {
            // Crops to frameRect. If frameRect is null or reaches past the bitmap, the exception
            // is caught and a full copy is returned. The finally block recycles only the
            // intermediate bitmap, never the one returned.
            Bitmap goodBitmap = Bitmap.createBitmap(b, (int) frameRect.left, (int) frameRect.top, (int) frameRect.width(), (int) frameRect.height());
            return goodBitmap;
        } catch (Exception e) {
            return b.copy(Bitmap.Config.ARGB_8888, true);
        } finally {
            b.recycle();
        }
    }

    public RectF getFrameRect() {
        return frameRect;
    }

    public List<Object> getImages() {
        return EditSession.getInstance().getItems();
    }

    public void addImage(Object item) {
        EditSession.getInstance().getItems().add(item);
    }

    /**
     * Acts only on the last item in the session list, so the list must not be empty. A null
     * frameRect resizes a trailing OverlayItem to the screen; otherwise a trailing BitmapSticker
     * is fitted, centred when rotatable, and any other trailing item is treated as BitmapSticker2.
     */
    public void applyFrame(Context context, RectF frameRect) {
        Resources resources = context.getResources();
        if (frameRect == null) {
            if (EditSession.getInstance().getItems().get(EditSession.getInstance().getItems().size() - 1) instanceof OverlayItem) {
                OverlayItem overlayItem = (OverlayItem) EditSession.getInstance().getItems().get(EditSession.getInstance().getItems().size() - 1);
                overlayItem.updateScreenSize(resources);
            }
        } else {
            if (EditSession.getInstance().getItems().get(EditSession.getInstance().getItems().size() - 1) instanceof BitmapSticker) {
                if (((BitmapSticker) EditSession.getInstance().getItems().get(EditSession.getInstance().getItems().size() - 1)).isRotatable()) {
                    ((BitmapSticker) EditSession.getInstance().getItems().get(EditSession.getInstance().getItems().size() - 1)).fitToRectCentered(resources, frameRect, true);
                } else {
                    ((BitmapSticker) EditSession.getInstance().getItems().get(EditSession.getInstance().getItems().size() - 1)).fitToRect(resources, frameRect);
                }

            } else {
                ((BitmapSticker2) EditSession.getInstance().getItems().get(EditSession.getInstance().getItems().size() - 1)).fitToRect(resources, frameRect);
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (frameRect != null) {
            // Saved here and restored at the end of onDraw, so the clip applies only to this
            // frame's drawing.
            canvas.save();
            canvas.clipRect(frameRect);
        }

        tileDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        tileDrawable.draw(canvas);


        // Static fields, so every instance shares the size of whichever canvas drew last.
        x = canvas.getWidth();
        y = canvas.getHeight();
        EditSession.getInstance().setCanvasWidth(x);
        EditSession.getInstance().setCanvasHeight(y);

        // The count is read once; items added during this draw wait for the next frame.
        int cnt = EditSession.getInstance().getItems().size();

        // Two passes: OverlayItems are painted first, below every sticker and drawing layer,
        // regardless of list order.
        for (int i = 0; i < cnt; i++) {
            try {
                if (EditSession.getInstance().getItems().get(i) instanceof OverlayItem) {
                    ((OverlayItem) EditSession.getInstance().getItems().get(i)).draw(canvas);
                }
            } catch (Exception e) {
                // Failures are logged per item, so one broken item does not stop the rest from
                // drawing.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        for (int i = 0; i < cnt; i++) {
            try {
                if (EditSession.getInstance().getItems().get(i) instanceof BitmapSticker) {
                    ((BitmapSticker) EditSession.getInstance().getItems().get(i)).draw(canvas);
                } else if (EditSession.getInstance().getItems().get(i) instanceof BitmapSticker2) {
                    ((BitmapSticker2) EditSession.getInstance().getItems().get(i)).draw(canvas);
                } else if (EditSession.getInstance().getItems().get(i) instanceof DrawingLayer) {
                    ((DrawingLayer) EditSession.getInstance().getItems().get(i)).render(canvas);
                } else if (EditSession.getInstance().getItems().get(i) instanceof BitmapSticker2) {
                    ((BitmapSticker2) EditSession.getInstance().getItems().get(i)).draw(canvas);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        if (showGuides) {
            drawGuides(canvas);
        }

        if (frameRect != null) {
            canvas.restore();
        }
    }

    public void setFrameRect(RectF rect) {
        frameRect = rect;
        // The session bounds are read elsewhere: DrawingView clips to them and DrawingActivity
        // picks its orientation from them.
        EditSession.getInstance().setBounds(rect);
    }

    @Override
    public boolean onTouchEvent(MotionEvent mv) {
        // Tracks the raw event before the gesture handler sees it, and returns the handler's
        // result as the consumed flag.
        trackTouch(mv);
        return gestureHandler.onTouchEvent(mv);
    }
}
