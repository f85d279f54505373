package com.km.cutpaste.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that paints a background behind its image, so the transparent parts of a cut
 * show. Mode 2 is a grey and white checkerboard; mode 1 is a plain fill in the given colour
 * (callers pass -1, white); any other mode paints nothing. The background covers the area where
 * the image is drawn, or the whole view when there is no image.
 */
public class CheckerBoardView extends AppCompatImageView {

    public static final int MODE_NONE = 0;
    public static final int MODE_COLOR = 1;
    public static final int MODE_CHECKERBOARD = 2;

    private static final int LIGHT = Color.WHITE;
    private static final int DARK = 0xFFCCCCCC;

    private final Paint paint = new Paint();
    private final RectF area = new RectF();
    private int mode = MODE_NONE;
    private int color;
    private float cellSize;

    public CheckerBoardView(Context context) {
        super(context);
        init();
    }

    public CheckerBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckerBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        cellSize = 8 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Sets what is painted behind the image: MODE_CHECKERBOARD (2), MODE_COLOR (1) with the given
     * colour, or nothing. The colour is ignored in the other modes.
     */
    public void setBackgroundMode(int mode, int color) {
        this.mode = mode;
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mode == MODE_CHECKERBOARD || mode == MODE_COLOR) {
            imageArea(area);
            if (!area.isEmpty()) {
                canvas.save();
                canvas.clipRect(area);
                if (mode == MODE_COLOR) {
                    paint.setColor(color);
                    canvas.drawRect(area, paint);
                } else {
                    drawCheckerboard(canvas, area);
                }
                canvas.restore();
            }
        }
        super.onDraw(canvas);
    }

    private void drawCheckerboard(Canvas canvas, RectF r) {
        paint.setColor(LIGHT);
        canvas.drawRect(r, paint);
        paint.setColor(DARK);
        int row = 0;
        for (float y = r.top; y < r.bottom; y += cellSize, row++) {
            int col = 0;
            for (float x = r.left; x < r.right; x += cellSize, col++) {
                if (((row + col) & 1) == 1) {
                    canvas.drawRect(x, y, Math.min(x + cellSize, r.right), Math.min(y + cellSize, r.bottom), paint);
                }
            }
        }
    }

    /**
     * The on-screen rectangle of the image (its drawable bounds mapped by the image matrix, inside
     * the padding), or the padded view area when there is no image.
     */
    private void imageArea(RectF out) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        Drawable d = getDrawable();
        if (d != null && !d.getBounds().isEmpty()) {
            out.set(d.getBounds());
            if (getImageMatrix() != null) {
                getImageMatrix().mapRect(out);
            }
            out.offset(left, top);
            if (!out.intersect(left, top, right, bottom)) {
                out.setEmpty();
            }
        } else {
            out.set(left, top, right, bottom);
        }
    }
}
