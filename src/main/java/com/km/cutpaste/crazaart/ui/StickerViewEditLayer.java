/*
 * Shows and edits the picture of one layer. The host passes the sticker through
 * setSelectedImageObject. applyAdjustment swaps the sticker's bitmap for a filtered copy of a
 * source bitmap the host keeps, redraws, and notifies the ViewUpdatedListener. onDraw ignores the
 * sticker's scene placement: it fits the bitmap into the view with the sticker's alpha.
 */
package com.km.cutpaste.crazaart.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.km.cutpaste.util.R;

import app.sticker2.BitmapSticker;
import imagefilter.ColorAdjustFilter;

/**
 * Work area of the layer image editor: the layer being edited, fitted and centred in the view over
 * a checkerboard, drawn with the layer's opacity.
 */
public class StickerViewEditLayer extends View {

    /** Told when an edit changed the layer's bitmap. */
    public interface ViewUpdatedListener {
        void onLayersChanged();
    }

    private BitmapSticker selectedImageObject;
    private ViewUpdatedListener viewUpdatedListener;
    private BitmapDrawable checkerboard;
    /**
     * One paint is reused for every draw; only its alpha is reset each time.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public StickerViewEditLayer(Context context) {
        super(context);
        init();
    }

    public StickerViewEditLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerViewEditLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Bitmap tile = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
        if (tile != null) {
            checkerboard = new BitmapDrawable(getResources(), tile);
            checkerboard.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    public void setSelectedImageObject(BitmapSticker sticker) {
        this.selectedImageObject = sticker;
        invalidate();
    }

    public BitmapSticker getSelectedImageObject() {
        return selectedImageObject;
    }

    public void setViewUpdatedListener(ViewUpdatedListener listener) {
        this.viewUpdatedListener = listener;
    }

    /**
     * Sets the layer's bitmap to the source with the adjustment applied (the source itself is not
     * changed, so repeated calls do not add up) and tells the listener.
     */
    public void applyAdjustment(Bitmap source, ColorAdjustFilter filter) {
        // With no layer, or a missing or recycled source, nothing changes and the listener is not
        // told.
        if (selectedImageObject == null || source == null || source.isRecycled()) {
            return;
        }
        // A null filter puts the source itself back, which undoes every adjustment.
        selectedImageObject.setBitmap(filter != null ? filter.apply(source) : source);
        invalidate();
        if (viewUpdatedListener != null) {
            viewUpdatedListener.onLayersChanged();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selectedImageObject == null || selectedImageObject.getBitmap() == null
                || selectedImageObject.getBitmap().isRecycled()) {
            return;
        }
        Bitmap bitmap = selectedImageObject.getBitmap();
        // The picture is fitted whole and centred. Example: a 1080x1500 view and a 2000x1000
        // bitmap give scale min(0.54, 1.5) = 0.54, so 1080x540 with the top at (1500 - 540) / 2 =
        // 480.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        RectF dst = new RectF((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
        if (checkerboard != null) {
            // The checkerboard covers only the picture's rectangle, so transparent parts of the
            // layer show as such while the rest of the view stays plain.
            checkerboard.setBounds((int) dst.left, (int) dst.top, (int) dst.right, (int) dst.bottom);
            checkerboard.draw(canvas);
        }
        paint.setAlpha(selectedImageObject.getAlpha());
        canvas.drawBitmap(bitmap, null, dst, paint);
    }
}
