/*
 * Holds one bitmap sticker's placement in a view: its center, per-axis scale, rotation in radians
 * and the unrotated bounds derived from them. A touch callback feeds updateFrom, which accepts a
 * new placement only while enough of the item stays inside the view. draw renders the bitmap into
 * those bounds, rotated around their center. When the item is selected, draw also adds a stroked
 * frame with corner handle icons and keeps their view-space bounds for isLeftHandleHit and
 * isRightHandleHit. Handle hit tests therefore reflect the most recent draw.
 */
package sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.km.cutpaste.stickerview.TouchHandler;

public class StickerItem {
    private int viewWidth;
    private int viewHeight;
    private int modeFlags;
    /**
     * Padding between the item bounds and the selection frame, added on top of a fixed 20 px.
     */
    public int handleMargin;
    private float rotation;
    private float left;
    private float top;
    private float right;
    private float bottom;
    private Bitmap bitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    private float centerX;
    private float centerY;
    private float scaleX;
    private float scaleY;
    private Paint paint;
    private boolean clipEnabled;
    private RectF clipRect;
    private int color;
    private int strokeWidth;
    private int shapeMode;
    private boolean selected;
    private Matrix matrix;

    private int alpha;
    private Bitmap rightHandleIcon;
    private Bitmap leftHandleIcon;
    private RectF rightHandleBounds;
    private RectF leftHandleBounds;

    /**
     * Half sizes use integer division before scaling, so a 101-px-wide bitmap at scale 2 gets a
     * half width of 100. When a placement is rejected, no field changes and false is returned.
     */
    private boolean updateBounds(float centerX, float centerY, float scaleX,
                                float scaleY, float rotation) {
        float halfWidth=(bitmapWidth/2)*scaleX;
        float halfHeight=(bitmapHeight/2)*scaleY;
        float left = centerX-halfWidth;
        float top = centerY-halfHeight;
        float right = centerX+halfWidth;
        float bottom = centerY+halfHeight;
        // Keep at least 100px of the item inside the view
        if(left> viewWidth-100||right<100||top>viewHeight-100||bottom<100){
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
        return true;
    }
    /**
     * With clipping on, the hit test uses the clip rectangle. Otherwise it uses the unrotated
     * bounds, so the rotated corners are not taken into account.
     */
    public boolean contains(float x, float y){
        if(clipEnabled){
            return clipRect.contains((int) x, (int) y);
        }
        return x>=this.left&&x<=this.right&&y>=this.top&&y<=this.bottom;
    }

    public void draw(Canvas canvasz){
        canvasz.save();

        float cx = (right+left)/2;
        float cy = (bottom+top)/2;

        // The restore still runs without a bitmap so that it balances the save above.
        if(bitmap==null){
            canvasz.restore();
        }else {


            Rect src = new Rect((int) left,(int) top,(int) right,(int) bottom);
            if (this.clipEnabled) {
                canvasz.clipRect(clipRect);
            }
            // Rotation is stored in radians, but Canvas.rotate takes degrees.
            float degrees = rotation * 180 / 3.1415927f;
            canvasz.translate(cx, cy);
            canvasz.rotate(degrees);
            canvasz.translate(-cx, -cy);
            // The matrix repeats the canvas rotation about the same center. This lets handle
            // rectangles drawn in rotated space be mapped back to view coordinates.
            matrix.reset();
            matrix.preTranslate(cx,cy);
            matrix.preRotate(degrees);
            matrix.preTranslate(-cx,-cy);
            if (this.isSelected()) {
                Paint p = new Paint();
                p.setColor(color);
                p.setMaskFilter(new EmbossMaskFilter(new float[]{0, 1, .5f}, .8f, 3, 3));//makes it look little 3d
                p.setStrokeWidth(strokeWidth);
                p.setStyle(Paint.Style.STROKE);
                Path path = new Path();
                if (shapeMode == 0) {
                    Rect dest = new Rect((int)left -handleMargin-20, (int)top -handleMargin-20, (int)right +handleMargin+20, (int)bottom +handleMargin+20);
                    canvasz.drawRect(dest, p);
                    if(leftHandleIcon!=null){
                        leftHandleBounds = null;
                        // Each handle is a square with the icon's width as its side, centered on a
                        // top corner of the frame.
                        leftHandleBounds = new RectF(dest.left-leftHandleIcon.getWidth()/2,dest.top-leftHandleIcon.getWidth()/2,dest.left+leftHandleIcon.getWidth()/2,dest.top+leftHandleIcon.getWidth()/2);
                        canvasz.drawBitmap(leftHandleIcon,null,leftHandleBounds,null);
                        // Store the handle bounds in screen coordinates for hit testing
                        matrix.mapRect(leftHandleBounds);
                    }
                    if(rightHandleIcon!=null){
                        rightHandleBounds = null;
                        rightHandleBounds = new RectF(dest.right-rightHandleIcon.getWidth()/2,dest.top-rightHandleIcon.getWidth()/2,dest.right+rightHandleIcon.getWidth()/2,dest.top+rightHandleIcon.getWidth()/2);
                        canvasz.drawBitmap(rightHandleIcon,null,rightHandleBounds,null);
                        // mapRect yields the axis-aligned box around the rotated square, so the
                        // handle's hit area grows with rotation.
                        matrix.mapRect(rightHandleBounds);
                    }

                }

                if (shapeMode != 0) {
                    canvasz.drawPath(path, p);
                }
            }
            // The item alpha is set on the shared paint at each draw, and the bitmap is stretched
            // to fill the bounds.
            paint.setAlpha(alpha);
            canvasz.drawBitmap(bitmap, null, src, paint);
            canvasz.restore();
        }
    }

    public boolean isRightHandleHit(float x, float y) {
        if(rightHandleBounds!=null){
            return rightHandleBounds.contains((int)x,(int)y);
        }
        return false;
    }

    public boolean isLeftHandleHit(float x, float y) {
        if(leftHandleBounds!=null){
            return leftHandleBounds.contains((int)x,(int)y);
        }
        return false;
    }

    // Flag 2 selects separate X/Y scaling instead of the uniform scale
    public boolean updateFrom(TouchHandler.DrawCallback p) {
        // The callback's offsets become the new center and its angle becomes the rotation. The
        // return value reports whether updateBounds accepted them.
        return updateBounds(p.getXOff(), p.getYOff(),(modeFlags&2)!=0?p.getScaleX():p.getScale(),
                (modeFlags&2)!=0?p.getScaleY():p.getScale(),p.getAngle());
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

    public boolean isSelected() {
        return selected;
    }
}
