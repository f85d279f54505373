package com.km.cutpaste.stickerview;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

/**
 * Common part of the bitmap stickers of the sticker canvases: a picture placed by its centre,
 * scale and rotation (radians) into the box left/top/right/bottom, moved by {@link TouchHandler}
 * through {@link #applyPlacementFrom(TouchHandler.DrawCallback)}. A placement that would leave
 * less than {@link #MARGIN} px of the box on screen is refused, as for {@link StickerItem}.
 */
public class PlacedSticker implements Cloneable {
    static final int MARGIN = 100;

    private float centerX;
    private float centerY;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float rotation;
    private float left, top, right, bottom;
    private int screenWidth;
    private int screenHeight;
    /** True until the first placement; that one uses {@link #position} at the natural size. */
    private boolean initial = true;
    private int[] position;
    /** Bit value 2: x and y scale separately when placed from a gesture. */
    private int flags = 1;
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;

    protected PlacedSticker(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
        updateScreenSize(resources);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The picture drawn now. */
    protected Bitmap getCurrentBitmap() {
        return bitmap;
    }

    protected int getContentWidth() {
        Bitmap b = getCurrentBitmap();
        return b == null ? 0 : b.getWidth();
    }

    protected int getContentHeight() {
        Bitmap b = getCurrentBitmap();
        return b == null ? 0 : b.getHeight();
    }

    /** The paint the picture is drawn with. */
    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public Paint getPaint() {
        return paint;
    }

    /** Sets the area the sticker must stay in, instead of the display size. */
    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /** Reads the display size as the area the sticker must stay in. */
    protected void readScreenSize(Resources resources) {
        updateScreenSize(resources);
    }

    protected int getScreenWidth() {
        return screenWidth;
    }

    protected int getScreenHeight() {
        return screenHeight;
    }

    private void updateScreenSize(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        boolean landscape = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        screenWidth = landscape ? longSide : shortSide;
        screenHeight = landscape ? shortSide : longSide;
    }

    /**
     * Sets centre, scale and rotation and the box around them. Returns false, changing nothing,
     * when the box would lie (nearly) off screen. The first placement with a position set puts
     * the picture at that top-left corner at its natural size.
     */
    boolean place(float cx, float cy, float sx, float sy, float rot) {
        float halfW = getContentWidth() / 2f * sx;
        float halfH = getContentHeight() / 2f * sy;
        float l = cx - halfW, t = cy - halfH, r = cx + halfW, b = cy + halfH;
        if (l > screenWidth - MARGIN || r < MARGIN || t > screenHeight - MARGIN || b < MARGIN) {
            return false;
        }
        if (initial && position != null) {
            l = position[0];
            t = position[1];
            r = l + getContentWidth();
            b = t + getContentHeight();
            cx = (l + r) / 2f;
            cy = (t + b) / 2f;
            sx = sy = 1f;
        }
        centerX = cx;
        centerY = cy;
        scaleX = sx;
        scaleY = sy;
        rotation = rot;
        left = l;
        top = t;
        right = r;
        bottom = b;
        initial = false;
        return true;
    }

    public boolean applyPlacementFrom(TouchHandler.DrawCallback state) {
        boolean perAxis = (flags & 2) != 0;
        return place(state.getXOff(), state.getYOff(),
                perAxis ? state.getScaleX() : state.getScale(),
                perAxis ? state.getScaleY() : state.getScale(),
                state.getAngle());
    }

    /** Pulls a box that went more than the margin off screen back, keeping scale. */
    private float[] clampedCenter(float cx, float cy) {
        if (right < MARGIN) {
            cx = MARGIN;
        } else if (left > screenWidth - MARGIN) {
            cx = screenWidth - MARGIN;
        }
        if (bottom < MARGIN) {
            cy = MARGIN;
        } else if (top > screenHeight - MARGIN) {
            cy = screenHeight - MARGIN;
        }
        return new float[]{cx, cy};
    }

    /**
     * Lays the sticker out for the current screen: the first time at a random place and size
     * inside the screen, later kept where it is (pulled back on screen), rotation reset.
     */
    public void updateLayout(Resources resources) {
        updateScreenSize(resources);
        if (initial) {
            initial = false;
            float cx = (float) (Math.random() * (screenWidth - 2f * MARGIN)) + MARGIN;
            float cy = (float) (Math.random() * (screenHeight - 2f * MARGIN)) + MARGIN;
            float s = (float) ((float) Math.max(screenWidth, screenHeight)
                    / Math.max(1, Math.max(getContentWidth(), getContentHeight())) * Math.random() * 0.3 + 0.2);
            place(cx, cy, s, s, 0);
        } else {
            float[] c = clampedCenter(centerX, centerY);
            place(c[0], c[1], scaleX, scaleY, 0);
        }
    }

    /** Centres the sticker on rect at its current scale. */
    public void placeInRect(Resources resources, RectF rect) {
        updateScreenSize(resources);
        float cx = rect.centerX(), cy = rect.centerY();
        if (initial) {
            initial = false;
        } else {
            float[] c = clampedCenter(cx, cy);
            cx = c[0];
            cy = c[1];
        }
        place(cx, cy, scaleX, scaleY, 0);
    }

    /** Puts the sticker at its natural size with its top-left corner at pos[0], pos[1]. */
    public void placeWithPosition(Resources resources, int[] pos) {
        updateScreenSize(resources);
        position = pos;
        initial = true;
        place(pos[0] + getContentWidth() / 2f, pos[1] + getContentHeight() / 2f, 1f, 1f, 0);
    }

    /** Scales the sticker to fit inside rect, centred on it, keeping its rotation. */
    public void fitToRect(Resources resources, RectF rect) {
        updateScreenSize(resources);
        initial = false;
        float s = Math.min(rect.width() / Math.max(1, getContentWidth()),
                rect.height() / Math.max(1, getContentHeight()));
        place(rect.centerX(), rect.centerY(), s, s, rotation);
    }

    public void draw(Canvas canvas) {
        Bitmap picture = getCurrentBitmap();
        if (picture == null) {
            return;
        }
        canvas.save();
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        canvas.rotate((float) Math.toDegrees(rotation), cx, cy);
        canvas.drawBitmap(picture, null, new RectF(left, top, right, bottom), paint);
        canvas.restore();
    }

    /** Whether the point lies in the box, taking the rotation into account. */
    public boolean containsPoint(float x, float y) {
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        double cos = Math.cos(-rotation), sin = Math.sin(-rotation);
        float dx = x - cx, dy = y - cy;
        float rx = (float) (dx * cos - dy * sin) + cx;
        float ry = (float) (dx * sin + dy * cos) + cy;
        return rx >= left && rx <= right && ry >= top && ry <= bottom;
    }

    /** A shallow copy: bitmaps and paint are shared. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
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

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    /** Rotation in radians. */
    public float getRotation() {
        return rotation;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }
}
