/*
 * Shows a background photo fitted and centred in the view with equal margins, draws a stack of
 * mixed sticker objects over it, lets the user move them by touch, and exports the result as a
 * still bitmap or an animated GIF. Touches go to a TouchHandler. It calls back findItemAt to pick
 * the topmost hit, fillState to read that item's placement and moveItem to write the new one, with
 * bringToFront, onItemSelected and onItemReleased around each gesture. The stickers list order is
 * the draw order, and hit tests walk it in reverse. gapRect and destRect are shared state that
 * drawing, getDestRect and both export paths all recompute. Selections and releases are forwarded
 * to a StickerActionListener.
 */
package com.km.cutpaste.paste;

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
import com.km.cutpaste.stickerview.TouchHandler.DrawCallback;
import com.km.cutpaste.stickerview.BitmapSticker2;
import com.km.cutpaste.stickerview.StickerItem;
import com.km.cutpaste.stickerview.TouchHandler;
import com.km.cutpaste.stickerview.TouchHandler.StickerEventListener;
import com.km.cutpaste.stickerview.TouchHandler.TouchState;
import com.km.cutpaste.util.R;

import segmentation.StoragePaths;
import app.image.loader.AppPreferences;
import app.image.ImageUtils;
import app.image.CameraFolderFinder;
import app.image.GifEncoder;
import gesture.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Draw compound sprites.
 */
public class StickerView extends View implements StickerEventListener {
    /**
     * Receives gesture results from this view. onStickerSelected comes from onItemSelected, and
     * the rest come from the icon hit tests run in onItemReleased. Flip comes from a top-right
     * icon or an animated control, rotate from a bottom-right icon, scale from a bottom-left icon,
     * long press from the top-left test and drag from no hit. Every call made in this class passes
     * true for lastcall.
     */
    public interface StickerActionListener {
        void onStickerSelected(Object sticker, TouchHandler.TouchState touchInfo);
        void onStickerDrag(Object sticker, TouchHandler.TouchState touchInfo);
        void onStickerScale(Object sticker, TouchHandler.TouchState touchInfo, boolean lastcall);
        void onStickerFlip(Object sticker, TouchHandler.TouchState touchInfo, boolean lastcall);
        void onStickerLongPress(Object sticker, TouchHandler.TouchState touchInfo, boolean lastcall);
        void onStickerRotate(Object sticker, TouchHandler.TouchState touchInfo, boolean lastcall);
    }



    /**
     * Every sticker in draw order: index 0 is painted first and sits at the bottom, and the last
     * entry is on top. Entries are untyped, so drawing and hit testing dispatch on StickerItem,
     * BitmapSticker, BitmapSticker2 and AnimatedSticker.
     */
    private ArrayList<Object> stickers = new ArrayList<Object>();

    private TouchHandler touchHandler = new TouchHandler(this);
    /**
     * Copy of the last touch passed to moveItem or bringToFront; only drawTouchPoints reads it.
     */
    private TouchState touchPoint = new TouchState();
    private boolean showTouchPoints = false;
    /**
     * Bit field read by fillState. Bit value 1 lets gestures change rotation, and bit value 2
     * switches from one uniform scale to separate X and Y scales. The default 1 gives uniform
     * scale plus rotation.
     */
    private int editMode = 1;
    private Context context;
    /**
     * While true, onDraw stops rescheduling itself, so the animation redraw loop pauses.
     */
    private boolean isSaving;
    /**
     * Keeps onDraw redrawing every 100 ms. setGifAdded sets it, and hasGifSticker refreshes it as
     * a side effect.
     */
    private boolean gifAdded;
    /**
     * Number of frames getFinalGifBitmap encodes. It is a float, so the loop runs a whole number
     * of times at or above it (2.5 gives frames 0, 1 and 2), and zero or less encodes no frames.
     */
    private float maxFrameCount=0;
    private ProgressListener gifSavingListener;
    private Bitmap bitmap;
    /**
     * Where the background photo lands, in view pixels. It is null until a bitmap has been laid
     * out once, and keeps the last layout if the bitmap is later cleared.
     */
    public Rect destRect;
    private Paint paint = new Paint();
    /**
     * Margins rather than a real rectangle: top and bottom both hold the vertical gap, and left
     * and right both hold the horizontal gap.
     */
    public RectF gapRect=new RectF();
    private float handleRadius=8;
    private StickerActionListener actionListener;
    /**
     * Reference bounds for the background StickerItem. Both export paths map that item's current
     * bounds back onto this rect, so it must be set before exporting whenever a background item is
     * in the list.
     */
    private RectF initialRect;
    /**
     * Cleared by addSticker and setBitmap; only setSaved can set it.
     */
    private boolean saved;

    /**
     * Used for construction from code, and the black background applies only here. The chained
     * constructors already call init, so init runs three times on this path, each time storing the
     * same values.
     */
    public StickerView(Context context) {
        this(context, null);
        setBackgroundColor(Color.BLACK);
        init(context);

    }

    /**
     * Used for layout inflation. init runs twice on this path, which only stores the context and
     * layer type again.
     */
    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs,int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every touch goes to the TouchHandler, and its result is returned unchanged. The handler then
     * calls back into the StickerEventListener methods below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchHandler.onTouchEvent(event);
    }

    /**
     * Looks up the MIME type from the path's extension through the platform MimeTypeMap, so a .gif
     * path gives image/gif. Returns null when no type is known for the extension.
     */
    private String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Debug overlay. Draws green outline circles for at most two pointers with radius 40 times
     * pressure, so pressure 0.5 gives a 20 px circle, and joins them with a line when two are
     * down.
     */
    private void drawTouchPoints(Canvas canvas) {
        if (touchPoint.isDown()) {
            paint.setColor(0xff00ff00);
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);

            final float[] xPts = touchPoint.getXs();
            final float[] yPts = touchPoint.getYs();
            final float[] sPts = touchPoint.getPressures();

            final int numPts = Math.min(touchPoint.getNumTouchPoints(), 2);
            for (int i = 0; i < numPts; i++) {
                canvas.drawCircle(xPts[i], yPts[i], 20 * sPts[i] * 2, paint);
            }

            if (numPts == 2) {
                paint.setStrokeWidth(2);
                canvas.drawLine(xPts[0], yPts[0], xPts[1], yPts[1], paint);
            }
        }
    }

    /**
     * Called by the TouchHandler during a gesture with the new placement. It checks StickerItem,
     * BitmapSticker and AnimatedSticker in that order and casts anything else to BitmapSticker2.
     * The view redraws only when the sticker accepted the placement, and that flag is returned to
     * the handler.
     */
    @Override
    public boolean moveItem(Object id, DrawCallback info, TouchState touchInfo) {
        touchPoint.set(touchInfo);
        boolean success = false;
        if (id instanceof StickerItem) {
            success = ((StickerItem) id).applyPlacementFrom(info);
        } else if (id instanceof BitmapSticker) {
            success = ((BitmapSticker) id).applyPlacementFrom(info);
        } else if (id instanceof AnimatedSticker) {
            success = ((AnimatedSticker) id).applyPlacementFrom(info);
        } else{
            success = ((BitmapSticker2) id).applyPlacementFrom(info);
        }


        if(success)
        invalidate();
        return success;
    }

    /**
     * Passes the touched item straight to the listener when one is set; nothing happens otherwise.
     */
    @Override
    public void onItemSelected(Object id, TouchState touchInfo) {
        if (actionListener != null) {
            actionListener.onStickerSelected(id, touchInfo);
        }
    }

    @Override
    public void bringToFront(Object id, TouchHandler.TouchState touchInfo) {
        touchPoint.set(touchInfo);
        if (id != null) {
            // Background StickerItems keep their index so they stay beneath everything. Any other
            // type, or a non-background StickerItem, is moved to the end.
            if (!(id instanceof StickerItem) || !((StickerItem)id).isBackground()) {
                // Move the current selection to the end of the list so that it is drawn over the
                // others
                stickers.remove(id);
                stickers.add(id);
            }
        }
        invalidate();
    }

    /**
     * Runs four icon hit tests in a fixed order and stops at the first that reports a hit. If none
     * hits, the release is reported as a drag. Each test scans the whole list from the top rather
     * than only id, so an icon of any sticker can claim the release.
     */
    @Override
    public void onItemReleased(Object id, TouchHandler.TouchState touchInfo) {
        if (trySelectHit(id, touchInfo)) {
        } else if (tryEditHit(id, touchInfo)) {
        } else if (tryMoveHit(id, touchInfo)) {
        } else if (tryRotateHit(id, touchInfo)) {
        } else {
            if (actionListener != null) {
                actionListener.onStickerDrag(id, touchInfo);
            }
        }

    }

    @Override
    public Object findItemAt(final TouchHandler.TouchState touchInfo) {
        final float x = touchInfo.getX();
        final float y = touchInfo.getY();

        // We iterate backwards to deal with elements on top of one another.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Object obj = stickers.get(i);
            // BitmapSticker2 is tested before StickerItem, and a hit falls through to the return
            // below.
            if(obj instanceof BitmapSticker2){
                boolean b = ((BitmapSticker2) obj).containsPoint(x, y);
                if(b == false){
                    continue;
                }
            }
            else
            if (obj instanceof StickerItem) {
                StickerItem s = (StickerItem)obj;
                // A locked background ends the search with null instead of being skipped, so
                // nothing beneath it in the list can be picked.
                if (s.isBackground() && s.isLocked()) {
                    // Ignore background elements that are locked
                    return null;
                }

                if (!s.containsPoint(x, y)) {
                    continue;
                }
            } else if (obj instanceof BitmapSticker) {
                BitmapSticker s = (BitmapSticker)obj;
                if (!s.containsPoint(x, y)) {
                    continue;
                }
            } else if (obj instanceof AnimatedSticker) {
                AnimatedSticker as = (AnimatedSticker)obj;
                if (!as.containsPoint(x, y)) {
                    continue;
                }
            } else {
                // Objects of any other type are never hit.
                continue;
            }

            return obj;
        }

        return null;
    }

    /**
     * Fills the TouchHandler's placement snapshot with the item's centre, scale and angle, plus
     * which of them the gesture may change. The four branches differ only in type. With scaleX 2
     * and scaleY 1, the uniform scale reported is 1.5. Items of any other type leave info
     * untouched.
     */
    @Override
    public void fillState(Object id, DrawCallback info) {
        if (id instanceof BitmapSticker2) {
            final BitmapSticker2 s = (BitmapSticker2)id;
            float centerX = s.getCenterX();
            float centerY = s.getCenterY();

            // Uniform and per-axis scaling exclude each other. editMode 1 gives updateScale true,
            // updateScaleXY false and updateAngle true; editMode 3 gives false, true and true.
            boolean updateScale = (editMode & 2) == 0;
            float scale = (s.getScaleX() + s.getScaleY()) / 2.0f;

            boolean updateScaleXY = (editMode & 2) != 0;
            float scaleX = s.getScaleX();
            float scaleY = s.getScaleY();

            boolean updateAngle = (editMode & 1) != 0;
            float angle = s.getRotation();

            info.set(centerX, centerY, updateScale, scale, updateScaleXY, scaleX, scaleY, updateAngle, angle);
        } else
        if (id instanceof StickerItem) {
            StickerItem s = (StickerItem)id;
            float centerX = s.getCenterX();
            float centerY = s.getCenterY();

            boolean updateScale = (editMode & 2) == 0;
            float scale = (s.getScaleX() + s.getScaleY()) / 2.0f;

            boolean updateScaleXY = (editMode & 2) != 0;
            float scaleX = s.getScaleX();
            float scaleY = s.getScaleY();

            boolean updateAngle = (editMode & 1) != 0;
            float angle = s.getRotation();

            info.set(centerX, centerY, updateScale, scale, updateScaleXY, scaleX, scaleY, updateAngle, angle);
        } else if (id instanceof BitmapSticker) {
            final BitmapSticker s = (BitmapSticker) id;

            final float centerX = s.getCenterX();
            final float centerY = s.getCenterY();

            final boolean updateScale = (editMode & 2) == 0;
            final float scale = (s.getScaleX() + s.getScaleY()) / 2.0f;

            final boolean updateScaleXY = (editMode & 2) != 0;
            final float scaleX = s.getScaleX();
            final float scaleY = s.getScaleY();

            final boolean updateAngle = (editMode & 1) != 0;
            final float angle = s.getRotation();

            info.set(centerX, centerY, updateScale, scale, updateScaleXY, scaleX, scaleY, updateAngle, angle);
        } else if (id instanceof AnimatedSticker) {
            final AnimatedSticker s = (AnimatedSticker) id;

            final float centerX = s.getCenterX();
            final float centerY = s.getCenterY();

            final boolean updateScale = (editMode & 2) == 0;
            final float scale = (s.getScaleX() + s.getScaleY()) / 2.0f;

            final boolean updateScaleXY = (editMode & 2) != 0;
            final float scaleX = s.getScaleX();
            final float scaleY = s.getScaleY();

            final boolean updateAngle = (editMode & 1) != 0;
            final float angle = s.getRotation();

            info.set(centerX, centerY, updateScale, scale, updateScaleXY, scaleX, scaleY, updateAngle, angle);
        }
    }


    /**
     * Removing an object that is not in the list leaves the list unchanged but still redraws.
     * Unlike addSticker, this does not clear saved.
     */
    public void removeSticker(final Object id) {
        stickers.remove(id);
        invalidate();
    }

    @SuppressLint("NewApi")
    void init(Context context) {
        this.context=context;
        // Forces software rendering for this view.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Marks the view unsaved but does not invalidate, so the new sticker appears at the next
     * redraw.
     */
    public void addSticker(Object id) {
        saved=false;
        stickers.add(id);
    }

    /**
     * Returns the live list, so any change the caller makes alters what is drawn and hit-tested.
     */
    public ArrayList<Object> getImages() {
        return stickers;
    }

    /**
     * Reports onStickerFlip for the topmost StickerItem whose top-right icon, or AnimatedSticker
     * whose control, contains the point. It returns true on a hit even with no listener set, so
     * the release is still consumed.
     */
    public boolean trySelectHit(Object id, final TouchHandler.TouchState touchInfo) {

        final float x = touchInfo.getX();
        final float y = touchInfo.getY();

        // We iterate backwards to deal with elements on top of one another.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Object obj = stickers.get(i);
            if (obj instanceof StickerItem) {
                StickerItem s = (StickerItem)obj;

                if (s.hitTopRightIcon(x, y)) {
                    if (actionListener != null) {
                        actionListener.onStickerFlip(obj, touchInfo, true);
                    }
                    return true;
                }
            } else if (obj instanceof AnimatedSticker) {
                AnimatedSticker s = (AnimatedSticker)obj;

                if (s.isControlHit(x, y)) {
                    if (actionListener != null) {
                        actionListener.onStickerFlip(obj, touchInfo, true);
                    }
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * Only StickerItems are tested here. A hit on the bottom-right icon is reported as
     * onStickerRotate.
     */
    public boolean tryEditHit(Object id, final TouchHandler.TouchState touchInfo) {

        final float x = touchInfo.getX();
        final float y = touchInfo.getY();

        // We iterate backwards to deal with elements on top of one another.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Object obj = stickers.get(i);
            if (obj instanceof StickerItem) {

                StickerItem s = (StickerItem)obj;

                if (s.hitBottomRightIcon(x, y)) {
                    if (actionListener != null) {
                        actionListener.onStickerRotate(obj, touchInfo, true);
                    }
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * A hit on a StickerItem's bottom-left icon is reported as onStickerScale.
     */
    public boolean tryMoveHit(Object id, final TouchHandler.TouchState touchInfo) {

        final float x = touchInfo.getX();
        final float y = touchInfo.getY();

        // We iterate backwards to deal with elements on top of one another.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Object obj = stickers.get(i);
            if (obj instanceof StickerItem) {

                StickerItem s = (StickerItem)obj;

                if (s.hitBottomLeftIcon(x, y)) {
                    if (actionListener != null) {
                        actionListener.onStickerScale(obj, touchInfo, true);
                    }
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * Runs last in onItemReleased, so a StickerItem that hitTopLeftIconOrBody accepts takes the
     * release away from onStickerDrag and reports it as onStickerLongPress.
     */
    public boolean tryRotateHit(Object id, final TouchHandler.TouchState touchInfo) {

        final float x = touchInfo.getX();
        final float y = touchInfo.getY();

        // We iterate backwards to deal with elements on top of one another.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Object obj = stickers.get(i);
            if (obj instanceof StickerItem) {

                StickerItem s = (StickerItem)obj;

                if (s.hitTopLeftIconOrBody(x, y)) {
                    if (actionListener != null) {
                        actionListener.onStickerLongPress(obj, touchInfo, true);
                    }
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * Returns true at the first AnimatedSticker; otherwise it sets gifAdded to false and returns
     * it. On an empty list the loop never runs, so the previous gifAdded value comes back
     * unchanged. Because it writes gifAdded, this call switches the onDraw redraw loop on or off.
     */
    public boolean hasGifSticker() {
        for (int i = 0; i < stickers.size(); i++) {
            if(stickers.get(i) instanceof AnimatedSticker) {
               gifAdded=true;
                return true;
            }
            else
                gifAdded=false;
        }
        return gifAdded;
    }

    /**
     * Fits the photo to the view's width, or to its height when width-fitting would overflow, and
     * centres it. A 1000x500 photo in a 1080x1920 view gives height 540 and a top gap of 690, so
     * destRect is (0, 690, 1080, 1230). A 500x1000 photo gives height 2160, which overflows, so it
     * becomes 960x1920 with a left gap of 60: (60, 0, 1020, 1920). Without a bitmap, the previous
     * destRect, possibly null, is returned.
     */
    public Rect getDestRect() {
        float ratiobitmap;
        float width, height;

        if (bitmap != null) {

            ratiobitmap = (1.0f * bitmap.getWidth()) / (1.0f * bitmap.getHeight());
            height = (1.0f * getWidth()) / ratiobitmap;
            width = getWidth();
            gapRect.top = (getHeight() - height) / 2;
            gapRect.bottom = (getHeight() - height) / 2;
            gapRect.left = 0;
            gapRect.right = 0;
            if (height > 1.0f * getHeight()) {
                height = getHeight();
                width = (1.0f * getHeight()) * ratiobitmap;
                gapRect.left = (getWidth() - width) / 2;
                gapRect.right = (getWidth() - width) / 2;
                gapRect.top = 0;
                gapRect.bottom = 0;
            }
            destRect = new Rect((int) gapRect.left,
                    (int) gapRect.top,
                    (int) (gapRect.left + width),
                    (int) (gapRect.top + height));
        }
        return destRect;
    }

    /**
     * Paints the fitted photo, then every sticker in list order so that later entries cover
     * earlier ones, then the optional touch markers.
     */
    @Override
    protected  void onDraw(Canvas canvas){
        super.onDraw(canvas);
        float ratiobitmap;
        float width, height;

        if (bitmap != null) {

            ratiobitmap = (1.0f * bitmap.getWidth()) / (1.0f * bitmap.getHeight());
            height = (1.0f * getWidth()) / ratiobitmap;
            width = getWidth();
            gapRect.top = (getHeight() - height) / 2;
            gapRect.bottom = (getHeight() - height) / 2;
            gapRect.left = 0;
            gapRect.right = 0;
            if (height > 1.0f * getHeight()) {
                height = getHeight();
                width = (1.0f * getHeight()) * ratiobitmap;
                gapRect.left = (getWidth() - width) / 2;
                gapRect.right = (getWidth() - width) / 2;
                gapRect.top = 0;
                gapRect.bottom = 0;
            }
            // Same layout as getDestRect. Every frame refreshes destRect and gapRect, so other
            // readers see the most recently drawn layout.
            destRect = new Rect((int) gapRect.left,
                    (int) gapRect.top,
                    (int) (gapRect.left + width),
                    (int) (gapRect.top + height));
            canvas.drawBitmap(bitmap, null, destRect, null);

            paint.setColor(Color.BLUE);
        }

        final int count = stickers.size();

        canvas.save();
        // Stickers are clipped to the photo so they do not spill into the margins. The width test
        // skips clipping for a layout 10 px wide or less. A destRect left from an earlier layout
        // still clips after the bitmap is cleared.
        if(destRect !=null && destRect.width() > 10) {
            canvas.clipRect(destRect);
        }
        for (int i = 0; i < count; i++) {
            // Each sticker draws inside its own try, so a failing sticker is reported to
            // Crashlytics and the rest still draw.
            try {
                // BitmapSticker is tested before BitmapSticker2 and StickerItem, so an object
                // matching more than one type is drawn by the first matching branch.
                if (stickers.get(i) instanceof BitmapSticker) {
                    final BitmapSticker s = (BitmapSticker) stickers.get(i);
                    s.draw(canvas);
                } else if (stickers.get(i) instanceof BitmapSticker2) {
                    final BitmapSticker2 s = (BitmapSticker2) stickers.get(i);
                    s.draw(canvas);
                } else if (stickers.get(i) instanceof StickerItem) {
                    final StickerItem s = (StickerItem) stickers.get(i);
                    s.draw(canvas);
                } else if (stickers.get(i) instanceof AnimatedSticker) {
                    final AnimatedSticker s = (AnimatedSticker) stickers.get(i);
                    s.draw(canvas);
                }
            }catch(Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }

        canvas.restore();

        if (showTouchPoints) {
            drawTouchPoints(canvas);
        }
        // Keep redrawing while an animated sticker is shown
        if(gifAdded && !isSaving) {
            // A 100 ms delay gives about ten redraws a second. setIsSaving(true) ends the chain
            // after the current frame.
            postInvalidateDelayed(100);
        }

        }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The background photo, drawn letterboxed under the stickers (PasteActivity sets it). */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        saved = false;
        invalidate();
    }

    public RectF getGapRect() {
        return gapRect;
    }

    /**
     * Renders the whole view, including its background colour and any touch markers, into a new
     * transparent bitmap of the view's size. The first background StickerItem found clips the
     * render to its bounds, so only that area is filled. The view must already have a size, since
     * createBitmap rejects zero width or height.
     */
    public Bitmap getTextureBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        final int count = stickers.size();
        for (int i = 0; i < count; i++) {
            if (stickers.get(i) instanceof StickerItem
                    && ((StickerItem) stickers.get(i)).isBackground()) {
                StickerItem s = (StickerItem) stickers.get(i);
                canvas.clipRect(s.getBounds());
                break;
            }
        }

        draw(canvas);

        return bitmap;
    }

    /**
     * Encodes the composition as a GIF named by the current time in milliseconds in the output
     * directory, then copies it into the device camera folder and gallery. Any exception is
     * printed, not thrown, and null is returned.
     */
    public String getFinalGifBitmap() {
        GifEncoder gifEncoder = new GifEncoder();

            // The output directory is created if it is missing, and the file is named by the
            // current time in milliseconds.
            String path = StoragePaths.create(context).viewCreationOutputDir;
            gifEncoder.setQuality(10);
            File f = new File(path);
            if(!f.exists())
                f.mkdirs();
            File file = new File(f, System.currentTimeMillis() + ".gif");
        try {
            file.createNewFile();
            FileOutputStream fo = null;

            fo = new FileOutputStream(file);

                gifEncoder.start(fo, -1, -1);

            float ratiobitmap;
            float width, height;
            // scaleX, scaleY and m hold the mapping from the background StickerItem's current
            // bounds back to initialRect. They live outside the frame loop, so once a background
            // item sets them, every later sticker in that frame and every sticker in later frames
            // is mapped through them.
            float scaleX = 1.0f;
            float scaleY = 1.0f;
            Matrix m = null;
            // Limits the one-time setup of animated stickers to the first pass.
            boolean firstframe=true;


            for (int j = 0; j < maxFrameCount; j++) {
                // Each frame is a fresh view-sized bitmap laid out like onDraw, and gapRect and
                // destRect are overwritten as shared state.
                Bitmap bitmap2 = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap2);
                if (this.bitmap != null) {

                    ratiobitmap = (1.0f * this.bitmap.getWidth()) / (1.0f * this.bitmap.getHeight());
                    height = (1.0f * getWidth()) / ratiobitmap;
                    width = getWidth();

                    gapRect.top = (getHeight() - height) / 2;
                    gapRect.bottom = (getHeight() - height) / 2;
                    gapRect.left = 0;
                    gapRect.right = 0;
                    if (height > 1.0f * getHeight()) {
                        height = getHeight();
                        width = (1.0f * getHeight()) * ratiobitmap;
                        gapRect.left = (getWidth() - width) / 2;
                        gapRect.right = (getWidth() - width) / 2;
                        gapRect.top = 0;
                        gapRect.bottom = 0;
                    }
                    destRect = new Rect((int) gapRect.left,
                            (int) gapRect.top,
                            (int) (gapRect.left + width),
                            (int) (gapRect.top + height));
                    canvas.drawBitmap(this.bitmap, null, destRect, null);
                    paint.setColor(Color.BLUE);
                }

                final int count = stickers.size();

                canvas.save();
                if(destRect !=null && destRect.width() > 10) {
                    canvas.clipRect(destRect);
                }


                for (int i = 0; i < count; i++) {

                            if (stickers.get(i) instanceof BitmapSticker) {
                                BitmapSticker t = (BitmapSticker) stickers.get(i);

                                // The sticker is cloned before its bounds are rewritten, so the
                                // on-screen object keeps its placement. Corners are truncated to
                                // whole pixels before mapping.
                                final BitmapSticker s = (BitmapSticker) t.clone();
                                int[] endPoint = {(int) s.getLeft(), (int) s.getTop()};
                                int[] startPoint = {(int) s.getRight(), (int) s.getBottom()};
                                RectF rect = new RectF(endPoint[0], endPoint[1], startPoint[0], startPoint[1]);
                                if (m != null) {
                                    m.mapRect(rect);
                                }
                                s.setLeft(rect.left);
                                s.setTop(rect.top);
                                s.setRight(rect.right);
                                s.setBottom(rect.bottom);

                                s.draw(canvas);
                            } else
                                if (stickers.get(i) instanceof BitmapSticker2) {
                                    BitmapSticker2 t = (BitmapSticker2) stickers.get(i);

                                    final BitmapSticker2 s = (BitmapSticker2) t.clone();
                                    int[] endPoint = {(int) s.getLeft(), (int) s.getTop()};
                                    int[] startPoint = {(int) s.getRight(), (int) s.getBottom()};
                                    RectF rect = new RectF(endPoint[0], endPoint[1], startPoint[0], startPoint[1]);
                                    if (m != null) {
                                        m.mapRect(rect);
                                    }
                                    s.setLeft(rect.left);
                                    s.setTop(rect.top);
                                    s.setRight(rect.right);
                                    s.setBottom(rect.bottom);
                                    // BitmapSticker2 also has its own scale divided by the
                                    // background's zoom, so with scaleX 2, a scale of 1.0 becomes
                                    // 0.5.
                                    s.setScaleX((1.0f*s.getScaleX()) / scaleX);
                                    s.setScaleY((1.0f*s.getScaleY()) / scaleY);


                                    s.draw(canvas);
                                } else {
                                    if (stickers.get(i) instanceof StickerItem) {
                                        final StickerItem s = (StickerItem) stickers.get(i);
                                        final StickerItem temp = (StickerItem) stickers.get(i);

                                        // The background is drawn back at initialRect. m2 maps
                                        // initialRect onto the current bounds, and m is its
                                        // inverse. With initialRect (0,0,1000,500) and current
                                        // bounds (100,100,2100,1100), scaleX and scaleY are 2 and
                                        // m maps each coordinate c to (c-100)/2. The background
                                        // therefore lands at (0,0,1000,500), and a sticker at
                                        // (1100,600,1300,800) lands at (500,250,600,350).
                                        if (s.isBackground()) {
                                            StickerItem s2 = (StickerItem) temp.clone();
                                            int[] endPoint = {(int) s2.getLeft(), (int) s2.getTop()};
                                            int[] startPoint = {(int) s2.getRight(), (int) s2.getBottom()};
                                            RectF t = initialRect;
                                            RectF t2 = new RectF(t.left, t.top, t.right, t.bottom);
                                            RectF t3 = new RectF(endPoint[0], endPoint[1], startPoint[0], startPoint[1]);
                                            Matrix m2 = new Matrix();
                                            scaleX = (1.0f * t3.width()) / t2.width();
                                            scaleY = (1.0f * t3.height()) / t2.height();
                                            // ScaleToFit.CENTER keeps the aspect ratio and centres
                                            // the fit. When the two rects differ in shape, the
                                            // mapped background may not match initialRect exactly,
                                            // while scaleX and scaleY still hold the separate axis
                                            // ratios.
                                            m2.setRectToRect(t2, t3, Matrix.ScaleToFit.CENTER);
                                            m = new Matrix();
                                            m2.invert(m);
                                            RectF rect = new RectF(t3.left, t3.top, t3.right, t3.bottom);
                                            m.mapRect(rect);
                                            s2.setLeft(rect.left);
                                            s2.setTop(rect.top);
                                            s2.setRight(rect.right);
                                            s2.setBottom(rect.bottom);

                                            // Stickers drawn later in this frame are clipped to
                                            // the mapped background as well as to destRect.
                                            canvas.clipRect(rect);

                                            s2.draw(canvas);
                                        } else {
                                            StickerItem s2 = (StickerItem) temp.clone();
                                            int[] endPoint = {(int) s2.getLeft(), (int) s2.getTop()};
                                            int[] startPoint = {(int) s2.getRight(), (int) s2.getBottom()};
                                            RectF rect = new RectF(endPoint[0], endPoint[1], startPoint[0], startPoint[1]);
                                            if (m != null) {
                                                m.mapRect(rect);
                                            }
                                            s2.setLeft(rect.left);
                                            s2.setTop(rect.top);
                                            s2.setRight(rect.right);
                                            s2.setBottom(rect.bottom);

                                            s2.draw(canvas);
                                        }
                                    } else {
                                        if (stickers.get(i) instanceof AnimatedSticker) {
                                            final AnimatedSticker s = (AnimatedSticker) stickers.get(i);

                                            // Animated stickers are not cloned. Their live bounds
                                            // are rewritten only on the first frame, so the
                                            // mapping is applied once instead of compounding on
                                            // every frame.
                                            if (firstframe) {
                                                // Step the animation to its last frame before exporting
                                                while (s.getGifDecoder().getFrameIndex() != s.getGifDecoder().getFrameCount() - 1) {
                                                    s.getGifDecoder().advance();
                                                }
                                                int[] endPoint = {(int) s.getLeft(), (int) s.getTop()};
                                                int[] startPoint = {(int) s.getRight(), (int) s.getBottom()};
                                                RectF rect = new RectF(endPoint[0], endPoint[1], startPoint[0], startPoint[1]);
                                                if (m != null) {
                                                    m.mapRect(rect);
                                                }
                                                s.setLeft(rect.left);
                                                s.setTop(rect.top);
                                                s.setRight(rect.right);
                                                s.setBottom(rect.bottom);
                                            }
                                            // Runs on every frame. drawFrame receives the frame
                                            // bitmap rather than this canvas, so the clips set
                                            // above do not limit it.
                                            s.drawFrame(bitmap2);
                                        }
                                    }
                                }

                    }

                // Transparent borders are trimmed from each frame before encoding. Progress is
                // reported as frame index against the total, so for 30 frames the last call
                // reports 29 of 30.
                gifEncoder.addFrame(fo, ImageUtils.trimTransparentEdges(bitmap2));
                if (gifSavingListener != null) {
                    gifSavingListener.onProgressChanged(j, maxFrameCount);
                }
                // Undoes the save made at the top of this frame, including both clips, so clips do
                // not pile up across frames.
                canvas.restore();
                firstframe = false;

            }

          gifEncoder.finish(fo);
          // The GIF's own path is stored in AppPreferences and also returned; the gallery copy
          // made below is a separate file.
          AppPreferences.savePath(context, file.getAbsolutePath());
            // Clears recording on every animated sticker once the GIF is written.
            for(int i=0;i<stickers.size();i++){
                if(stickers.get(i) instanceof AnimatedSticker){
                    AnimatedSticker s = (AnimatedSticker) stickers.get(i);
                    s.recording = false;
                }
            }

              // The camera folder is created on every version, although only versions before Q
              // write the copy into it directly.
              File file2 = CameraFolderFinder.getCameraDir();
             if (!file2.exists()) {
                 file2.mkdirs();
             }
             File copiedFile = new File(file2, file.getName());

            Uri uri = null;
            OutputStream outputStream = null;
            // From Q onward, a MediaStore row is inserted under DCIM in a folder named after the
            // app, and the copy is written through its URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, copiedFile.getName());
                values.put(MediaStore.Images.Media.MIME_TYPE, getMimeType(copiedFile.getAbsolutePath()));
                values.put(MediaStore.Images.Media.ALBUM, getContext().getString(R.string.app_name));
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + getContext().getString(R.string.app_name));

                ContentResolver resolver = getContext().getContentResolver();
                uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
                outputStream = resolver.openOutputStream(uri);
            } else {
                // Before Q, the copy is written into the camera folder directly and its path
                // registered with MediaStore. The FileProvider URI is built only for the change
                // notification below.
                file2 = new File(copiedFile.getPath());
                outputStream = new FileOutputStream(file2);

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file2.getPath());
                values.put(MediaStore.Images.Media.DATE_TAKEN, file2.lastModified());
                getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file2);
            }
            // Copies the GIF into the gallery stream in 1024-byte chunks until read reports the
            // end.
            FileInputStream in = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
            in.close();
            outputStream.flush();
            outputStream.close();
            // Notifies content observers of the new URI so gallery views can refresh.
            getContext().getContentResolver().notifyChange(uri, null);
        }catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return file.getAbsolutePath();

    }

    /**
     * Still export using the same fitting, clip and background mapping as one GIF frame. Only
     * BitmapSticker, BitmapSticker2 and StickerItem entries are drawn, each in its own try so that
     * failures go to Crashlytics.
     */
    public Bitmap getFinalBitmap() {
        Bitmap bitmap2 = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap2);
        float ratiobitmap;
        float width, height;
        if (this.bitmap != null) {

            ratiobitmap = (1.0f * this.bitmap.getWidth()) / (1.0f * this.bitmap.getHeight());
            height = (1.0f * getWidth()) / ratiobitmap;
            width = getWidth();

            gapRect.top = (getHeight() - height) / 2;
            gapRect.bottom = (getHeight() - height) / 2;
            gapRect.left = 0;
            gapRect.right = 0;
            if (height > 1.0f * getHeight()) {
                height = getHeight();
                width = (1.0f * getHeight()) * ratiobitmap;
                gapRect.left = (getWidth() - width) / 2;
                gapRect.right = (getWidth() - width) / 2;
                gapRect.top = 0;
                gapRect.bottom = 0;
            }
            destRect = new Rect((int) gapRect.left,
                    (int) gapRect.top,
                    (int) (gapRect.left + width),
                    (int) (gapRect.top + height));
            canvas.drawBitmap(this.bitmap, null, destRect, null);
            paint.setColor(Color.BLUE);
        }

        final int count = stickers.size();

        canvas.save();
        if(destRect !=null && destRect.width() > 10) {
            canvas.clipRect(destRect);
        }
        // These start as identity and change only when the loop reaches a background StickerItem,
        // so stickers earlier in the list are drawn unmapped.
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        Matrix m = null;

        for (int j = 0; j < count; j++) {
            try {

                if (stickers.get(j) instanceof BitmapSticker) {
                    BitmapSticker t = (BitmapSticker) stickers.get(j);

                    final BitmapSticker s = (BitmapSticker) t.clone();
                    int[] endPoint = {(int) s.getLeft(), (int) s.getTop()};
                    int[] startPoint = {(int) s.getRight(), (int) s.getBottom()};
                    RectF rect = new RectF(endPoint[0], endPoint[1], startPoint[0], startPoint[1]);
                    if (m != null) {
                        m.mapRect(rect);
                    }
                    s.setLeft(rect.left);
                    s.setTop(rect.top);
                    s.setRight(rect.right);
                    s.setBottom(rect.bottom);

                    s.draw(canvas);
                } else
                    if (stickers.get(j) instanceof BitmapSticker2) {
                        BitmapSticker2 t = (BitmapSticker2) stickers.get(j);

                        final BitmapSticker2 s = (BitmapSticker2) t.clone();
                        int[] endPoint = {(int) s.getLeft(), (int) s.getTop()};
                        int[] startPoint = {(int) s.getRight(), (int) s.getBottom()};
                        RectF rect = new RectF(endPoint[0], endPoint[1], startPoint[0], startPoint[1]);
                        if (m != null) {
                            m.mapRect(rect);
                        }
                        s.setLeft(rect.left);
                        s.setTop(rect.top);
                        s.setRight(rect.right);
                        s.setBottom(rect.bottom);
                        s.setScaleX((1.0f*s.getScaleX()) / scaleX);
                        s.setScaleY((1.0f*s.getScaleY()) / scaleY);


                        s.draw(canvas);
                    } else
                        if (stickers.get(j) instanceof StickerItem) {
                            final StickerItem s = (StickerItem) stickers.get(j);
                            final StickerItem temp = (StickerItem) stickers.get(j);

                            if (s.isBackground()) {
                                // Same inverse mapping as the GIF path: the clone is moved back to
                                // initialRect, and m and the scale ratios are stored for the
                                // stickers that follow.
                                StickerItem s2 = (StickerItem) temp.clone();
                                int[] endPoint = {(int) s2.getLeft(), (int) s2.getTop()};
                                int[] startPoint = {(int) s2.getRight(), (int) s2.getBottom()};
                                RectF t = initialRect;
                                RectF t2 = new RectF(t.left, t.top, t.right, t.bottom);
                                RectF t3 = new RectF(endPoint[0], endPoint[1], startPoint[0], startPoint[1]);
                                Matrix m2 = new Matrix();
                                scaleX = (1.0f * t3.width()) / t2.width();
                                scaleY = (1.0f * t3.height()) / t2.height();
                                m2.setRectToRect(t2, t3, Matrix.ScaleToFit.CENTER);
                                m = new Matrix();
                                m2.invert(m);
                                RectF rect = new RectF(t3.left, t3.top, t3.right, t3.bottom);
                                m.mapRect(rect);
                                s2.setLeft(rect.left);
                                s2.setTop(rect.top);
                                s2.setRight(rect.right);
                                s2.setBottom(rect.bottom);

                                // Stickers after the background are clipped to its mapped rect as
                                // well as to destRect.
                                canvas.clipRect(rect);

                                s2.draw(canvas);
                            } else {
                                StickerItem s2 = (StickerItem) temp.clone();
                                int[] endPoint = {(int) s2.getLeft(), (int) s2.getTop()};
                                int[] startPoint = {(int) s2.getRight(), (int) s2.getBottom()};
                                RectF rect = new RectF(endPoint[0], endPoint[1], startPoint[0], startPoint[1]);
                                if (m != null) {
                                    m.mapRect(rect);
                                }
                                s2.setLeft(rect.left);
                                s2.setTop(rect.top);
                                s2.setRight(rect.right);
                                s2.setBottom(rect.bottom);

                                s2.draw(canvas);
                            }
                        }
            }catch(Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
        canvas.restore();
        return bitmap2;

    }

    /**
     * True only after setSaved(true) and before the next addSticker or setBitmap.
     */
    public boolean isSaved() {
        return saved;
    }


    /**
     * Places the last entry inside rect2 when it is a StickerItem. Both branches do the same
     * thing, so isLast does not change the result. The list must not be empty, since an empty list
     * makes the index -1.
     */
    public void updateLastStickerBounds(Context context,boolean isLast,RectF rect2) {
        final Resources res = context.getResources();

        final int count = stickers.size();
        if(isLast == true){
                if (stickers.get(count-1) instanceof StickerItem) {
                    final StickerItem s = (StickerItem)stickers.get(count-1);

                    s.placeInRect(res, rect2);
            }
        } else {
            if (stickers.get(count - 1 ) instanceof StickerItem) {
                StickerItem s2 = ((StickerItem) stickers.get(count-1));
                s2.placeInRect(res, rect2);

            }
        }
    }

    /**
     * With isLast, colors the last sticker. Otherwise it finds the first StickerItem that is
     * selected, or the last entry when that is a StickerItem, and colors that entry. Needs a
     * non-empty list.
     */
    public void applyStickerColors(Context context,boolean isLast,int[] rect2) {
        final Resources res = context.getResources();

        final int count = stickers.size();
        if(isLast == true){
            if (stickers.get(count-1) instanceof StickerItem) {
                ((StickerItem) stickers.get(count-1)).placeWithPosition(res, rect2);
            }

            // Tested separately from the StickerItem case, so the last entry is coloured if it is
            // either type and left alone otherwise.
            if (stickers.get(count-1) instanceof AnimatedSticker) {
                ((AnimatedSticker) stickers.get(count-1)).placeWithPosition(res, rect2);
            }
        } else {
            for (int j=0; j<stickers.size();j++) {
                 if (stickers.get(j) instanceof StickerItem) {
                     // With [unselected StickerItem A, BitmapSticker B, unselected StickerItem C],
                     // A fails both tests, B is skipped and C matches as the last entry. If the
                     // last entry is not a StickerItem and no StickerItem is selected, nothing is
                     // coloured.
                     if(((StickerItem) stickers.get(j)).isSelected() || (stickers.size() == j+1)) {
                         ((StickerItem) stickers.get(j)).placeWithPosition(res, rect2);
                         break;
                     }
                }
            }
        }
    }

    /**
     * Receives per-frame progress from getFinalGifBitmap.
     */
    public void setGifSavingProgressListener(ProgressListener listener) {
        this.gifSavingListener = listener;
    }

    /**
     * True for two or more entries of any type.
     */
    public boolean hasMultipleStickers() {
        return stickers!=null && stickers.size()>1;
    }

    public boolean getIsSaving() {
        return isSaving;
    }

    /**
     * Setting this to true stops onDraw from scheduling its next redraw. Setting it back to false
     * restarts the loop only at the next onDraw.
     */
    public void setIsSaving(boolean isSaving){
        this.isSaving=isSaving;
    }

    public void setOnActionListener(StickerActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Stored by reference, so later changes to the caller's RectF change the export mapping.
     */
    public void setInitialRect(RectF initialRect) {
        this.initialRect = initialRect;
    }

    /**
     * Turning this on takes effect only when onDraw next runs, since nothing here invalidates.
     */
    public void setGifAdded(boolean gifAdded) {
        this.gifAdded = gifAdded;
    }

    /**
     * Returns the value passed in, not the previous one.
     */
    public float setMaxFrameCount(float maxFrameCount) {
        this.maxFrameCount = maxFrameCount;
        return maxFrameCount;
    }
    public void setSaved(boolean isSaved){
        saved = isSaved;
    }

    public float getMaxFrameCount(){
        return maxFrameCount;
    }
}
