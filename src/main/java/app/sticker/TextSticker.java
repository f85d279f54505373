/*
 * Draws one text sticker on an Android canvas, either as a straight line or bent along a circular
 * arc, with optional shadow, bitmap fill, skew and a selection frame carrying a corner icon.
 * layout and applyPlacement both position it through placeAt, which rejects any box that would
 * leave less than 100 px on screen; while a layout is pending, placement instead snaps the box to
 * the origin array at scale 1. draw renders the text in local, scaled coordinates, then rebuilds
 * the frame rectangle and rotation matrix in screen pixels. containsPoint and isIconHit later test
 * against that frame and matrix, so hit tests follow the last draw. Appearance setters write
 * straight through to the TextPaint passed in.
 */
package app.sticker;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.km.cutpaste.stickerview.TouchHandler;
import com.km.cutpaste.util.R;

public class TextSticker implements Cloneable {

    /**
     * Stickers width
     */
    private int width;

    /**
     * Stickers height
     */
    private int height;

    /**
     * Stikcer text paint
     */
    private TextPaint textPaint;


    /**
     * Baseline position, in the sticker's local unscaled coordinates, where draw puts straight
     * (non-arc) text; layout sets it, and it must be set before the first straight draw.
     */
    float[] textPosition;

    //element x, y  position relative to design width and height
    int[] origin;

    private String fontName;

    /**
     * Side length of the square corner icon, which draw centres on the frame's top-right corner.
     */
    private float iconSize;
    /**
     * Horizontal padding added on each side of the selection frame, beyond the text box.
     */
    private final float boundsPadding;
    /**
     * Extra diameter of the light circle behind the icon, beyond the icon's own width.
     */
    private final float iconPadding;
    /**
     * Sticker box in screen pixels, set by placeAt; its width and height already include the
     * scale.
     */
    private float left, right, top, bottom;
    private float centerX, centerY;
    /**
     * rotation is in radians, since draw multiplies it by 180/PI before passing degrees to the
     * canvas; applyPlacement always sets scaleX and scaleY to the same value.
     */
    private float scaleX, scaleY, rotation;
    private float skewX, skewY;
    /**
     * contentRect is the unrotated selection frame rebuilt on each draw, and transform holds the
     * rotation about its centre used to map it and the icon bounds for hit tests.
     */
    private final RectF contentRect;
    private final RectF rotatedRect;
    private final Matrix transform;
    private final Matrix skewMatrix;
    private final Paint borderPaint;
    private final Paint iconBackgroundPaint;
    private String text;
    private Drawable icon;
    private boolean showIcon;
    private boolean editable;
    /**
     * While set, layout picks a random centre and placeAt snaps the box to origin at scale 1; any
     * accepted placeAt clears it.
     */
    private boolean pendingLayout;
    private int screenWidth;
    private int screenHeight;
    private final Path textPath;
    /**
     * Arc sweep in degrees: 0 draws straight text, positive values bend it over the top of a
     * circle, negative values under the bottom.
     */
    private int arcAngle;
    /**
     * Drawable resource used as a bitmap fill for the text, or -1 for a solid colour;
     * setFillResource sets it.
     */
    private int iconResId;

    public TextSticker(final int width, final int height, Resources res, TextPaint textPaint) {
        // Starting as pending makes the first layout ignore any stored centre and scale.
        pendingLayout = true;
        this.iconResId = -1;
        this.flipped = false;
        this.borderColor = Color.BLACK;
        this.alpha = 255;
        this.borderWidth = 3;
        this.embossAmbient = 1.5f;
        this.embossRadius = 3.0f;
        this.embossSpecular = 3.0f;
        this.shadowColor = Color.BLACK;
        this.width = width;
        this.height = height;

        // The paint is kept by reference, so the antialias and dither flags and every later setter
        // also change the caller's TextPaint.
        this.textPaint = textPaint;
        this.textPaint.setAntiAlias(true);
        this.textPaint.setDither(true);
        this.iconSize = res.getDimension(R.dimen.icon_size_vector_default);

        boundsPadding = res.getDimension(R.dimen.margin_small_medium);
        iconPadding = res.getDimension(R.dimen.margin_small);
        // The screen size must be known before any placement, because placeAt's off-screen test
        // reads it.
        updateScreenSize(res);

        contentRect = new RectF();
        rotatedRect = new RectF();
        transform = new Matrix();
        skewMatrix = new Matrix();
        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        // Embossed stroke for the selection frame, lit from direction (0, 1, 0.5) with ambient 0.8
        // and the stored blur radius and specular values.
        borderPaint.setMaskFilter(new EmbossMaskFilter(new float[]{0.0f, 1.0f, 0.5f}, 0.8f, embossRadius, embossSpecular));
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        iconBackgroundPaint = new Paint();
        iconBackgroundPaint.setColor(Color.parseColor("#F5F5F5"));
        iconBackgroundPaint.setStyle(Paint.Style.FILL);
        iconBackgroundPaint.setAntiAlias(true);
        textPath = new Path();

    }

    private boolean flipped;

    /**
     * Centres the box at (stickerX, stickerY) with the given scale and rotation and returns true,
     * or returns false and changes nothing when the scaled box would leave less than 100 px
     * visible past any edge.
     */
    private boolean placeAt(float stickerX, float stickerY, float stickerSX, float stickerSY, float stickerRoation) {
        float halfW = ((width / 2f) * stickerSX);
        float halfH = ((height / 2f) * stickerSY);
        float tempLeft = stickerX - halfW;
        float tempTop = stickerY - halfH;
        float tempRight = stickerX + halfW;
        float tempBottom = stickerY + halfH;
        // Example: screenWidth 1080, width 400, scale 1 and x 1200 give left 1000, which is above
        // 980, so the move is rejected. A random first centre from layout always passes, because
        // it lies between 100 and the screen size minus 100.
        if (tempLeft > -100 + screenWidth || tempRight < 100 || tempTop > -100 + screenHeight || tempBottom < 100) {
            return false;
        }
        centerX = stickerX;
        centerY = stickerY;


        scaleX = stickerSX;
        scaleY = stickerSY;
        rotation = stickerRoation;
        this.left = tempLeft;
        this.top = tempTop;
        this.right = tempRight;
        this.bottom = tempBottom;


        // On a pending layout the requested centre and scale are replaced by origin and the
        // unscaled width and height, while the rotation still comes from the caller; origin must
        // have been set by layout before this point.
        if (pendingLayout) {
            this.left = (float) origin[0];
            this.top = (float) origin[1];
            this.right = (float) (origin[0] + width);
            this.bottom = (float) (origin[1] + height);
            this.centerX = left + (right - left) / 2;
            this.centerY = top + (bottom - top) / 2;
            scaleX = 1;
            scaleY = 1;

        }
        pendingLayout = false;
        return true;
    }

    private int shadowColor;
    private float textSize;


    // Scales the base text size by the horizontal scale of the sticker
    private void setTextSizeForWidth(Paint paint, float desiredWidth, String text) {
        // Example: a base size of 40 at scaleX 1.5 sets the paint to 60; the new size stays on the
        // shared paint after drawing.
        paint.setTextSize(textSize * scaleX);

    }

    private float shadowRadius;

    // Draws the text along a circular arc whose sweep follows the arc angle
    private void drawTextOnArc(Canvas canvas, float textX, float textY, float textScaleX) {
        Paint.FontMetrics fm;
        //in case the text has linefeed/ newline, both will be replaced with spaces for simplicity
        String text = this.getText();
        text = text.replace("\n", " ");
        int sweepAngle = arcAngle;
        // The sweep is clamped to ±359 degrees so the arc never closes into a full circle.
        if (arcAngle >= 360) {
            sweepAngle = 360 - 1;
        } else if (arcAngle <= -360) {
            sweepAngle = -360 + 1;
        }
        int centerAngle = sweepAngle / 2;
        float textLength = getTextPaint().measureText(text);
        float offset = 0;
        // A stroked paint widens the text by one stroke on each side, and the first glyph is
        // pushed in by one stroke through the path offset.
        if (getTextPaint().getStrokeWidth() > 0) {
            textLength += getTextPaint().getStrokeWidth() * 2;
            offset += getTextPaint().getStrokeWidth();
        }
        // The diameter is chosen so the arc length equals the text length, from length =
        // PI·d·|sweep|/360; for example, 314 px of text at sweep 180 gives d = 314·360/180/PI ≈
        // 200.
        float diameter = (float) (textLength * 360 / Math.abs(sweepAngle) / Math.PI);
        float rectLeft = ((int) textX) + ((getWidth() * textScaleX - 2 - diameter) / 2);
        float rectTop = (float) ((int) textY);
        fm = getTextPaint().getFontMetrics();
        int startAngle;
        // Android arc angles run clockwise from 3 o'clock, so a start of 270 lays positive sweeps
        // over the top of the circle, and a start of 90 lays negative sweeps counter-clockwise
        // under the bottom.
        if (sweepAngle > 0) {
            startAngle = 270;
            rectTop = rectTop - fm.ascent;
            if (getTextPaint().getStrokeWidth() > 0) {
                rectTop += getTextPaint().getStrokeWidth();
            }
        } else {
            startAngle = 90;
            //we are not calculating the font baseline so have to adjust a bit
            rectTop = rectTop + (getHeight() * textScaleX - 2 - diameter - fm.descent);
            if (getTextPaint().getStrokeWidth() > 0) {
                rectTop -= getTextPaint().getStrokeWidth();
            }
        }
        //Predefine the arc rect
        RectF rectF = new RectF(rectLeft, rectTop, rectLeft + diameter, rectTop + diameter);
        //Shift the start angle so the arc is centred on it
        startAngle -= (centerAngle);
        // Define the path to draw text on
        textPath.reset();
        // Example: sweep 90 gives startAngle 225, so the arc runs from 225 to 315 degrees,
        // symmetric about the top; sweep -90 runs from 135 down to 45.
        textPath.addArc(rectF, startAngle, sweepAngle);
        //offset the resulting path so it is at the center
        RectF bounds = new RectF();
        // These are the bounds of the arc line, not of the glyphs, and the offset below moves
        // their centre to (width/2, height/2) whatever rect origin was picked above.
        textPath.computeBounds(bounds, true);
        //centering horizontally and also vertically
        float deltaHorDirection = (getWidth() / 2f) - bounds.centerX();
        float deltaVerDirection = (getHeight() / 2f) - bounds.centerY();
        //Calculate the center and offset the whole circle to center it
        textPath.offset(deltaHorDirection, deltaVerDirection);
        PathMeasure pm = new PathMeasure(textPath, false);
        // Before drawing, the shared paint is resized from the base size and scaleX; the stroke
        // offset then pushes the first glyph along the path.
        setTextSizeForWidth(getTextPaint(), pm.getLength(), this.text);
        canvas.drawTextOnPath(text, textPath, offset, 0, this.getTextPaint());

    }

    private void updateScreenSize(Resources resources) {
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        // In landscape the longer side becomes the width, otherwise the shorter side does; for
        // example, 1080×2340 metrics give 2340×1080 in landscape and 1080×2340 in portrait,
        // whichever way the metrics report them.
        screenWidth = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
        screenHeight = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);
    }


    /*Layout the sticker properties based on
    * specifics such as size , position, rotation
    * */
    public void layout(Resources resources, int[] originalDimens, float[] textPosition, float rotation) {
        // The screen size is refreshed on each call, so the edge clamps below follow orientation
        // changes.
        updateScreenSize(resources);
        // Both arrays are kept by reference: placeAt reads origin on a pending layout, and every
        // straight draw reads textPosition.
        this.origin = originalDimens;
        this.textPosition = textPosition;
        float tempCenterX, tempCenterY;
        float tempScaleX, tempScaleY;
        if (pendingLayout) {
            //Starting at a random position
            tempCenterX = 100 + (float) (Math.random() * (screenWidth - 200));
            tempCenterY = 100 + (float) (Math.random() * (screenHeight - 200));
            tempScaleX = 1f;
            tempScaleY = 1f;

        } else {
            tempCenterX = this.centerX;
            tempCenterY = this.centerY;

            tempScaleX = this.scaleX;
            tempScaleY = this.scaleY;

            // If the stored box lies wholly past the 100 px margin on one side, its centre is
            // pulled to that margin so the sticker can be reached again; each axis is checked on
            // its own.
            if (right < 100) {
                tempCenterX = 100;
            } else if (left > screenWidth - 100) {
                tempCenterX = screenWidth - 100;
            }
            if (bottom < 100) {
                tempCenterY = 100;

            } else if (top > screenHeight - 100) {
                tempCenterY = screenHeight - 100;
            }
        }
        // The result is not checked, so a rejected placement keeps the previous box.
        this.placeAt(tempCenterX, tempCenterY, tempScaleX, tempScaleY, rotation);
        // The paint's current size becomes the base size that arc drawing multiplies by scaleX.
        textSize = textPaint.getTextSize();
    }

    private int borderColor;

    private int alpha;

    private int borderWidth;

    private float embossAmbient;

    private float embossRadius;

    private float embossSpecular;

    public void setBorderColor(int color) {
        this.borderColor = color;
        borderPaint.setColor(color);
    }

    /**
     * fontName stores the path passed in, not anything read from the typeface.
     */
    public void setTypefaceAndFontName(Typeface typeface, String typefacePath) {
        this.fontName = typefacePath;
        textPaint.setTypeface(typeface);
    }

    /**
     * Uses the handler's offsets as the new centre and its single scale for both axes, and returns
     * false when placeAt rejects the move.
     */
    public boolean applyPlacement(TouchHandler.DrawCallback placement) {
        return this.placeAt(placement.getXOff(), placement.getYOff(), placement.getScale(), placement.getScale(), placement.getAngle());
    }

    public void setFillResource(Context context, int iconResId, int fillResColor) {
        this.iconResId = iconResId;
        int fillResId = iconResId;
        // Any id other than -1 fills the glyphs with that drawable's bitmap, mirrored when tiled;
        // the drawable must be a BitmapDrawable or the cast throws, and fillResColor goes unused
        // on this path.
        if (fillResId != -1) {
            Bitmap b = ((BitmapDrawable) ContextCompat.getDrawable(context, fillResId)).getBitmap();
            textPaint.setShader(new BitmapShader(b, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR));
            return;
        }
        // Solid fill clears the shader and reapplies the stored alpha, because setColor also
        // replaces the paint's alpha with the colour's own.
        textPaint.setShader(null);
        textPaint.setColor(fillResColor);
        textPaint.setAlpha(this.alpha);
    }

    /**
     * Each shadow setter reapplies all four stored shadow values, so they can be set in any order;
     * while the radius is 0 Android removes the shadow layer, so no shadow shows until a positive
     * radius is set.
     */
    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    /**
     * Changes the size used by the next placement and by arc centring; the current box stays until
     * placeAt runs again.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;

    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    /**
     * The alpha is also stored, so a later solid fill from setFillResource keeps it.
     */
    public void setAlpha2(int alpha) {
        this.alpha = alpha;
        getTextPaint().setAlpha(alpha);
    }

    private float shadowDy;
    private float shadowDx;

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    public void setShadowDx(float shadowDx) {

        this.shadowDx = shadowDx;
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    public void setShadowDy(float shadowDy) {
        this.shadowDy = shadowDy;
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    /**
     * The next layout call overwrites these values from the display metrics.
     */
    public void setScreenSize(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

    }

    /**
     * Tests the point against the frame from the last draw, rotated by that draw's transform;
     * before any draw the frame is empty and the test fails.
     */
    public boolean containsPoint(float x, float y) {
        RectF rectF = new RectF(contentRect);
        transform.mapRect(rectF);
        return rectF.contains(x, y);
    }

    public void draw(Canvas canvas) {
        float centerX, centerY;
        centerX = (right + left) / 2;
        centerY = (bottom + top) / 2;
        canvas.save();

        // Text pass: the canvas rotates about the stored centre, then moves to the top-left and
        // scales, so text coordinates are local and unscaled.
        canvas.rotate(rotation * 180 / (float) (Math.PI), this.centerX, this.centerY);
        canvas.translate(left, top);
        canvas.scale(scaleX, scaleY);
        rotatedRect.set(left, top, right, bottom);
        float widthBeforeSkew = rotatedRect.width();
        float heightBeforeSkew = rotatedRect.height();
        // Skew widens the box, so the canvas is shifted back by half the growth to keep the text
        // centred; the shift is divided by the scale because it comes after canvas.scale, so 60 px
        // of growth at scale 2 gives a shift of 15.
        if (skewX != 0 || skewY != 0) {
            canvas.skew(skewX, skewY);
            skewMatrix.setSkew(skewX, skewY);
            skewMatrix.mapRect(rotatedRect);
            float skewWidthDiff = (rotatedRect.width() - widthBeforeSkew) / scaleX;
            float skewHeightDiff = (rotatedRect.height() - heightBeforeSkew) / scaleY;
            float dx, dy;
            dx = skewX > 0 ? -skewWidthDiff / 2 : skewWidthDiff / 2;
            dy = skewY > 0 ? -skewHeightDiff / 2 : skewHeightDiff / 2;
            canvas.translate(dx, dy);
        }

        // drawTextOnArc also refills textPath, which the frame code below reads for its arc
        // bounds.
        if (arcAngle != 0) {
            // Draw the text on the arc
            drawTextOnArc(canvas, 0, 0, scaleX);
        } else {
            canvas.drawText(text, textPosition[0], textPosition[1], textPaint);
        }
        canvas.restore();


        // Frame pass: no scale is applied because left to bottom already include it, and transform
        // records the same rotation about the box midpoint for the hit tests.
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(rotation * 180 / (float) (Math.PI));
        canvas.translate(-centerX, -centerY);

        transform.reset();
        transform.preTranslate(centerX, centerY);
        transform.preRotate(rotation * 180 / (float) (Math.PI));
        transform.preTranslate(-centerX, -centerY);
        // The frame is the box widened by boundsPadding on each side and truncated to whole
        // pixels.
        contentRect.set((int) (left - boundsPadding), (int) top, (int) (right + boundsPadding), (int) bottom);


        if (arcAngle != 0) {
            this.textPath.computeBounds(this.textRect, true);

            // For arcs the frame width is reset to the arc's bounds, scaled, plus padding;
            // positive sweeps also add twice the height.
            float arcTextWidthPadding = textRect.width() + ((arcAngle > 0) ? height * 2 : 0);

            float paddingTop = arcTextWidthPadding * scaleX + boundsPadding * 2;


            // Example: frame width 500 and target 300 give deltaW 200; the offset moves both sides
            // right by 100 and the right edge then moves back 200, leaving 300 centred. The top
            // rises and the bottom drops by half the scaled arc height each.
            float deltaW = contentRect.width() - paddingTop;

            contentRect.offset((int) (deltaW / 2), (int) (-(textRect.height() / 2) * scaleY));
            contentRect.right -= deltaW;

            contentRect.bottom += textRect.height() * scaleY;
        }

        // The frame becomes the bounding box of itself skewed about its centre, so it stays
        // axis-aligned before the rotation.
        if (skewX != 0 || skewY != 0) {
            skewMatrix.reset();
            skewMatrix.preTranslate(centerX, centerY);
            skewMatrix.preSkew(skewX, skewY);
            skewMatrix.preTranslate(-centerX, -centerY);
            skewMatrix.mapRect(contentRect);
        }

        // The frame and icon are drawn only when showIcon is set, but contentRect and transform
        // are updated either way.
        if (isShowIcon()) {
            canvas.drawRect(contentRect, borderPaint);
            if (icon != null) {
                // The icon square is centred on the frame's top-right corner; here iconPadding is
                // half of iconSize and hides the field, which the circle reaches as
                // this.iconPadding. For example, iconSize 48 with a field of 8 gives a 48 px icon
                // on a circle of radius 28, and these bounds are what isIconHit tests.
                float x = contentRect.right;
                float y = contentRect.top;
                float iconPadding = iconSize / 2;
                Rect rect = new Rect((int) (x - iconPadding), (int) (y - iconPadding), (int) (x + iconPadding), (int) (y + iconPadding));
                float left = (float) rect.centerX();
                float top = (float) rect.centerY();
                float radius = ((float) rect.width() + this.iconPadding) / 2.0f;

                icon.setBounds(rect);
                canvas.drawCircle(left, top, radius, iconBackgroundPaint);
                icon.draw(canvas);
            }
        }
        canvas.restore();
    }

    private final RectF textRect = new RectF();

    public String getFontName() {
        return fontName;
    }

    /**
     * Returns true only when an icon is set, showIcon is on, and the point, truncated to whole
     * pixels, falls inside the icon bounds from the last draw after the frame rotation.
     */
    public boolean isIconHit(float x, float y) {
        if (icon == null) {
            return false;
        }
        RectF rectF = new RectF(icon.getBounds());
        transform.mapRect(rectF);
        return showIcon && rectF.contains((int) x, (int) y);
    }

    public boolean isEditable() {
        return editable;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public void setArcAngle(int angle) {
        this.arcAngle = angle;
    }

    public void setIcon(Drawable ic) {
        this.icon = ic;
    }

    /**
     * Setting true makes the next layout start from a random centre and the next placement snap to
     * origin at scale 1.
     */
    public void setPendingLayout(boolean pendingLayout) {
        this.pendingLayout = pendingLayout;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * draw uses the skew factors for both the text and the frame; both at 0 turn skewing off.
     */
    public void setSkewX(float skewX) {
        this.skewX = skewX;
    }

    public void setSkewY(float skewY) {
        this.skewY = skewY;
    }

    private int outlineColor = Color.WHITE;

    public void setOutlineColor(int color) {
        this.outlineColor = color;

    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIconResId() {
        return iconResId;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so a clone shares its TextPaint, matrices, rects,
        // path and icon with the original.
        return super.clone();
    }

    /**
     * Returns the rotation in radians.
     */
    public float getRotation() {
        return rotation;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public int getArcAngle() {
        return arcAngle;
    }

    public int getHeight() {
        return height;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getSkewX() {
        return skewX;
    }

    public float getSkewY() {
        return skewY;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public String getText() {
        return text;
    }


    public int getAlpha() {
        return alpha;
    }


    public float getShadowRadius() {
        return shadowRadius;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public int getWidth() {
        return width;
    }

    public boolean isShowIcon() {
        return showIcon;
    }
}
