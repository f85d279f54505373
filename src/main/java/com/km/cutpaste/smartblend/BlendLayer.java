/*
 * Holds one bitmap layer's placement (centre, per-axis scale, rotation in radians, bounds) and
 * draws it onto a Canvas, rotated about the midpoint of its bounds. It can be clipped to a
 * rectangle and can have a white outline behind it. The nested Transform carries gesture values,
 * with flags that say which parts are present. update turns a Transform into a call to place,
 * which either rejects the placement or stores the new centre, scales and bounds that draw and
 * containsPoint read.
 */
package com.km.cutpaste.smartblend;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class BlendLayer {

    private RectF clipRect;
    private boolean clipped;

    /**
     * The setters store a zero scale as 1, so a missing value never shrinks the layer to nothing;
     * rotation is stored as given.
     */
    public static class Transform {
        public float x, y;
        public boolean hasScaleX, hasScaleY, hasRotation;
        public float scaleX, scaleY, rotation;

        public float scale;

        //Note : unused scale components fall back to neutral values (scale = 1, rotation = 0)

        public void setTransformWithFlags(float x, float y, boolean hasScaleX, float scaleX, boolean hasScaleY, float scaleY, float scale, boolean hasRotation, float rotation) {
            this.x = x;
            this.y = y;
            this.hasScaleX = hasScaleX;
            this.scaleX = scaleX == 0 ? 1.0f : scaleX;
            this.hasScaleY = hasScaleY;
            this.scaleY = scaleY == 0 ? 1.0f : scaleY;
            this.scale = scale == 0 ? 1.0f : scale;
            this.hasRotation = hasRotation;
            this.rotation = rotation;
        }

        /**
         * Leaves the has* flags untouched, so the getters keep using whatever
         * setTransformWithFlags last set; on a fresh Transform they are all false and the getters
         * return neutral values.
         */
        public void setTransform(float x, float y, float scaleX, float scaleY, float scale, float rotation) {
            this.x = x;
            this.y = y;
            this.scaleX = scaleX == 0 ? 1.0f : scaleX;
            this.scaleY = scaleY == 0 ? 1.0f : scaleY;
            this.scale = scale == 0 ? 1.0f : scale;
            this.rotation = rotation;
        }

        public float getRotation() {
            return hasRotation ? rotation : 0;
        }

        public float getScaleX() {
            return hasScaleX ? scaleX : 1;
        }

        public float getScaleY() {
            return hasScaleY ? scaleY : 1;
        }

        public float getScale() {
            return hasScaleY ? scale : 1;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    private Bitmap bitmap;
    private float top, left, bottom, right, centerX, centerY, scaleX, scaleY, rotation;
    private int width, height;
    private int viewWidth, viewHeight;
    private Paint paint;
    private int flags;
    public int outlineWidth;
    private boolean outlined;

    // Rejects placements that would leave less than 100px of the layer inside the view.
    private boolean place(float centerX, float centerY, float scaleX, float scaleY, float rotation) {
        // The width is halved in integer division before scaling, so an odd width loses half a
        // pixel: width 101 with scaleX 2 gives 50 * 2 = 100, not 101.
        float scaledW = ((width / 2) * scaleX);
        float scaledH = ((height / 2) * scaleY);
        float left = centerX - scaledW;
        float top = centerY - scaledH;
        float right = centerX + scaledW;
        float bottom = centerY + scaledH;

        // Example: with viewWidth 1080, centre x 1200 and half-width 100, left is 1100, which is
        // greater than 980, so the placement is rejected.
        if (left > viewWidth - 100 || right < 100 || top > viewHeight - 100 || bottom < 100) {
            return false;
        }

        // Fields change only on success, so a rejected move keeps the previous placement and
        // update returns false.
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

    public boolean containsPoint(float x, float y) {
        // When clipped, the point is cut to ints and tested against the clip rectangle; otherwise
        // it is tested against the stored bounds, which ignore rotation.
        if (clipped)
            return clipRect.contains((int) x, (int) y);
        else
            return (x >= left && x <= right && y >= top && y <= bottom);
    }

    public void draw(Canvas canvas) {
        canvas.save();

        float centerX = (right + left) / 2;
        float centerY = (bottom + top) / 2;

        // save() has already run, so this early return restores first to keep save and restore
        // paired.
        if (bitmap == null) {
            canvas.restore();
            return;
        }

        Rect rect = new Rect((int) left, (int) top, (int) right, (int) bottom);

        // The clip is applied before the rotation, so clipRect is in unrotated canvas coordinates.
        if (clipped)
            canvas.clipRect(clipRect);

        // Translating to the centre, rotating, then translating back turns the layer about its own
        // centre instead of the canvas origin.
        canvas.translate(centerX, centerY);
        // Rotation is kept in radians and Canvas.rotate takes degrees: PI/2 becomes 90.
        canvas.rotate(rotation * 180 / (float) Math.PI);
        canvas.translate(-centerX, -centerY);

        if (isOutlined()) {

            Paint outlinePaint = new Paint();
            outlinePaint.setColor(Color.WHITE);
            Path path = new Path();
            int dX = (rect.width() / 2);
            int dY = (rect.height() / 2);
            // The white rectangle reaches outlineWidth pixels past each side and is drawn before
            // the bitmap, so the bitmap covers the middle and leaves a white border.
            Rect maskRect = new Rect((int) left - outlineWidth, (int) top - outlineWidth, (int) right + outlineWidth, (int) bottom + outlineWidth);
            canvas.drawRect(maskRect, outlinePaint);

        }


        // A null source rectangle draws the whole bitmap, scaled into the layer bounds.
        canvas.drawBitmap(bitmap, null, rect, paint);
        canvas.restore();
    }

    public boolean update(Transform transform) {

        // Bit 2 of flags chooses the scales: when set, x takes getScaleY and y takes getScale;
        // when clear, getScaleX is used for both axes, which gives uniform scaling.
        return place(transform.getX(), transform.getY(), (flags & 2) != 0 ? transform.getScaleY() : transform.getScaleX(), (flags & 2) != 0 ? transform.getScale() : transform.getScaleX(), transform.getRotation());

    }

    public float getRotation() {
        return rotation;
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

    public boolean isOutlined() {
        return outlined;
    }
}
