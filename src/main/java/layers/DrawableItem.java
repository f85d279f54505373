package layers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.km.cutpaste.stickerview.PlacedSticker;
import com.km.cutpaste.stickerview.TouchHandler;

/**
 * A strip of the mirror/duplicate screens: a picture placed into a frame rect, moved by the
 * view's TouchHandler, drawn with a border in its tint colour and a close icon at its top-right
 * corner. A saved picture holds the strips alone (setFramed(false) while it is drawn).
 */
public class DrawableItem extends PlacedSticker {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap closeIcon;
    private boolean framed = true;

    public DrawableItem(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4f);
        borderPaint.setColor(0);
    }

    public void setTintColor(int color) {
        borderPaint.setColor(color);
    }

    public void setCloseIcon(Bitmap closeIcon) {
        this.closeIcon = closeIcon;
    }

    public void setFramed(boolean framed) {
        this.framed = framed;
    }

    /** Places the item into rect, scaled to fit it. */
    public void init(Resources resources, Rect rect) {
        fitToRect(resources, new RectF(rect));
    }

    public boolean applyState(TouchHandler.DrawCallback state) {
        return applyPlacementFrom(state);
    }

    public boolean contains(float x, float y) {
        return containsPoint(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!framed) {
            return;
        }
        canvas.save();
        float cx = (getLeft() + getRight()) / 2f;
        float cy = (getTop() + getBottom()) / 2f;
        canvas.rotate((float) Math.toDegrees(getRotation()), cx, cy);
        if (borderPaint.getColor() != 0) {
            canvas.drawRect(getLeft(), getTop(), getRight(), getBottom(), borderPaint);
        }
        if (closeIcon != null) {
            float half = closeIcon.getWidth() / 2f;
            canvas.drawBitmap(closeIcon, getRight() - half, getTop() - half, null);
        }
        canvas.restore();
    }
}
