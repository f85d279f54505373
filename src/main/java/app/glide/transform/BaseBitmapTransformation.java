package app.glide.transform;

import a2.v_2;

import android.content.Context;
import android.graphics.Bitmap;

import b2.d_2;

import com.bumptech.glide.Glide;

import h2.f_2;

import y1.l_2;

/**
 * Base for bitmap transformations. It resolves the requested size before delegating to transform.
 */
public abstract class BaseBitmapTransformation implements l_2<Bitmap> {

    /**
     * Subclasses receive concrete sizes. An Integer.MIN_VALUE request has already been replaced by
     * the source bitmap's dimension.
     */
    protected abstract Bitmap transform(Context context, d_2 pool, Bitmap toTransform, int outWidth, int outHeight);

    @Override
    public final v_2<Bitmap> a(final Context context, final v_2<Bitmap> resource, final int outWidth, final int outHeight) {
        // When this size check fails, the message reports both requested values.
        if (!t2.l_2.t(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height: " + outHeight + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }
        final d_2 pool = Glide.get(context).getBitmapPool();
        final Bitmap toTransform = resource.get();
        // Integer.MIN_VALUE requests the original size
        final int targetWidth = outWidth == Integer.MIN_VALUE ? toTransform.getWidth() : outWidth;
        final int targetHeight = outHeight == Integer.MIN_VALUE ? toTransform.getHeight() : outHeight;
        final Bitmap transformed = transform(context.getApplicationContext(), pool, toTransform, targetWidth, targetHeight);
        // If transform hands back the same bitmap, the original resource is returned unchanged. A
        // new bitmap is passed to f_2.e together with the pool.
        return !toTransform.equals(transformed)? f_2.e(transformed, pool): resource;
    }

    void copyDensity(final Bitmap source, final Bitmap target) {
        target.setDensity(source.getDensity());
    }
}
