/*
 * Composites a background photo with a stack of image, cutout and shape items into one bitmap, and
 * lets the user move the items by touch. Items sit in one list in draw order, with the last entry
 * on top. onDraw rebuilds an off-screen bitmap each time by fitting the background to the view and
 * then painting every item over it. A TouchHandler turns motion events into calls to findItemAt,
 * fillState, moveItem, bringToFront and onItemSelected. These pick the item under the finger, seed
 * the gesture from its current placement and apply the new placement before redrawing.
 */
package com.km.cutpaste.blend;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.stickerview.TouchHandler;
import com.km.cutpaste.stickerview.TouchHandler.DrawCallback;
import com.km.cutpaste.stickerview.TouchHandler.StickerEventListener;
import com.km.cutpaste.stickerview.TouchHandler.TouchState;

import java.util.ArrayList;

/**
 * class to blend a background image,cut images and shapes
 *
 */
public class BlendView extends View implements StickerEventListener {
    /**
     * Receives the item the touch handler selected together with the touch state, forwarded from
     * onItemSelected.
     */
    public interface ActionListener {
        public void onItemTouched(Object item, TouchState touchState);
    }

    private int backgroundColor;


    /**
     * Background photo. When it is null, items are drawn over the plain background colour only.
     */
    private Bitmap bitmap;
    /**
     * Integer screen rectangle the background is drawn into, recomputed by setBitmap and again on
     * every draw.
     */
    public Rect destRect;
    private Paint clipPaint;
    private Paint fillPaint;
    private Paint maskPaint;
    /**
     * Off-screen composite rebuilt on each onDraw; the previous one is recycled before a new one
     * is allocated.
     */
    Bitmap blendBitmap;
    /**
     * Mixed list of ImageItem, CutoutItem and ShapeItem. Index order is draw order, so later
     * entries are painted on top and hit-tested first.
     */
    private ArrayList<Object> items = new ArrayList<Object>();

    private ActionListener actionListener;

    private TouchHandler touchHandler = new TouchHandler(this);
    /**
     * Copy of the latest touch state, updated in moveItem and bringToFront and read by
     * drawTouchGuides.
     */
    private TouchState touchState = new TouchState();

    private boolean showTouchGuides = false;
    private Paint guidePaint;
    /**
     * Bit 1 enables rotation and bit 2 switches from uniform to separate x and y scaling. The
     * value 1 therefore allows rotation with uniform scale.
     */
    private int transformFlags = 1;

    /**
     * Only the margins are meaningful here: top equals bottom and left equals right, each holding
     * the gap on one side of the fitted background rather than a rectangle edge.
     */
    public RectF imageBounds;

    public BlendView(Context context) {
        this(context, null);
        setBackgroundColor(Color.BLACK);
        initPaints();
    }

    public BlendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        guidePaint = new Paint();
        imageBounds = new RectF();
        initPaints();
    }

    public BlendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
    }

    void initPaints() {
        // A software layer is used so the PorterDuff modes set below are rendered in software.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        clipPaint = new Paint();
        clipPaint.setAntiAlias(true);
        // SRC_IN keeps cutout pixels only where the canvas is already painted, so cutouts are
        // clipped to the area the background covers.
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        backgroundColor = Color.BLACK;

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);


        maskPaint = new Paint();
        // DST_IN keeps what is already on the canvas only where the drawn bitmap is opaque. The
        // photo therefore acts as an alpha mask over the filled rectangle instead of being painted
        // itself.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void addItem(Object item) {
        items.add(item);
    }

    public void setOnActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The colour goes onto the view canvas first, then the whole composite is copied over it
        // at the origin.
        canvas.drawColor(backgroundColor);
        canvas.drawBitmap(getBlendBitmap(), 0, 0, null);
        if (showTouchGuides)
            drawTouchGuides(canvas);
    }

    private void drawTouchGuides(Canvas canvas) {
        if (touchState.isDown()) {
            guidePaint.setColor(Color.GREEN);
            guidePaint.setStrokeWidth(1f);
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setAntiAlias(true);
            float[] X = touchState.getXs();
            float[] Y = touchState.getYs();
            float[] P = touchState.getPressures();
            int N = touchState.getNumTouchPoints();
            // Guides are drawn for at most two fingers. The radius is pressure times 40, so a
            // pressure of 0.5 gives a 20-pixel circle.
            N = Math.min(N, 2);
            for (int i = 0; i < N; i++)
                canvas.drawCircle(X[i], Y[i], P[i] * 20 * 2, guidePaint);
            if (N == 2) {
                guidePaint.setStrokeWidth(2f);
                canvas.drawLine(X[0], Y[0], X[1], Y[1], guidePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return touchHandler.onTouchEvent(ev);
    }

    @Override
    public Object findItemAt(TouchState touchState) {
        float x = touchState.getX();
        float y = touchState.getY();
        int sz = items.size();
        for (int i = sz - 1; i >= 0; i--) {
            Object item = items.get(i);
            if (item instanceof ImageItem) {
                ImageItem imageItem = (ImageItem) item;
                if (imageItem.containsPoint(x, y))
                    return item;
            } else if (item instanceof CutoutItem) {
                CutoutItem cutItem = (CutoutItem) item;
                if (cutItem.containsPoint(x, y))
                    return item;
            }
        }
        for (int i = sz - 1; i >= 0; i--) {
            Object item = items.get(i);
            if (item instanceof ShapeItem) {
                ShapeItem shapeItem = (ShapeItem) item;
                if (shapeItem.containsPoint(x, y)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public boolean moveItem(Object item, DrawCallback transformListener, TouchState touchState) {
        this.touchState.set(touchState);
        boolean transformed;
        if (item instanceof CutoutItem) {
            transformed = ((CutoutItem) item).applyPlacementFrom(transformListener);
        } else if (item instanceof ShapeItem) {
            transformed = ((ShapeItem) item).applyPlacementFrom(transformListener);
        } else {
            transformed = ((ImageItem) item).applyPlacementFrom(transformListener);
        }
        if (transformed) {
            invalidate();
        }
        return transformed;
    }

    public boolean hasItems() {
        return items != null && items.size() > 0;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Fits the photo to the view width and centres it vertically; for example, a 1000x500 photo in
     * a 1080x1920 view gives aspect 2, height 540, margin 690 and destRect (0,690,1080,1230). It
     * needs a laid-out view because it reads getWidth and getHeight. It returns 0 for landscape
     * and 1 otherwise, square included.
     */
    public int setBitmap(Bitmap bitmap) {
        float aspectRatio = bitmap.getWidth() * 1.0f / bitmap.getHeight() * 1.0f;
        float newHeight = getWidth() * 1.0f / aspectRatio;
        float newWidth = getWidth();
        imageBounds.top = (getHeight() - newHeight) / 2;
        imageBounds.bottom = (getHeight() - newHeight) / 2;
        imageBounds.left = 0;
        imageBounds.right = 0;
        // If the width fit is too tall, the photo fits the height and is centred horizontally
        // instead. For example, 500x1000 in 1080x1920 gives height 2160, so it becomes 960x1920
        // with margin 60 and rect (60,0,1020,1920).
        if (newHeight > getHeight() * 1.0f) {
            newHeight = getHeight();
            newWidth = getHeight() * 1.0f * aspectRatio;
            imageBounds.left = (getWidth() - newWidth) / 2;
            imageBounds.right = (getWidth() - newWidth) / 2;
            imageBounds.top = 0;
            imageBounds.bottom = 0;
            Log.e("View", getHeight() + " height : newHeight" + newHeight);
        }
        destRect = new Rect((int) imageBounds.left, (int) imageBounds.top, (int) (newWidth + imageBounds.left), (int) (newHeight + imageBounds.top));
        int orientation = 1;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            this.bitmap = bitmap;
            orientation = 0;
        } else {
            this.bitmap = bitmap;
        }
        return orientation;
    }

    public ArrayList<Object> getImages() {
        return items;
    }

    @Override
    public void onItemSelected(Object item, TouchState touchState) {
        this.actionListener.onItemTouched(item, touchState);
    }

    public void removeItem(Object item) {
        items.remove(item);
        invalidate();
    }

    @Override
    public void fillState(Object item, DrawCallback transformListener) {
        if (item instanceof ImageItem) {
            ImageItem imageItem = (ImageItem) item;
            transformListener.set(imageItem.getCenterX(),
                    imageItem.getCenterY(),
                    ((transformFlags & 2) == 0),
                    (imageItem.getScaleX() + imageItem.getScaleY()) / 2,
                    ((transformFlags & 2) != 0),
                    imageItem.getScaleX(),
                    imageItem.getScaleY(),
                    ((transformFlags & 1) != 0),
                    imageItem.getRotation()
            );
        } else if (item instanceof CutoutItem) {
            CutoutItem cutItem = (CutoutItem) item;
            transformListener.set(cutItem.getCenterX(),
                    cutItem.getCenterY(),
                    ((transformFlags & 2) == 0),
                    (cutItem.getScaleX() + cutItem.getScaleY()) / 2,
                    ((transformFlags & 2) != 0),
                    cutItem.getScaleX(),
                    cutItem.getScaleY(),
                    ((transformFlags & 1) != 0),
                    cutItem.getRotation()
            );
        } else {
            ShapeItem shapeItem = (ShapeItem) item;
            transformListener.set(shapeItem.getCenterX(),
                    shapeItem.getCenterY(),
                    ((transformFlags & 2) == 0),
                    (shapeItem.getScaleX() + shapeItem.getScaleY()) / 2,
                    ((transformFlags & 2) != 0),
                    shapeItem.getScaleX(),
                    shapeItem.getScaleY(),
                    ((transformFlags & 1) != 0),
                    shapeItem.getRotation()
            );

        }
    }

    @Override
    public void bringToFront(Object item, TouchState touchState) {
        this.touchState.set(touchState);
        if (item != null) {
            items.remove(item);
            items.add(item);
        }
        invalidate();
    }

    public void clearItems() {
        items.clear();
    }


    /**
     * Places the most recently added item inside dimensions when it is a cutout; other item types
     * are left unchanged. The list must not be empty.
     */
    public void applyResourcesToTopItem(Context context, boolean isBlurred, RectF dimensions) {
        Resources resources = context.getResources();
        int size = items.size();
        if (isBlurred) {
            if (items.get(size - 1) instanceof CutoutItem) {
                ((CutoutItem) items.get(size - 1)).placeInRect(resources, dimensions);
            }
        } else {
            if (items.get(size - 1) instanceof CutoutItem) {
                ((CutoutItem) items.get(size - 1)).placeInRect(resources, dimensions);
            }
        }
    }

    /**
     * Allocates a fresh view-sized ARGB bitmap on every call and recycles the last one. The fit
     * logic repeats setBitmap's, so destRect follows the current view size. The background is
     * drawn first, then the items in list order.
     */
    private Bitmap getBlendBitmap() {
        if (blendBitmap != null) {
            blendBitmap.recycle();
            blendBitmap = null;
        }

        blendBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas blendCanvas = new Canvas(blendBitmap);
        if (bitmap != null) {
            float aspectRatio = bitmap.getWidth() * 1.0f / bitmap.getHeight() * 1.0f;
            float newHeight = getWidth() * 1.0f / aspectRatio;
            float newWidth = getWidth();
            imageBounds.top = (getHeight() - newHeight) / 2;
            imageBounds.bottom = (getHeight() - newHeight) / 2;
            imageBounds.left = 0;
            imageBounds.right = 0;
            if (newHeight > getHeight() * 1.0f) {
                newHeight = getHeight();
                newWidth = getHeight() * 1.0f * aspectRatio;
                imageBounds.left = (getWidth() - newWidth) / 2;
                imageBounds.right = (getWidth() - newWidth) / 2;
                imageBounds.top = 0;
                imageBounds.bottom = 0;
            }
            destRect = new Rect((int) imageBounds.left, (int) imageBounds.top, (int) (newWidth + imageBounds.left), (int) (newHeight + imageBounds.top));
            blendCanvas.drawRect(destRect, fillPaint);
            blendCanvas.drawBitmap(bitmap, null, destRect, maskPaint);
        }
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (items.get(i) instanceof ImageItem) {
                ((ImageItem) items.get(i)).draw(blendCanvas);
            } else if (items.get(i) instanceof CutoutItem) {
                // Without a background there is nothing for SRC_IN to clip against, so the cutout
                // gets a plain paint. Otherwise SRC_IN is set again, because the shared clipPaint
                // may have been cleared on an earlier pass.
                if (bitmap == null) {
                    clipPaint.setXfermode(null);
                    ((CutoutItem) items.get(i)).setPaint(clipPaint);
                } else {
                    clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    ((CutoutItem) items.get(i)).setPaint(clipPaint);
                }
                ((CutoutItem) items.get(i)).draw(blendCanvas);
            } else if (items.get(i) instanceof ShapeItem) {
                ((ShapeItem) items.get(i)).draw(blendCanvas);
            }
        }
        return blendBitmap;
    }

    /**
     * Changes the colour painted behind the composite and redraws.
     */
    public void setColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public Rect getDestRect() {
        return destRect;
    }
}
