/*
 * Adapts Glide's resource-level Transformation to a simpler bitmap-in, bitmap-out hook that
 * subclasses implement. The public transform validates the requested size and resolves
 * SIZE_ORIGINAL to the source's own dimensions. It then calls the subclass hook with the pool and
 * the application context, and wraps any new result in a pooled resource.
 */
package app.glide.transform;

import com.bumptech.glide.load.engine.Resource;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.bumptech.glide.load.Transformation;

public abstract class BaseBitmapTransformation implements Transformation<Bitmap> {

    /**
     * Receives real pixel sizes, never Integer.MIN_VALUE, because the caller resolves that value
     * first. A subclass may return toTransform itself to leave the image unchanged.
     */
    protected abstract Bitmap transform(Context context, BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight);

    @Override
    public final Resource<Bitmap> transform(final Context context, final Resource<Bitmap> resource, final int outWidth, final int outHeight) {
        if (!com.bumptech.glide.util.Util.isValidDimensions(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height: " + outHeight + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }
        final BitmapPool pool = Glide.get(context).getBitmapPool();
        final Bitmap toTransform = resource.get();
        // Integer.MIN_VALUE requests the original size
        final int targetWidth = outWidth == Integer.MIN_VALUE ? toTransform.getWidth() : outWidth;
        final int targetHeight = outHeight == Integer.MIN_VALUE ? toTransform.getHeight() : outHeight;
        final Bitmap transformed = transform(context.getApplicationContext(), pool, toTransform, targetWidth, targetHeight);
        // If transform hands back the same bitmap, the original resource is returned unchanged. A
        // new bitmap is passed to BitmapResource.obtain together with the pool.
        return !toTransform.equals(transformed)? BitmapResource.obtain(transformed, pool): resource;
    }

    /**
     * Copies the source's density so the output draws at the same scale as the input. It is
     * package-private, so only code in this package can call it.
     */
    void copyDensity(final Bitmap source, final Bitmap target) {
        target.setDensity(source.getDensity());
    }
}
