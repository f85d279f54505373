package app.sticker2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.km.cutpaste.stickerview.PlacedSticker;
import com.km.cutpaste.stickerview.TouchHandler;

/**
 * A picture laid over the collage (drawn beneath the stickers). It is moved, scaled and rotated
 * by the collage's TouchHandler like a sticker, and can be fitted to cover the screen again.
 */
public class OverlayItem extends PlacedSticker {
    public OverlayItem(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }

    public boolean applyHolder(TouchHandler.DrawCallback holder) {
        return applyPlacementFrom(holder);
    }

    public boolean contains(float x, float y) {
        return containsPoint(x, y);
    }

    /** Fits the overlay to the whole display again, centred. */
    public void updateScreenSize(Resources resources) {
        readScreenSize(resources);
        fitToRect(resources, new RectF(0, 0, getScreenWidth(), getScreenHeight()));
    }
}
