/*
 * Renders an editing surface that paints a background and then the face stickers over it. onDraw
 * paints either a texture tiled across the whole canvas, or one bitmap scaled to fill the view's
 * width or height and centred. In the bitmap case it records the placed area in destRect and the
 * empty margins in gapRect, then draws every FaceSticker in the images list on top, clipped to
 * destRect. Touches are stored as raw coordinates and handed to a TouchHandler, which calls back
 * here to find the topmost sticker, read its placement, apply a new one and reorder the list. The
 * list order is shared by drawing and hit testing: the last entry is drawn on top and tested
 * first.
 */
package com.km.cutpaste.facecrop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import common.ImageInfo;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.stickerview.StickerItem;
import com.km.cutpaste.stickerview.TouchHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a background (a tiled texture, or one bitmap fitted to the view) and then the FaceSticker
 * items on top, clipped to the fitted bitmap. Touches are routed through TouchHandler
 * callbacks.
 */
public class FaceSwapStickerView extends View implements TouchHandler.StickerEventListener {

    private static final int DEFAULT_COLOR = Color.parseColor("#37343b");
    /**
     * Holds FaceSticker and StickerItem objects in drawing order, so later entries cover earlier
     * ones; all hit tests walk it from the end.
     */
    private ArrayList<Object> images = new ArrayList<>();
    private TouchHandler gestureHandler = new TouchHandler(this);
    private TouchHandler.TouchState touchState = new TouchHandler.TouchState();
    private int screenWidth;
    private int screenHeight;
    private boolean showTouchPoints = false;
    /**
     * Bit value 2 decides which scale fillState marks, the averaged one when clear or the separate
     * x and y scales when set. Bit value 1 is passed alongside the rotation. The default of 1
     * marks the averaged scale and the rotation.
     */
    private int flags = 1;
    private Paint touchPaint = new Paint();
    private Context context;
    /**
     * Letterbox margins from the last bitmap fit: top and bottom always hold the same value, as do
     * left and right, and the axis with no margin is zero.
     */
    public RectF gapRect = new RectF();
    private List<Point> points = new ArrayList<>();
    private Paint dashPaint = new Paint();
    PointF startPoint = new PointF();
    PointF endPoint = new PointF();
    private RectF frameRect = new RectF();
    private int pivotX = 0;
    /**
     * Screen rectangle of the fitted bitmap, rebuilt by every onDraw that has a bitmap. It stays
     * null until then and keeps its last value while a texture is shown.
     */
    public Rect destRect;
    private int pivotY = 0;
    private int dragX = 0;
    private int dragY = 0;
    private boolean enabled = true;
    private Bitmap bitmap;
    private float strokeWidth = 8;
    private float touchX;
    private boolean cutEnable = true;
    private float scaleRatio;

    private float touchY;
    private Path clipPath;
    private Path tempPath;
    private Paint maskPaint;
    private int touchRawX;
    private int touchRawY;
    private RectF imageRect;
    private int dashLineColor = Color.WHITE;
    private float scale;
    private boolean drawingEnabled;
    private Rect dirtyRect;
    private Paint bitmapPaint;
    private Rect cacheRect;

    private boolean hasTexture;
    private BitmapDrawable textureDrawable;

    private Rect srcRect;
    private Paint fillPaint;

    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;

    public FaceSwapStickerView(Context context) {
        this(context, null);
        setBackgroundColor(0xFF000000);
        this.context = context;
        init();
    }

    public FaceSwapStickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        init();
    }

    public FaceSwapStickerView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }


    /**
     * Maps the last raw touch into bitmap pixels and needs bitmap and destRect to be set. For
     * example, with a bitmap 1080 wide drawn into a destRect 540 wide starting at left 20, the
     * ratio is 2, so a touch at x 120 becomes (120 - 20) * 2 = 200.
     */
    private void getExactTouchPoint() {
        scaleRatio = bitmap.getWidth() / (float) destRect.width();
        touchX = touchRawX - destRect.left;
        touchY = touchRawY - destRect.top;
        touchX *= scaleRatio;
        touchY *= scaleRatio;

    }

    private void drawTouchPoints(Canvas canvas) {
        if (touchState.isDown()) {
            touchPaint.setColor(Color.GREEN);
            touchPaint.setStrokeWidth(1);
            touchPaint.setStyle(Paint.Style.STROKE);
            touchPaint.setAntiAlias(true);
            float[] xs = touchState.getXs();
            float[] ys = touchState.getYs();
            float[] rs = touchState.getPressures();
            // At most two pointers are drawn, each as a circle of radius 40 times its pressure
            // (pressure 0.5 gives radius 20), joined by a line when there are two.
            int count = Math.min(touchState.getNumTouchPoints(), 2);
            for (int i = 0; i < count; i++) {
                float r = rs[i] * 20;
                canvas.drawCircle(xs[i], ys[i], 2 * r, touchPaint);
            }

            if (count == 2) {
                touchPaint.setStrokeWidth(2);
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], touchPaint);
            }
        }
    }


    @Override
    public void bringToFront(Object touchedObj, TouchHandler.TouchState state) {
        // Moving the touched object to the end of the list makes it draw last and be found first
        // by findItemAt. The remove happens before the add, so the object is never listed twice.
        touchState.set(state);
        if (touchedObj != null) {
            images.remove(touchedObj);
            images.add(touchedObj);
        }
        invalidate();
    }

    @Override
    public void onItemSelected(Object touchedObj, TouchHandler.TouchState state) {
        // Runs the press, drag and release hit tests in that order; the && chain stops at the
        // first test that reports a hit, so later tests are skipped once one succeeds.
        if (!onPressImages(touchedObj, state) && !onDragImages(touchedObj, state)
                && !onReleaseImages(touchedObj, state)) {
            return;
        }
    }

    @Override
    public void onItemLongPress(Object touchedObj, TouchHandler.TouchState state) {
        throw new NullPointerException();
    }

    @Override
    public void fillState(Object touchedObj,
                             TouchHandler.DrawCallback outInfo) {
        // Reports the item's centre, scales and rotation to the TouchHandler. The two scale
        // switches are opposite tests of the same bit, so exactly one of the averaged or the
        // separate scales is marked.
        if (touchedObj instanceof FaceSticker) {
            FaceSticker cs = (FaceSticker) touchedObj;

            float ccx = (cs.getScaleX() + cs.getScaleY()) / 2f;
            outInfo.set(cs.getCenterX(), cs.getCenterY(),
                    (flags & 2) == 0, ccx,
                    (flags & 2) != 0,
                    cs.getScaleX(), cs.getScaleY(),
                    (flags & 1) != 0, cs.getRotation());
        } else {
            // Anything that is not a FaceSticker must be a StickerItem, or this cast throws
            // ClassCastException.
            StickerItem cs = (StickerItem) touchedObj;

            float ccx = (cs.getScaleX() + cs.getScaleY()) / 2f;
            outInfo.set(cs.getCenterX(), cs.getCenterY(),
                    (flags & 2) == 0, ccx,
                    (flags & 2) != 0,
                    cs.getScaleX(), cs.getScaleY(),
                    (flags & 1) != 0, cs.getRotation());
        }
    }

    @Override
    public boolean moveItem(Object touchedObj, TouchHandler.DrawCallback info,
                            TouchHandler.TouchState state) {
        touchState.set(state);
        // Applies the handler's placement to whichever sticker type was touched and redraws only
        // when the item reports a change, returning that same result to the handler.
        boolean moved = touchedObj instanceof FaceSticker
                ? ((FaceSticker) touchedObj).applyPlacementFrom(info)
                : ((StickerItem) touchedObj).applyPlacementFrom(info);
        if (moved) {
            invalidate();
        }
        return moved;
    }

    @Override
    public Object findItemAt(TouchHandler.TouchState state) {
        final float x = state.getX();
        final float y = state.getY();

        // Scans from the topmost item down and returns the first FaceSticker containing the point,
        // so overlapping stickers resolve to the one drawn last; null when none contains it.
        for (int i = images.size() - 1; i >= 0; --i) {
            Object object = images.get(i);
            if (object instanceof FaceSticker && ((FaceSticker) object).containsPoint(x, y)) {
                return object;
            }
        }
        return null;
    }

    @SuppressLint("NewApi")
    void init() {
        screenWidth = context.getApplicationContext().getResources()
                .getDisplayMetrics().widthPixels;
        screenHeight = context.getApplicationContext().getResources()
                .getDisplayMetrics().heightPixels;

        bitmapPaint = new Paint();

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLACK);

        // Forces software rendering for this view instead of a hardware layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        dirtyRect = new Rect();
        // The cache is a square half the screen width on each side; for a 1080 pixel wide screen
        // it is 540 by 540 ARGB pixels.
        cacheRect = new Rect(0, 0, screenWidth / 2, screenWidth / 2);
        srcRect = new Rect(0, 0, cacheRect.width(), cacheRect.height());
        cacheBitmap = Bitmap.createBitmap(cacheRect.width(),
                cacheRect.height(), Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
        scale = 1.0f;
        drawingEnabled = false;


        clipPath = new Path();
        tempPath = new Path();

        dashPaint.setStrokeWidth(strokeWidth);
        dashPaint.setColor(Color.WHITE);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{20, 35}, 0));

        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        dashLineColor = Color.parseColor("#FFFFFF");
    }


    public boolean onPressImages(Object touchedObj, TouchHandler.TouchState state) {
        final float x = state.getX();
        final float y = state.getY();

        // Asks each FaceSticker, topmost first, whether the point hits it, and stops at the first
        // hit. onDragImages and onReleaseImages below follow the same pattern with hitDrag and
        // hitRelease.
        for (int i = images.size() - 1; i >= 0; --i) {
            Object object = images.get(i);
            if (object instanceof FaceSticker && ((FaceSticker) object).hitPress(x, y)) {
                return true;
            }
        }

        return false;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getDashLineColor() {
        return dashLineColor;
    }

    public Rect getDestRect() {
        return destRect;
    }

    public RectF getGapRect() {
        return gapRect;
    }

    public ArrayList<Object> getImages() {
        return images;
    }

    public RectF getRectImgeInfo() {
        return imageRect;
    }

    public Bitmap getTextureBitmap() {


        // Renders the whole view, background and stickers, into a new bitmap of the current view
        // size. The view must already be laid out, because Bitmap.createBitmap rejects a zero
        // width or height.
        Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas textureBitmapCanvas = new Canvas(bmp);
        draw(textureBitmapCanvas);

        return bmp;
    }

    public boolean onDragImages(Object touchedObj, TouchHandler.TouchState state) {
        final float x = state.getX();
        final float y = state.getY();

        for (int i = images.size() - 1; i >= 0; --i) {
            Object object = images.get(i);
            if (object instanceof FaceSticker && ((FaceSticker) object).hitDrag(x, y)) {
                return true;
            }
        }

        return false;
    }

    public boolean onReleaseImages(Object touchedObj, TouchHandler.TouchState state) {
        final float x = state.getX();
        final float y = state.getY();

        for (int i = images.size() - 1; i >= 0; --i) {
            Object object = images.get(i);
            if (object instanceof FaceSticker && ((FaceSticker) object).hitRelease(x, y)) {
                return true;
            }
        }

        return false;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Once a texture is set, this branch is taken on every draw and destRect is not updated.
        if (hasTexture) {
            if (textureDrawable != null) {

                textureDrawable.setBounds(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()));
                textureDrawable.draw(canvas);
            }
        } else {

            if (bitmap != null) {
                // The fit first fills the view's width. For example, a 1000 by 500 bitmap (aspect
                // 2) in a 1080 by 1920 view gets height 540 and top and bottom gaps of 690, giving
                // destRect (0, 690, 1080, 1230).
                float scale = ((1.0f * bitmap.getWidth()) / bitmap
                        .getHeight()) * 1;
                float newHeight = (getWidth() * 1.0f) / scale;
                float newWidth = getWidth();
                gapRect.top = (getHeight() - newHeight) / 2;
                gapRect.bottom = (getHeight() - newHeight) / 2;
                gapRect.left = 0;
                gapRect.right = 0;
                // When the width fit is too tall, the fit switches to the full height. In a 1080
                // by 400 view the same bitmap gets width 800 and side gaps of 140, giving destRect
                // (140, 0, 940, 400).
                if ((newHeight) > (getHeight() * 1.0f)) {
                    newWidth = (getHeight() * 1.0f) * scale;
                    newHeight = getHeight();
                    gapRect.left = (getWidth() - newWidth) / 2;
                    gapRect.right = (getWidth() - newWidth) / 2;
                    gapRect.top = 0;
                    gapRect.bottom = 0;
                    Log.e("View", getHeight() + " height : newHeight"
                            + newHeight);
                }
                destRect = new Rect((int) gapRect.left, (int) gapRect.top,
                        (int) (newWidth + gapRect.left),
                        (int) (gapRect.top + newHeight));
                canvas.drawBitmap(bitmap, null, destRect, null);

                touchPaint.setColor(Color.BLUE);

            }
        }
        int size = images.size();
        canvas.save();
        // Stickers are clipped to the fitted bitmap only when destRect exists and is wider than 10
        // pixels; otherwise they can draw across the whole canvas.
        if (destRect != null && destRect.width() > 10) {
            canvas.clipRect(destRect);
        }

        for (int i = 0; i < size; i++) {
            // Each sticker draws inside its own try, so an exception in one is recorded to
            // Crashlytics and the remaining stickers still draw.
            try {
                Object object = images.get(i);
                if (object instanceof FaceSticker) {
                    ((FaceSticker) object).draw(canvas);
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
        // The restore undoes the clip, so the touch-point overlay is drawn over the full canvas.
        canvas.restore();
        if (showTouchPoints) drawTouchPoints(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The raw position is saved and a redraw requested on every event before the gesture
        // handler decides whether the event is consumed.
        touchRawX = (int) event.getX();
        touchRawY = (int) event.getY();

        invalidate();
        return gestureHandler.onTouchEvent(event);
    }

    public void setBackgroundTexture(int resId) {
        // The flag is never cleared in this class, so after this call the fitted-bitmap background
        // is no longer drawn.
        hasTexture = true;
        textureDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(getResources(), resId));
        textureDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        invalidate();

    }

    public void setCutEnable(boolean cutEnable) {
        this.cutEnable = cutEnable;
    }

    public void setDashLineColor(int dashLineColor) {

        this.dashLineColor = dashLineColor;
    }

    public void setImageInfo(ImageInfo imageInfo) {

        // Converts bitmap coordinates to screen coordinates by multiplying with destRect size over
        // bitmap size, then adds the gap margins. destRect and bitmap must both be set, which
        // happens only after an onDraw with a bitmap.
        double right = (destRect.width() * 1.0f / bitmap.getWidth() * 1.0) * imageInfo.getRight();
        double left = (destRect.width() * 1.0f / bitmap.getWidth() * 1.0) * imageInfo.getLeft();

        double top = (destRect.height() * 1.0f / bitmap.getHeight() * 1.0) * imageInfo.getBottom();
        double bottom = (destRect.height() * 1.0f / bitmap.getHeight() * 1.0) * imageInfo.getTop();
        imageRect = new RectF((int) left + (int) gapRect.left, (int) bottom + (int) gapRect.top, (int) right + (int) gapRect.right, (int) top + (int) gapRect.bottom);
    }
    public void setOnActionListener(OnActionListener onActionListener) {
    }

    public interface OnActionListener {

    }
}
