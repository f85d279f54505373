/*
 * Keeps a movable, rotatable text label: its center, scale, rotation, screen-bounded rectangle and
 * the paints used to draw it. updateLayout sets the content size from a measured rectangle and
 * places the label through updateBounds. applyPlacement feeds the touch-driven center, scale and
 * angle through updateTransform. Both paths reject placements lying wholly outside the screen and
 * rescale the fill and outline text sizes. draw2 renders the title string over a filled background
 * in the rotated frame, wrapped to the rectangle's width.
 */
package sticker;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import app.image.FontLoader;
import com.km.cutpaste.stickerview.TouchHandler;

public class TextItem {


    private  Context context;
    private  float centerX_;
    private  float centerY_;
    private  float scaleX;
    private  float scaleY;
    private  float rotation;
    private  float left;
    private  float right;
    private  float top;
    private  float bottom;
    private  int screenWidth;
    private  int screenHeight;
    private  int contentWidth;
    private  int contentHeight;
    /**
     * Bit 2 of these flags selects per-axis scaling in applyPlacement. The initial value 1 leaves
     * that bit clear, so the uniform scale is used.
     */
    private int anchorFlags = 1;
    /**
     * Stays true until the first updateLayout, which skips the off-screen clamping.
     */
    private boolean firstLayout;
    private int backgroundColor;
    private Paint paint;
    private TextPaint outlinePaint;
    private TextPaint textPaint;
    private String textContent;
    private Paint backgroundPaint;
 /**
  * The last callback passed to applyPlacement.
  */
 TouchHandler.DrawCallback placement;
    public String text;
    private float textSize;
    private int defaultWrapWidth;
    public int color;

    public TextItem(String title,String text, float textSize,int textcolor,int backgroundColor, Resources res, Context context) {
        this.context = context;

        this.textContent =   text;
        paint = new Paint();
        this.color = textcolor;
        // draw2 renders the title. The text argument is kept separately as textContent.
        this.text = title;
        firstLayout = true;
        this.textSize = textSize;
        this.defaultWrapWidth = 150;
        this.backgroundColor = backgroundColor;
        updateScreenSize(res);

        textPaint = new TextPaint();
        textPaint.setColor(textcolor);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);

        textPaint.setTypeface(FontLoader.loadTypeface(context,"fonts/Oswald-Bold.ttf"));

        textPaint.setTextSize(this.textSize);
        outlinePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setDither(true);
        // The outline contrasts with the fill: it is white around opaque black text and black
        // around any other colour.
        if (textcolor == 0xff000000) {
            outlinePaint.setColor(0xffffffff);
        } else {
            outlinePaint.setColor(0xff000000);
        }
        // This stroke-style paint draws a 5 px border around each glyph, beneath the filled text.
        outlinePaint.setStrokeWidth(5f);
        outlinePaint.setStyle(Paint.Style.STROKE);

        outlinePaint.setTypeface(FontLoader.loadTypeface(context,"fonts/Oswald-Bold.ttf"));

        outlinePaint.setTextSize((int)this.textSize);
        backgroundPaint = new Paint();
        backgroundPaint.setDither(true);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);
    }


    /**
     * Orders the display dimensions by the current orientation, so in landscape the width is the
     * larger of the two.
     */
    private void updateScreenSize(Resources res) {
        DisplayMetrics dm = res.getDisplayMetrics();
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = Math.max(dm.widthPixels, dm.heightPixels);//Screen width & height changes with orientation, So if width is greater than height it is landscape orientation
            screenHeight = Math.min(dm.widthPixels, dm.heightPixels);
        } else {
            screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
            screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
        }
    }

    private boolean updateTransform(float px, float py, float sx,
                               float sy, float angleInRadians) {
        // The content size is halved with integer division before scaling. Example: 300x100
        // content at scale 2 gives half sizes of 300 and 100.
        float halfWidth=(contentWidth/2)*sx;
        float halfHeight=(contentHeight/2)*sy;
        float l = px-halfWidth;
        float t = py-halfHeight;
        float r = px+halfWidth;
        float b = py+halfHeight;

        // The placement is refused only when the rectangle lies fully beyond one screen edge;
        // partial overlap is accepted.
        if(l> screenWidth -0||r<0||t> screenHeight -0||b<0){
            return false;
        }


        centerX_ = px;
        centerY_ = py;
        this.scaleX = sx;
        this.scaleY = sy;
        this.rotation = angleInRadians;
        left = l;
        top = t;
        {
            // The text size follows sx, falls back to sy, and uses 1 when both are zero. Example:
            // textSize 40 at sx 1.5 gives 60.
            float s = 1;
            if (sx != 0) {
                s = sx;
            } else if (sy != 0) {
                s = sy;
            }
            textPaint.setTextSize(textSize * s);
        }

        {
            float s = 1;
            if (sx != 0) {
                s = sx;
            } else if (sy != 0) {
                s = sy;
            }
            outlinePaint.setTextSize(textSize * s);
        }

        right = r;
        bottom = b;
        return true;
    }
    /*
    * Explicit bounds are used as given; all-zero bounds are derived
    * from the center and the scale.
    * */
        private boolean updateBounds(float px, float py, float csx,
                               float csy, float angleInRadians, float l, float r, float t, float b) {


        float halfWidth=(contentWidth/2)*csx;
        float halfHeight=(contentHeight/2)*csy;

        if(l==0&&r==0&&t==0&&b==0){
            l = px-halfWidth;
            t = py-halfHeight;
            r = px+halfWidth;
            b = py+halfHeight;
        }


        // As in updateTransform, only a rectangle lying entirely past one screen edge is rejected.
        if(l> screenWidth -0||r<0||t> screenHeight -0||b<0){
            return false;
        }


        centerX_ = px;
        centerY_ = py;
        this.scaleX = csx;
        this.scaleY = csy;
        this.rotation = angleInRadians;
        left = l;
        top = t;
        {
            float s = 1;
            if (csx != 0) {
                s = csx;
            } else if (csy != 0) {
                s = csy;
            }
            textPaint.setTextSize(textSize * s);
        }

        {
            float s = 1;
            if (csx != 0) {
                s = csx;
            } else if (csy != 0) {
                s = csy;
            }
            outlinePaint.setTextSize(textSize * s);
        }

        bottom = b;
        right = r;
        {
            // Besides setting the placement, this gives the shared paint the item's color and a
            // typeface loaded from the path held in textContent.
            Paint tt = getPaint();
            tt.setColor(color);
            tt.setTypeface(FontLoader.loadTypeface(context,getTextContent()));
        }
        return true;
   }


    public void draw2(Canvas canvas){
        canvas.save();
        // Rotation is applied about the center of the current bounds, converted from radians to
        // degrees.
        float centerX = (right + left) / 2;
        float centerY = (bottom + top) / 2;
        {
            Paint tt = getPaint();
            tt.setColor(color);

        }

        canvas.translate(centerX,centerY);
        canvas.rotate(rotation * 180 / 3.1415927f);
        canvas.translate(-centerX,-centerY);
        // The background fills the unrotated bounds. The following translation puts the layout
        // origin at the bounds' top-left corner.
        canvas.drawRect(left,top,right,bottom,backgroundPaint);
        canvas.translate(left,top);


        // Both layouts wrap the title to the bounds' width and center each line, with no extra
        // line spacing.
        StaticLayout sl = new StaticLayout(text,textPaint, (int) (right -left), Layout.Alignment.ALIGN_CENTER,1, 0, true);
        StaticLayout sl2 = new StaticLayout(text,outlinePaint, (int) (right -left), Layout.Alignment.ALIGN_CENTER,1, 0, true);
        // Outline first, then the filled text on top
        sl2.draw(canvas);
        sl.draw(canvas);
        canvas.restore();
    }
    public void updateLayout(Resources resources, RectF rect) {
        {
            updateScreenSize(resources);
            float z = rect.centerX();
            float centerX = z;
            z = rect.centerY();
            float centerY = z;
            contentWidth = (int) rect.width();
            contentHeight = (int) rect.height();
            // After the first layout, a label whose previous bounds lie wholly past one edge has
            // its center pulled to that edge.
            if (firstLayout) {
                firstLayout = false;
            } else {

                if (right < 0) {
                    centerX = 0;
                } else if (left > screenWidth - 0) {
                    centerX = screenWidth - 0.0f;
                }
                if (bottom < 0) {
                    centerY = 0;
                } else if (top > screenHeight - 0) {
                    centerY = screenHeight - 0;
                }
            }
            // Passing scale 0 makes updateBounds keep the base text size. The clamped center
            // becomes the anchor. The rectangle's own edges become the bounds unless all four are
            // zero.
            updateBounds(centerX, centerY, 0, 0, 0,rect.left, rect.right, rect.top, rect.bottom);
        }
    }

    // Flag 2 selects separate X/Y scaling instead of the uniform scale
    public boolean applyPlacement(TouchHandler.DrawCallback p) {
        placement = p;
        // The offsets become the center and the angle becomes the rotation. A false result means
        // updateTransform kept the previous placement.
        return updateTransform(p.getXOff(), p.getYOff(),(anchorFlags&2)!=0? p.getScaleX(): p.getScale(),
                (anchorFlags&2)!=0?p.getScaleY():p.getScale(),p.getAngle());
    }

    public boolean contains(float x, float y){
        // The hit test ignores rotation and uses the stored unrotated bounds.
        return x>=this.left&&x<=this.right&&y>=this.top&&y<=this.bottom;
    }

    public float getRotation() {
        return rotation;
    }

    public float getAnchorX() {
        return centerX_;
    }

    public float getAnchorY() {
        return centerY_;
    }
    public String getTextContent() {
        return textContent;
    }


    public Paint getPaint() {
        return paint;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /**
     * The stored value is later passed as the font path when updateBounds runs.
     */
    public void setTextContent(String textq) {
        this.textContent = textq;
    }

}
