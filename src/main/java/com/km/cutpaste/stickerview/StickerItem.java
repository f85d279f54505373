/*
 * Holds one movable sticker bitmap's placement and draws it on a canvas with an optional shadow, a
 * border and four control icons. The layout methods and applyPlacementFrom work out a candidate
 * center, scale and edge box, then pass it to applyPlacement or applyPlacementRect. Those two
 * reject any box lying wholly outside the band 100 pixels in from each screen edge, and otherwise
 * commit it. draw rotates the canvas about the edge box center, paints the sticker and stores the
 * icon rectangles, mapped through the same rotation, for the hit methods to test touches against.
 * The layout methods re-read the screen size from Resources, and the initial flag changes how the
 * first layout call places the sticker.
 */
package com.km.cutpaste.stickerview;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import android.util.DisplayMetrics;

import java.util.Random;

/**
 * Cloneable gives a shallow copy, while the copy constructor builds a new sticker offset from a
 * template.
 */
public class StickerItem implements Cloneable {

    /**
     * Used for setting the visibility of the shadow
     */
    private boolean shadowVisible;

    /**
     * The Bitmap of the shadow of this Sticker
     */
    private Bitmap shadowBitmap;
    /**
     * The Bitmap of the icon in the top left corner
     */
    private Bitmap topLeftIcon;

    /**
     * The Bitmap of the icon in the top right corner
     */
    private Bitmap topRightIcon;

    /**
     * The Bitmap of the icon on the bottom right corner
     */
    private Bitmap bottomRightIcon;

    /**
     * The Bitmap of the icon on the bottom left corner
     */
    private Bitmap bottomLeftIcon;

    /**
     * The Bitmap of this Sticker
     */
    private Bitmap bitmap;

    /**
     * The width of the bitmap of this Sticker
     */
    private int bitmapWidth;

    /**
     * The height of the bitmap of this Sticker
     */
    private int bitmapHeight;

    /**
     * Used for scaling the bitmap
     */
    private float scaleX = 1.0f;

    /**
     * Used for scaling the bitmap
     */
    private float scaleY = 1.0f;

    /**
     * Used for translating the bitmap
     */
    private float centerX;

    /**
     * Used for translating the bitmap
     */
    private float centerY;

    /**
     * Used for rotating the bitmap
     */
    private float rotation;

    /**
     * The alpha value used to draw the bitmap
     */
    private int alpha = 255;


    /**
     * The color of the border to be drawn around the Sticker
     */
    private int borderColor = Color.WHITE;

    /**
     * The paint used to draw the bitmap
     */
    private Paint paint = new Paint();

    /**
     * The left edge of the sticker
     */
    private float left;

    /**
     * The top edge of the sticker
     */
    private float top;

    /**
     * The right edge of the sticker
     */
    private float right;

    /**
     * The bottom edge of the sticker
     */
    private float bottom;

    /**
     * Used to store the rect containing the top left icon
     */
    private RectF topLeftIconBounds;

    /**
     * Used to store the rect containing the top right icon
     */
    private RectF topRightIconBounds;

    /**
     * Used to store the rect containing the bottom right icon
     */
    private RectF bottomRightIconBounds;

    /**
     * Used to store the rect containing the bottom left icon
     */
    private RectF bottomLeftIconBounds;

    /**
     * Two-entry x/y offset stored by placeWithPosition. applyPlacement reads entries 0 and 1 as
     * the left and top edge while initial is true, so it must be set before an initial placement
     * reaches applyPlacement.
     */
    int[] position;

    /**
     * Screen size in pixels, oriented by updateScreenSize; it bounds the 100 pixel on-screen
     * checks and the random initial centers.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Used for highlighting the Sticker
     */
    private boolean highlighted;

    /**
     * controlsVisible gates the corner icon hit tests and, together with highlighted, the normal
     * border and icons in draw; editable switches draw to the edit layout and gates
     * hitTopLeftIcon.
     */
    private boolean controlsVisible;
    private boolean editable;

    /**
     * Whether the bitmap is drawn with the SRC_ATOP transfer mode
     */
    private boolean useSrcAtop;

    /**
     * The thickness of the border around the Sticker
     */
    private int strokeWidth = 5;

    /**
     * When false, draw neither rotates the canvas nor rebuilds matrix, so the sticker is drawn
     * upright whatever rotation holds.
     */
    private boolean rotatable = true;
    private boolean mirrored = false;

    /**
     * Whether the Sticker has not been placed yet
     */
    private boolean initial;

    /**
     * The type of the border shape; 0 draws a rectangle
     */
    private int shapeType = 0;

    /**
     * The distance between the Stickers image and its border
     */
    private int padding = 12;

    /**
     * The horizontal skew applied to the shadow of this Sticker
     */
    private int skewX = 120;

    /**
     * The vertical skew applied to the shadow of this Sticker
     */
    private int skewY = -80;

    /**
     * The alpha value of the shadow
     */
    private int shadowAlpha = 84;

    /**
     * Rotation about the edge box center, rebuilt in draw to match the canvas; icon bounds are
     * mapped through it into screen space.
     */
    private Matrix matrix = new Matrix();
    private boolean selected;
    /** Whether this sticker is the canvas background: it stays under the others. */
    private boolean background;
    /**
     * When true, applyPlacement refuses every placement, so gestures and updateLayout leave the
     * sticker where it is; applyPlacementRect does not check it.
     */
    private boolean locked = false;
    /**
     * Lower limits on scale for applyPlacement, where -1 means no limit. A scaleX of 0.4 against a
     * minimum of 0.5 rejects the whole placement rather than clamping it.
     */
    private float minScaleX = -1;
    private float minScaleY = -1;


    /**
     * Starts in the initial state so the first layout call chooses the placement; edges and cached
     * bitmap size stay zero until then.
     */
    public StickerItem(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
        initial = true;
        updateScreenSize(resources);
    }


    /**
     * Validates and commits a placement built from the center, scale and cached bitmap size. It
     * returns false and changes nothing when locked, when below a minimum scale, or when the box
     * would lie outside the on-screen band.
     */
    private boolean applyPlacement(float centerX, float centerY, float scaleX, float scaleY, float rotation) {
        if(this.isLocked())
            return false;

        if (minScaleX != -1) {
            if (scaleX < minScaleX) {
                return false;
            }
        }
        if (minScaleY != -1) {
            if (scaleY < minScaleY) {
                return false;
            }
        }

        // The integer division happens before scaling, so a width of 201 gives 100 * scaleX, which
        // is 50 at scale 0.5.
        float widthHalf = bitmapWidth / 2 * scaleX;
        float heightHalf = bitmapHeight / 2 * scaleY;
        float newLeft = centerX - widthHalf;
        float newTop = centerY - heightHalf;
        float newRight = centerX + widthHalf;
        float newBottom = centerY + heightHalf;

        // Example on a 1080 pixel wide screen: a box from 990 to 1300 is rejected because its left
        // edge passes 980, while one from 950 to 1300 is kept.
        if (newLeft > screenWidth - 100 || newRight < 100
                || newTop > screenHeight - 100 || newBottom < 100) {
            return false;
        }

        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;

        this.left = newLeft;
        this.top = newTop;
        this.right = newRight;
        this.bottom = newBottom;

        // On the first placement the edges are replaced by the unscaled bitmap size placed at
        // position, and scale is reset to 1, so the candidate center only had to pass the check
        // above. Example: a 400x300 bitmap at position (50, 80) gets edges 50, 80, 450, 380 and
        // center (250, 230); rotation still comes from the argument.
        if (initial) {

            this.right = bitmap.getWidth();
            this.bottom = bitmap.getHeight();
            this.left = this.position[0];
            this.top = this.position[1];
            this.right = this.right + this.left;
            this.bottom = this.bottom + this.top;
            this.centerX = this.left + (this.right - this.left) / 2;
            this.centerY = this.top + (this.bottom - this.top) / 2;
            this.scaleX = 1.0f;
            this.scaleY = 1.0f;
        }

        initial = false;
        return true;
    }



    /**
     * Works like applyPlacement but has no lock or minimum-scale check and no initial handling.
     * When all four shape edges are zero the box comes from the center and the bitmap's current
     * size; otherwise the given edges are used as they are, while center and scale are still
     * stored separately.
     */
    private boolean applyPlacementRect(float centerX, float centerY, float scaleX, float scaleY, float rotation, float shapeLeft, float shapeRight, float shapeTop, float shapeBottom) {


        float widthHalf = bitmap.getWidth() / 2 * scaleX;
        float heightHalf = bitmap.getHeight() / 2 * scaleY;
        float newLeft;
        float newTop;
        float newRight;
        float newBottom;

        // An all-zero rect is the signal placeInRect passes to mean that the box is computed from
        // the center.
        if(shapeLeft == 0 && shapeRight == 0 && shapeTop == 0 && shapeBottom == 0){
            newLeft = centerX - widthHalf;
            newTop = centerY - heightHalf;
            newRight = centerX + widthHalf;
            newBottom = centerY + heightHalf;
        }
        else{
            newLeft = shapeLeft;
            newTop = shapeTop;
            newRight = shapeRight;
            newBottom = shapeBottom;
        }




        if (newLeft > screenWidth - 100 || newRight < 100
                || newTop > screenHeight - 100 || newBottom < 100) {
            return false;
        }

        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;

        this.left = newLeft;
        this.top = newTop;
        this.right = newRight;
        this.bottom = newBottom;

        return true;
    }

    /**
     * Maps a touch gesture onto applyPlacement: the offsets become the center and the angle
     * becomes the rotation. The return value tells whether the move was accepted.
     */
    public boolean applyPlacementFrom(TouchHandler.DrawCallback positionAndScale) {
        boolean success = applyPlacement(positionAndScale.getXOff(), positionAndScale.getYOff(), (flags & 2) != 0 ? positionAndScale.getScaleX() : positionAndScale.getScale(), (flags & 2) != 0 ? positionAndScale.getScaleY() : positionAndScale.getScale(), positionAndScale.getAngle());

        return success;
    }


    /**
     * Orients the display size by the current configuration: in landscape the width is the longer
     * side, otherwise the shorter. Example: metrics of 2340 by 1080 in portrait give screenWidth
     * 1080 and screenHeight 2340.
     */
    private void updateScreenSize(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();

        screenWidth = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
        screenHeight = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Icon bounds are set only by draw and are already mapped through the rotation, so the touch
     * is tested against the axis-aligned box around the rotated icon. Before the first draw with
     * controls they are null and this returns false. Coordinates are truncated to int first.
     */
    public boolean hitTopRightIcon(float x, float y) {
        if (topRightIconBounds != null && isControlsVisible()) {
            return topRightIconBounds.contains((int) x, (int) y);
        } else {
            return false;
        }
    }

    /**
     * With controls visible this tests the top left icon bounds; otherwise it defers to
     * hitTopLeftIcon, which only matches when the sticker is editable, where that icon is drawn at
     * the sticker's center.
     */
    public boolean hitTopLeftIconOrBody(float x, float y) {
        if (topLeftIconBounds != null && isControlsVisible()) {
            return topLeftIconBounds.contains((int) x, (int) y);
        } else {
            return hitTopLeftIcon((int) x, (int) y);
        }
    }

    public boolean hitBottomLeftIcon(float x, float y) {
        if (bottomLeftIconBounds != null && isControlsVisible()) {
            return bottomLeftIconBounds.contains((int) x, (int) y);
        }
        else {
            return false;
        }
    }

    /**
     * Gated by editable rather than controlsVisible, matching the edit layout in draw.
     */
    public boolean hitTopLeftIcon(float x, float y) {
        if (topLeftIconBounds != null && isEditable()) {
            return topLeftIconBounds.contains((int) x, (int) y);
        } else {
            return false;
        }
    }

    public boolean hitBottomRightIcon(float x, float y) {
        if (bottomRightIconBounds != null && isControlsVisible()) {
            return bottomRightIconBounds.contains((int) x, (int) y);
        } else {
            return false;
        }
    }

    // Bit 2 selects separate x and y scales when placing from a touch gesture
    private int flags = 1;

    /**
     * Builds a new sticker from a template, sharing its bitmap and icon bitmaps and shifting
     * center and edges by one random offset of 0 to 39 pixels on both axes. For example, an offset
     * of 25 moves a box at (100, 100, 300, 300) to (125, 125, 325, 325). Only the fields set below
     * are taken; alpha, shadow, border, editable and the rest keep their defaults.
     */
    public StickerItem(StickerItem template, Resources resources) {
        Random randomGen = new Random();
        int sParallaxEffect = randomGen.nextInt(40);


        updateScreenSize(resources);
        // With initial false, later layout calls keep this offset placement instead of choosing a
        // random one.
        initial = false;
        bitmap = template.getBitmap();
        scaleX = template.scaleX;
        scaleY = template.scaleY;
        centerX = template.centerX + sParallaxEffect;
        centerY = template.centerY + sParallaxEffect;
        rotation = template.rotation;
        left = template.getLeft() + sParallaxEffect;
        top = template.getTop() + sParallaxEffect;
        right = template.getRight() + sParallaxEffect;
        bottom = template.getBottom() + sParallaxEffect;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        highlighted = template.highlighted;
        rotatable = template.rotatable;
        locked = template.locked;
        setTopLeftIcon(template.getTopLeftIcon());
        setTopRightIcon(template.getTopRightIcon());
        setBottomLeftIcon(template.getBottomLeftIcon());
        setBottomRightIcon(template.getBottomRightIcon());
    }


    /**
     * Re-fits the sticker after the screen may have changed. The first call picks a random center
     * and scale; later calls keep the center but pull it to 100 pixels from an edge when the box
     * lies wholly off that side. Rotation is passed as 0, so an accepted layout clears rotation,
     * and a rejected one leaves every field as it was.
     */
    public void updateLayout(Resources resources) {
        updateScreenSize(resources);
        float newScaleX;
        float newScaleY;
        float newCenterX = 0;
        float newCenterY = 0;

        newScaleX = scaleX;
        newScaleY = scaleY;
        bitmapWidth = bitmap.getWidth() ;
        bitmapHeight = bitmap.getHeight() ;

        if (initial) {
            // Random center in [100, size - 100) on each axis.
            newCenterX = (float) (Math.random() * (screenWidth - 200.0f)) + 100;
            newCenterY = 100 + (float) (Math.random() * (screenHeight - 200.0f));
            // Scale is ratio * random * 0.3 + 0.2, so it falls between 0.2 and 0.2 plus 0.3 times
            // the ratio. Example: a screen long side of 2340 and a bitmap long side of 1170 give a
            // ratio of 2, and a random value of 0.5 gives 2 * 0.5 * 0.3 + 0.2 = 0.5.
            newScaleY = newScaleX = (float) (((float) Math.max(screenWidth, screenHeight) / (float) Math.max(bitmapWidth, bitmapHeight) * Math.random() * 0.3 + 0.2));

            // Cleared before applyPlacement so that its initial branch, which needs position, is
            // skipped.
            initial = false;
        } else {

            newCenterX = centerX;
            newCenterY = centerY;
            // right < 100 means the box has gone off the left side; moving the center to 100 makes
            // the next box overlap the band again.
            if (right < 100) {
                newCenterX = 100;
            } else if (left > screenWidth - 100) {
                newCenterX = screenWidth - 100;
            }
            if (bottom < 100) {
                newCenterY = 100;
            } else if (top > screenHeight - 100) {
                newCenterY = screenHeight - 100;
            }
        }

        applyPlacement(newCenterX, newCenterY, newScaleX, newScaleY, 0);
    }

    /**
     * Centers the sticker on rect at its current scale through applyPlacementRect, which skips the
     * lock and minimum-scale checks. On later calls the center may instead be pulled to 100 pixels
     * from an edge, judged by the old edges.
     */
    public void placeInRect(Resources resources, RectF rect) {
        float newScaleX;
        float newScaleY;
        float newCenterX = rect.centerX();
        float newCenterY = rect.centerY();

        updateScreenSize(resources);

        bitmapWidth = bitmap.getWidth() ;
        bitmapHeight = bitmap.getHeight() ;
        newScaleX = scaleX;
        newScaleY = scaleY;

        if (initial) {
            initial = false;
        } else {
            if (right < 100) {
                newCenterX = 100;
            } else if (left > screenWidth - 100) {
                newCenterX = screenWidth - 100;
            }
            if (bottom < 100) {
                newCenterY = 100;
            } else if (top > screenHeight - 100) {
                newCenterY = screenHeight - 100;
            }
        }

        // All-zero shape edges make applyPlacementRect compute the box from the center and scale.
        applyPlacementRect(newCenterX, newCenterY, newScaleX, newScaleY, 0, 0, 0, 0, 0);
    }

    /**
     * Puts the sticker's edges exactly on rect whatever the bitmap's aspect, keeping the current
     * scale values. The edge clamp below changes only the stored center, since the edges come from
     * rect; a rect with all four edges zero falls back to center-based sizing.
     */
    public void placeInRectAdjusted(Resources resources, RectF rect, boolean scaleRect) {
        float newScaleX;
        float newScaleY;

        float shapeLeft = rect.left;
        float shapeTop = rect.top;
        float shapeRight = rect.right;
        float shapeBottom = rect.bottom;
        float newCenterX = rect.centerX();
        float newCenterY = rect.centerY();


        updateScreenSize(resources);

        bitmapWidth = bitmap.getWidth() ;
        bitmapHeight = bitmap.getHeight() ;
        newScaleX = scaleX;
        newScaleY = scaleY;

        if (initial) {
            initial = false;
        } else {
            if (right < 100) {
                newCenterX = 100;
            } else if (left > screenWidth - 100) {
                newCenterX = screenWidth - 100;
            }
            if (bottom < 100) {
                newCenterY = 100;
            } else if (top > screenHeight - 100) {
                newCenterY = screenHeight - 100;
            }
        }

        applyPlacementRect(newCenterX, newCenterY, newScaleX, newScaleY, 0, shapeLeft, shapeRight, shapeTop, shapeBottom);
    }

    /**
     * Stores pos for applyPlacement, then follows updateLayout's logic except that initial is not
     * cleared here. On the first call, if the random candidate passes the checks, applyPlacement
     * places the unscaled bitmap with its top left at pos and clears initial. If the candidate is
     * rejected, initial stays true and pos is used on a later call.
     */
    public void placeWithPosition(Resources resources, int[] pos){
        float newScaleX;
        float newScaleY;
        float newCenterX = 0;
        float newCenterY = 0;

        updateScreenSize(resources);
        this.position = pos;

        newScaleX = scaleX;
        newScaleY = scaleY;
        bitmapWidth = bitmap.getWidth() ;
        bitmapHeight = bitmap.getHeight() ;

        if (initial) {
            newCenterX = (float) (Math.random() * (screenWidth - 200.0f)) + 100;
            newCenterY = 100 + (float) (Math.random() * (screenHeight - 200.0f));
            newScaleY = newScaleX = (float) (((float) Math.max(screenWidth, screenHeight) / (float) Math.max(bitmapWidth, bitmapHeight) * Math.random() * 0.3 + 0.2));
        } else {

            newCenterX = centerX;
            newCenterY = centerY;
            if (right < 100) {
                newCenterX = 100;
            } else if (left > screenWidth - 100) {
                newCenterX = screenWidth - 100;
            }
            if (bottom < 100) {
                newCenterY = 100;
            } else if (top > screenHeight - 100) {
                newCenterY = screenHeight - 100;
            }
        }

        applyPlacement(newCenterX, newCenterY, newScaleX, newScaleY, 0);
    }

    /**
     * Draws a skewed black silhouette of the bitmap into the current edge box. The skew pivots on
     * the box's bottom right corner, so that corner stays put and the rest leans. draw passes
     * skewX and skewY divided by the bitmap size, for example 120 / 600 = 0.2 and -80 / 400 =
     * -0.2.
     */
    public void drawShadow(Canvas canvas, double v, double v1) {
        Rect bounds = new Rect((int) left, (int) top, (int) right, (int) bottom);

        int h = bounds.width();
        int v2 = bounds.height();
        Matrix m = new Matrix();
        m.postSkew((float) v, (float) v1, bounds.left + h, bounds.top + v2);
        canvas.save();
        // concat applies the skew on top of any rotation applied in draw, and restore brings the
        // previous matrix back.
        canvas.concat(m);
        Paint mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setAlpha(shadowAlpha);
        // extractAlpha gives an alpha-only bitmap, which drawBitmap fills with the paint's color,
        // here black at shadowAlpha; a new one is made on every call.
        shadowBitmap = bitmap.extractAlpha();
        canvas.drawBitmap(shadowBitmap, null, bounds, mPaint);
        canvas.restore();
    }

    /**
     * Renders the sticker with its current edges, rotation and flags. Rotation is applied first so
     * the shadow, bitmap, border and icons all turn together, and the shadow is drawn before the
     * bitmap so it lies underneath. save and restore keep the rotation from leaking into later
     * drawing on the same canvas.
     */
    public void draw(Canvas canvas) {
        paint.setAlpha(alpha);

        canvas.save();

        // Rotation pivots on the middle of the edge box, not on the centerX field, which can
        // differ after placeInRectAdjusted.
        float centerX = (this.right + this.left) / 2f;
        float centerY = (this.bottom + this.top) / 2f;

        if (bitmap == null) {
            canvas.restore();
        } else {
            Rect bounds = new Rect((int) left, (int) top, (int) right, (int) bottom);
            if (isRotatable()) {
                canvas.translate(centerX, centerY);
                // rotation is held in radians and Canvas.rotate takes degrees, so 1.5708 becomes
                // about 90.
                canvas.rotate(this.rotation * 180f / (float) Math.PI);
                canvas.translate(-centerX, -centerY);
            }

            if (isRotatable()) {
                // The matrix repeats the canvas rotation so icon rectangles can be mapped into
                // screen coordinates for the hit tests, which receive untransformed touch points.
                matrix.reset();
                matrix.preTranslate(centerX, centerY);
                matrix.preRotate(this.rotation * 180f / (float) Math.PI);
                matrix.preTranslate(-centerX, -centerY);
            }

            if (shadowVisible){
                drawShadow(canvas, skewX / (bitmap.getWidth() * 1.0f), skewY / (bitmap.getHeight() * 1.0f));
            }

            // SRC_ATOP paints the bitmap only where the canvas already has pixels and keeps the
            // destination's alpha.
            if (useSrcAtop) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            } else {
                paint.setXfermode(null);
            }

            canvas.drawBitmap(bitmap, null, bounds, paint);

            // Normal layout: a border padded 12 pixels out from the edges, with one icon centered
            // on each border corner. Bounds are replaced on every draw, so the hit tests use the
            // last drawn layout.
            if (isControlsVisible() && isHighlighted()) {
                final Paint borderPaint = new Paint();
                borderPaint.setColor(this.borderColor);
                borderPaint.setMaskFilter(new EmbossMaskFilter(new float[]{0f, 1f, 0.5f}, 0.8f, 3f, 3f));
                borderPaint.setStrokeWidth(this.strokeWidth);
                borderPaint.setStyle(Paint.Style.STROKE);
                final Path borderPath = new Path();
                if (this.shapeType == 0) {
                    final Rect borderRect = new Rect((int) left - padding, (int) top - padding, (int) right + padding, (int) bottom + padding);
                    canvas.drawRect(borderRect, borderPaint);

                    if (topRightIcon != null) {
                        topRightIconBounds = null;
                        // Each icon box is square, sized by the icon's width on both axes.
                        // Example: a width of 60 and a border corner at (500, 88) give (470, 58,
                        // 530, 118).
                        topRightIconBounds = new RectF(borderRect.right - topRightIcon.getWidth() / 2, borderRect.top - topRightIcon.getWidth() / 2, (borderRect.right + topRightIcon.getWidth() / 2), borderRect.top + topRightIcon.getWidth() / 2);
                        canvas.drawBitmap(topRightIcon, null, topRightIconBounds, null);
                        // mapRect replaces the rect with the axis-aligned box around its rotated
                        // corners.
                        matrix.mapRect(topRightIconBounds);
                    }

                    if (topLeftIcon != null) {
                        topLeftIconBounds = null;
                        topLeftIconBounds = new RectF(borderRect.left - topLeftIcon.getWidth() / 2, borderRect.top - topLeftIcon.getWidth() / 2, (borderRect.left + topLeftIcon.getWidth() / 2), borderRect.top + topLeftIcon.getWidth() / 2);
                        canvas.drawBitmap(topLeftIcon, null, topLeftIconBounds, null);
                        matrix.mapRect(topLeftIconBounds);
                    }

                    if (bottomLeftIcon != null) {
                        bottomLeftIconBounds = null;
                        bottomLeftIconBounds = new RectF(borderRect.left - bottomLeftIcon.getWidth() / 2, borderRect.bottom - bottomLeftIcon.getWidth() / 2, (borderRect.left + bottomLeftIcon.getWidth() / 2), borderRect.bottom + bottomLeftIcon.getWidth() / 2);
                        canvas.drawBitmap(bottomLeftIcon, null, bottomLeftIconBounds, null);
                        matrix.mapRect(bottomLeftIconBounds);
                    }

                    if (bottomRightIcon != null) {
                        bottomRightIconBounds = null;
                        bottomRightIconBounds = new RectF(borderRect.right - bottomRightIcon.getWidth() / 2, borderRect.bottom - bottomRightIcon.getWidth() / 2, (borderRect.right + bottomRightIcon.getWidth() / 2), borderRect.bottom + bottomRightIcon.getWidth() / 2);
                        canvas.drawBitmap(bottomRightIcon, null, bottomRightIconBounds, null);
                        matrix.mapRect(bottomRightIconBounds);
                    }
                }
                if (this.shapeType != 0) {
                    canvas.drawPath(borderPath, borderPaint);
                }
            }

            // Edit layout. When controls are also visible and highlighted, this runs after the
            // block above and overwrites all four icon bounds, so the edit positions are what the
            // hit tests see.
            if (isEditable()){
                final Paint borderPaint = new Paint();
                borderPaint.setColor(this.borderColor);
                borderPaint.setMaskFilter(new EmbossMaskFilter(new float[]{0f, 1f, 0.5f}, 0.8f, 3f, 3f));
                borderPaint.setStrokeWidth(this.strokeWidth);
                borderPaint.setStyle(Paint.Style.STROKE);
                final Path borderPath = new Path();
                if (this.shapeType == 0) {
                    final Rect borderRect = new Rect((int) left - padding, (int) top - padding, (int) right + padding, (int) bottom + padding);
                    canvas.drawRect(borderRect, borderPaint);

                    if (topRightIcon != null) {
                        topRightIconBounds = null;
                        topRightIconBounds = new RectF(borderRect.right - topRightIcon.getWidth() / 2, borderRect.top - topRightIcon.getWidth() / 2, (borderRect.right + topRightIcon.getWidth() / 2), borderRect.top + topRightIcon.getWidth() / 2);
                        canvas.drawBitmap(topRightIcon, null, topRightIconBounds, null);
                        matrix.mapRect(topRightIconBounds);
                    }

                    // In edit mode the top left icon sits in the middle of the sticker
                    if (topLeftIcon != null) {
                        topLeftIconBounds = null;
                        topLeftIconBounds = new RectF((getLeft() + (getRight() - getLeft()) / 2f) - topLeftIcon.getWidth() / 2, (getTop() + (getBottom() - getTop()) / 2f)  - topLeftIcon.getHeight() / 2, (getLeft() + (getRight() - getLeft()) / 2f) + topLeftIcon.getWidth() / 2, (getTop() + (getBottom() - getTop()) / 2f) + topLeftIcon.getHeight() / 2);
                        canvas.drawBitmap(topLeftIcon, null, topLeftIconBounds, null);
                        matrix.mapRect(topLeftIconBounds);
                    }

                    if (bottomLeftIcon != null) {
                        bottomLeftIconBounds = null;
                        bottomLeftIconBounds = new RectF(borderRect.left - bottomLeftIcon.getWidth() / 2, borderRect.bottom - bottomLeftIcon.getWidth() / 2, (borderRect.left + bottomLeftIcon.getWidth() / 2), borderRect.bottom + bottomLeftIcon.getWidth() / 2);
                        canvas.drawBitmap(bottomLeftIcon, null, bottomLeftIconBounds, null);
                        matrix.mapRect(bottomLeftIconBounds);
                    }

                    // ... and the bottom right icon just below it
                    if (bottomRightIcon != null) {
                        // Example: a center of (300, 400) with 40 by 40 icons puts the top left
                        // icon at (280, 380, 320, 420) and this one at (280, 420, 320, 460), so
                        // the two touch.
                        bottomRightIconBounds = null;
                        bottomRightIconBounds = new RectF((getLeft() + (getRight() - getLeft()) / 2f) - bottomRightIcon.getWidth() / 2, (getTop() + (getBottom() - getTop()) / 2f) + bottomRightIcon.getHeight() / 2, (getLeft() + (getRight() - getLeft()) / 2f) + bottomRightIcon.getWidth() / 2, (getTop() + (getBottom() - getTop()) / 2f) + bottomRightIcon.getHeight() * 1.5f );
                        canvas.drawBitmap(bottomRightIcon, null, bottomRightIconBounds, null);
                        matrix.mapRect(bottomRightIconBounds);
                    }
                }
                if (this.shapeType != 0) {
                    canvas.drawPath(borderPath, borderPaint);
                }
            }

            canvas.restore();
        }
    }

    /**
     * Object.clone makes a shallow copy: the clone shares paint, matrix, bitmaps, icon bounds and
     * position with this sticker, so a paint change made through one shows in both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void setBottomLeftIcon(Bitmap bottomLeftIcon) {
        this.bottomLeftIcon = bottomLeftIcon;
    }

    public void setTopLeftIcon(Bitmap topLeftIcon) {
        this.topLeftIcon = topLeftIcon;
    }

    public void setBottomRightIcon(Bitmap bottomRightIcon) {
        this.bottomRightIcon = bottomRightIcon;
    }

    public void setTopRightIcon(Bitmap topRightIcon) {
        this.topRightIcon = topRightIcon;
    }

    /**
     * Applied to the paint at the start of each draw, in the range 0 to 255.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setControlsVisible(boolean controlsVisible) {
        this.controlsVisible = controlsVisible;
    }

    public void setUseSrcAtop(boolean useSrcAtop) {
        this.useSrcAtop = useSrcAtop;
    }

    /**
     * Setting scale does not recompute the edges; draw uses only the edges, so the change shows
     * after the next placement.
     */
    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setShadowVisible(boolean shadowVisible) {
        this.shadowVisible = shadowVisible;
    }

    public void setShadowAlpha(int alpha) {
        this.shadowAlpha = alpha;
    }

    /**
     * Edge setters move the drawn box directly, without touching centerX, centerY or scale.
     */
    public void setLeft(float left) {
        this.left = left;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    /**
     * Returns a new RectF, so callers may change it without moving the sticker; it does not
     * reflect rotation.
     */
    public RectF getBounds(){
        return new RectF(left,top,right,bottom);
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setSkewY(int skewY) {
        this.skewY = skewY;
    }

    public void setSkewX(int skewX) {
        this.skewX = skewX;
    }

    /**
     * The cached bitmapWidth and bitmapHeight are refreshed only by the layout methods and the
     * copy constructor, so applyPlacement keeps using the old size until one of those runs.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Pass -1 to remove the limit.
     */
    public void setMinScaleX(float minScaleX) {
        this.minScaleX = minScaleX;
    }

    public void setMinScaleY(float minScaleY) {
        this.minScaleY = minScaleY;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isControlsVisible() {
        return controlsVisible;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isRotatable() {
        return rotatable;
    }

    public Bitmap getBottomLeftIcon() {
        return bottomLeftIcon;
    }

    public Bitmap getTopRightIcon() {
        return topRightIcon;
    }

    public Bitmap getBottomRightIcon() {
        return bottomRightIcon;
    }

    public Bitmap getTopLeftIcon() {
        return topLeftIcon;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getSkewX() {
        return skewX;
    }

    public int getSkewY() {
        return skewY;
    }

    /**
     * Inclusive test against the unrotated edge box, so for a rotated sticker it differs from the
     * drawn area near the corners.
     */
    public boolean containsPoint(float x, float y) {
        if(x >= this.left && x <= this.right && y >= this.top && y <= this.bottom){
            return true;
        }
        else{
            return false;
        }
    }

    public int getShadowAlpha() {
        return shadowAlpha;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /**
     * Stored center, which after placeInRectAdjusted can differ from the middle of the edge box.
     */
    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isBackground() {
        return background;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    public boolean isShadowVisible() {
        return shadowVisible;
    }
}
