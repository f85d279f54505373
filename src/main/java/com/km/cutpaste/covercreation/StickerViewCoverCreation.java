/*
 * Composes a cover picture in an Android view: a texture stretched over the whole view, then
 * layered sticker objects, then free-hand brush strokes, and optional touch markers. Outside
 * free-hand mode, touches go to a TouchHandler, which calls back through the StickerEventListener
 * methods: findItemAt picks the item under the finger, fillState loads its placement, moveItem
 * applies the new placement, and onItemReleased passes the item to the tap listener. In free-hand
 * mode, touches build smoothed paths that are kept on undo and redo stacks. The shared images list
 * is both the hit-test order and the draw order.
 */
package com.km.cutpaste.covercreation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.stickerview.BitmapSticker;
import com.km.cutpaste.stickerview.TouchHandler.DrawCallback;
import com.km.cutpaste.stickerview.BitmapSticker2;
import com.km.cutpaste.stickerview.StickerItem;
import com.km.cutpaste.stickerview.TouchHandler;
import com.km.cutpaste.stickerview.TouchHandler.StickerEventListener;
import com.km.cutpaste.stickerview.TouchHandler.TouchState;
import ui.drawing.PaintedPath;

import java.util.ArrayList;
import java.util.Iterator;

public class StickerViewCoverCreation extends View implements StickerEventListener {
    Context context;
    private Rect dest;
    private Bitmap texture;
    private Bitmap bitmap;
    private Bitmap frame;
    /**
     * Holds BitmapSticker, BitmapSticker2 and StickerItem objects as plain Object; later entries
     * are drawn above earlier ones of the same draw pass and are hit-tested first.
     */
    private ArrayList<Object> images;
    private boolean saved;
    private final TouchHandler touchHandler;
    private final TouchState touchInfo;
    private boolean showTouchPoints;
    /**
     * Only bits 1 and 2 are read, in fillState; the constructor sets it to 1, so bit 1 is set and
     * bit 2 is clear.
     */
    private int mirrorFlags;
    private Paint touchPaint;

    // --- Free-hand drawing ---
    private boolean freeHandMode;
    /**
     * Path of the stroke in progress; after each stroke ends it is replaced by a new Path, so the
     * reference handed to the finished PaintedPath is not reused.
     */
    public Path brushPath;
    public Paint brushPaint;
    public ArrayList<PaintedPath> strokes;
    /**
     * Redo stack: undo pushes onto it, redo pops from it, and any new stroke clears it.
     */
    private ArrayList<PaintedPath> undoneStrokes ;
    private float lastX, lastY;
    private int drawColor = Color.WHITE;
    private int brushSize = 10;
    public RectF bounds;

    public StickerViewCoverCreation(Context context) {
        this(context, null);
        this.context = context;
    }

    public StickerViewCoverCreation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public StickerViewCoverCreation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        images = new ArrayList<>();
        touchHandler = new TouchHandler(this);
        touchInfo = new TouchState();
        showTouchPoints = false;
        mirrorFlags = 1;
        touchPaint = new Paint();
        bounds = new RectF();

        this.context = context;

        // Starting brush: a white 10-pixel stroke with round joins and caps, matching the
        // drawColor and brushSize defaults.
        brushPaint = new Paint();
            brushPaint.setStrokeWidth(brushSize);
            brushPaint.setAntiAlias(true);
            brushPaint.setDither(true);
            brushPaint.setStyle(Paint.Style.STROKE);
            brushPaint.setStrokeJoin(Paint.Join.ROUND);
            brushPaint.setStrokeCap(Paint.Cap.ROUND);
            brushPaint.setColor(drawColor);
            brushPath = new Path();
            strokes = new ArrayList<>();
            undoneStrokes = new ArrayList<>();

    }
    private void startStroke(MotionEvent e) {
        brushPath.reset();
        brushPath.moveTo(e.getX(), e.getY());
        lastX = e.getX();
        lastY = e.getY();
    }

    /**
     * Each segment ends at the midpoint between the previous and the current finger position, with
     * the previous point as the control point, so consecutive curves meet smoothly. Example: last
     * (0,0), finger (10,20) gives quadTo control (0,0), end (5,10).
     */
    private void continueStroke(MotionEvent e) {
        float midX = (lastX + e.getX()) / 2;
        float midY = (lastY + e.getY()) / 2;
        brushPath.quadTo(lastX, lastY, midX, midY);
        lastX = e.getX();
        lastY = e.getY();
    }

    /**
     * The closing line reaches the last finger position, which the midpoint smoothing leaves
     * undrawn. A copy of the brush paint is stored, so later changes to size or colour leave
     * finished strokes unchanged.
     */
    private void endStroke(MotionEvent e) {
        brushPath.lineTo(lastX, lastY);
        strokes.add(new PaintedPath(brushPath, brushSize, drawColor,new Paint(brushPaint)));
        undoneStrokes.clear();
        saved = false;
        brushPath = new Path();
    }
    private OnTapListener tapListener ;
    public interface OnTapListener {
        void onTap(Object hit , TouchState ts);
    }

    /**
     * Draws only while a touch is down, and for at most the first two pointers.
     */
    private void drawTouchPoints(Canvas canvas) {

                if(touchInfo.isDown()) {
                    touchPaint.setColor(Color.GREEN);
                    touchPaint.setStrokeWidth(1f);
                    touchPaint.setStyle(Paint.Style.STROKE);
                    touchPaint.setAntiAlias(true);

                    float[] x = touchInfo.getXs();
                    float[] y = touchInfo.getYs();
                    float[] pressure = touchInfo.getPressures();
                    int pointerCount = touchInfo.getNumTouchPoints();

                    // Limit to first 2 pointers for pinch
                if(pointerCount>2)pointerCount = 2;

                    // Draw pressure circles at each active pointer
                    for (int i = 0; i < pointerCount; i++) {

                        // The circle is drawn at twice this radius, so pressure 0.5 gives a radius
                        // of 10 and a drawn radius of 20.
                        float radius = 20 * pressure[i];
                        canvas.drawCircle(x[i], y[i], radius *2, touchPaint);
                    }

                    // Draw a line between two pointers for pinch
                    if (pointerCount == 2) {

                        // The 2-pixel width set here stays on touchPaint until the next call sets
                        // it back to 1.
                        touchPaint.setStrokeWidth(2f);
                        canvas.drawLine(x[0], y[0], x[1], y[1], touchPaint);
                    }
                }

    }

    /**
     * Copies the handler's touch state for drawTouchPoints, then applies the placement to the item
     * by type; any hit that is neither a StickerItem nor a BitmapSticker is cast to
     * BitmapSticker2. The view is redrawn only when the placement changed.
     */
    @Override
    public boolean moveItem(Object hit, DrawCallback callback, TouchState ts) {
        this.touchInfo.set(ts);
        boolean changed ;
        if(hit instanceof StickerItem){
            changed  = ((StickerItem)hit).applyPlacementFrom(callback);
        }else if(hit instanceof BitmapSticker){
            changed  = ((BitmapSticker)hit).applyPlacementFrom(callback);
        }else{

                changed  = ((BitmapSticker2)hit).applyPlacementFrom(callback);

        }
        if (changed) {
            this.invalidate();
        }

        return changed;
    }

    /**
     * Removing and then appending moves the item to the end of the list, so it is drawn last in
     * its pass and is found first by findItemAt. A null hit still redraws the view.
     */
    @Override
    public void bringToFront(Object hit, TouchState ts) {
        this.touchInfo.set(ts);
        if (hit != null) {
            this.images.remove(hit);
            this.images.add(hit);
        }

        this.invalidate();
    }

    @Override
    public void onItemLongPress(Object hit, TouchState ts) {
    }

    /**
     * setOnTapListener must have been called before any item is released, because the listener is
     * called without a null check.
     */
    @Override
    public void onItemReleased(Object hit, TouchState ts) {

        {
            tapListener.onTap(hit,ts);

        }
    }
    public void setOnTapListener(OnTapListener listener) {
        this.tapListener = listener;
    }

    /**
     * Two passes, each from the top of the list down: BitmapSticker2 and StickerItem entries are
     * checked first, so a BitmapSticker wins only where neither of those contains the point.
     * Returns null when nothing contains the point.
     */
    @Override
    public Object findItemAt(TouchState ts) {
        float x = ts.getX();
        float y = ts.getY();

        // Stickers and text items take precedence over bitmap stickers
        for(int i = this.images.size() - 1; i >= 0; --i) {
            Object img = this.images.get(i);
            if (img instanceof BitmapSticker2) {
                if(((BitmapSticker2)img).containsPoint(x, y)) {
                    return img;
                }
            } else if (img instanceof StickerItem) {
                if (((StickerItem) img).containsPoint(x, y)) {
                    return img;
                }
            }
        }

        for(int i = this.images.size() - 1; i >= 0; --i) {
            Object img = this.images.get(i);
            if (img instanceof BitmapSticker) {
                if(((BitmapSticker)img).containsPoint(x, y)) {
                    return img;
                }

            }
        }

        return null;
    }

    /**
     * Gives the callback the item's centre, its rotation, its separate scales, and its average
     * scale, for example (2 + 1) / 2 = 1.5. It also passes flags from mirrorFlags; with the
     * default of 1 these are true, false and true. Any hit that is neither a BitmapSticker2 nor a
     * StickerItem is cast to BitmapSticker.
     */
    @Override
    public void fillState(Object hit, DrawCallback callback) {
        if(hit instanceof BitmapSticker2) {
            BitmapSticker2 selected = (BitmapSticker2)hit;
            callback.set(selected.getCenterX(),
                    selected.getCenterY(), (this.mirrorFlags & 2) == 0, (selected.getScaleX() + selected.getScaleY()) / 2F,
                    (this.mirrorFlags & 2) != 0, selected.getScaleX(), selected.getScaleY(), (this.mirrorFlags & 1) != 0, selected.getRotation());
        }else if(hit instanceof StickerItem) {
            StickerItem selected = (StickerItem)hit;
            callback.set(selected.getCenterX(),
                    selected.getCenterY(), (this.mirrorFlags & 2) == 0, (selected.getScaleX() + selected.getScaleY()) / 2F,
                    (this.mirrorFlags & 2) != 0, selected.getScaleX(), selected.getScaleY(), (this.mirrorFlags & 1) != 0, selected.getRotation());
        }else {

                BitmapSticker selected = (BitmapSticker) hit;
                callback.set(selected.getCenterX(),
                        selected.getCenterY(), (this.mirrorFlags & 2) == 0, (selected.getScaleX() + selected.getScaleY()) / 2F,
                        (this.mirrorFlags & 2) != 0, selected.getScaleX(), selected.getScaleY(), (this.mirrorFlags & 1) != 0, selected.getRotation());

        }
    }
    public void removeItem(Object hit) {
        this.images.remove(hit);
        this.invalidate();
    }

    /**
     * Renders the whole view into a new bitmap and crops it to dest. dest is set only by onDraw
     * when a texture is present, so a texture must have been drawn first. Because dest covers the
     * whole view, the crop keeps the full frame.
     */
    public Bitmap getFinalBitmap() {
       Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        draw(c);

       Bitmap b2 = Bitmap.createBitmap(b,dest.left,dest.top,dest.width(),dest.height());
        return b2;

    }

    /**
     * Marks the view unsaved but does not invalidate, so the caller must trigger a redraw.
     */
    public void addItem(Object item) {
        this.saved = false;
        this.images.add(item);
    }

    /**
     * Returns true as soon as a BitmapSticker or StickerItem is found; BitmapSticker2 entries do
     * not count, and an empty list gives false.
     */
    public boolean hasEditableItems() {
        Iterator iterator = this.images.iterator();

        do {
            if (!iterator.hasNext()) {
                return false;
            }

            Object i = iterator.next();
            if (i instanceof BitmapSticker) {
                return true;
            }
            if (i instanceof StickerItem) {
                return true;
            }
        } while(true);
    }

    /**
     * Applies the adjustments to one StickerItem only. In list mode, the first selected
     * StickerItem wins. If the walk reaches a last entry that is an unselected StickerItem, the
     * entry just before it is used instead, or the entry itself when the list holds only one.
     * Example: three unselected StickerItems, so index 1 receives the adjustments. In lastItemOnly
     * mode the list must not be empty, because the last index is read directly.
     */
    public void applyFilterToItem(Context ctx, boolean lastItemOnly, int[] adjustments) {
        Resources res = ctx.getResources();
        int size = this.images.size();
        if (!lastItemOnly) {
            for (int i = 0; i < this.images.size(); i++) {
                Object obj = this.images.get(i);
                if (obj instanceof StickerItem) {
                    StickerItem item = (StickerItem) obj;

                    // Selected sticker
                    if (item.isSelected()) {
                        StickerItem targetItem = item;
                        targetItem.placeWithPosition(res, adjustments);
                        return; // exit after applying
                    }

                    // Last sticker acts as fallback
                    if (this.images.size() == i + 1) {
                        StickerItem targetItem = (StickerItem) this.images.get(i != 0 ? i - 1 : i);
                        targetItem.placeWithPosition(res, adjustments);
                        return;
                    }
                }
            }
        } else {
            // Always apply to last sticker
            Object obj = this.images.get(size - 1);
            if (obj instanceof StickerItem) {
                StickerItem lastItem = (StickerItem) obj;
                lastItem.placeWithPosition(res, adjustments);
            }
        }
    }

    /**
     * The list must not be empty; the top entry is changed only when it is a BitmapSticker.
     */
    public void applyFilterToTopItem(Context ctx, int[] adjustments) {
        Resources res = ctx.getResources();
        int lastIndex = this.images.size() - 1;
        Object obj = this.images.get(lastIndex);

        if (obj instanceof BitmapSticker) {
            BitmapSticker sticker = (BitmapSticker) obj;
            sticker.placeWithPosition(res, adjustments);
        }
    }

    /**
     * Both undo and redo do nothing when their source stack is empty, and neither changes the
     * saved flag.
     */
    public void redo() {
        if (undoneStrokes.size() > 0) {
            strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
            invalidate();
        }    }

    public void undo() {
        if (strokes.size() > 0) {
             undoneStrokes.add(strokes.remove(strokes.size()-1));
            invalidate();
        }

    }

    /**
     * Draw order: texture, then every BitmapSticker, then StickerItem and BitmapSticker2 entries,
     * then finished strokes, the live stroke and the touch markers. An exception from one item is
     * sent to Crashlytics, and the remaining items are still drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null && texture != null) {
            dest = null;

            // Only bounds depends on these values. Example: a 1000x500 texture gives ratio 2; with
            // an 800x1000 view, h = 400, so top and bottom are both 300. When h exceeds the view
            // height, bounds becomes (0,0,width,0).
            float ratio = texture.getWidth() * 1.f / texture.getHeight() * 1.f;
            float h =  getWidth() * 1.f / ratio ;
            bounds.top = (getHeight() - h)/2.f;
            bounds.bottom = bounds.top;
            if(h >  1.f*getHeight()){
                bounds.set(0f,0f,getWidth() ,0);
            }
            // The texture is stretched over the whole view regardless of its aspect ratio, and
            // dest records that area for getFinalBitmap.
            dest = new Rect(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(texture, (Rect)null, dest, (Paint)null);
        }

        // The size is read once, so both passes cover the same entries.
        int n = this.images.size();

        int i;
        for(i = 0; i < n; ++i) {
            try{
                if (this.images.get(i) instanceof BitmapSticker)((BitmapSticker)this.images.get(i)).draw(canvas);
           }
            catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        }

        for(i = 0; i < n; ++i) {
            try {
               if (this.images.get(i) instanceof StickerItem) ((StickerItem) this.images.get(i)).draw(canvas);
               else if (this.images.get(i) instanceof BitmapSticker2) ((BitmapSticker2) this.images.get(i)).draw(canvas);

            }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        }
        // Draw finished strokes
        for (PaintedPath p : strokes) {
            canvas.drawPath(p.getPath(), p.getPaint());
        }
        // Draw current stroke
        canvas.drawPath(brushPath, brushPaint);
        if (showTouchPoints) drawTouchPoints(canvas);
    }

    /**
     * In free-hand mode every event is consumed and redraws the view; actions other than down,
     * move and up leave the stroke in progress as it is.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (freeHandMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN -> startStroke(event);
                case MotionEvent.ACTION_MOVE -> continueStroke(event);
                case MotionEvent.ACTION_UP -> endStroke(event);
            }
            invalidate();
            return true;
        } else {
            return touchHandler.onTouchEvent(event);
        }
    }

    // --- Public API for mode and settings ---
    public void setFreHandDrawMode(boolean enabled) {
        // Only changes routing in onTouchEvent; a stroke already in progress keeps its path.
        freeHandMode = enabled;
    }

    /**
     * Affects the live stroke and later strokes; finished strokes keep their own paint copies.
     */
    public void setBrushSize(int size) {
        brushSize = size;
        brushPaint.setStrokeWidth(size);
        invalidate();
    }

    public void setDrawColor(int color) {
        drawColor = color;
        brushPaint.setColor(drawColor);
        invalidate();
    }

    public Rect getDest() {
        return dest;
    }

    public Bitmap getTexture() {
        return texture;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getFrame() {
        return frame;
    }

    /**
     * Returns the live list, so changes made through it bypass the saved flag and invalidation.
     */
    public ArrayList<Object> getImages() {
        return images;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setFrame(Bitmap frame) {
        this.frame = frame;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    /**
     * Does not invalidate; the new texture shows on the next redraw.
     */
    public void setTexture(Bitmap bitmap){
        saved = false;
        this.texture = bitmap;
    }
}
