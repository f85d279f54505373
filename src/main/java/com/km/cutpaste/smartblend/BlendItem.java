/*
 * Holds one movable bitmap on a blend canvas, with its on-screen box, scale and rotation (in
 * radians). Touch gestures reach applyTouch, which places the item through trySetPlacement, while
 * refit re-centres it on a target rectangle through trySetBounds; both reject placements that
 * leave less than a 100-pixel margin on screen. draw scales the bitmap into the
 * left/top/right/bottom box, rotated about its centre, and when the item is selected it adds a
 * border and two corner handles. draw also stores the handles' screen rectangles, which
 * hitLeftHandle and hitRightHandle test, so handle hits only work after a selected draw.
 */
package com.km.cutpaste.smartblend;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.km.cutpaste.stickerview.TouchHandler;

public class BlendItem {
    private int screenWidth;
    private int screenHeight;
    private int bitmapWidth;
    private int bitmapHeight;

    private boolean initial;
    /**
     * Top-left corner used for the first placement while initial is still true; it must be
     * assigned before that first placement.
     */
    int[] origin;

    private float centerX;
    private float centerY;
    private float scaleX;
    private float scaleY;

    /**
     * Stored in radians and converted to degrees when drawn.
     */
    private float rotation;

    private int flags;
    private Bitmap bitmap;

    private float left;
    private float right;
    private float top;
    private float bottom;

    private boolean selected;
    private Bitmap leftHandleBitmap;
    private Bitmap rightHandleBitmap;

    private RectF rightHandleRect, leftHandleRect;

    private int handleInset;
    private int alpha = 255;
    private int borderColor;

    private Paint paint;
    private int mode;
    private int strokeWidth;

    private Matrix matrix;

    public BlendItem(Bitmap bitmap, Resources resources) {
        this.flags = 1;
        this.scaleX = 1;
        this.scaleY = 1;
        this.handleInset = 12;
        this.alpha = 255;

        this.paint = new Paint();
        this.mode = 0;
        this.matrix = new Matrix();
        this.strokeWidth = 5;
        this.borderColor = Color.WHITE;
        this.bitmap = bitmap;
        initial = true;
        updateScreenSize(resources);
    }

    private void updateScreenSize(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Landscape takes the larger metric as the width, portrait the smaller: with metrics of
        // 1080x1920, landscape gives 1920 wide and 1080 high.
        screenWidth = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
        screenHeight = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    private boolean trySetPlacement(float centerX, float centerY, float scaleX, float scaleY, float rotation) {
        // Integer division happens before scaling, so a 301-wide bitmap gives a half width of
        // 150*scaleX. bitmapWidth and bitmapHeight are set only by refit and stay 0 until then.
        float l = centerX - bitmapWidth / 2 * scaleX;
        float t = centerY - bitmapHeight / 2 * scaleY;
        float r = centerX + bitmapWidth / 2 * scaleX;
        float b = centerY + bitmapHeight / 2 * scaleY;

        // Reject placements that would push the item (almost) off screen
        if (l > screenWidth - 100 || r < 100 || t > screenHeight - 100 || b < 100)
            return false;

        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
        left = l;
        top = t;
        right = r;
        bottom = b;

        // On the first placement the computed box is replaced by the bitmap's natural size at
        // origin, and scale is reset to 1, but rotation is kept. With origin (40,60) and a 200x100
        // bitmap, the box is 40..240 by 60..160 with centre (140,110).
        if (initial) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            left = origin[0];
            top = origin[1] ;
            right = width + left;
            bottom = height + top;

            this.centerX = left + (right - left) / 2.0f;
            this.centerY = top + (bottom - top) / 2.0f;
            this.scaleX = 1;
            this.scaleY = 1;
        }

        this.initial = false;
        return true;
    }

    /**
     * All-zero bounds mean the box is derived from the centre, the scale and the bitmap's current
     * size; otherwise the given bounds are used as they are.
     */
    private boolean trySetBounds(float centerX, float centerY, float scaleX, float scaleY, float rotation, float left, float right, float top, float bottom) {
        float hw = bitmap.getWidth() / 2 * scaleX;
        float hh = bitmap.getHeight() / 2 * scaleY;

        if (left == 0 && right == 0 && top == 0 && bottom == 0) {
            left = centerX - hw;
            top = centerY - hh;
            right = centerX + hw;
            bottom = centerY + hh;
        }

        // With a screen 1080 wide, a left edge above 980 or a right edge below 100 rejects the
        // call and leaves all fields unchanged.
        if (left > screenWidth - 100 || right < 100 || top > screenHeight - 100 || bottom < 100)
            return false;

        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        return true;
    }

    /**
     * Alpha is applied only to the main bitmap; the border and handles use their own paints.
     */
    public void draw(Canvas canvas) {
        paint.setAlpha(alpha);
        canvas.save();
        float x = (right + left) / 2;
        float y = (bottom + top) / 2;

        if (bitmap == null) {
            // With no bitmap, nothing is drawn.
            canvas.restore();
        } else {

            Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
            canvas.translate(x, y);
            // Radians to degrees: a rotation of 1.5708 becomes about 90 degrees, turned around the
            // box centre.
            canvas.rotate(rotation * 180.0f / 3.1415927f);
            canvas.translate(-x, -y);
            // The matrix is built to match the canvas rotation, so handle rectangles can later be
            // mapped from the rotated drawing space into screen space.
            matrix.reset();
            matrix.preTranslate(x, y);
            matrix.preRotate(rotation * 180.0f / 3.1415927f);
            matrix.preTranslate(-x, -y);

            // The bitmap is stretched to fill the box, so the scale shows as the box size.
            canvas.drawBitmap(bitmap, null, src, paint);
            if (isSelected()) {
                Paint paint = new Paint();
                paint.setColor(borderColor);
                paint.setMaskFilter(new EmbossMaskFilter(new float[]{0, 1, 0.5f}, 0.8f, 3, 3));
                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(Style.STROKE);

                Path path = new Path();

                if (mode == 0) {
                    int inset = handleInset;
                    // The border lies handleInset pixels outside the box on every side.
                    Rect inflatedRect = new Rect((int) left - inset, (int) top - inset, (int)
                            right + inset, (int) bottom + inset);
                    canvas.drawRect(inflatedRect, paint);
                    if (leftHandleBitmap != null) {
                        leftHandleRect = null;
                        // The handle is a square whose side is the handle bitmap's width, centred
                        // on the border's bottom-left corner: a 48-wide bitmap spans 24 pixels
                        // each way.
                        leftHandleRect = new RectF(inflatedRect.left - leftHandleBitmap.getWidth()
                                / 2, inflatedRect.bottom - leftHandleBitmap.getWidth() / 2,
                                inflatedRect.left + leftHandleBitmap.getWidth() / 2,
                                inflatedRect.bottom + leftHandleBitmap.getWidth() / 2);
                        canvas.drawBitmap(leftHandleBitmap, null, leftHandleRect, null);
                        // Mapping comes after drawing because the canvas already applies the
                        // rotation; the stored rectangle becomes the screen-space bounding box of
                        // the rotated handle.
                        matrix.mapRect(leftHandleRect);
                    }
                    if (rightHandleBitmap != null) {
                        rightHandleRect = null;
                        rightHandleRect = new RectF(inflatedRect.right - rightHandleBitmap.getWidth()
                                / 2, inflatedRect.bottom - rightHandleBitmap.getWidth() / 2,
                                inflatedRect.right + rightHandleBitmap.getWidth() / 2,
                                inflatedRect.bottom + rightHandleBitmap.getWidth() / 2);
                        canvas.drawBitmap(rightHandleBitmap, null, rightHandleRect, null);
                        matrix.mapRect(rightHandleRect);
                    }
                }
                if (mode != 0) {
                    canvas.drawPath(path, paint);
                }
            }
            canvas.restore();
        }
    }

    /**
     * Tests against the rectangle stored by the last selected draw, truncating the touch point to
     * whole pixels.
     */
    public boolean hitLeftHandle(float x, float y) {
        if (leftHandleRect != null && isSelected())
            return leftHandleRect.contains((int) x, (int) y);
        return false;
    }

    public boolean hitRightHandle(float x, float y) {
        if (rightHandleRect != null && isSelected())
            return rightHandleRect.contains((int) x, (int) y);
        return false;
    }

    /**
     * The first call only clears initial and centres the item on the target. Later calls keep the
     * item reachable: if its previous box was beyond a margin, the matching centre coordinate is
     * pinned to 100 or to the screen size minus 100.
     */
    public void refit(Resources resources, RectF targetRect) {
        float x = targetRect.centerX();
        float y = targetRect.centerY();
        updateScreenSize(resources);


        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        float scX = scaleX;
        float scY = scaleY;

        if (initial) {
            initial = false;
        } else {
            if (right < 100)
                x = 100;
            else if (left > screenWidth - 100)
                x = screenWidth - 100;

            if (bottom < 100)
                y = 100;
            else if (top > screenHeight - 100)
                y = screenHeight - 100;
        }

        // Rotation is reset to 0 here. The box is derived from the centre and the current scale,
        // and the result of the margin check is ignored.
        trySetBounds(x, y, scX, scY, 0, 0, 0, 0, 0);
    }

    public boolean applyTouch(TouchHandler.DrawCallback state) {
        // Bit 2 of the flags selects independent X/Y scaling
        float scX = ((flags & 2) != 0) ? state.getScaleX() : state.getScale();
        // Without independent scaling, both axes use the same uniform scale from the gesture.
        float scY = ((flags & 2) != 0) ? state.getScaleY() : state.getScale();
        // The gesture's angle is stored as the rotation; a false result means the move was
        // rejected and the previous placement remains.
        return trySetPlacement(state.getXOff(), state.getYOff(), scX, scY, state.getAngle());
    }

    /**
     * Tests the unrotated box, so corners of a rotated item may miss hits or report false ones.
     */
    public boolean contains(float x, float y) {
        return left <= x && x <= right && top <= y && y <= bottom;
    }

    public float getRotation() {
        return rotation;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setLeftHandleBitmap(Bitmap bitmap) {
        leftHandleBitmap = bitmap;
    }

    public void setRightHandleBitmap(Bitmap bitmap) {
        rightHandleBitmap = bitmap;
    }
}
