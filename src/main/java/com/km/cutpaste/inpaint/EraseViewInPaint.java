/*
 * Lets the user mark or erase regions of a picked image with freehand, lasso, line or eraser
 * strokes, with pinch zoom and an optional magnifier loupe. onTouchEvent feeds the scale detector
 * and passes single-pointer, non-zoom input to handleTouch, which builds currentPath in view
 * coordinates through startPath, continuePath and finishPath. finishPath bakes the stroke into the
 * static markedBitmap via getErasedBitmap, undoing zoom and offset. onDraw shows the marks, the
 * pending stroke, and the original image composited behind them with DST_OVER. setPickedBitmap
 * sizes everything from getWidth and getHeight, and a new draw mode reaches the paint only once
 * configurePaint runs.
 */
package com.km.cutpaste.inpaint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.km.cutpaste.util.R;

import app.image.ImageHistory;
import app.image.loader.AppPreferences;

import app.bitmap.BitmapUtils;

import segmentation.AppPaths;

import ui.drawing.PaintedPath;

import java.util.ArrayList;

import gesture.GestureEndListener;
import gesture.RotationGestureDetector;

import app.span.SpanListener;

public class EraseViewInPaint extends View implements RotationGestureDetector.RotationListener, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Marks layer drawn at the view origin under the zoom transform. Being static, it is shared by
     * every instance of this view, and release recycles it for all of them. After the first stroke
     * it is replaced by the view-sized bitmap from getErasedBitmap.
     */
    private static Bitmap markedBitmap;

    enum DrawMode {

        FREE_HAND, LASSO, LINE, ERASER
    }
    private final PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    /**
     * Zero offset passed to translate and drawBitmap calls, so bitmaps are placed at the view's
     * top-left corner.
     */
    private final float reserved = 0;
    private final RectF tempRect = new RectF();
    /**
     * Pointer count of the latest event; drawing input is handled only when it is below two.
     */
    int pointerCount;
    private DrawMode drawMode;
    private Canvas loupeCanvas;
    private Context context;
    private Paint tileFill;
    private Bitmap loupeBitmap;
    private Rect brushRect;
    private final ScaleGestureDetector scaleDetector;
    private Rect loupeRect;
    private Bitmap glassBitmap;
    private Rect sourceRect;
    private ImageHistory bitmapHistory;
    private final PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN), dstOverMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
    private int strokeWidth = 50;
    /**
     * Raw values are the last touch in view coordinates; local values are the same point mapped
     * into unzoomed bitmap space by getExactTouchPoint, for the loupe.
     */
    private float rawTouchX, rawTouchY, localTouchX, localTouchY;
    private float lastX, lastY;
    /**
     * Stroke start point, used by LINE to redraw one straight segment and by LASSO to close the
     * outline.
     */
    private float startX, startY;
    private boolean loupeOnLeft = true;
    /**
     * currentPath is in view coordinates. brushPath is the loupe trail, kept at doubled
     * bitmap-space coordinates for the 2x magnification.
     */
    private Path currentPath, brushPath;
    private Paint strokePaint, overlayPaint;
    /**
     * Strokes awaiting a bake. finishPath adds one and clears the list right after baking, so it
     * normally holds at most one path.
     */
    private final ArrayList<PaintedPath> strokeHistory = new ArrayList<>();
    /**
     * Set once a stroke has been baked. It makes undo wipe the marks instead of stepping back
     * through bitmapHistory.
     */
    private boolean needsReset = false;
    /**
     * View zoom factor, kept between 0.3 and 5 by onScale.
     */
    private float zoom = 1f;
    private RectF destRect;
    private float rotation =0F;
    private float offsetX=0F, offsetY=0F;
    private Bitmap originalBitmap;
    private boolean edited = false;
    private int alpha = 255;
    private boolean touchActive = false;
    private int pickedWidth, pickedHeight;
    private SpanListener touchListener;
    private final RotationGestureDetector rotationDetector;
    private int eraserSize = 50;
    private GestureEndListener loadListener;
    public boolean zooming = false;
    /**
     * Unzoomed letterbox rectangle used as the clip when baking strokes; it is computed only in
     * setPickedBitmap.
     */
    private RectF erasedRect;

    public EraseViewInPaint(Context context) {
        super(context);
        this.context=context;
        init(context);

        rotationDetector = new RotationGestureDetector(this);
        scaleDetector = new ScaleGestureDetector(this.context, this);
    }

    public EraseViewInPaint(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init(context);

        rotationDetector = new RotationGestureDetector(this);
        scaleDetector = new ScaleGestureDetector(this.context, this);
    }

    public EraseViewInPaint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        init(context);
        rotationDetector = new RotationGestureDetector(this);
        scaleDetector = new ScaleGestureDetector(this.context, this);
    }

    /**
     * Fits the picked image's aspect into the view, then scales by zoom about the view centre.
     * Example: a 1080x1920 view and a 1000x500 image give (0,690,1080,1230); at zoom 2 this
     * becomes (-540,420,1620,1500).
     */
    private void updateDestRect() {
        float imageAspect =  pickedWidth* 1.0f / pickedHeight;
        // Height the image takes when stretched to the full view width. If that exceeds the view
        // height, the branch below fits to full height instead. Example: a 500x1000 image gives
        // 2160 > 1920, so the width becomes 960 and the left edge 60.
        float viewAspect = getWidth()* 1.0f / imageAspect;

        float newWidth = getWidth();
        float newHeight = viewAspect;
        tempRect.top=(getHeight()-newHeight)/2f;
        tempRect.bottom=(getHeight()-newHeight)/2f;
        tempRect.left=0;
        tempRect.right=0;
        if (newHeight > getHeight() * 1.0f) {
            newHeight = getHeight();
            newWidth = getHeight()* 1.0f * imageAspect;
            tempRect.left=(getWidth()-newWidth)/2f;
            tempRect.right= (getWidth()-newWidth)/2f;

            tempRect.top=0;
            tempRect.bottom=0;

            Log.e("View", getHeight() + " height : newHeight" + newHeight);
        }
        // The int casts truncate each edge to whole pixels before zoom is applied.
        destRect = new RectF((int)tempRect.left, (int)tempRect.top, (int)(newWidth+tempRect.left),(int)(newHeight+tempRect.top));
        Matrix matrixx = new Matrix();
        matrixx.setScale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
        matrixx.mapRect(destRect);
    }


    /**
     * Same fit as updateDestRect but without zoom, so erasedRect matches the unscaled space that
     * strokes are baked into.
     */
    private void updateErasedRect() {
        float imageAspect =  pickedWidth* 1.0f / pickedHeight;
        float viewAspect = getWidth()* 1.0f / imageAspect;
        float newWidth = getWidth();
        float newHeight = viewAspect;
        tempRect.top=(getHeight()-newHeight)/2f;
        tempRect.bottom=(getHeight()-newHeight)/2f;
        tempRect.left=0;
        tempRect.right=0;
        if (newHeight > getHeight() * 1.0f) {
            newHeight = getHeight();
            newWidth = getHeight()* 1.0f * imageAspect;
            tempRect.left=(getWidth()-newWidth)/2f;
            tempRect.right= (getWidth()-newWidth)/2f;

            tempRect.top=0;
            tempRect.bottom=0;

            Log.e("View", getHeight() + " height : newHeight" + newHeight);
        }
        RectF destRect = new RectF((int)tempRect.left, (int)tempRect.top, (int)(newWidth+tempRect.left),(int)(newHeight+tempRect.top));

        erasedRect=new RectF(destRect);
    }

    /**
     * Only images smaller than the view on both axes get an enlarging zoom. Example: a 1080x1920
     * view and a 540x600 bitmap give lopY=2; since 600*2=1200 fits in 1920, zoom becomes 2.
     */
    private void fitZoom() {
        if (markedBitmap.getWidth() < getWidth() && markedBitmap.getHeight() < getHeight()) {
            float srcWidthZoom = getWidth()*1.0f;
            float srcHeightZoom = getHeight()* 1.0f;
            float srcWidth = markedBitmap.getWidth();
            float srcHeight = markedBitmap.getHeight();
            float lopX = srcHeightZoom / srcHeight;
            float lopY = srcWidthZoom / srcWidth;
            float result = (srcHeight * lopY);
            if (result <= srcHeightZoom)
                zoom = lopY;
            else
                zoom = lopX;

        }
    }

    /**
     * Both extents are measured. A stroke 10 px or less in both width and height counts as
     * insignificant unless the mode is LINE.
     */
    private boolean isSignificant(Path path) {
        // A null or empty path is rejected even in LINE mode, so a bare touch-down draws nothing.
        if (path == null || path.isEmpty()) return false;
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        return bounds.width() > 10 || bounds.height() > 10 || drawMode == DrawMode.LINE; // minimal motion or line
    }


    /**
     * Maps the raw touch into bitmap space by inverting onDraw's translate, scale and rotate.
     * Example: zoom 2, no rotation or offset, a 1080-wide view and a touch at x=740 give
     * (740-540)/2+540 = 640.
     */
    private void getExactTouchPoint() {

        float gestureX = rawTouchX - offsetX;
        float gestureY = rawTouchY - offsetY;

        // map the screen touch back into the unrotated, unscaled image space
        Matrix mat = new Matrix();
        // Rotating by 360 minus rotation undoes the view rotation. A uniform scale and a rotation
        // about the same pivot commute, so applying them in this order is still the inverse.
        mat.postRotate(360f - (rotation + 0F), getWidth() / 2f,getHeight() / 2f);
        mat.postScale(1 / zoom, 1 / zoom, getWidth()/ 2f ,getHeight()/ 2f);
        float[] values = new float[]{gestureX, gestureY};
        mat.mapPoints(values);

        localTouchX = values[0];
        localTouchY = values[1];

    }

    /**
     * Mutates the given path in place: it is shifted first, then rotated and scaled about (tx,
     * ty).
     */
    private void transformPath(Path path, float rotation, float offsetX, float offsetY, float z, float tx, float ty) {
        path.offset(offsetX, offsetY, path);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation, tx, ty);
        matrix.postScale(z,z, tx, ty);
        path.transform(matrix);
    }

    /**
     * The translate, scale and rotate here are identities, so the live stroke is drawn in view
     * coordinates, clipped to the zoomed image rectangle.
     */
    private void drawPendingStroke(Canvas canvas) {
        canvas.save();

        canvas.translate(reserved , reserved);
        canvas.scale(1,1,canvas.getWidth() / 2f ,canvas.getHeight()/ 2f);
        canvas.rotate(0 + 0, canvas.getWidth() / 2f,canvas.getHeight() / 2f);
        canvas.clipRect(destRect);


        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAlpha(alpha);

        if (isSignificant(currentPath)) {
            // Clearing along the path first removes the marks beneath it. The half-transparent
            // stroke then shows over the original, drawn later with DST_OVER, rather than stacking
            // on existing marks.
            Paint clearPaint = new Paint();
            clearPaint.setStyle(Paint.Style.STROKE);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            clearPaint.setColor(Color.TRANSPARENT);
            clearPaint.setStrokeWidth(strokeWidth);
            clearPaint.setStrokeCap(Paint.Cap.ROUND);
            clearPaint.setStrokeJoin(Paint.Join.ROUND);

            canvas.drawPath(currentPath, clearPaint);
            canvas.drawPath(currentPath, strokePaint);
        }

        canvas.restore();
    }
    @SuppressLint("NewApi")
    private void init(Context context) {
        // Display width in pixels, used below to size the loupe.
        int widthPixels = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        bitmapHistory = new ImageHistory(getContext());
        this.context=context;
        currentPath = new Path();
        brushPath = new Path();
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAlpha(alpha);
        strokePaint.setColor(Color.RED);
        // drawMode is still null here, so no branch of configurePaint applies and the red paint
        // set up above stays.
        configurePaint();
        // A software layer makes the CLEAR and DST_OVER paints in onDraw compose within this
        // view's own bitmap.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        overlayPaint = new Paint();
        overlayPaint.setStyle(Paint.Style.STROKE);

        glassBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.glass);
        brushRect = new Rect();
        // Square loupe with sides of half the display width minus 20; for example, 1080 gives
        // 520x520.
        loupeRect = new Rect(0, 0, (widthPixels / 2) - 20, (widthPixels / 2) - 20);
        sourceRect = new Rect(0, 0, (loupeRect.width()), (loupeRect.height()));
        // Offscreen loupe image that drawLoupe redraws into every frame without clearing it first.
        loupeBitmap = Bitmap.createBitmap(loupeRect.width(), loupeRect.height(), Bitmap.Config.ARGB_8888);
        loupeCanvas = new Canvas(loupeBitmap);


        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.tr_tile);
        tileFill = new Paint();
        // a background color of 0 means the transparency tile pattern is used
        if (AppPreferences.getBackgroundColor(this.context) == 0) {
            tileFill.setShader(new BitmapShader(image, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        } else {
            tileFill.setColor(AppPreferences.getBackgroundColor(getContext()));
        }
    }



    private void continuePath(float x, float y) {
        // In LINE mode the path is rebuilt each move, so it is always one segment from the start
        // point to the finger.
        if (drawMode ==EraseViewInPaint.DrawMode.LINE) {
            currentPath.reset();
            currentPath.moveTo(startX, startY);

        }
        currentPath.lineTo(x, y);
        lastX = x;
        lastY = y;
    }

    /**
     * Begins a stroke. It also resets the loupe trail and notifies the listener through onAccept.
     */
    private void startPath(float x, float y) {

        currentPath.reset();
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;
        startX = x;
        startY = y;

        brushPath.reset();

        if (touchListener != null)
            touchListener.onAccept();

    }

    /**
     * Ends a stroke, bakes it into markedBitmap, and notifies the listener through onCancel.
     */
    private void finishPath() {
        if (drawMode == EraseViewInPaint.DrawMode.LINE) {
            currentPath.reset();
            currentPath.moveTo(startX, startY);

        }
        currentPath.lineTo(lastX, lastY);
        if (drawMode == EraseViewInPaint.DrawMode.LASSO) {
            // Closing back to the start point lets getErasedBitmap fill the lasso outline.
            currentPath.lineTo(startX, startY);
        }
        strokeHistory.add(new PaintedPath(currentPath, strokeWidth, 0, strokePaint));
        currentPath = new Path();

        // The bake reads strokeHistory and the current zoom and offset, so it must run before the
        // list is cleared.
        markedBitmap = getErasedBitmap();
        // Clearing stops this baked stroke from being applied again on the next bake.
        strokeHistory.clear();

        invalidate();
        brushPath.reset();
        if (touchListener != null)
            touchListener.onCancel();
    }

    /**
     * LASSO, FREE_HAND and LINE each build a fresh Paint. ERASER reuses the current paint and adds
     * CLEAR. With no mode set, nothing changes.
     */
    public void configurePaint() {
        if (drawMode == EraseViewInPaint.DrawMode.LASSO) {
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setDither(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            // Lasso outlines use a fixed width of 5, independent of eraserSize.
            strokeWidth = 5;
            strokePaint.setStrokeWidth(strokeWidth);
            alpha = 255;
            strokePaint.setAlpha(alpha);
            strokePaint.setColor(Color.WHITE);


            float[] direction = new float[]{1, 1, 1};
            float light = 0.5f;
            float specular = 0.6f;
            float blur = 2;

            EmbossMaskFilter emboss = new EmbossMaskFilter(direction, light, specular, blur);
            strokePaint.setMaskFilter(emboss);

        } else if (drawMode == EraseViewInPaint.DrawMode.FREE_HAND || drawMode == EraseViewInPaint.DrawMode.LINE) {
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setDither(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStrokeWidth(strokeWidth);
            // The updated width reaches the paint when drawPendingStroke or getErasedBitmap sets
            // it before drawing.
            strokeWidth=eraserSize;
            alpha = 100;
            strokePaint.setAlpha(alpha);
            strokePaint.setColor(Color.RED);
            strokePaint.setMaskFilter(null);

        } else if (drawMode == EraseViewInPaint.DrawMode.ERASER) {
                strokeWidth =eraserSize;
                alpha = 255;
                strokePaint.setStyle(Paint.Style.STROKE);
                // The CLEAR xfermode stays on this paint object until another mode replaces the
                // paint with a new one.
                strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                strokePaint.setColor(Color.TRANSPARENT);
                strokePaint.setMaskFilter(null);

        }

    }

    /**
     * Renders a magnified circle around the touch. Original and marks are cropped from brushRect
     * into loupeBitmap, the brush trail is drawn on top, and the original fills behind with
     * DST_OVER. The glass frame is added, and the result is placed on the main canvas over a
     * tile-filled circle.
     */
    public void drawLoupe(Canvas canvas) {
        // A left edge of 0 means the loupe has not been placed yet, so it starts 20 px from the
        // left, centred vertically.
        if (loupeRect.left == 0)
            loupeRect.offsetTo(20, (canvas.getHeight() / 2) - (loupeRect.height() / 2));

        if ((getWidth() / 2) < loupeRect.right)
            loupeOnLeft = true;
        else if ((getWidth() / 2) > loupeRect.left)
            loupeOnLeft = false;


        // move the loupe away from the finger
        if ((loupeRect.contains((int) rawTouchX, (int) rawTouchY) && loupeOnLeft))
            loupeRect.offsetTo(20, (canvas.getHeight() / 2) - (loupeRect.height() / 2));
        // When the touch falls inside the loupe, it snaps to the fixed left or right position
        // chosen by loupeOnLeft.
        if ((loupeRect.contains((int) rawTouchX, (int) rawTouchY) && !loupeOnLeft))
            loupeRect.offsetTo(canvas.getWidth() - (loupeRect.width() + 20), (canvas.getHeight() / 2) - (loupeRect.height() / 2));



        // The crop square spans half the loupe width, which gives 2x magnification. Example: a 520
        // loupe gives loop 130 and a 260x260 crop.
        int loop = (int) ((loupeRect.width() / 4) * 1.0f);
        brushRect = new Rect((int)localTouchX - loop, (int)localTouchY - loop,( int)localTouchX + loop,( int)localTouchY + loop);
        Paint loupePaint = new Paint();
        loupePaint.setAntiAlias(true);
        Path clipPath = new Path();
        // The circular clip keeps everything drawn into the loupe inside a round disc.
        clipPath.addCircle(sourceRect.centerX(), sourceRect.centerY(), (float) sourceRect.width() / 2f, Path.Direction.CW);
        loupeCanvas.clipPath(clipPath);
        loupeCanvas.drawCircle(sourceRect.centerX(), sourceRect.centerY(), (float) sourceRect.width() / 2f, loupePaint);
        loupePaint.setXfermode(srcInMode);
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            // Both bitmaps are cropped from the same bitmap-space square, so the marks line up
            // with the image beneath.
            loupeCanvas.drawBitmap(originalBitmap, brushRect, sourceRect, null);
            loupeCanvas.drawBitmap(markedBitmap, brushRect, sourceRect, null);
        }


        Paint reductionPaint = new Paint(strokePaint);
        // Doubled for the 2x magnification and divided by zoom to match bitmap space; for example,
        // width 50 at zoom 2 stays 50.
        reductionPaint.setStrokeWidth(strokeWidth * 1.0f * 2f / zoom);

        float reductionX = localTouchX * 2f;
        float reductionY = localTouchY * 2f;

        // The trail accumulates across moves of one touch; startPath and finishPath reset it.
        if (brushPath.isEmpty())
            brushPath.moveTo(reductionX, reductionY);
        else
            brushPath.lineTo(reductionX, reductionY);

        if (drawMode == EraseViewInPaint.DrawMode.LASSO || drawMode == EraseViewInPaint.DrawMode.FREE_HAND || drawMode == EraseViewInPaint.DrawMode.LINE) {

            // Shifts the trail so the current point sits at the loupe centre for drawing, then
            // shifts it back so the next lineTo uses the stored coordinates.
            brushPath.offset(-reductionX,-reductionY);
            brushPath.offset(loupeRect.width() / 2f, loupeRect.width() / 2f);
            loupeCanvas.drawPath(brushPath, reductionPaint);

            brushPath.offset(-(loupeRect.width() / 2f),-(loupeRect.width() / 2f));
            brushPath.offset(reductionX,reductionY);

        } else if (drawMode == EraseViewInPaint.DrawMode.ERASER) {
                // In eraser mode the trail clears loupe pixels, and the DST_OVER pass below fills
                // them with the original image.
                reductionPaint.setColor(Color.TRANSPARENT);
                reductionPaint.setXfermode(clearMode);
                brushPath.offset(-reductionX,-reductionY);
                brushPath.offset(loupeRect.width() / 2f, loupeRect.width() / 2f);
                loupeCanvas.drawPath(brushPath, reductionPaint);

                brushPath.offset(-(loupeRect.width() / 2f),-(loupeRect.width() / 2f));
                brushPath.offset(reductionX,reductionY);


        }
        // DST_OVER draws the original only where the loupe is still transparent, behind the marks
        // and trail.
        reductionPaint.setXfermode(dstOverMode);
        reductionPaint.setStyle(Paint.Style.STROKE);
        reductionPaint.setColor(Color.WHITE);
        if (originalBitmap != null && !originalBitmap.isRecycled()) {

            loupeCanvas.drawBitmap(originalBitmap, brushRect, sourceRect, reductionPaint);
        }
        // If the glass frame is missing or recycled, it is decoded again so the next frame can
        // draw it.
        if (glassBitmap != null && !glassBitmap.isRecycled() && sourceRect != null && sourceRect.width() > 0 && sourceRect.height() > 0) {
            loupeCanvas.drawBitmap(glassBitmap, null, sourceRect, null);
        } else {
            if (glassBitmap == null || glassBitmap.isRecycled()) {
                glassBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.glass);
            }
        }

        canvas.drawCircle(loupeRect.centerX(), loupeRect.centerY(), loupeRect.width() / 2f, tileFill);

        canvas.save();
        // The loupe image is turned by the view rotation about the loupe centre.
        canvas.rotate(0 + rotation, loupeRect.centerX(),loupeRect.centerY());
        if (glassBitmap!=null&&!glassBitmap.isRecycled()&&loupeRect!=null&&loupeRect.width()>0&&loupeRect.height()>0)
            canvas.drawBitmap(loupeBitmap, null, loupeRect, null);
        else {
            if (glassBitmap == null || glassBitmap.isRecycled()) {
                glassBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.glass);
            }
        }

        canvas.restore();
    }

    public RectF getDestRect() {
        return destRect;
    }
    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    /**
     * Returns the shared static marks bitmap, not a copy.
     */
    public Bitmap getUserMarkedBitmap() {
        return markedBitmap;
    }

    /**
     * Rotation is applied only while the zooming flag is set. onDraw and getExactTouchPoint both
     * use it.
     */
    @Override
    public void onRotationChanged(RotationGestureDetector detector) {
        if (isZooming())
        {
            rotation = detector.getRotation();
            invalidate();
        }

    }

    /**
     * Returns a new view-sized bitmap made of the current marks plus every stroke in
     * strokeHistory. Each stroke is mapped back from view space by undoing offset and zoom, then
     * cleared and restroked so its own alpha replaces what was there.
     */
    public Bitmap getErasedBitmap() {
        Bitmap editedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas erase = new Canvas(editedBitmap);
        // Clipping to the unzoomed letterbox keeps marks from landing outside the image area.
        erase.clipRect(erasedRect);
        if (!markedBitmap.isRecycled()) {
            erase.drawBitmap(markedBitmap, 0, 0, null);
        }

        for (PaintedPath tool : strokeHistory) {
            Path path = tool.getPath();
            // Stroke width scales with the path; for example, 50 view pixels at zoom 2 become 25
            // in bitmap space.
            strokePaint.setStrokeWidth(tool.getStrokeWidth() * (1f / zoom));

            // Significance is tested in view pixels, before the path is scaled down.
            if (!isSignificant(path))
                continue;

            // A 360-degree turn is a full rotation, so only the offset and zoom are undone. The
            // stored path is changed in place.
            transformPath(path, 0 + 360f, -offsetX, -offsetY, 1 / zoom, erase.getWidth() / 2f, erase.getHeight() / 2f);

            Paint clearPaint = new Paint();
            clearPaint.setStyle(Paint.Style.STROKE);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            clearPaint.setColor(Color.TRANSPARENT);
            clearPaint.setStrokeWidth(tool.getStrokeWidth() * (1f / zoom));
            clearPaint.setStrokeCap(Paint.Cap.ROUND);
            clearPaint.setStrokeJoin(Paint.Join.ROUND);
            // Lasso strokes are filled red at alpha 100, and the clear pass is filled the same way
            // so the whole enclosed area is replaced.
            if (drawMode == EraseViewInPaint.DrawMode.LASSO) {
                        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        strokePaint.setColor(Color.RED);
                        strokePaint.setAlpha(100);
                        strokePaint.setMaskFilter(null);
                        clearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                } else {
                    strokePaint.setAlpha(alpha);
                 }
            erase.drawPath(path, clearPaint);
            erase.drawPath(path, strokePaint);


        }
        // Rebuilds strokePaint for the current mode, undoing the width, style and colour changes
        // made above.
        configurePaint();

        // Marks that a bake happened, which switches undo to clearing the marks.
        needsReset = true;
        return editedBitmap;
    }

    /**
     * Crops the fitted original to destRect when that rectangle lies inside it. Example: destRect
     * (0,690,1080,1230) gives a 1080x540 crop. Otherwise the whole original is returned.
     */
    public Bitmap getFinalOriginalBitmap() {
        if (destRect.left < 0 || destRect.top < 0 || destRect.width() > originalBitmap.getWidth() || destRect.height() > originalBitmap.getHeight()) {
            return originalBitmap;
        }

        return Bitmap.createBitmap(originalBitmap, (int) destRect.left, (int) destRect.top, (int) destRect.width(), (int) destRect.height());
    }
    /**
     * Returns a view-sized bitmap with the input drawn at the origin and clipped to destRect. If
     * destRect is null or at most 10 px wide, the result stays blank.
     */
    public Bitmap clipBitmapToDest(Bitmap bitmap) {

        Bitmap editedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas erase = new Canvas(editedBitmap);
        if (destRect!=null&&destRect.width()>10) {
            erase.clipRect(destRect);
            erase.drawBitmap(bitmap, reserved, reserved, null);
        }

        return editedBitmap;
    }

    public boolean isZooming() {
        return zooming;
    }

    /**
     * Ignored while zooming. Paths are built from raw view coordinates; only down, move and up
     * actions are handled.
     */
    public void handleTouch(MotionEvent event) {
        if (isZooming())
            return;

        rawTouchX = event.getX();
        rawTouchY = event.getY();
        edited = true;
        switch (event.getAction()) {


            case MotionEvent.ACTION_DOWN:
                startPath(rawTouchX, rawTouchY);
                // The loupe appears only when the magnifier preference is on.
                if (AppPreferences.isMagnifierEnabled(getContext()))
                    touchActive = true;


                break;
            case MotionEvent.ACTION_MOVE:

                    continuePath(rawTouchX, rawTouchY);

                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchActive = false;
                finishPath();

                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    /**
     * If anything has been baked since loading, all marks are wiped at once. Otherwise the
     * original image steps back one entry in bitmapHistory.
     */
    public void undo() {
        if (needsReset) {
            strokeHistory.clear();
            currentPath.reset();
            // The blank marks bitmap is sized to the fitted original.
            markedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            invalidate();
            needsReset = false;
            return;
        }
        if (bitmapHistory.canUndo()) {
            Bitmap previous = bitmapHistory.undo();
            if (previous != null) {
                originalBitmap = previous;
                // The current marks are kept in AppPaths.cachedBitmap when the original changes.
                AppPaths.cachedBitmap = markedBitmap;
                System.gc();
            }


            invalidate();
        }
    }

    private void setZoomLevel(float z) {
        this.zoom = z;
    }


    @Override
    protected void onDetachedFromWindow() {
        // The marks are kept for a later attach; release() frees them.
        super.onDetachedFromWindow();
    }

    @SuppressLint("CanvasSize")
    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order matters. The transformed marks go first, then the live stroke or eraser clear
        // in view space, then the original behind everything through DST_OVER, so it shows
        // wherever marks are transparent or cleared.
        Bitmap background = markedBitmap;

        if (background != null && !background.isRecycled()) {
            // Recomputed each frame so the pending-stroke clip follows the current zoom.
            updateDestRect();
            canvas.save();
            // Translate, scale and rotate are applied in this order; getExactTouchPoint applies
            // the inverse.
            canvas.translate(offsetX, offsetY);
            canvas.scale(zoom, zoom, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
            canvas.rotate(0 + rotation, canvas.getWidth() / 2f, canvas.getHeight()/ 2f);
            canvas.drawBitmap(markedBitmap, reserved , reserved, null);
            canvas.restore();

            if (drawMode == EraseViewInPaint.DrawMode.LASSO || drawMode == EraseViewInPaint.DrawMode.FREE_HAND || drawMode == EraseViewInPaint.DrawMode.LINE) {
               drawPendingStroke(canvas);
            } else if (drawMode == EraseViewInPaint.DrawMode.ERASER)

            {
                // The eraser preview clears view pixels along the path, and the DST_OVER original
                // then shows through them.
                overlayPaint.setColor(Color.TRANSPARENT);
                overlayPaint.setXfermode(clearMode);
                canvas.save();

                canvas.translate(reserved,reserved);
                canvas.scale(1,1,canvas.getWidth() / 2f,canvas.getHeight() / 2f);
                canvas.rotate(0 + 0, canvas.getWidth() / 2f,canvas.getHeight() / 2f);

                overlayPaint.setStrokeWidth(strokeWidth);
                overlayPaint.setAlpha(alpha);

                    if (isSignificant(currentPath))
                        canvas.drawPath(currentPath, overlayPaint);

                canvas.restore();
            }



            // Because overlayPaint is shared with the eraser preview, its CLEAR mode must be
            // replaced before the original is drawn.
            overlayPaint.setXfermode(dstOverMode);
            overlayPaint.setStyle(Paint.Style.STROKE);
            overlayPaint.setColor(Color.WHITE);


            if (originalBitmap != null) {

                canvas.save();
                canvas.translate(offsetX, offsetY);
                canvas.scale(zoom, zoom, canvas.getWidth() / 2f, canvas.getHeight() / 2f);

                canvas.rotate(0 + rotation, canvas.getWidth() / 2f,canvas.getHeight() / 2f);


                canvas.drawBitmap(originalBitmap, reserved , reserved, overlayPaint);


                canvas.restore();
            }
        }


            // The loupe is drawn even when no marks bitmap is present.
            if (touchActive && !isZooming() ) {
                getExactTouchPoint();
                drawLoupe(canvas);
            }


        super.onDraw(canvas);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        zooming = true;
        edited = false;

        // The zoom is clamped to between 0.3 and 5; for example, 4 times a factor of 1.5 gives 6,
        // which becomes 5.
        float newZoom = Math.max(0.3f, Math.min(zoom * detector.getScaleFactor(), 5.0f));
        this.zoom = newZoom;
        setZoomLevel(newZoom);
        invalidate();

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        edited = false;
        zooming = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        zooming = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The load listener fires once, on the first non-zero size, and is then dropped so that
        // later resizes do not call it again.
        if (w > 0 && h > 0 && loadListener != null) {
            loadListener.onGestureEnd();
            loadListener = null;
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pointerCount = event.getPointerCount();

        // Every event goes to the scale detector so pinches are seen even when drawing input is
        // skipped.
        scaleDetector.onTouchEvent(event);
        if (!isZooming() && pointerCount <2 && !scaleDetector.isInProgress())
            handleTouch(event);
        // Always consuming the event keeps the rest of the gesture stream coming to this view.
        return true;

    }

    /**
     * Recycling the static marks bitmap affects every instance of this view.
     */
    public void release() {
        bitmapHistory.clearAll();
        if (markedBitmap != null && !markedBitmap.isRecycled()) {
            markedBitmap.recycle();
            markedBitmap = null;
        }
        System.gc();
    }

    /**
     * Only stores the mode. The paint changes once configurePaint runs, either directly, through
     * setEraserSize, or after a bake.
     */
    public void setDrawMode(DrawMode drawMode) {
        this.drawMode = drawMode;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public void setLoadListener(GestureEndListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setOnTouchListener(SpanListener eraseViewTouchListener) {
        this.touchListener = eraseViewTouchListener;
    }

    /**
     * Order matters here. The rectangles use the picked size, fitZoom reads the fitted marks
     * bitmap, and the fitted original is pushed as the first history entry.
     */
    public void setPickedBitmap(Bitmap pickedBitmap) {
        if (pickedBitmap != null) {
            pickedWidth = pickedBitmap.getWidth();
            pickedHeight = pickedBitmap.getHeight();
            markedBitmap = Bitmap.createBitmap(pickedWidth, pickedHeight, Bitmap.Config.ARGB_8888);

            markedBitmap= BitmapUtils.fitBitmap(markedBitmap,getWidth(),getHeight());

            this.originalBitmap = pickedBitmap;
            updateDestRect();
            updateErasedRect();

            originalBitmap=BitmapUtils.fitBitmap(originalBitmap,getWidth(),getHeight());

            fitZoom();
            bitmapHistory.push(originalBitmap);
            needsReset = false;

            invalidate();
        }
    }

    /**
     * While set, drawing touches are ignored and rotation changes are accepted.
     */
    public void setZoom(boolean zoom)
    {
        this.zooming=zoom;
        invalidate();
    }
    /**
     * Reapplies the paint, so FREE_HAND, LINE and ERASER take the new width.
     */
    public void setEraserSize(int size) {
        this.eraserSize=size;
        configurePaint();
    }

}
