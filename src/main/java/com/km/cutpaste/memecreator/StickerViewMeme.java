/*
 * Renders a meme editor: a background bitmap fitted into the view, with caption TextItems and
 * StickerItems drawn over it in list order. Setting the bitmap, the captions or the style index
 * runs layoutMeme. layoutMeme fits the image, picks caption strips and colors for the style,
 * clears the item list and rebuilds the captions. Touches go to a TouchHandler built with this
 * view as its listener, and the listener methods here hit-test, move and raise items and report
 * releases and long presses to an OnActionListener. getFinalBitmap renders the whole view into a
 * new bitmap.
 */
package com.km.cutpaste.memecreator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.image.FontLoader;

import com.km.cutpaste.stickerview.TouchHandler;

import java.util.ArrayList;

import sticker.StickerItem;
import sticker.TextItem;

@SuppressLint("AppCompatCustomView")
public class StickerViewMeme extends View implements TouchHandler.StickerEventListener {
    public Bitmap bitmap;
    private Bitmap baseBitmap;
    private Paint brushPaint;
    private Paint fillPaint;
    private Paint maskPaint;
    private Context context;
    private boolean saved;
    private int screenWidth;
    /**
     * Drawing and hit-test order of StickerItem and TextItem objects: index 0 is drawn first, the
     * last entry is drawn on top and hit first; entries of other types are neither drawn nor hit.
     */
    private ArrayList<Object> images = new ArrayList<>();
    private OnActionListener actionListener;
    private TouchHandler touchHandler = new TouchHandler(this);
    private TouchHandler.TouchState touchInfo = new TouchHandler.TouchState();
    private boolean isReady = false;
    /**
     * Bit values 1 and 2 decide the boolean arguments fillState passes to the touch handler; the
     * default 1 sets bit 1 only.
     */
    private int styleFlags = 1;
    private int strokeWidth = 5;
    private int strokeColor = Color.WHITE;
    private String topText = "";
    private String bottomText = "";
    /**
     * Where the background bitmap is drawn; layoutMeme sets it, and drawBackground fills it only
     * while it is still null.
     */
    private RectF imageRect;
    /**
     * Layout style for layoutMeme: 1 to 4 pick caption layouts, any other value fits the image to
     * the whole view with no captions.
     */
    private int styleIndex = 1;
    /**
     * Delegates down to the three-argument constructor, which already sets the context and builds
     * the paints; only this path sets a black background.
     */
    public StickerViewMeme(Context context) {
        this(context, null);
        setBackgroundColor(Color.BLACK);
        this.context = context;
        initPaints();
    }

    /**
     * Returns at once on a null base, leaving items and imageRect as they were. All sizes come
     * from getWidth and getHeight, so before the view is laid out every rect collapses to zero
     * size.
     */
    private void layoutMeme(Bitmap base, String top, String bottom, int idx) {
        if (base == null) return;
        int textColor = Color.WHITE, outlineColor = Color.BLACK;
        RectF imgRect = null, topRect = null, bottomRect = null;
        RectF src = new RectF(0, 0, base.getWidth(), base.getHeight());
        RectF fullDst = new RectF(0, 0, getWidth(), getHeight());

        // Styles 1 and 2 fit the image into the top 90% of the view with both strips inside the
        // image (white or black text). Styles 3 and 4 fit it between 12% and 90% and put the
        // bottom strip below the image. Example: 1000x1000 view, 500x500 bitmap, style 1 gives
        // image (50,0,950,900), top strip (50,0,950,108), bottom strip (50,792,950,900).
        switch (idx) {
            case 1:
                imgRect = fitRect(src, new RectF(0, 0, getWidth(), getHeight() * 0.90f));
                topRect = new RectF(imgRect.left, imgRect.top, imgRect.right, imgRect.top + imgRect.height() * 0.12f);
                bottomRect = new RectF(imgRect.left, imgRect.bottom - imgRect.height() * 0.12f, imgRect.right, imgRect.bottom);
                textColor = Color.WHITE;
                outlineColor = Color.TRANSPARENT;
                break;
            case 2:
                imgRect = fitRect(src, new RectF(0, 0, getWidth(), getHeight() * 0.90f));
                topRect = new RectF(imgRect.left, imgRect.top, imgRect.right, imgRect.top + imgRect.height() * 0.12f);
                bottomRect = new RectF(imgRect.left, imgRect.bottom - imgRect.height() * 0.12f, imgRect.right, imgRect.bottom);
                textColor = Color.BLACK;
                outlineColor = Color.TRANSPARENT;
                break;
            case 3:
                imgRect = fitRect(src, new RectF(0, getHeight() * 0.12f, getWidth(), getHeight() * 0.90f));
                topRect = new RectF(imgRect.left, imgRect.top, imgRect.right, imgRect.top + imgRect.height() * 0.12f);
                bottomRect = new RectF(imgRect.left, imgRect.bottom, imgRect.right, imgRect.bottom + imgRect.height() * 0.12f);
                textColor = Color.BLACK;
                outlineColor = Color.WHITE;
                break;
            case 4:
                imgRect = fitRect(src, new RectF(0, getHeight() * 0.12f, getWidth(), getHeight() * 0.90f));
                topRect = new RectF(imgRect.left, imgRect.top, imgRect.right, imgRect.top + imgRect.height() * 0.12f);
                bottomRect = new RectF(imgRect.left, imgRect.bottom, imgRect.right, imgRect.bottom + imgRect.height() * 0.12f);
                break;
            default:
                imgRect = fitRect(src, fullDst);
                break;
        }
        // The captions are rebuilt from scratch, so clearing here also drops any stickers added
        // earlier with addItem.
        imageRect = imgRect;
        clearItems();

        // Null or empty captions add nothing, which also keeps empty text away from
        // measureTextSize; the default style has no strips, so it never adds captions.
        if (top != null && top.length() > 0 && topRect != null)
            addTextSticker(top, topRect, textColor, outlineColor, true);
        if (bottom != null && bottom.length() > 0 && bottomRect != null)
            addTextSticker(bottom, bottomRect, textColor, outlineColor, false);
        invalidate();
    }
    /**
     * Sizes the caption font, measures its wrapped height, grows the strip if the text is taller,
     * then adds a TextItem and lays it out in the strip.
     */
    private void addTextSticker(String text, RectF area, int textColor, int outlineColor, boolean isTop) {
        float px = getResources().getDisplayMetrics().density;
        TextPaint fillPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(textColor);
        fillPaint.setTypeface(FontLoader.loadTypeface(context, "fonts/Oswald-Bold.ttf"));

        float widthLimit = getWidth() * 0.8f;

        // Size is the smaller of two values: the size at which the whole caption spans 80% of the
        // view width, and a tenth of the size at which "A" alone would.
        float size = measureTextSize(fillPaint, widthLimit, text);
        float start_size = measureTextSize(fillPaint, widthLimit, "A");

        // Example: widthLimit 800 and "A" 6 px wide at size 10 give 800*10/6 ≈ 1333, then 133, so
        // no caption is set larger than 133 even when it is short.
        start_size = start_size/10;

        if (size > start_size) {
            size = start_size;
        }
        // Truncated to whole pixels for the layouts below; the TextItem itself is given the
        // untruncated size.
        float roundedSize = (int) size;

        // Needed because measureTextSize left the paint at size 10.
        fillPaint.setTextSize(roundedSize);

        TextPaint strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        if (textColor == Color.BLACK) {
            strokePaint.setColor(Color.WHITE);
        } else {
            strokePaint.setColor(Color.BLACK);
        }

        strokePaint.setStrokeWidth(5f);
        strokePaint.setStyle(Paint.Style.STROKE);

        strokePaint.setTypeface(FontLoader.loadTypeface(context, "fonts/Oswald-Bold.ttf"));
        strokePaint.setTextSize(roundedSize);

        // Wrap width is 10 px narrower than the strip, and StaticLayout breaks longer captions
        // onto several lines.
        int width = (int) (area.width() - 10);
        StaticLayout fill = new StaticLayout(text, fillPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0f, true);
        StaticLayout stroke = new StaticLayout(text, strokePaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0f, true);

        // grow the text area away from the image edge when the text does not fit
        float textHeight = fill.getHeight();
        // Example: a 108 px strip and 150 px of wrapped text give diff 42; a top strip's bottom
        // moves down 42, a bottom strip's top moves up 42, so the text grows into the image.
        float diff = textHeight - area.height();
        if (diff > 0) {
            if (isTop) {
                area.set(area.left, area.top, area.right, area.bottom + diff);
            } else {
                area.set(area.left, area.top - diff, area.right, area.bottom);
            }
        }

        TextItem t = new TextItem(text,  "fonts/Oswald-Bold.ttf", size, textColor, outlineColor, getResources(), getContext());
        // Added to the list first, then sized and placed from the possibly grown area.
        addItem(t);
        t.updateLayout(getResources(), area);
    }
    /**
     * Scales src to fill dst's width with the same aspect ratio and, if that is too tall, to dst's
     * height instead, then centers the result in dst. Null src gives null.
     */
    private RectF fitRect(RectF src, RectF dst) {
        if (src == null) return null;
        float srcRatio = src.height() / src.width();

        float width = dst.width();
        float height = dst.width() * srcRatio;

        // Example: src 500x500 into dst 1000x900: width-fit height 1000 exceeds 900, so the result
        // is 900x900, offset to (50,0).
        if (height > dst.height()) {
            float ratio = src.width() / src.height();
            height = dst.height();
            width = dst.height() * ratio;
        }
        RectF res = new RectF(0, 0, width, height);
        float tempX = dst.centerX() - res.centerX();
        float tempY = dst.centerY() - res.centerY();
        res.offsetTo(tempX, tempY);
        return res;
    }
    private void drawBackground(Canvas canvas, Bitmap bmp) {
        RectF src = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());

        RectF imgRect = fitRect(src, dst);
        // Only used when layoutMeme has not yet set imageRect; otherwise the style's image rect
        // wins.
        if (imageRect == null) {
           imageRect = imgRect;
        }
        canvas.drawBitmap(bmp, null, imageRect, null);
    }
    @Override
    public void fillState(Object item, TouchHandler.DrawCallback ctx) {
        if (item instanceof StickerItem) {
            StickerItem sticker = (StickerItem) item;
            ctx.set(sticker.getCenterX(),
                    sticker.getCenterY(),
                    (styleFlags & 2) == 0,
                    (sticker.getScaleX() + sticker.getScaleY()) / 2,
                    (styleFlags & 2) != 0,
                    sticker.getScaleX(),
                    sticker.getScaleY(),
                    (styleFlags & 1) != 0,
                    sticker.getRotation());
        }  else if (item instanceof TextItem) {
            TextItem t = (TextItem) item;
            ctx.set(t.getAnchorX(), t.getAnchorY(),
                    (styleFlags & 2) == 0,
                    (t.getScaleX() + t.getScaleY()) / 2,
                    (styleFlags & 2) != 0,
                    t.getScaleX(),
                    t.getScaleY(),
                    (styleFlags & 1) != 0,
                    t.getRotation());
        }
    }
    @Override
    public void bringToFront(Object obj, TouchHandler.TouchState info) {
        touchInfo.set(info);
        if(obj != null) {
            images.remove(obj);
            images.add(obj);
        }
        invalidate();
    }
    @Override
    public void onItemLongPress(Object obj, TouchHandler.TouchState info) {
        if(obj instanceof StickerItem && actionListener != null){
            actionListener.onItemEdit((StickerItem) obj,info);
        }
    }
    @Override
    public Object findItemAt(TouchHandler.TouchState info) {
        float x = info.getX();
        float y = info.getY();
        for(int i = images.size() - 1; i >= 0; i--) {
            Object obj = images.get(i);

            if(obj instanceof StickerItem && ((StickerItem)obj).contains(x, y)) {
                return obj;
            }else if(obj instanceof TextItem && ((TextItem)obj).contains(x, y)){
                return obj;
            }

        }
        return null;
    }
    @Override
    public void onItemReleased(Object item, TouchHandler.TouchState info) {
        float x = info.getX();
        float y = info.getY();
        // a hit on a sticker's handle is reported instead of the plain touch
        boolean isbringtofront = true;
        // The first sticker from the top with a handle under the point decides; on one sticker the
        // right handle is checked before the left.
        for(int i = images.size() - 1; i >= 0; i--) {
            Object obj = images.get(i);
            if(obj instanceof StickerItem && ((StickerItem)obj).isRightHandleHit(x, y)) {
                if (actionListener != null) actionListener.onItemDrag(obj,true);
                isbringtofront = false;
                break;
            }else if(obj instanceof StickerItem && ((StickerItem)obj).isLeftHandleHit(x, y)) {
                if (actionListener != null) actionListener.onItemScale(obj,true);
                isbringtofront = false;
                break;
            }
        }
        // Without a handle hit, the released item is passed on unchanged, and no listener means
        // nothing is reported.
        if(isbringtofront && actionListener!=null){
                actionListener.onItemTouch(item,info);
        }
    }
    @Override
    public boolean moveItem(Object obj, TouchHandler.DrawCallback desc, TouchHandler.TouchState info) {
        boolean moved = false;
        touchInfo.set(info);
        if (obj instanceof StickerItem) {
            moved = ((StickerItem)obj).updateFrom(desc);
        }else if (obj instanceof TextItem) {
            moved = ((TextItem)obj).applyPlacement(desc);
        }
        if (moved) {
            invalidate();
        }
        return moved;
    }
    public Bitmap getFinalBitmap(){
        // Draws the view, background and all items, into a new bitmap of the view's size; the view
        // must be laid out, since createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    public Bitmap getTextureBitmap(){
        // Renders exactly as getFinalBitmap does, into a separate new bitmap.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
    // text size at which the text would span maxWidth, scaled from a size-10 measurement
    public float measureTextSize(Paint paint, float maxWidth, String text) {
        float density = getResources().getDisplayMetrics().density;
        // Leaves the paint at size 10; callers set their own size afterwards, as addTextSticker
        // does.
        paint.setTextSize(10);
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        // Text width grows about linearly with size. Example: 40 px wide at size 10 and maxWidth
        // 800 give 200. Empty text has zero width and the float division yields Infinity.
        float value = ( maxWidth * 10 ) / r.width() ;

        return value;
    }
    @SuppressLint("NewApi")
    void initPaints() {
        screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        brushPaint = new Paint();
        brushPaint.setColor(strokeColor);
        brushPaint.setStrokeWidth(strokeWidth);
        brushPaint.setAntiAlias(true);
        brushPaint.setDither(true);
        brushPaint.setStyle(Paint.Style.FILL);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLACK);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    public void setBackground(Bitmap bitmap, boolean animate) {
        baseBitmap = bitmap;
        // Null captions skip the relayout; a null bitmap also skips it, so old items stay while no
        // background is drawn.
        if (baseBitmap != null && topText != null && bottomText != null) {
            layoutMeme(bitmap, topText, bottomText, styleIndex);
        }
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        if (baseBitmap != null) {
            drawBackground(canvas, baseBitmap);
        }
        int count = images.size();
        for (int i = 0; i < count; i++) {

           if(images.get(i) instanceof StickerItem){
               ((StickerItem) images.get(i)).draw(canvas);
           }else if(images.get(i) instanceof TextItem){
               ((TextItem) images.get(i)).draw2(canvas);
           }
        }
        super.onDraw(canvas);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int measuredWidth;
        int measuredHeight;
        if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
        } else {
            int desiredWidth = 300;
            if (widthMode == MeasureSpec.AT_MOST) {
                desiredWidth = Math.min(desiredWidth, widthSize);
            }

            measuredWidth = desiredWidth;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else {
            int desiredHeigth = measuredWidth;
            if (heightMode == MeasureSpec.AT_MOST) {
                desiredHeigth = Math.min(desiredHeigth, heightSize);
            }
            measuredHeight = desiredHeigth;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
    /**
     * Before a background is set layoutMeme returns early, so the captions are only stored and are
     * applied by setBackground.
     */
    public void setTexts(String topText, String bottomText) {
        this.topText = topText;
        this.bottomText = bottomText;
        layoutMeme(baseBitmap, topText, bottomText, styleIndex);
        invalidate();
    }

    /**
     * Redraws only through layoutMeme, so with no background set nothing is invalidated.
     */
    public void setSTYLE_INDEX(int styleIndex) {
        this.styleIndex = styleIndex;
        layoutMeme(baseBitmap, topText, bottomText, styleIndex);

    }
    public StickerViewMeme(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initPaints();
    }

    public StickerViewMeme(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaints();
    }
    public void clearItems() {
        this.images.clear();
    }
    public Bitmap getBitmap() {
        return bitmap;
    }
    /**
     * Returns the live list; changes by the caller alter drawing and hit-testing directly.
     */
    public ArrayList<Object> getImages() {
        return images;
    }
    /**
     * Appends on top of existing items; the next layoutMeme call clears it again.
     */
    public void addItem(Object obj) {
        this.images.add(obj);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touch handling goes through touchHandler, built with this view as its
        // StickerEventListener.
        return touchHandler.onTouchEvent(event);
    }

    /**
     * In this view, onItemDrag follows a right-handle hit and onItemScale a left-handle hit, both
     * with true. onItemEdit follows a long press on a sticker, and onItemTouch any other release.
     */
    public interface OnActionListener {
        void onItemDrag(Object object,boolean drag);

        void onItemScale(Object object,boolean drag);
        /**
         * Only StickerItem instances reach this callback.
         */
        void onItemEdit(StickerItem object,TouchHandler.TouchState info);
        void onItemTouch(Object object,TouchHandler.TouchState info);

    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.actionListener = onActionListener;
    }
    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    /**
     * Changes only brushPaint, whose color starts as strokeColor.
     */
    public void setShareStickerColor(int color){
        brushPaint.setColor(color);
    }


}
