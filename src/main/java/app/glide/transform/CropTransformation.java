/*
 * Crops a bitmap to a fixed size: it scales the image to cover the whole target, aligns it to the
 * top, centre or bottom, and clips what overflows. A width or height of 0 means the source's own
 * size. equals, hashCode and updateDiskCacheKey all read the same three fields, so instances with
 * equal settings match each other.
 */
package app.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

public class CropTransformation extends BaseBitmapTransformation {

    /**
     * ID feeds the bytes written in updateDiskCacheKey, so changing it changes every digest this class produces.
     */
    private static final String ID = "jp.wasabeef.glide.transformations.CropTransformation.1";

    private int width = 0;
    private int height = 0;
    private CropType cropType = CropType.TOP;

    public enum CropType {
        TOP,
        CENTER,
        BOTTOM
    }

    public CropTransformation(final int width, final int height, final CropType cropType) {
        this.width = width;
        this.height = height;
        this.cropType = cropType;
    }

    private float verticalOffset(final float scaledHeight) {
        switch(cropType) {
            case CENTER:
                return (height - scaledHeight) / 2;
            case BOTTOM:
                return height - scaledHeight;
            case TOP:
            default:
                return 0;
        }
    }

    @Override
    protected Bitmap transform(final Context context, final BitmapPool pool, final Bitmap toTransform, final int outWidth, final int outHeight) {
        width = width == 0 ? toTransform.getWidth() : width;
        height = height == 0 ? toTransform.getHeight() : height;

        // getConfig can return null, and ARGB_8888 is used in that case.
        final Bitmap.Config config = toTransform.getConfig() != null
                ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        final Bitmap bitmap = pool.get(width, height, config);
        bitmap.setHasAlpha(true);

        // The larger ratio is used so the image covers both dimensions. Example: source 100x200
        // into 100x100 gives scaleX 1, scaleY 0.5 and scale 1, so the scaled image is 100x200 with
        // left 0; top is 0 for TOP, -50 for CENTER and -100 for BOTTOM.
        final float scaleX = (float) width / toTransform.getWidth();
        final float scaleY = (float) height / toTransform.getHeight();
        final float scale = Math.max(scaleX, scaleY);
        final float scaledWidth = scale * toTransform.getWidth();
        final float scaledHeight = scale * toTransform.getHeight();
        final float left = (width - scaledWidth) / 2;
        final float top = verticalOffset(scaledHeight);
        final RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        copyDensity(toTransform, bitmap);

        final Canvas canvas = new Canvas(bitmap);
        // A null source rect draws the whole bitmap into targetRect; whatever falls outside the
        // canvas is clipped, which produces the crop.
        canvas.drawBitmap(toTransform, null, targetRect, null);

        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(final MessageDigest messageDigest) {
        messageDigest.update((ID + width + height + cropType).getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof CropTransformation) {
            final CropTransformation other = (CropTransformation) o;
            return other.width == width && other.height == height
                    && other.cropType == cropType;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, so equal instances hash equally. For example,
        // width 100, height 50 and CENTER add 10,000,000 + 50,000 + 10 to the constant.
        return -1462327117 + width * 100000 + height * 1000 + cropType.ordinal() * 10;
    }

    @Override
    public String toString() {
        return "CropTransformation(width=" + width + ", height=" + height + ", cropType=" + cropType + ")";
    }
}
