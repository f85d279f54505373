/*
 * Displays a background image letterboxed into the view and layers a list of stickers of several
 * kinds above it, clipped to the image area. Touches go to a TouchHandler, which calls back into
 * this view to find the topmost sticker under a point (findItemAt), read its placement
 * (fillState), apply a new placement (moveItem) and reorder it (bringToFront). Releases are first
 * tested against the control icons of editable and animated stickers before reaching the
 * OnActionListener. The same letterbox computation runs in onDraw, getDestRect, getFinalBitmap and
 * getFinalGifBitmap, each overwriting the shared gapRect and destRect fields when a bitmap is set;
 * getFinalBitmap renders one still image, while getFinalGifBitmap encodes maxFrameCount frames
 * into a GIF file and copies it into the device gallery.
 */
package com.km.cutpaste.inpaint;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.stickerview.AnimatedSticker;
import com.km.cutpaste.stickerview.BitmapSticker;
import com.km.cutpaste.stickerview.BitmapSticker2;
import com.km.cutpaste.stickerview.StickerItem;
import com.km.cutpaste.stickerview.TouchHandler;
import com.km.cutpaste.util.R;

import app.holder.EditableSticker;
import app.image.loader.AppPreferences;
import app.image.CameraFolderFinder;
import app.image.GifEncoder;
import app.image.ImageUtils;
import gesture.ProgressListener;
import segmentation.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Implements the TouchHandler callbacks so every gesture is resolved against the images list,
 * where the last element is treated as topmost.
 */
public class StickerViewInPaint extends View implements TouchHandler.StickerEventListener {

    /**
     * Background image drawn letterboxed beneath the stickers. While null, no background is drawn
     * and destRect keeps whatever value the last render left in it.
     */
    private Bitmap bitmap;
    private Context context;
    /**
     * When true and no save is running, onDraw keeps scheduling redraws so animated stickers keep
     * playing.
     */
    private boolean gifAdded;
    /**
     * Stickers in drawing order: index 0 is drawn first, and the last element is drawn on top and
     * hit-tested first. It holds several unrelated sticker types, so every consumer dispatches on
     * them with instanceof.
     */
    private ArrayList<Object> images = new ArrayList<>();
    // state of the current multi-touch gesture
    private TouchHandler.TouchState touchState = new TouchHandler.TouchState();
    /**
     * When true, onDraw overlays circles at up to two current touch points.
     */
    private boolean showTouchPoints = false;
    /**
     * Bit 0 is passed with the rotation to the DrawCallback in fillState. Bit 1 chooses between the averaged size
     * and separate width and height.
     */
    private int alignFlags = 1;
    private OnActionListener actionListener;
    /**
     * Used by drawTouchPoints for the touch overlay; the render methods only change its colour.
     */
    private Paint paint = new Paint();
    /**
     * Margins around the letterboxed background rather than coordinates: top and bottom both hold
     * the vertical bar height, left and right both hold the side bar width, and at most one pair
     * is non-zero after a render.
     */
    public RectF gapRect = new RectF();
    /**
     * Pixel rectangle the background is stretched into, recomputed by each render; it also serves
     * as the clip for stickers once it is wider than 10 px.
     */
    public Rect destRect;
    /**
     * saving pauses the animation redraw loop in onDraw; saved is cleared each time an image is
     * added.
     */
    private boolean saved,saving;
    private float borderWidth = 8;
    /**
     * Reference rectangle for exporting a mirrored StickerItem; export reads it without a null
     * check, so it must be set before such an item is rendered.
     */
    private RectF initialRect;
    /**
     * Number of frames getFinalGifBitmap encodes; the int frame counter is compared against this
     * float.
     */
    private float maxFrameCount=0;
    /**
     * Receives the frame index and maxFrameCount after each GIF frame is encoded; may be null.
     */
    private ProgressListener gifProgressListener;


    public Bitmap getBitmap() {
        return bitmap;
    }
    public RectF getGapRect() {
        return gapRect;
    }
    /**
     * Returns the field itself, so changes made by callers affect drawing order and hit testing
     * directly.
     */
    public ArrayList<Object> getImages() {
        return images;
    }
    public boolean getIsSaving() {
        return saving;
    }
    public float getMaxFrameCount() {
        return maxFrameCount;
    }
    public void setGifSavingProgressListener(ProgressListener progressListener){
        gifProgressListener = progressListener;
    }
    /**
     * Keeps the reference passed in, so later changes to that rect affect export.
     */
    public void setInitialRect(RectF inirect) {
        this.initialRect = inirect;
    }
    public void setIsSaving(boolean is_saving) {
        this.saving=is_saving;
    }
    public void setSaved(boolean is_saved) {
        this.saved=is_saved;
    }
    public void setGifAdded(boolean gif_added){
        this.gifAdded = gif_added;
    }

    /**
     * In this view, the first three callbacks fire only when a release lands on a control icon,
     * always with hit set to true: tapped for an editable sticker's rotate icon or an animated
     * sticker's control, long press for the resize icon, moved for the flip icon. Selected and
     * released come from the TouchHandler callbacks.
     */
    public interface OnActionListener {
        void onStickerTapped(Object sticker, TouchHandler.TouchState touchState, boolean hit);
        void onStickerLongPress(Object sticker, TouchHandler.TouchState touchState, boolean hit);
        void onStickerMoved(Object sticker, TouchHandler.TouchState touchState, boolean hit);
        void onStickerSelected(Object sticker, TouchHandler.TouchState touchState);
        void onStickerReleased(Object sticker, TouchHandler.TouchState touchState);
    }

    /**
     * Chains to the full constructor, then sets a black background behind the letterboxed image.
     */
    public StickerViewInPaint(Context context) {
        this(context, null);
        setBackgroundColor(Color.BLACK);
        init(context);
    }

    /**
     * Stores the context used later for storage paths, preferences and gallery insertion, and
     * switches the view to a software layer so it is drawn without hardware acceleration.
     */
    @SuppressLint("NewApi")
    void init(Context context) {
        this.context = context;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Looks up the MIME type from the extension of the given path through the platform
     * MimeTypeMap; returns null when no type is known for it.
     */
    private String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public StickerViewInPaint(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context);
    }

    public StickerViewInPaint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Hands every touch event to touchHandler, which calls back into the StickerEventListener
     * methods below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchHandler.onTouchEvent(event);
    }

    /**
     * Appends the sticker on top of the drawing order and marks the composition unsaved. It does
     * not invalidate, so the caller must request a redraw.
     */
    public void addImage(Object bitmap) {
        saved = false;
        images.add(bitmap);
    }

    /**
     * Created during field initialisation with this view as its listener.
     */
    private TouchHandler touchHandler = new TouchHandler(this);

    /**
     * Draws at most two touch points with radius 40 times pressure, so pressure 0.5 gives a 20 px
     * circle, and joins them with a line when two fingers are down.
     */
    private void drawTouchPoints(Canvas canvas) {
        if (touchState.isDown()) {
            paint.setColor(Color.GREEN);
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            float[] xs = touchState.getXs();
            float[] ys = touchState.getYs();
            float[] ss = touchState.getPressures();
            int pc = Math.min(touchState.getNumTouchPoints(), 2);
            for (int i = 0; i < pc; i++) {
                canvas.drawCircle(xs[i], ys[i], 20 * ss[i] * 2, paint);
            }
            if (pc == 2) {
                paint.setStrokeWidth(2);
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], paint);
            }
        }
    }

    /**
     * Applies the placement the TouchHandler computed and redraws only when the sticker reports a
     * change. An EditableSticker is never moved here, and any object that is not a BitmapSticker
     * or AnimatedSticker is treated as a BitmapSticker2.
     */
    @Override
    public boolean moveItem(Object sticker, TouchHandler.DrawCallback callback, TouchHandler.TouchState touchState) {
        // Copies the gesture state so drawTouchPoints shows the current fingers.
        this.touchState.set(touchState);
        boolean moved = false,moved2=false,moved3=false,moved4=false;
        if(sticker instanceof EditableSticker) {
            moved = false;
        }else if(sticker instanceof BitmapSticker){
            moved = ((BitmapSticker) sticker).applyPlacementFrom(callback);
        } else if(sticker instanceof AnimatedSticker){
            moved2 = ((AnimatedSticker) sticker).applyPlacementFrom(callback);
        }else{
            moved3 = ((BitmapSticker2) sticker).applyPlacementFrom(callback);
        }
        if (moved || moved2 || moved3 || moved4) {
            invalidate();
        }
        return moved || moved2 || moved3 || moved4;
    }

    @Override
    public void onItemSelected(Object sticker, TouchHandler.TouchState touchState) {
        if (actionListener != null) {
            actionListener.onStickerSelected(sticker, touchState);
        }
    }

    /**
     * Moves the sticker to the end of images so it draws last and is hit-tested first; an
     * EditableSticker keeps its position. The view is invalidated even when nothing moved.
     */
    @Override
    public void bringToFront(Object sticker, TouchHandler.TouchState touchState) {
        this.touchState.set(touchState);
        // bring the selected sticker to the top of the drawing order
        if (sticker != null && !(sticker instanceof EditableSticker)) {
            images.remove(sticker);
            images.add(sticker);
        }
        invalidate();
    }

    /**
     * Gives control icons priority over a plain release: the icon checks run in order and stop at
     * the first hit, and only when none hits does the listener get onStickerReleased. The checks
     * scan all stickers at the release point, not only the released one.
     */
    @Override
    public void onItemReleased(Object sticker, TouchHandler.TouchState touchState) {
        if (!tryMoveHit(sticker, touchState) && !tryRotateHit(sticker, touchState)
                && !tryFlipHit(sticker, touchState) && !tryNoOpHit(sticker, touchState)) {
            if (actionListener != null) {
                actionListener.onStickerReleased(sticker, touchState);
            }
        }
    }

    /**
     * Scans from the top of the drawing order and reports the first EditableSticker whose rotate
     * icon, or AnimatedSticker whose control, contains the point as a tap. It returns true on a
     * hit even with no listener, which still suppresses the release callback.
     */
    public boolean tryMoveHit(Object sticker, TouchHandler.TouchState touchState) {
        float x = touchState.getX();
        float y = touchState.getY();
        for (int i = images.size() - 1; i >= 0; i--) {
            Object s = images.get(i);
            if (s instanceof EditableSticker) {
                EditableSticker es = (EditableSticker) s;
                if (es.hitsRotateIcon(x, y)) {
                    if (actionListener != null) {
                        actionListener.onStickerTapped(s, touchState, true);
                    }
                    return true;
                }
            } else if (s instanceof AnimatedSticker) {
                AnimatedSticker es = (AnimatedSticker) s;
                if (es.isControlHit(x, y)) {
                    if (actionListener != null) {
                        actionListener.onStickerTapped(s, touchState, true);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same top-down scan, but for an EditableSticker's resize icon, reported as a long press.
     */
    public boolean tryRotateHit(Object sticker, TouchHandler.TouchState touchState) {
        float x = touchState.getX();
        float y = touchState.getY();
        for (int i = images.size() - 1; i >= 0; i--) {
            Object s = images.get(i);
            if (s instanceof EditableSticker) {
                EditableSticker es = (EditableSticker) s;
                if (es.hitsResizeIcon(x, y)) {
                    if (actionListener != null) {
                        actionListener.onStickerLongPress(s, touchState, true);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same top-down scan for an EditableSticker's flip icon, reported through onStickerMoved.
     */
    public boolean tryFlipHit(Object sticker, TouchHandler.TouchState touchState) {
        float x = touchState.getX();
        float y = touchState.getY();
        for (int i = images.size() - 1; i >= 0; i--) {
            Object s = images.get(i);
            if (s instanceof EditableSticker) {
                EditableSticker es = (EditableSticker) s;
                if (es.hitsFlipIcon(x, y)) {
                    if (actionListener != null) {
                        actionListener.onStickerMoved(s, touchState, true);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public boolean tryNoOpHit(Object sticker, TouchHandler.TouchState touchState) {
        float x = touchState.getX();
        float y = touchState.getY();
        for (int i = images.size() - 1; i >= 0; i--) {
            Object s = images.get(i);
        }
        return false;
    }

    /**
     * Returns the topmost sticker containing the touch point, testing from the last element down
     * with a fixed order of type checks. An interactive EditableSticker ends the scan with null,
     * but stickers above it were already tested. Example: with images [A, E interactive, B], a
     * touch inside B returns B, while a touch elsewhere returns null even when it lies inside A.
     */
    @Override
    public Object findItemAt(TouchHandler.TouchState touchState) {
        float x = touchState.getX();
        float y = touchState.getY();
        for (int i = images.size() - 1; i >= 0; i--) {
            Object s = images.get(i);
            if(s instanceof BitmapSticker2) {
                BitmapSticker2 bs = (BitmapSticker2) s;
                if (bs.containsPoint(x, y)) {
                    return s;
                }
            }else if (s instanceof EditableSticker) {
                EditableSticker es = (EditableSticker) s;
                if (es.isInteractive()) {
                    // while an editable sticker is interactive, no sticker can be picked
                    return null;
                }
                if (es.contains(x, y)) {
                    return s;
                }
            } else if (s instanceof BitmapSticker) {
                BitmapSticker bs = (BitmapSticker) s;
                if (bs.containsPoint(x, y)) {
                    return s;
                }
            }else if (s instanceof AnimatedSticker) {
                AnimatedSticker bs = (AnimatedSticker) s;
                if (bs.containsPoint(x, y)) {
                    return s;
                }
            }
        }
        return null;
    }

    public void setOnActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Reports a sticker's current placement to the TouchHandler as the starting point of a
     * gesture. With the default alignFlags of 1, (1 & 2) == 0 holds, so the uniform-scale flag is
     * set and a sticker with scaleX 2 and scaleY 4 is reported with scale 3; the separate-axis
     * flag is false and the rotation flag is true. Objects of other types leave the callback
     * untouched.
     */
    @Override
    public void fillState(Object sticker, TouchHandler.DrawCallback callback) {
        if(sticker instanceof BitmapSticker2) {
            BitmapSticker2 s = (BitmapSticker2) sticker;
            callback.set(
                    s.getCenterX(), s.getCenterY(),
                    (alignFlags & 2) == 0, (s.getScaleX() + s.getScaleY()) / 2,
                    (alignFlags & 2) != 0, s.getScaleX(), s.getScaleY(),
                    (alignFlags & 1) != 0, s.getRotation());
        }else if (sticker instanceof EditableSticker) {
            EditableSticker s = (EditableSticker) sticker;
            callback.set(
                    s.getCenterX(), s.getCenterY(),
                    (alignFlags & 2) == 0, (s.getScaleX() + s.getScaleY()) / 2,
                    (alignFlags & 2) != 0, s.getScaleX(), s.getScaleY(),
                    (alignFlags & 1) != 0, s.getRotation());
        } else if (sticker instanceof BitmapSticker) {
            BitmapSticker s = (BitmapSticker) sticker;
            callback.set(
                    s.getCenterX(), s.getCenterY(),
                    (alignFlags & 2) == 0, (s.getScaleX() + s.getScaleY()) / 2,
                    (alignFlags & 2) != 0, s.getScaleX(), s.getScaleY(),
                    (alignFlags & 1) != 0, s.getRotation());
        }else if (sticker instanceof AnimatedSticker) {
            AnimatedSticker s = (AnimatedSticker) sticker;
            callback.set(
                    s.getCenterX(), s.getCenterY(),
                    (alignFlags & 2) == 0, (s.getScaleX() + s.getScaleY()) / 2,
                    (alignFlags & 2) != 0, s.getScaleX(), s.getScaleY(),
                    (alignFlags & 1) != 0, s.getRotation());
        }
    }

    /**
     * Recycles only EditableSticker items, which stay in images, and drops the background
     * reference without recycling it, so onDraw stops drawing the background.
     */
    public void recycleStickers(){
        for (Object item : images) {
            if (item instanceof EditableSticker) {
                EditableSticker s = (EditableSticker) item;
                s.recycle();
            }
        }
        bitmap = null;
    }

    /**
     * Refits the top sticker into dstRect using the context's resources when it is an
     * EditableSticker. images must not be empty: with size 0, get(-1) throws
     * IndexOutOfBoundsException.
     */
    public void refreshLastImage(Context ctx, boolean reload, RectF dstRect) {
        Resources resources2 = ctx.getResources();
        int itemCount = images.size();

        if (reload) {
            Object item = images.get(itemCount - 1);
            if (item instanceof EditableSticker) {
                EditableSticker s = (EditableSticker) item;
                s.fitToRect(resources2, dstRect);
            }
        } else {
            Object item = images.get(itemCount - 1);
            if (item instanceof EditableSticker) {
                EditableSticker s = (EditableSticker) item;
                s.fitToRect(resources2, dstRect);
            }
        }
    }

    /**
     * Computes the aspect-fit rectangle for the background without drawing. It first assumes full
     * width with height = width / aspect. Example: a 1000x500 image in a 1080x1920 view has aspect
     * 2 and height 540, so the top gap is 690 and destRect is (0,690,1080,1230). Without a bitmap
     * it returns the previous destRect, which is null until the first computation.
     */
    public Rect getDestRect(){
        float ratioI=0;
        float ratioF=0;
        float cW=0;
        float iW=0;
        float iH=0;
        if (bitmap!= null){
            iW = bitmap.getWidth();
            iH = bitmap.getHeight();
            // Width-to-height aspect ratio; the trailing multiplication by 1.0f leaves the value
            // unchanged.
            ratioI = iW*(1.0f)/iH*1.0f;
            ratioF = (float)getWidth()*(1.0f)/ratioI;
            cW = (float)getWidth();
            gapRect.top = (getHeight() - ratioF) / 2.0f;
            gapRect.bottom = (getHeight() - ratioF) / 2.0f;
            gapRect.left = 0;
            gapRect.right = 0;

            // Pillarbox case when full width would be too tall: a 500x1000 image in a 1080x1920
            // view gives 2160 > 1920, so the height becomes 1920, the width 960 and each side gap
            // 60.
            if (ratioF > (float) getHeight() * 1.0f) {
                ratioF = getHeight();
                cW = (float)getHeight()*(1.0f)*ratioI;
                gapRect.left = (getWidth() - cW) / 2.0f;
                gapRect.right = (getWidth() - cW) / 2.0f;
                gapRect.top=0;
                gapRect.bottom=0;
            }

            // The int casts truncate, so fractional gaps shift the rectangle by less than a pixel.
            destRect = new Rect((int) gapRect.left, (int) gapRect.top, (int) (gapRect.left + cW), (int) (gapRect.top + ratioF));
        }
        return destRect;
    }

    /**
     * Renders the composition into a new view-sized ARGB_8888 bitmap: the background with the same
     * letterbox as onDraw, then the stickers. Only BitmapSticker, BitmapSticker2 and StickerItem
     * are handled, and other objects in images are skipped. Each sticker's exception is sent to
     * Crashlytics and the remaining stickers are still drawn.
     */
    public Bitmap getFinalBitmap(){
        float ratioI=0;
        float ratioF=0;
        float cW=0;
        float iW=0;
        float iH=0;
        Bitmap final_bmp = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(final_bmp);
        if (bitmap!= null){
            iW = bitmap.getWidth();
            iH = bitmap.getHeight();
            ratioI = iW*(1.0f)/iH*1.0f;
            ratioF = (float)getWidth()*(1.0f)/ratioI;
            cW = (float)getWidth();
            gapRect.top = (getHeight() - ratioF) / 2.0f;
            gapRect.bottom = (getHeight() - ratioF) / 2.0f;
            gapRect.left = 0;
            gapRect.right = 0;

            if (ratioF > (float) getHeight() * 1.0f) {
                ratioF = getHeight();
                cW = (float)getHeight()*(1.0f)*ratioI;
                gapRect.left = (getWidth() - cW) / 2.0f;
                gapRect.right = (getWidth() - cW) / 2.0f;
                gapRect.top=0;
                gapRect.bottom=0;
            }

            destRect = new Rect((int) gapRect.left, (int) gapRect.top, (int) (gapRect.left + cW), (int) (gapRect.top + ratioF));

            c.drawBitmap(bitmap, null, destRect, null);

            paint.setColor(Color.BLUE);
        }
        int itemCount = images.size();
        // matrix, scaleX and scaleY carry over between stickers. They stay at identity (null, 1,
        // 1) until a mirrored StickerItem is met; after that, each later sticker's bounds are
        // mapped through that item's inverse transform and BitmapSticker2 scales are divided by
        // its ratios, so order in images affects the export.
        Matrix matrix=null;
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        RectF dstRect;
        RectF srcRect;
        int left;
        int top;
        int right;
        int bottom;
        c.save();
        // Stickers are clipped to the background area only when destRect exists and is wider than
        // 10 px; otherwise they are drawn unclipped.
        if (destRect!= null && destRect.width()>10)
            c.clipRect(destRect);
        for (int i = 0; i < itemCount; i++) {
            try{
                if (images.get(i) instanceof BitmapSticker) {
                    BitmapSticker bs = (BitmapSticker) images.get(i);
                    // Bounds are changed on the object clone() returns, not on the list element.
                    bs = (BitmapSticker)bs.clone();
                    left = (int) bs.getLeft();
                    top = (int) bs.getTop();
                    right = (int) bs.getRight();
                    bottom = (int) bs.getBottom();
                    dstRect = new RectF(left,top,right,bottom);
                    // Bounds are truncated to int before mapping, dropping fractional positions.
                    if (matrix!=null) {
                        matrix.mapRect(dstRect);
                    }
                    bs.setLeft(dstRect.left);
                    bs.setTop(dstRect.top);
                    bs.setRight(dstRect.right);
                    bs.setBottom(dstRect.bottom);
                    bs.draw(c);
                } else if (images.get(i) instanceof BitmapSticker2) {
                    BitmapSticker2 bs = (BitmapSticker2) images.get(i);
                    bs = (BitmapSticker2)bs.clone();
                    left = (int) bs.getLeft();
                    top = (int) bs.getTop();
                    right = (int) bs.getRight();
                    bottom = (int) bs.getBottom();
                    dstRect = new RectF(left,top,right,bottom);
                    if (matrix!=null)
                        matrix.mapRect(dstRect);
                    bs.setLeft(dstRect.left);
                    bs.setTop(dstRect.top);
                    bs.setRight(dstRect.right);
                    bs.setBottom(dstRect.bottom);
                    // Divides by the ratios a mirrored item left behind: after one with scaleX 2,
                    // a BitmapSticker2 at scale 1.5 is drawn at 0.75.
                    bs.setScaleX(bs.getScaleX()*(1.0f)/scaleX);
                    bs.setScaleY(bs.getScaleY()*(1.0f)/scaleY);
                    bs.draw(c);
                } else if(images.get(i) instanceof StickerItem){
                    StickerItem StkItem = (StickerItem)images.get(i);
                    if (!StkItem.isMirrored()) {
                        StkItem = (StickerItem)StkItem.clone();
                        left = (int) StkItem.getLeft();
                        top = (int) StkItem.getTop();
                        right = (int) StkItem.getRight();
                        bottom = (int) StkItem.getBottom();
                        dstRect = new RectF(left,top,right,bottom);
                        if (matrix!=null)
                            matrix.mapRect(dstRect);
                        StkItem.setLeft(dstRect.left);
                        StkItem.setTop(dstRect.top);
                        StkItem.setRight(dstRect.right);
                        StkItem.setBottom(dstRect.bottom);
                        StkItem.draw(c);
                    }else {
                        StkItem = (StickerItem) StkItem.clone();
                        left = (int) StkItem.getLeft();
                        top = (int) StkItem.getTop();
                        right = (int) StkItem.getRight();
                        bottom = (int) StkItem.getBottom();
                        // A mirrored item builds a CENTER-fit transform from initialRect onto its
                        // current bounds and applies the inverse to those bounds, bringing them
                        // back onto initialRect's frame. Example: initialRect (0,0,100,100) and
                        // bounds (0,0,200,200) give ratio 2, and the inverse maps the bounds to
                        // (0,0,100,100).
                        dstRect = new RectF(this.initialRect.left, this.initialRect.top, this.initialRect.right, this.initialRect.bottom);
                        srcRect = new RectF(left, top, right, bottom);
                        Matrix m = new Matrix();
                        scaleX = srcRect.width()*(1.0f)/dstRect.width();
                        scaleY = srcRect.height()*(1.0f)/dstRect.height();
                        m.setRectToRect(dstRect,srcRect, Matrix.ScaleToFit.CENTER);
                        matrix = new Matrix();
                        m.invert(matrix);
                        dstRect = new RectF(left, top, right, bottom);
                        matrix.mapRect(dstRect);
                        StkItem.setLeft(dstRect.left);
                        StkItem.setTop(dstRect.top);
                        StkItem.setRight(dstRect.right);
                        StkItem.setBottom(dstRect.bottom);
                        // This clip stays until c.restore after the loop, so every later sticker
                        // is also limited to this item's rectangle.
                        c.clipRect(dstRect);
                        StkItem.draw(c);
                    }
                }
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // Pairs with the save before the sticker loop, dropping the clips.
        c.restore();
        return final_bmp;
    }

    /**
     * Encodes maxFrameCount frames into a timestamp-named GIF in the app's output folder, records
     * it in preferences, then copies it to the gallery. Any exception is printed and null is
     * returned.
     */
    public String getFinalGifBitmap(){
        float ratioI=0;
        float ratioF=0;
        float cW=0;
        float iW=0;
        float iH=0;
        GifEncoder encoder = new GifEncoder();
        // The GIF is first written to the app's view-creation output directory and copied to the
        // gallery only after encoding finishes.
        String mediaDir = StoragePaths.create(context).viewCreationOutputDir;
        encoder.setDelay(10);
            File mediaDirectory = new File(mediaDir);
            if (!mediaDirectory.exists()) {
                mediaDirectory.mkdirs();
            }
            File gifFile = new File(mediaDirectory, System.currentTimeMillis() + ".gif");
            FileOutputStream fos;
        try {
            gifFile.createNewFile();
            fos = new FileOutputStream(gifFile);
            encoder.start(fos, -1, -1);
            // Declared outside the frame loop, so a transform set by a mirrored StickerItem
            // persists into later frames.
            Matrix matrix=null;
            float scaleX = 1.0f;
            float scaleY = 1.0f;
            // Each pass renders one full frame: background, static stickers from clones, then
            // animated stickers at their current decoder position. With maxFrameCount 0 the loop
            // is skipped and the encoder is finished without frames.
            for (int k = 0;k<maxFrameCount;k++){

                // A new bitmap per frame, trimmed and handed to the encoder at the end of the
                // pass.
                Bitmap final_bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(final_bmp);
                // Same letterbox as getDestRect, recomputed on every frame.
                if (bitmap != null) {
                    iW = bitmap.getWidth();
                    iH = bitmap.getHeight();
                    ratioI = iW * (1.0f) / iH * 1.0f;
                    ratioF = (float) getWidth() * (1.0f) / ratioI;
                    cW = (float) getWidth();
                    gapRect.top = (getHeight() - ratioF) / 2.0f;
                    gapRect.bottom = (getHeight() - ratioF) / 2.0f;
                    gapRect.left = 0;
                    gapRect.right = 0;

                    if (ratioF > (float) getHeight() * 1.0f) {
                        ratioF = getHeight();
                        cW = (float) getHeight() * (1.0f) * ratioI;
                        gapRect.left = (getWidth() - cW) / 2.0f;
                        gapRect.right = (getWidth() - cW) / 2.0f;
                        gapRect.top = 0;
                        gapRect.bottom = 0;
                    }

                    destRect = new Rect((int) gapRect.left, (int) gapRect.top, (int) (gapRect.left + cW), (int) (gapRect.top + ratioF));

                    c.drawBitmap(bitmap, null, destRect, null);
                    paint.setColor(Color.BLUE);
                }
                int itemCount = images.size();
                c.save();
                if (destRect != null && destRect.width() > 10)
                    c.clipRect(destRect);
                // Unlike getFinalBitmap, sticker failures are not caught per item here: any
                // exception aborts the whole export and the method returns null.
                for (int i = 0; i < itemCount; i++) {
                    if (images.get(i) instanceof BitmapSticker) {
                        BitmapSticker bs = (BitmapSticker) images.get(i);
                        bs = (BitmapSticker) bs.clone();
                        int left = (int) bs.getLeft();
                        int top = (int) bs.getTop();
                        int right = (int) bs.getRight();
                        int bottom = (int) bs.getBottom();
                        RectF dstRect = new RectF(left, top, right, bottom);
                        if (matrix != null)
                            matrix.mapRect(dstRect);
                        bs.setLeft(dstRect.left);
                        bs.setTop(dstRect.top);
                        bs.setRight(dstRect.right);
                        bs.setBottom(dstRect.bottom);
                        bs.draw(c);
                    } else if (images.get(i) instanceof BitmapSticker2) {
                        BitmapSticker2 bs = (BitmapSticker2) images.get(i);
                        bs = (BitmapSticker2) bs.clone();
                        int left = (int) bs.getLeft();
                        int top = (int) bs.getTop();
                        int right = (int) bs.getRight();
                        int bottom = (int) bs.getBottom();
                        RectF dstRect = new RectF(left, top, right, bottom);
                        if (matrix != null)
                            matrix.mapRect(dstRect);
                        bs.setLeft(dstRect.left);
                        bs.setTop(dstRect.top);
                        bs.setRight(dstRect.right);
                        bs.setBottom(dstRect.bottom);
                        bs.setScaleX(bs.getScaleX() * (1.0f) / scaleX);
                        bs.setScaleY(bs.getScaleY() * (1.0f) / scaleY);
                        bs.draw(c);
                    } else if (images.get(i) instanceof StickerItem) {
                        StickerItem StkItem = (StickerItem) images.get(i);
                        if (!StkItem.isMirrored()) {
                            StkItem = (StickerItem) StkItem.clone();
                            int left = (int) StkItem.getLeft();
                            int top = (int) StkItem.getTop();
                            int right = (int) StkItem.getRight();
                            int bottom = (int) StkItem.getBottom();
                            RectF dstRect = new RectF(left, top, right, bottom);
                            if (matrix != null)
                                matrix.mapRect(dstRect);
                            StkItem.setLeft(dstRect.left);
                            StkItem.setTop(dstRect.top);
                            StkItem.setRight(dstRect.right);
                            StkItem.setBottom(dstRect.bottom);
                            StkItem.draw(c);
                        } else {
                            StkItem = (StickerItem) StkItem.clone();
                            int left = (int) StkItem.getLeft();
                            int top = (int) StkItem.getTop();
                            int right = (int) StkItem.getRight();
                            int bottom = (int) StkItem.getBottom();
                            RectF dstRect = new RectF(this.initialRect.left, this.initialRect.top, this.initialRect.right, this.initialRect.bottom);
                            RectF srcRect = new RectF(left, top, right, bottom);
                            Matrix m = new Matrix();
                            scaleX = srcRect.width() * (1.0f) / dstRect.width();
                            scaleY = srcRect.height() * (1.0f) / dstRect.height();
                            m.setRectToRect(dstRect, srcRect, Matrix.ScaleToFit.CENTER);
                            matrix = new Matrix();
                            m.invert(matrix);
                            dstRect = new RectF(left, top, right, bottom);
                            matrix.mapRect(dstRect);
                            StkItem.setLeft(dstRect.left);
                            StkItem.setTop(dstRect.top);
                            StkItem.setRight(dstRect.right);
                            StkItem.setBottom(dstRect.bottom);
                            c.clipRect(dstRect);
                            StkItem.draw(c);
                        }
                    } else if (images.get(i) instanceof AnimatedSticker) {
                        // The AnimatedSticker is used directly rather than cloned, so the setup on
                        // frame 0 changes the live sticker's bounds and decoder position.
                        AnimatedSticker asticker = (AnimatedSticker) images.get(i);
                        if (k==0) {
                            // On frame 0, advances the decoder until getFrameIndex equals
                            // getFrameCount() - 1, so each animated sticker starts recording from
                            // the same decoder position.
                            while (asticker.getGifDecoder().getFrameIndex() != asticker.getGifDecoder().getFrameCount()-1) {
                                asticker.getGifDecoder().advance();
                            }
                            int left = (int) asticker.getLeft();
                            int top = (int) asticker.getTop();
                            int right = (int) asticker.getRight();
                            int bottom = (int) asticker.getBottom();
                            RectF dstRect = new RectF(left, top, right, bottom);
                            if (matrix != null)
                                matrix.mapRect(dstRect);
                            asticker.setLeft(dstRect.left);
                            asticker.setTop(dstRect.top);
                            asticker.setRight(dstRect.right);
                            asticker.setBottom(dstRect.bottom);
                        }
                        // drawFrame receives the bitmap rather than the canvas c, so neither the
                        // destRect clip nor a mirrored item's clip applies to animated stickers.
                        asticker.drawFrame(final_bmp);
                    }
                }

                final_bmp = ImageUtils.trimTransparentEdges(final_bmp);
                encoder.addFrame(fos,final_bmp);
                // Progress is reported as a zero-based frame index, so after the first of 30
                // frames the listener gets 0 and 30.
                if(gifProgressListener!=null)
                    gifProgressListener.onProgressChanged(k,maxFrameCount);
                // Pairs with this frame's save; c is dropped afterwards and the next frame uses a
                // new canvas.
                c.restore();
            }
            encoder.finish(fos);
            // Recorded in preferences only after the encoder finishes, so a failure during
            // encoding leaves no entry.
            AppPreferences.addViewCreation(context,gifFile.getAbsolutePath());
            // Clears the recording flag on every animated sticker once encoding has succeeded; on
            // an exception the flags are left as they were.
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i) instanceof AnimatedSticker) {
                    AnimatedSticker asticker = (AnimatedSticker) images.get(i);
                    asticker.recording=false;
                }
            }
            File cameraDir = CameraFolderFinder.getCameraDir();
            if(!cameraDir.exists()) {
                cameraDir.mkdirs();
            }
            // The gallery copy keeps the output file's name inside the camera folder.
            File file1 = new File(cameraDir, gifFile.getName());
            OutputStream destination = null;
            Uri gifUri = null;
            // From Android 10 (API 29) the copy goes through MediaStore into DCIM under the app
            // name, using the inserted content URI. Older versions write the file directly into
            // the camera folder, register its path in MediaStore and build a FileProvider URI for
            // the change notification.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContext().getContentResolver();
                ContentValues values = new ContentValues();

                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file1.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(file1.getAbsolutePath()));
                values.put(MediaStore.MediaColumns.ALBUM, getContext().getString(R.string.app_name));
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + getContext().getString(R.string.app_name));

                Uri stickerUri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
                destination = resolver.openOutputStream(stickerUri);
                gifUri = stickerUri;
            }else {
                destination = new FileOutputStream(file1);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file1.getPath());
                values.put(MediaStore.Images.Media.DATE_TAKEN, file1.lastModified());
                getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // Needs a FileProvider declared with the authority packageName + ".fileprovider";
                // without one getUriForFile throws and the export returns null.
                Uri myUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file1);
                gifUri = myUri;
            }
            FileInputStream source = null;
            source = new FileInputStream(gifFile);
            // Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = source.read(buffer)) > 0) {
                destination.write(buffer, 0, length);
            }
            source.close();
            destination.flush();
            destination.close();
            // Notifies observers of the gallery URI so gallery views pick up the new GIF.
            getContext().getContentResolver().notifyChange(gifUri, null);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        // Returns the path of the copy in the app's output directory, not the gallery copy.
        return gifFile.getAbsolutePath();
    }

    /**
     * Draws the letterboxed background, then every sticker in list order clipped to destRect, then
     * the optional touch points. Unlike the exports, stickers are drawn with their live state, and
     * EditableSticker and AnimatedSticker are included. Each sticker's exception goes to
     * Crashlytics, so one failing sticker does not stop the frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float ratioI=0;
        float ratioF=0;
        float cW=0;
        float iW=0;
        float iH=0;
        if (bitmap!= null){
            iW = bitmap.getWidth();
            iH = bitmap.getHeight();
            ratioI = iW*(1.0f)/iH*1.0f;
            ratioF = (float)getWidth()*(1.0f)/ratioI;
            cW = (float)getWidth();
            gapRect.top = (getHeight() - ratioF) / 2.0f;
            gapRect.bottom = (getHeight() - ratioF) / 2.0f;
            gapRect.left = 0;
            gapRect.right = 0;

            if (ratioF > (float) getHeight() * 1.0f) {
                ratioF = getHeight();
                cW = (float)getHeight()*(1.0f)*ratioI;
                gapRect.left = (getWidth() - cW) / 2.0f;
                gapRect.right = (getWidth() - cW) / 2.0f;
                gapRect.top=0;
                gapRect.bottom=0;
            }

            // Recomputed on every draw, so destRect and gapRect follow size changes, and other
            // callers read them as the latest render left them.
            destRect = new Rect((int) gapRect.left, (int) gapRect.top, (int) (gapRect.left + cW), (int) (gapRect.top + ratioF));

            canvas.drawBitmap(bitmap, null, destRect, null);

            paint.setColor(Color.BLUE);
        }
        int itemCount = images.size();
        canvas.save();
        if (destRect!= null && destRect.width()>10)
            canvas.clipRect(destRect);
        for (int i = 0; i < itemCount; i++) {
            try {
                if (images.get(i) instanceof BitmapSticker) {
                    BitmapSticker bs = (BitmapSticker) images.get(i);
                    bs.draw(canvas);
                } else if (images.get(i) instanceof BitmapSticker2) {
                    BitmapSticker2 bs = (BitmapSticker2) images.get(i);
                    bs.draw(canvas);
                } else if (images.get(i) instanceof EditableSticker) {
                    EditableSticker es = (EditableSticker) images.get(i);
                    es.draw(canvas);
                } else if (images.get(i) instanceof AnimatedSticker) {
                    AnimatedSticker as = (AnimatedSticker) images.get(i);
                    as.draw(canvas);
                }
            }catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        canvas.restore();
        if (showTouchPoints) {
            drawTouchPoints(canvas);
        }

        // postInvalidateDelayed schedules another draw after 100 ms, which schedules the next,
        // forming a redraw loop that stops once gifAdded is false or saving is true.
        if(gifAdded && !saving){
            postInvalidateDelayed(100);
        }
    }

    /**
     * Sets the background without invalidating and returns 0 for a landscape image (width greater
     * than height) and 1 otherwise, so a square image returns 1. A null argument throws
     * NullPointerException at getWidth.
     */
    public int setBitmap(Bitmap final_bmp){
        int ret = 0;

        if (final_bmp.getWidth()>final_bmp.getHeight()){
            bitmap = final_bmp;
            ret = 0;
        }else {
            bitmap = final_bmp;
            ret = 1;
        }

        return ret;

    }
}
