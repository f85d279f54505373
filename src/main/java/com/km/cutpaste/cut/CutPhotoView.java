/*
 * Touch cut canvas. setPhoto fits the photo into imageRect (updateImageRect). Touches act only
 * while cutting is enabled, cut mode is on and a photo is laid out. Trace modes build tracePath
 * and tracePoints from smoothed finger samples and close them on lift. Shape modes move and
 * pinch-scale shapeRect. currentOutline picks between the two for drawing and cutting. A new
 * photo, a size change or a mode change discards the outline. getEdgePath shifts the outline into
 * image coordinates for the cropped bitmap and the clipping rect.
 */
package com.km.cutpaste.cut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.stickerview.TouchHandler;

import java.util.ArrayList;
import java.util.List;

import app.cutout.CutPhotoFragment;
import segmentation.AppPaths;

/**
 * Cut canvas of the manual cut screen. The photo is drawn fitted in the middle of the view
 * (imageRect). In free-form and smart mode the finger traces a closed outline; in a shape mode a
 * shape outline is shown that the finger moves and two fingers scale. performCut() reports the
 * outline to the listener; the cut images are then read back at view size (the photo as drawn in
 * imageRect), with everything outside the outline transparent.
 */
public class CutPhotoView extends View {

    public interface OnActionListener {
        /**
         * The rect is the outline bounds clipped to imageRect in view coordinates (empty if
         * outside it). The path is in view coordinates. points holds the trace points, or just the
         * centre of the shape.
         */
        void onCutComplete(RectF rect, Path path, List<Point> points);

        void onStickerChanged(Object sticker, TouchHandler.TouchState state);
    }

    /** Told when a trace or shape drag starts and ends, so the host can hide its controls meanwhile. */
    public interface OnCutTouchListener {
        void onCutTouchStart();

        void onCutTouchEnd();
    }

    /** Where the photo is drawn in view coordinates. */
    public Rect imageRect = new Rect();
    /** Bounds of the last cut outline in view-size image coordinates (set by getViewSizeCroppedImage). */
    public Rect cropRect = new Rect();

    /**
     * The view recycles this bitmap in release().
     */
    private Bitmap photo;
    /**
     * Touches cut only while both this flag and cutMode are true.
     */
    private boolean cutEnabled;
    private boolean cutMode;
    /**
     * SMART_CUT is a trace mode, so the view starts by tracing.
     */
    private CutPhotoFragment.CutShapeType shapeType = CutPhotoFragment.CutShapeType.SMART_CUT;
    private OnActionListener actionListener;
    private OnCutTouchListener cutTouchListener;

    // free-form trace, view coordinates
    private final Path tracePath = new Path();
    /**
     * Integer copies of every accepted trace point, starting with the ACTION_DOWN point.
     */
    private final List<Point> tracePoints = new ArrayList<>();
    /**
     * True only after a lift with at least 3 points; performCut and the dimming both need it.
     */
    private boolean traceClosed;
    /**
     * The last accepted point; it gates the 2 px filter and is the control point of the next
     * curve.
     */
    private float lastX, lastY;

    // shape frame, view coordinates
    private final RectF shapeRect = new RectF();
    /**
     * The anchor moves with each ACTION_MOVE, so every move offsets the shape by the step since
     * the last event.
     */
    private float dragStartX, dragStartY;
    /**
     * Zero means no pinch is active.
     */
    private float pinchStartDistance;
    /**
     * Scaling is measured against the rect at pinch start, so it does not compound across moves.
     */
    private final RectF pinchStartRect = new RectF();
    /**
     * Makes sure each touch start is reported once and matched by a single end.
     */
    private boolean tracking;

    private final Paint photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlineShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();

    public CutPhotoView(Context context) {
        super(context);
        init();
    }

    public CutPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CutPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(2 * density);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        // Dashes of 8 dp with 6 dp gaps; the wider solid black stroke underneath keeps the white
        // dashes visible on any photo.
        outlinePaint.setPathEffect(new DashPathEffect(new float[]{8 * density, 6 * density}, 0));
        outlineShadowPaint.setStyle(Paint.Style.STROKE);
        outlineShadowPaint.setColor(Color.BLACK);
        outlineShadowPaint.setStrokeWidth(4 * density);
        outlineShadowPaint.setStrokeJoin(Paint.Join.ROUND);
        outlineShadowPaint.setStrokeCap(Paint.Cap.ROUND);
        // Black at alpha 96 of 255, roughly 38%, for the area outside the outline.
        dimPaint.setColor(Color.argb(96, 0, 0, 0));
    }

    public void setCutEnable(boolean enable) {
        cutEnabled = enable;
    }

    /** true: touches draw the cut outline. */
    public void setMode(boolean cutMode) {
        this.cutMode = cutMode;
    }

    public void setOnActionListener(OnActionListener listener) {
        actionListener = listener;
    }

    public void setOnCutTouchListener(OnCutTouchListener listener) {
        cutTouchListener = listener;
    }

    public void setCutMode(CutPhotoFragment.CutShapeType type) {
        shapeType = type;
        // A mode change drops the trace; shape modes start from a centred square.
        clearCutPath();
        if (isShapeMode()) {
            resetShapeRect();
        }
        invalidate();
    }

    public CutPhotoFragment.CutShapeType getCutMode() {
        return shapeType;
    }

    public void setPhoto(Bitmap bitmap) {
        photo = bitmap;
        clearCutPath();
        // If the view has no size yet, imageRect stays empty until onSizeChanged or onDraw fills
        // it in.
        updateImageRect();
        if (isShapeMode()) {
            resetShapeRect();
        }
        invalidate();
    }

    /** The photo as loaded. */
    public Bitmap getBitmap() {
        return photo;
    }

    /** A new bitmap: the photo at the size it is drawn on screen. */
    public Bitmap getViewSizeImage() {
        // Returns null while there is no photo, it is recycled, or the view is not laid out.
        if (photo == null || photo.isRecycled() || imageRect.isEmpty()) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(imageRect.width(), imageRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // The whole photo is scaled into exactly imageRect's size, so pixel (x, y) here matches
        // view point (x + left, y + top).
        canvas.drawBitmap(photo, null, new Rect(0, 0, out.getWidth(), out.getHeight()), photoPaint);
        return out;
    }

    /**
     * A new view-size bitmap holding the photo inside the cut outline and transparent pixels
     * outside it. Sets cropRect to the outline bounds within that bitmap.
     */
    public Bitmap getViewSizeCroppedImage() {
        Bitmap viewSize = getViewSizeImage();
        if (viewSize == null) {
            return null;
        }
        // The outline is in the same coordinates as the view-size bitmap.
        Path edge = getEdgePath();
        Bitmap out = Bitmap.createBitmap(viewSize.getWidth(), viewSize.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.BLACK);
        // The filled mask, followed by the photo drawn with SRC_IN, keeps photo pixels only where
        // the mask is opaque. Anti-aliasing gives the cut a soft, partly transparent edge.
        canvas.drawPath(edge, maskPaint);
        Paint srcIn = new Paint(Paint.FILTER_BITMAP_FLAG);
        srcIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(viewSize, 0, 0, srcIn);
        // The temporary view-size bitmap is freed; only the cut result is returned.
        viewSize.recycle();
        // An inset of 0 gives the outline's own bounds, clipped to the bitmap.
        cropRect = boundsInImage(edge, 0);
        return out;
    }

    /** The cut outline in view-size image coordinates. */
    public Path getEdgePath() {
        // A copy, so the offset never moves the live trace path.
        Path path = new Path(currentOutline());
        path.offset(-imageRect.left, -imageRect.top);
        return path;
    }

    /** Outline bounds in view-size image coordinates, widened by the smart-cut edge band, inside the image. */
    public Rect getClippingRect() {
        // Each side moves out by AppPaths.thumbnailSize / 2 (integer division) before clipping to
        // the image.
        return boundsInImage(getEdgePath(), AppPaths.thumbnailSize / 2);
    }

    public void clearCutPath() {
        tracePath.reset();
        tracePoints.clear();
        traceClosed = false;
        invalidate();
    }

    /** Reports the current outline (closed trace or shape) to the listener. */
    public void performCut() {
        // Nothing is reported without a listener or photo, or, in trace mode, without a closed
        // trace of at least 3 points.
        if (actionListener == null || photo == null) {
            return;
        }
        List<Point> points = new ArrayList<>();
        Path outline;
        if (isShapeMode()) {
            outline = buildShapePath(shapeType, shapeRect);
            // A shape reports a single point, its centre.
            points.add(new Point((int) shapeRect.centerX(), (int) shapeRect.centerY()));
        } else {
            if (!traceClosed || tracePoints.size() < 3) {
                return;
            }
            outline = new Path(tracePath);
            // Point copies, so the listener cannot change the view's own list.
            for (Point p : tracePoints) {
                points.add(new Point(p));
            }
        }
        RectF bounds = new RectF();
        outline.computeBounds(bounds, true);
        // intersect returns false when the outline lies wholly outside the image, for example a
        // shape dragged off it; the rect is then empty rather than left unclipped.
        if (!bounds.intersect(new RectF(imageRect))) {
            bounds.setEmpty();
        }
        actionListener.onCutComplete(bounds, outline, points);
    }

    public void release() {
        // After release, touches are ignored and onDraw draws nothing until a new photo is set.
        if (photo != null && !photo.isRecycled()) {
            photo.recycle();
        }
        photo = null;
        clearCutPath();
    }

    private boolean isShapeMode() {
        // Every type other than FREE_FORM and SMART_CUT counts as a shape.
        return shapeType != CutPhotoFragment.CutShapeType.FREE_FORM && shapeType != CutPhotoFragment.CutShapeType.SMART_CUT;
    }

    private Path currentOutline() {
        if (isShapeMode()) {
            // The shape path is rebuilt from shapeRect on each call, so it always follows the
            // latest drag or pinch.
            return buildShapePath(shapeType, shapeRect);
        }
        return tracePath;
    }

    private Rect boundsInImage(Path edge, int inset) {
        RectF bounds = new RectF();
        edge.computeBounds(bounds, true);
        Rect r = new Rect();
        // roundOut takes the smallest integer rect covering the float bounds; the negative inset
        // then grows it.
        bounds.roundOut(r);
        r.inset(-inset, -inset);
        // The clip is against the image size at the origin, since the outline is already in image
        // coordinates.
        if (!r.intersect(0, 0, imageRect.width(), imageRect.height())) {
            r.setEmpty();
        }
        return r;
    }

    private void updateImageRect() {
        if (photo == null || getWidth() == 0 || getHeight() == 0) {
            imageRect.setEmpty();
            return;
        }
        // Example: a 1080x1920 view and a 3000x2000 photo give scale min(0.36, 0.96) = 0.36, so
        // 1080x720 placed at top (1920 - 720) / 2 = 600. max(1, …) keeps a tiny photo at least 1
        // px.
        float scale = Math.min((float) getWidth() / photo.getWidth(), (float) getHeight() / photo.getHeight());
        int w = Math.max(1, Math.round(photo.getWidth() * scale));
        int h = Math.max(1, Math.round(photo.getHeight() * scale));
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        imageRect.set(left, top, left + w, top + h);
    }

    private void resetShapeRect() {
        if (imageRect.isEmpty()) {
            shapeRect.setEmpty();
            return;
        }
        // The starting shape is a square of 60% of the image's shorter side, for example 432 px on
        // a 1080x720 image.
        float size = Math.min(imageRect.width(), imageRect.height()) * 0.6f;
        shapeRect.set(imageRect.centerX() - size / 2, imageRect.centerY() - size / 2,
                imageRect.centerX() + size / 2, imageRect.centerY() + size / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageRect();
        // The old trace was drawn against the old imageRect, so it is dropped rather than left
        // misplaced.
        clearCutPath();
        if (isShapeMode()) {
            resetShapeRect();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (photo == null || photo.isRecycled()) {
            return;
        }
        // This covers a photo set before the view had a size.
        if (imageRect.isEmpty()) {
            updateImageRect();
            if (isShapeMode()) {
                resetShapeRect();
            }
        }
        canvas.drawBitmap(photo, null, imageRect, photoPaint);
        Path outline = currentOutline();
        if (!outline.isEmpty()) {
            if (isShapeMode() || traceClosed) {
                // darken what lies outside the outline
                Path outside = new Path(outline);
                outside.addRect(new RectF(imageRect), Path.Direction.CW);
                // With EVEN_ODD, the outline plus the image rect fills only what is inside the
                // image but outside the outline. An open trace is not dimmed.
                outside.setFillType(Path.FillType.EVEN_ODD);
                canvas.drawPath(outside, dimPaint);
            }
            // The shadow stroke goes first so the white dashes lie on top of it.
            canvas.drawPath(outline, outlineShadowPaint);
            canvas.drawPath(outline, outlinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Otherwise the view's default handling applies. Returning true keeps the rest of the
        // gesture coming to this view.
        if (!cutEnabled || !cutMode || photo == null || imageRect.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (isShapeMode()) {
            handleShapeTouch(event);
        } else {
            handleTraceTouch(event);
        }
        invalidate();
        return true;
    }

    private void handleTraceTouch(MotionEvent event) {
        // Points are clamped to the image, so a trace never leaves it; x = -20 with left 0 becomes
        // 0.
        float x = clamp(event.getX(), imageRect.left, imageRect.right);
        float y = clamp(event.getY(), imageRect.top, imageRect.bottom);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch discards the previous outline.
                clearCutPath();
                tracePath.moveTo(x, y);
                tracePoints.add(new Point((int) x, (int) y));
                lastX = x;
                lastY = y;
                touchStarted();
                break;
            case MotionEvent.ACTION_MOVE:
                // The samples batched since the last event are added too, so fast strokes keep
                // their shape.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addTracePoint(clamp(event.getHistoricalX(i), imageRect.left, imageRect.right),
                            clamp(event.getHistoricalY(i), imageRect.top, imageRect.bottom));
                }
                addTracePoint(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                addTracePoint(x, y);
                // Fewer than 3 points, such as a tap, cannot enclose anything and are discarded;
                // close() adds the straight edge back to the start.
                if (tracePoints.size() >= 3) {
                    tracePath.close();
                    traceClosed = true;
                } else {
                    clearCutPath();
                }
                touchEnded();
                break;
        }
    }

    private void addTracePoint(float x, float y) {
        // A point within 2 px of the last accepted one on both axes is skipped, which avoids tiny
        // segments from jitter.
        if (Math.abs(x - lastX) < 2 && Math.abs(y - lastY) < 2) {
            return;
        }
        // The previous point is the control point and the midpoint is the end, so the path passes
        // through the midpoints and bends smoothly at each sample.
        tracePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        tracePoints.add(new Point((int) x, (int) y));
        lastX = x;
        lastY = y;
    }

    private void handleShapeTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragStartX = event.getX();
                dragStartY = event.getY();
                touchStarted();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third does not restart it.
                if (event.getPointerCount() == 2) {
                    pinchStartDistance = distance(event);
                    pinchStartRect.set(shapeRect);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2 && pinchStartDistance > 0) {
                    // The rect scales about its current centre with a floor of 40 dp per side.
                    // Example: 400 px wide and the fingers halving their distance gives 200 px; at
                    // density 3 the floor is 120 px.
                    float scale = distance(event) / pinchStartDistance;
                    float min = 40 * getResources().getDisplayMetrics().density;
                    float w = Math.max(min, pinchStartRect.width() * scale);
                    float h = Math.max(min, pinchStartRect.height() * scale);
                    float cx = shapeRect.centerX();
                    float cy = shapeRect.centerY();
                    shapeRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
                } else if (event.getPointerCount() == 1) {
                    float dx = event.getX() - dragStartX;
                    float dy = event.getY() - dragStartY;
                    // The drag is not clamped, so the shape can leave the image; performCut then
                    // reports empty bounds.
                    shapeRect.offset(dx, dy);
                    dragStartX = event.getX();
                    dragStartY = event.getY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pinchStartDistance = 0;
                // continue dragging with the finger that stays
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                dragStartX = event.getX(remaining);
                dragStartY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the last finger ends any pinch and reports the end of the touch.
                pinchStartDistance = 0;
                touchEnded();
                break;
        }
    }

    private void touchStarted() {
        // A second start during the same gesture is not reported again.
        if (!tracking) {
            tracking = true;
            if (cutTouchListener != null) {
                cutTouchListener.onCutTouchStart();
            }
        }
    }

    private void touchEnded() {
        if (tracking) {
            tracking = false;
            if (cutTouchListener != null) {
                cutTouchListener.onCutTouchEnd();
            }
        }
    }

    private static float distance(MotionEvent event) {
        // Only the first two pointers are measured.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    /** Outline of a cut shape fitted in rect. */
    static Path buildShapePath(CutPhotoFragment.CutShapeType type, RectF rect) {
        Path path = new Path();
        // An empty rect gives an empty path, which draws nothing and has empty bounds.
        if (rect.isEmpty()) {
            return path;
        }
        float cx = rect.centerX();
        float cy = rect.centerY();
        float rx = rect.width() / 2;
        float ry = rect.height() / 2;
        switch (type) {
            case CIRCLE:
                path.addOval(rect, Path.Direction.CW);
                break;
            case SQUARE:
                path.addRect(rect, Path.Direction.CW);
                break;
            case ROUND_RECT:
                // The corner radius is one sixth of the shorter side.
                float r = Math.min(rect.width(), rect.height()) / 6;
                path.addRoundRect(rect, r, r, Path.Direction.CW);
                break;
            case TRIANGLE:
                // The apex is at the top centre and the base runs along the bottom edge.
                path.moveTo(cx, rect.top);
                path.lineTo(rect.right, rect.bottom);
                path.lineTo(rect.left, rect.bottom);
                path.close();
                break;
            case POLYGON:
                // Six vertices on the ellipse, the first at angle 0, which is the rightmost point.
                addRegularPolygon(path, cx, cy, rx, ry, 6, 0);
                break;
            case STAR:
                for (int i = 0; i < 10; i++) {
                    // Ten vertices 36° apart starting straight up; even ones sit on the ellipse,
                    // odd ones at 40% of it, which gives five points.
                    double a = -Math.PI / 2 + i * Math.PI / 5;
                    float k = (i % 2 == 0) ? 1f : 0.4f;
                    float x = cx + (float) Math.cos(a) * rx * k;
                    float y = cy + (float) Math.sin(a) * ry * k;
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                path.close();
                break;
            case HEART:
                float w = rect.width();
                float h = rect.height();
                // Both lobes start and end 30% down from the top centre and meet at the bottom
                // centre.
                path.moveTo(cx, rect.top + h * 0.3f);
                path.cubicTo(cx, rect.top, rect.left, rect.top, rect.left, rect.top + h * 0.3f);
                path.cubicTo(rect.left, rect.top + h * 0.6f, cx - w * 0.1f, rect.top + h * 0.8f, cx, rect.bottom);
                path.cubicTo(cx + w * 0.1f, rect.top + h * 0.8f, rect.right, rect.top + h * 0.6f, rect.right, rect.top + h * 0.3f);
                path.cubicTo(rect.right, rect.top, cx, rect.top, cx, rect.top + h * 0.3f);
                path.close();
                break;
            case MOON:
                // crescent between the left half of the shape's ellipse and a narrower inner arc
                path.moveTo(cx, rect.top);
                // The outer arc runs from the top through the left edge to the bottom. The inner
                // arc returns from the bottom to the top through a point at 40% of the half-width
                // left of centre.
                path.arcTo(rect, 270, -180, false);
                path.arcTo(new RectF(cx - rx * 0.4f, rect.top, cx + rx * 0.4f, rect.bottom), 90, 180, false);
                path.close();
                break;
            default:
                // Any other type, including the trace types if passed, falls back to a rectangle.
                path.addRect(rect, Path.Direction.CW);
                break;
        }
        return path;
    }

    /**
     * The vertices are evenly spaced in angle around the ellipse from startAngle, and the path is
     * closed back to the first.
     */
    private static void addRegularPolygon(Path path, float cx, float cy, float rx, float ry, int sides, double startAngle) {
        for (int i = 0; i < sides; i++) {
            double a = startAngle + i * 2 * Math.PI / sides;
            float x = cx + (float) Math.cos(a) * rx;
            float y = cy + (float) Math.sin(a) * ry;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
    }
}
