/*
 * Holds one bitmap placed as an axis-aligned box with a center, a per-axis scale and a rotation in
 * radians, and draws it rotated about the box center with an optional border and corner icons. The
 * fitToRect methods size the box to a given rectangle and refresh the bitmap and screen sizes.
 * After that, applyPlacement moves the box from a gesture's center, scale and angle. draw rebuilds
 * the matrix that hitDeleteIcon and hitRotateIcon use, so hit tests follow the last drawn frame. A
 * placement that would leave the box wholly off screen is refused, and the edges and center stay
 * as they were.
 */
package app.sticker;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.km.cutpaste.stickerview.TouchHandler;
import com.km.cutpaste.util.R;

public class StickerItem {
    private String tag;
    private int alpha = 255;
    private boolean editable, hidden;
    private float scaleX = 1f, scaleY = 1f;
    private Bitmap bitmap;

    /**
     * Read by placeAt only while initialPlacement is true, as the box's left and top. It must be
     * set before such a call, or the array access throws NullPointerException.
     */
    int[] offset;
    private Resources resources;
    private float iconSize;
    private float bottom;
    private int bitmapWidth;
    private int bitmapHeight;
    private float top;
    private float centerX;
    private float centerY;
    private float left;
    private float right;
    /**
     * Starts with initialPlacement set and reads the screen size from the resources right away.
     */
    public StickerItem(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
        this.initialPlacement = true;
        this.resources = resources;
        updateScreenBounds(resources);
    }
    /**
     * True from construction or setInitialPlacement until an accepted placeAt or a fitToRect call
     * clears it. While it is true, the fitToRect methods skip clamping the center to the screen.
     */
    private boolean initialPlacement;
    private float rotation;
    private int screenHeight;
    private int screenWidth;
    private boolean locked;
    /** Whether a gesture may scale (resizable) or rotate (rotatable) the sticker. */
    private boolean resizable = true, rotatable = true;
    /** Whether the user may remove the sticker. */
    private boolean deletable = true;
    /**
     * Only mode 0 draws the border rectangle and the corner icons.
     */
    private int controlMode = 0;
    private int layerIndex = -1;
    private boolean showBorder;
    private int borderColor = Color.WHITE;
    private int borderWidth = 3;
    private boolean mirrored;
    /**
     * Rebuilt on each draw with the same rotation about the box center as the canvas, so the hit
     * tests can map icon bounds into screen coordinates.
     */
    private Matrix matrix = new Matrix();
    private Paint bitmapPaint = new Paint();
    private final Paint borderPaint = new Paint();
    /**
     * The bit with value 2 makes applyPlacement take separate x and y scales from the gesture. The
     * default 1 has that bit clear, so one uniform scale is used.
     */
    private int scaleMode = 1;
    private Drawable deleteIcon, rotateIcon;
    /**
     * Stores a new center, scale, rotation and edges unless the box lies wholly off screen, and
     * returns whether it did. When all four edges arrive as 0, they are derived from the center
     * and half the scaled bitmap size. The bitmap size is halved with integer division first, so a
     * 101 px wide bitmap at scale 2 gives a half width of 50 * 2 = 100.
     */
    private boolean applyBounds(float centerX, float centerY, float scaleX, float scaleY, float rotation, float left, float right, float top, float bottom) {
        float halfWidth = (bitmap.getWidth() / 2) * scaleX;
        float halfHeight = (bitmap.getHeight() / 2) * scaleY;

        if (left == 0f && right == 0f && top == 0f && bottom == 0f) {
            left = centerX - halfWidth;
            top = centerY - halfHeight;
            right = centerX + halfWidth;
            bottom = centerY + halfHeight;
        }

        // A box that overlaps the screen even partly passes. It fails only when it is entirely
        // left of, right of, above or below the screen, for example left 1200 on a 1080 px wide
        // screen.
        if (left > screenWidth - 0f || right < 0f || top > screenHeight - 0f || bottom < 0f) return false;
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
     * Computes the edges from a center and half of bitmapWidth and bitmapHeight, which only the
     * fitToRect methods set. Example: a 200 by 100 bitmap at scale 1.5 centered at (300, 400) gets
     * left 150, right 450, top 325 and bottom 475.
     */
    private boolean placeAt(float centerX, float centerY, float scaleX, float scaleY, float rotation) {
        float halfWidth = (bitmapWidth / 2) * scaleX;
        float halfHeight = (bitmapHeight / 2) * scaleY;
        float left = centerX - halfWidth;
        float right = centerX + halfWidth;
        float top = centerY - halfHeight;
        float bottom = centerY + halfHeight;

        if (left > screenWidth - 0f || right < 0f || top > screenHeight - 0f || bottom < 0f) {
            return false;
        }

        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        // On first placement the bitmap is put at its offset with unit scale
        if (initialPlacement ) {
            // The size here comes from the bitmap itself, not from bitmapWidth. A 300 by 200
            // bitmap at offset (10, 20) gets edges 10, 20, 310, 220 and center (160, 120), which
            // replaces the center and scale passed in; the passed rotation is kept.
            this.right = bitmap.getWidth();
            this.bottom = bitmap.getHeight();
            this.left = offset[0];
            this.top = offset[1];
            this.right += this.left;
            this.bottom += this.top;
            this.centerX = this.left + (this.right - this.left) / 2f;
            this.centerY = this.top + (this.bottom - this.top) / 2f;
            this.scaleX = 1f;
            this.scaleY = 1f;
        }

        // Cleared after every accepted placement, so the offset snap happens at most once until
        // setInitialPlacement(true) is called.
        initialPlacement = false;

        return true;
    }
    /**
     * Gives the larger display dimension to the width in landscape and to the height otherwise. A
     * 1080 by 2340 display gives width 1080 and height 2340 in portrait and the reverse in
     * landscape, whichever way the metrics report it.
     */
    private void updateScreenBounds(Resources resources) {
        DisplayMetrics dm = resources.getDisplayMetrics();

        screenWidth = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Math.max(dm.widthPixels, dm.heightPixels)
                : Math.min(dm.widthPixels, dm.heightPixels);

        screenHeight = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Math.min(dm.widthPixels, dm.heightPixels)
                : Math.max(dm.widthPixels, dm.heightPixels);
    }
    /**
     * Uses the gesture's x and y offsets as the new center. A sticker that is not resizable keeps
     * its current scale, and one that is not rotatable keeps its current rotation.
     */
    public boolean applyPlacement(TouchHandler.DrawCallback placement) {
        float scaleX = !resizable ? this.scaleX : (scaleMode & 2) != 0 ? placement.getScaleX() : placement.getScale();
        float scaleY = !resizable ? this.scaleY : (scaleMode & 2) != 0 ? placement.getScaleY() : placement.getScale();
        return placeAt(placement.getXOff(), placement.getYOff(), scaleX, scaleY, rotatable ? placement.getAngle() : rotation);
    }

    /**
     * Overrides the size used by the off-screen test until the next fitToRect call, which reads it
     * again from the resources.
     */
    public void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    /**
     * Skips a bitmap that is null or already recycled, so a second call does nothing. The field
     * still refers to the recycled bitmap afterwards.
     */
    public void recycle() {
        if(bitmap!=null && !bitmap.isRecycled())
            bitmap.recycle();
    }

    /**
     * Draws the bitmap stretched to the box and rotated about the box center, with alpha applied
     * to the bitmap and the border alike.
     */
    public void draw(Canvas canvas) {
        bitmapPaint.setAlpha(alpha);
        canvas.save();

        float cx = (right + left) / 2f;
        float cy = (bottom + top) / 2f;
        // With no bitmap, the save is undone at once and nothing is drawn, so the matrix keeps its
        // value from the previous draw.
        if (bitmap == null) {
            canvas.restore();
        } else {
            Rect destRect = new Rect((int) left, (int) top, (int) right, (int) bottom);
            // rotation is stored in radians
            canvas.translate(cx, cy);
            // Canvas.rotate takes degrees, so for example 1.5707964 rad becomes 90 degrees.
            canvas.rotate(rotation * 180f / 3.1415927f);
            canvas.translate(-cx, -cy);

            // Repeats the canvas transform so the hit tests can map the icons' unrotated bounds to
            // where they appear on screen.
            matrix.reset();
            matrix.preTranslate(cx, cy);
            matrix.preRotate(rotation * 180f / 3.1415927f);
            matrix.preTranslate(-cx, -cy);

            // A null source rectangle draws the whole bitmap scaled into destRect, whose edges are
            // truncated to int.
            canvas.drawBitmap(bitmap, null, destRect, bitmapPaint);

            if (isShowBorder()) {
                borderPaint.reset();
                borderPaint.setColor(borderColor);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth(borderWidth);
                borderPaint.setAlpha(alpha);
                Path path = new Path();
                if (controlMode == 0) {
                    RectF boundsRect = new RectF((int) left, (int) top, (int) right, (int) bottom);
                    canvas.drawRect(boundsRect, borderPaint);

                    // The paint is reset and set to a solid anti-aliased fill for the round
                    // backgrounds behind the icons, so the stroke settings of the border do not
                    // carry over.
                    borderPaint.reset();
                    borderPaint.setColor(Color.parseColor("#F5F5F5"));
                    borderPaint.setStyle(Paint.Style.FILL);
                    borderPaint.setAntiAlias(true);

                    float padding = resources.getDimension(R.dimen.margin_small);

                    if (deleteIcon != null) {
                        // An iconSize of 0 falls back to the default icon dimension from
                        // resources. The icon square is centered on the box's top-right corner;
                        // with a 48 px icon and 8 px padding, the circle radius is (48 + 8) / 2 =
                        // 28.
                        float icon = iconSize == 0 ? resources.getDimension(R.dimen.icon_size_vector_default) : iconSize;
                        Rect iconRect = new Rect(
                                (int) (boundsRect.right - icon / 2f),
                                (int) (boundsRect.top - icon / 2f),
                                (int) (boundsRect.right + icon / 2f),
                                (int) (boundsRect.top + icon / 2f)
                        );
                        deleteIcon.setBounds(iconRect);
                        float radius = (iconRect.width() + padding) / 2f;
                        canvas.drawCircle(iconRect.centerX(), iconRect.centerY(), radius, borderPaint);
                        deleteIcon.draw(canvas);
                    }

                    if (rotateIcon != null) {
                        // Same sizing as the delete icon, but centered on the bottom-right corner.
                        float icon = iconSize == 0 ? resources.getDimension(R.dimen.icon_size_vector_default) : iconSize;
                        Rect iconRect = new Rect(
                                (int) (boundsRect.right - icon / 2f),
                                (int) (boundsRect.bottom - icon / 2f),
                                (int) (boundsRect.right + icon / 2f),
                                (int) (boundsRect.bottom + icon / 2f)
                        );
                        rotateIcon.setBounds(iconRect);
                        float radius = (iconRect.width() + padding) / 2f;
                        canvas.drawCircle(iconRect.centerX(), iconRect.centerY(), radius, borderPaint);
                        rotateIcon.draw(canvas);
                    }
                }

                if (controlMode != 0) {
                    canvas.drawPath(path, borderPaint);
                }
            }

            canvas.restore();
        }
    }
    /**
     * Maps the icon bounds set during the last draw through that draw's matrix, so the icon can be
     * found only after a draw with the border shown. The point is truncated to int first, and the
     * result is false whenever the border is hidden.
     */
    public boolean hitDeleteIcon(float x, float y) {
        if (deleteIcon == null) return false;
        RectF r = new RectF(deleteIcon.getBounds());
        matrix.mapRect(r);
        return isShowBorder() && r.contains((int)x, (int)y);
    }
    /**
     * Same test for the rotate icon on the bottom-right corner.
     */
    public boolean hitRotateIcon(float x, float y) {
        if (rotateIcon == null) return false;
        RectF r = new RectF(rotateIcon.getBounds());
        matrix.mapRect(r);
        return isShowBorder() && r.contains((int)x, (int)y);
    }

    /**
     * Scales the bitmap so it fills rect on each axis, for example 2 and 2 for a 400 by 200 rect
     * over a 200 by 100 bitmap. It then stores rect's edges and the given rotation through
     * applyBounds. The screen and bitmap sizes are refreshed first because placeAt relies on them
     * later.
     */
    public void fitToRectRotated(Resources resources, RectF rect, float rotation) {
        float rw = rect.right, rh = rect.bottom, rl = rect.left, rt = rect.top;
        float cx = rect.centerX(), cy = rect.centerY();

        updateScreenBounds(resources);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        scaleX = rect.width() / bitmapWidth;
        scaleY = rect.height() / bitmapHeight;

        // The first fit keeps the rect center. Later fits move the center to a screen edge on each
        // axis where the previous box lay wholly off screen, such as cx 0 when the old right edge
        // was below 0.
        if (initialPlacement) {
            initialPlacement = false;
        } else {
            if (right < 0f) cx = 0f;
            else if (left > screenWidth - 0f) cx = screenWidth - 0f;

            if (bottom < 0f) cy = 0f;
            else if (top > screenHeight - 0f) cy = screenHeight - 0f;
        }

        // The edges are passed in explicitly, so applyBounds derives them from the center only
        // when rect is all zeros.
        applyBounds(cx, cy, scaleX, scaleY, rotation, rl, rw, rt, rh);
    }
    /**
     * Fits by height: both axes take the rect height over the bitmap height, so a 300 px tall rect
     * over a 100 px tall bitmap gives scale 3 whatever the widths. The box is then placed
     * unrotated at the rect center.
     */
    public void fitToRectCentered(Resources resources, RectF viewRect, boolean keepScale) {
        float rw = viewRect.right;
        float cx = viewRect.centerX();
        float cy = viewRect.centerY();
        updateScreenBounds(resources);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        scaleX = viewRect.width() / bitmapWidth;
        scaleY = viewRect.height() / bitmapHeight;
        float scale = scaleY;
        if (initialPlacement) {
            initialPlacement = false;
        } else {
            if (right < 0f) cx = 0f;
            else if (left > screenWidth - 0f) cx = screenWidth - 0f;

            if (bottom < 0f) cy = 0f;
            else if (top > screenHeight - 0f) cy = screenHeight - 0f;
        }

        // initialPlacement is already false on both paths, so placeAt never takes its offset snap
        // from here.
        initialPlacement = false;
        placeAt(cx, cy, scale, scale, 0f);
    }


    public void setDeleteIcon(Drawable deleteIcon) { this.deleteIcon = deleteIcon; }
    public void setRotateIcon(Drawable rotateIcon) { this.rotateIcon = rotateIcon; }
    public void setLocked(boolean locked) { this.locked = locked; }
    public void setResizable(boolean resizable) { this.resizable = resizable; }
    public void setRotatable(boolean rotatable) { this.rotatable = rotatable; }
    public void setDeletable(boolean deletable) { this.deletable = deletable; }
    public boolean isDeletable() { return deletable; }
    public void setInitialPlacement(boolean initialPlacement) { this.initialPlacement = initialPlacement; }
    public void setTag(String tag) { this.tag = tag; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public void setLayerIndex(int layerIndex) { this.layerIndex = layerIndex; }
    /**
     * Tests the axis-aligned box with its edges included, without applying the rotation.
     */
    public boolean containsPoint(float x, float y) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    public float getRotation() { return rotation; }
    public boolean isMirrored() { return mirrored; }
    public boolean isLocked() { return locked; }
    public boolean isShowBorder() { return showBorder; }
    public Bitmap getBitmap() { return bitmap; }
    public String getTag() { return tag; }
    public boolean isEditable() { return editable; }
    public int getLayerIndex() { return layerIndex; }
    public float getCenterX() { return centerX; }
    public float getCenterY() { return centerY; }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public void setMirrored(boolean mirrored) { this.mirrored = mirrored; }
    /**
     * Uses rotation 0.
     */
    public void fitToRect(Resources resources, RectF viewRect) {
        fitToRectRotated(resources, viewRect, 0f);
    }
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Replaces the bitmap without recycling the old one. bitmapWidth and bitmapHeight are not
     * updated here and change only on the next fitToRect call.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }



}
