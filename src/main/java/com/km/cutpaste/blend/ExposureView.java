/*
 * Renders a double-exposure composite and lets the user move its layers by touch. A photo set with
 * setBitmap is fitted inside the view with its aspect ratio kept, and items added through addImage
 * are held in a list whose order is drawing order. On each draw, getBlendBitmap rebuilds an
 * offscreen bitmap in three steps: a backdrop masked by the photo's alpha, then the BitmapSticker2
 * and BlendLayer items, then the photo again in SCREEN mode. TouchHandler calls back into
 * findItemAt, fillState and moveItem to hit-test and transform items. The saved flag is cleared
 * when either alpha changes and is read by the host through isSaved.
 */
package com.km.cutpaste.blend;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.stickerview.BitmapSticker2;
import com.km.cutpaste.stickerview.TouchHandler;

import java.util.ArrayList;

public class ExposureView extends View implements TouchHandler.StickerEventListener {

    /**
     * A DST_IN paint, so drawing the photo with it keeps what is already on the canvas only where
     * the photo is opaque.
     */
    private Paint maskPaint;


    public interface ActionListener {
    }

    private ArrayList<Object> images = new ArrayList<>();
    private Bitmap sourceBitmap;
    public Rect destRect;

    /**
     * Receives every touch event from onTouchEvent and calls back into this view as its
     * StickerEventListener.
     */
    private TouchHandler gestureHandler = new TouchHandler(this);

    /**
     * A copy of the last touch state, kept so drawTouchPoints can draw the fingers.
     */
    private TouchHandler.TouchState touchState = new TouchHandler.TouchState();

    private Paint blendPaint;

    private boolean showTouchPoints = false;
    /**
     * Bit value 1 selects the rotation flag passed to TouchHandler and bit value 2 the
     * separate-scale flag; with flags at 1, the first and last flags passed in fillState are true
     * and the middle one is false.
     */
    private int flags = 1;
    private Paint pointPaint = new Paint(), backgroundPaint;
    private int backgroundColor;

    /**
     * Each constructor chains to the three-argument one, so initPaints runs once per level; the
     * repeat calls rebuild the same paints.
     */
    public ExposureView(Context context) {
        this(context, null);
        setBackgroundColor(Color.BLACK);
        initPaints();
    }

    public ExposureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
    }

    public ExposureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    Bitmap blendBitmap;

    /**
     * Recycles the previous result and builds a new view-sized bitmap on each call, so a single
     * bitmap is alive at a time. Bitmap.createBitmap throws if the view still has zero width or
     * height.
     */
    private Bitmap getBlendBitmap() {
        if (blendBitmap != null) {
            blendBitmap.recycle();
            blendBitmap = null;
        }
        blendBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blendBitmap);
        if (sourceBitmap != null) {
            // Fits the photo to the view width first. For example, in a 1080x1920 view a 2000x1000
            // photo has ratio 2 and newHeight 540, so the top margin is (1920-540)/2 = 690 and
            // destRect is (0,690,1080,1230).
            float ratio = sourceBitmap.getWidth() * 1.0f / sourceBitmap.getHeight() * 1.0f;
            float newHeight = getWidth() * 1.0f / ratio;
            float newWidth = getWidth();
            // displayRect holds the margins, not a rectangle: top and bottom both get the vertical
            // margin, and left and right get the horizontal one.
            displayRect.top = (getHeight() - newHeight) / 2;
            displayRect.bottom = (getHeight() - newHeight) / 2;
            displayRect.left = 0;
            displayRect.right = 0;
            // If the width-fitted photo is taller than the view, it is fitted to the height
            // instead and centered horizontally.
            if (newHeight > getHeight() * 1.0f) {
                newHeight = getHeight();
                newWidth = getHeight() * 1.0f * ratio;
                displayRect.left = (getWidth() - newWidth) / 2;
                displayRect.right = (getWidth() - newWidth) / 2;
                displayRect.top = 0;
                displayRect.bottom = 0;
            }
            destRect = new Rect((int) displayRect.left, (int) displayRect.top, (int) (newWidth + displayRect.left), (int) (newHeight + displayRect.top));
            // backgroundPaint keeps Paint's default opaque black, and the DST_IN photo draw that
            // follows cuts this backdrop down to the photo's opaque pixels.
            canvas.drawRect(destRect, backgroundPaint);
            canvas.drawBitmap(sourceBitmap, null, destRect, maskPaint);

        }
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i) instanceof BitmapSticker2) {
                ((BitmapSticker2) images.get(i)).draw(canvas);
            } else if (images.get(i) instanceof BlendLayer) {
                // Without a photo, layers draw normally; with a photo, SRC_IN makes them appear
                // only where the masked backdrop already has pixels. backgroundAlpha sets their
                // opacity either way.
                if (sourceBitmap == null) {
                    blendPaint.setXfermode(null);
                    ((BlendLayer) images.get(i)).setPaint(blendPaint);
                    ((BlendLayer) images.get(i)).setAlpha(backgroundAlpha);
                } else {
                    blendPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
                    ((BlendLayer) images.get(i)).setPaint(blendPaint);
                    ((BlendLayer) images.get(i)).setAlpha(backgroundAlpha);
                }
                ((BlendLayer) images.get(i)).draw(canvas);
            }
        }
        // Drawing the photo again with SCREEN blends it over the layers at foregroundAlpha, which
        // gives the double-exposure look.
        Paint paint = new Paint();
        paint.setAlpha(foregroundAlpha);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SCREEN));
        if (sourceBitmap != null)
            canvas.drawBitmap(sourceBitmap, null, destRect, paint);

        return blendBitmap;
    }


    /**
     * Draws at most the first two pointers, each as a circle of radius 40 times its pressure (a
     * pressure of 0.5 gives 20 pixels), plus a line joining them when two are down.
     */
    private void drawTouchPoints(Canvas canvas) {
        if (touchState.isDown()) {
            pointPaint.setColor(0xFF00FF00);
            pointPaint.setStrokeWidth(1);
            pointPaint.setStyle(Paint.Style.STROKE);
            pointPaint.setAntiAlias(true);
            float[] xp = touchState.getXs(), yp = touchState.getYs(), pressure = touchState.getPressures();
            final int n = Math.min(touchState.getNumTouchPoints(), 2);
            for (int i = 0; i < n; i++) {
                canvas.drawCircle(xp[i], yp[i], 20f * pressure[i] * 2, pointPaint);
            }
            if (n == 2) {
                pointPaint.setStrokeWidth(2);
                canvas.drawLine(xp[0], yp[0], xp[1], yp[1], pointPaint);
            }
        }
    }

    @Override
    public void fillState(Object object, TouchHandler.DrawCallback ts) {
        if (object instanceof BitmapSticker2) {
            final BitmapSticker2 s = (BitmapSticker2) object;
            // Passes the center, the mean of scaleX and scaleY as a single scale (1.2 and 0.8 give
            // 1.0), both scales and the rotation, with the three flags taken from the bits of
            // flags.
            ts.set(s.getCenterX(), s.getCenterY(), (flags & 2) == 0, (s.getScaleX() + s.getScaleY()) / 2,
                    (flags & 2) != 0, s.getScaleX(), s.getScaleY(),
                    (flags & 1) != 0, s.getRotation());
        } else if (object instanceof BlendLayer) {
            final BlendLayer s = (BlendLayer) object;
            ts.set(s.getCenterX(), s.getCenterY(), (flags & 2) == 0, (s.getScaleX() + s.getScaleY()) / 2,
                    (flags & 2) != 0, s.getScaleX(), s.getScaleY(),
                    (flags & 1) != 0, s.getRotation());
        } else {
            // Any object that is neither a sticker nor a layer is cast to BlendImage, so another
            // type here throws ClassCastException.
            final BlendImage p = (BlendImage) object;
            ts.set(p.getCenterX(), p.getCenterY(), (flags & 2) == 0, (p.getScaleX() + p.getScaleY()) / 2,
                    (flags & 2) != 0, p.getScaleX(), p.getScaleY(),
                    (flags & 1) != 0, p.getRotation());
        }
    }

    @Override
    public boolean moveItem(Object object, TouchHandler.DrawCallback ts, TouchHandler.TouchState touchState) {
        // Copies the touch state so the next draw can show the current pointers.
        this.touchState.set(touchState);
        boolean retval = false;
        final BlendImage g;
        if (object instanceof BlendLayer) {
            retval = ((BlendLayer) object).applyPlacementFrom(ts);
        } else if (object instanceof BlendImage) {
            g = (BlendImage) object;
            retval = g.applyPlacementFrom(ts);
        } else {
            retval = ((BitmapSticker2) object).applyPlacementFrom(ts);
        }
        // Redraws only when the item accepted the new placement.
        if (retval)
            invalidate();
        return retval;
    }

    @Override
    public Object findItemAt(TouchHandler.TouchState ts) {
        float x = ts.getX();
        float y = ts.getY();

        // Searches from the end of the list so the item drawn last, which is on top, is hit first.
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i) instanceof BitmapSticker2) {
                BitmapSticker2 ri = (BitmapSticker2) images.get(i);
                if (ri.containsPoint(x, y))
                    return ri;
            } else if (images.get(i) instanceof BlendLayer) {
                BlendLayer ri = (BlendLayer) images.get(i);
                if (ri.containsPoint(x, y))
                    return ri;
            }
        }
        // BlendImage items are checked in a second pass, so they can be picked only where no
        // sticker or layer contains the point.
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i) instanceof BlendImage) {
                BlendImage ri = (BlendImage) images.get(i);
                if (ri.containsPoint(x, y))
                    return ri;
            }
        }
        return null;
    }

    @Override
    public void onItemLongPress(Object newSelection, TouchHandler.TouchState ts) {
        // Not supported by this view.
        throw null;
    }

    @Override
    public void bringToFront(Object item, TouchHandler.TouchState ts) {
        this.touchState.set(ts);
        if (item != null) {
            // Moving the item to the end makes it drawn last and hit-tested first.
            images.remove(item);
            images.add(item);
        }
        invalidate();
    }

    /**
     * Does not call invalidate, so the old items stay on screen until the next redraw.
     */
    public void clearImages() {
        images.clear();
    }

    public int getAplhaBackground() {
        return backgroundAlpha;
    }

    public int getAplhaForeGround() {
        return foregroundAlpha;
    }

    public Bitmap getBitmap() {
        return sourceBitmap;
    }

    public Rect getDestRect() {
        return destRect;
    }

    /**
     * Returns the live list, so changes a caller makes to it change what is drawn and hit-tested.
     */
    public ArrayList<Object> getImages() {
        return images;
    }

    public void addImage(Object image) {
        this.images.add(image);
    }

    public void removeImage(Object image) {
        this.images.remove(image);
        invalidate();
    }

    public boolean isSaved() {
        return saved;
    }

    public boolean hasImages() {
        return images != null && images.size() > 0;
    }

    public void setOnActionListener(ActionListener listener) {
    }

    void initPaints() {
        // Runs the view on a software layer so the Xfermode paints are drawn by the software
        // renderer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        blendPaint = new Paint();
        blendPaint.setAntiAlias(true);
        blendPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        backgroundColor = Color.BLACK;
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setDither(true);
        maskPaint = new Paint();
        maskPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));
    }

    /**
     * Places only the last item in the list, and only if it is a BlendLayer; an empty list makes
     * images.get(-1) throw IndexOutOfBoundsException.
     */
    public void applyEffect(Context context, boolean isExposure, RectF drawRect) {
        final Resources res = context.getResources();
        int i = images.size();
        if (isExposure) {
            if (images.get(i - 1) instanceof BlendLayer)
                ((BlendLayer) images.get(i - 1)).placeInRect(res, drawRect);
        } else {
            if (images.get(i - 1) instanceof BlendLayer)
                ((BlendLayer) images.get(i - 1)).placeInRect(res, drawRect);
        }

    }

    /**
     * Paint alpha values from 0 to 255: backgroundAlpha applies to the layers and foregroundAlpha
     * to the SCREEN pass of the photo.
     */
    private int backgroundAlpha = 144;
    private int foregroundAlpha = 144;

    /**
     * Uses the same fitting as getBlendBitmap against the current view size, so it gives a useful
     * destRect only after layout. getBlendBitmap recomputes destRect on each draw anyway.
     */
    public int setBitmap(Bitmap bitmap) {
        float ratio = bitmap.getWidth() * 1.0f / bitmap.getHeight() * 1.0f;
        float newHeight = getWidth() * 1.0f / ratio;
        float newWidth = getWidth();
        displayRect.top = (getHeight() - newHeight) / 2;
        displayRect.bottom = (getHeight() - newHeight) / 2;
        displayRect.left = 0;
        displayRect.right = 0;

        if (newHeight > getHeight() * 1.0f) {
            newHeight = getHeight();
            newWidth = getHeight() * 1.0f * ratio;
            displayRect.left = (getWidth() - newWidth) / 2;
            displayRect.right = (getWidth() - newWidth) / 2;
            displayRect.top = 0;
            displayRect.bottom = 0;
        }
        destRect = new Rect((int) displayRect.left, (int) displayRect.top, (int) (newWidth + displayRect.left), (int) (newHeight + displayRect.top));
        // Returns 0 for a landscape photo and 1 otherwise; a 1000x1000 square therefore returns 1.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            sourceBitmap = bitmap;
            return 0;
        }
        sourceBitmap = bitmap;
        return 1;
    }

    /**
     * Margins of the fitted photo inside the view, written by setBitmap and getBlendBitmap.
     */
    public RectF displayRect = new RectF();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The color fill goes under the composite, which is drawn with no paint and so covers the
        // fill wherever it has opaque pixels.
        canvas.drawColor(backgroundColor);
        canvas.drawBitmap(getBlendBitmap(), 0, 0, null);
        if (showTouchPoints)
            drawTouchPoints(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureHandler.onTouchEvent(event);
    }

    /**
     * Changing either alpha marks the work unsaved but does not redraw; the new value shows on the
     * next invalidate.
     */
    public void setAplhaBackground(int alpha) {
        saved = false;
        this.backgroundAlpha = alpha;
    }

    public void setAplhaForeGround(int alpha) {
        saved = false;
        this.foregroundAlpha = alpha;
    }

    /**
     * Only the fill color behind the composite changes, so the view redraws at once.
     */
    public void setColor(int color) {
        this.backgroundColor = color;
        this.invalidate();
    }

    private boolean saved = false;

    public void setSaved(boolean saved) {
        this.saved = saved;
    }
}
