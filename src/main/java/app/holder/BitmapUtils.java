/*
 * Builds ARGB_8888 bitmaps from a photo, a mask and a rectangle read from ViewConfig padding
 * getters. The mask methods draw the photo or a white fill at the origin, then draw the mask with
 * DST_IN, and clipRect limits all of it to the rectangle. Only pixels under opaque mask pixels
 * survive. The photo, the mask and the rectangle share one pixel space, since nothing is scaled
 * before clipping. scaleRegion moves the same rectangle into another bitmap's scale, and
 * drawRegionBox paints it black.
 */
package app.holder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import app.image.ImageUtils;
import app.image.ViewConfig;

public class BitmapUtils {

    /**
     * Returns a new ARGB_8888 silhouette with the input's size and only reads the input. Memory is
     * one int per pixel for the array plus the new bitmap, so a 1000 by 1000 input needs about 4
     * MB for the array alone.
     */
    public static Bitmap applyColor(Bitmap bitmap, int color) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0,0, bitmap.getWidth(), bitmap.getHeight());
        // iterate through every pixel
        for (int i = 0; i < pixels.length; i ++) {
            // any non-zero pixel takes the color
            if (pixels[i] != 0) {
                // The test is on the whole ARGB int, so a fully transparent pixel with leftover
                // color bits, such as 0x00000001, also takes the color; only an exact 0 stays
                // transparent.
                pixels[i] = color;
            } else {
                pixels[i] = 0;
            }
        }

        Bitmap bmpClip = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        bmpClip.setPixels(pixels, 0 , bitmap.getWidth(), 0, 0,
                bitmap.getWidth(), bitmap.getHeight());
        return bmpClip;
    }

    /**
     * Cuts the photo by the mask inside the region. The result has clip_bitmap's size and is
     * transparent outside the region and where the mask is transparent. Elsewhere it holds photo
     * pixels whose alpha is multiplied by the mask's alpha, so a mask alpha of 128 over an opaque
     * pixel leaves it about half transparent.
     */
    public static Bitmap clipToRegion(Bitmap photo_, Bitmap clip_bitmap, ViewConfig config) {
        Bitmap target_bitmap = Bitmap.createBitmap(clip_bitmap.getWidth(), clip_bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Log.e("RV", target_bitmap.getWidth() + " * " + target_bitmap.getHeight());

        Canvas canvas = new Canvas(target_bitmap);

        //Clip region
        RectF region = new RectF();
        // The edges pair up as left from getPaddingLeft, top from getPaddingRight, right from
        // getPaddingTop and bottom from getPaddingBottom. Every method here builds the region the
        // same way, so a change must be made in each to keep their regions identical.
        region.left = config.getPaddingLeft();
        region.top = config.getPaddingRight();
        region.right = config.getPaddingTop();
        region.bottom = config.getPaddingBottom();

        Log.e("RV", region.toString());
        canvas.save();

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        // DST_IN keeps what is already on the canvas and scales it by the source alpha, so the
        // next bitmap drawn with this paint acts as a mask, not an image.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        /*
          - Restrict drawing inside a rect region
        */
        canvas.clipRect(region);

        canvas.save();
        /* - 1. Draw image in rect region
             - 2. Draw mask from inside surrounding region
        */
        canvas.drawBitmap(photo_, 0, 0, null);
        // The photo must reach the canvas before the mask, because DST_IN over an empty
        // destination leaves nothing.
        canvas.drawBitmap(clip_bitmap, 0, 0, paint);

        canvas.restore();

        return target_bitmap;
    }

    /**
     * Returns a black bitmap with the size of bitmap, whose pixels are never read. The region
     * holds a white shape taken from temp_bitmap's opaque area, passed through
     * ImageUtils.createSoftGlow and drawn back into the region.
     */
    public static Bitmap fitCroppedToRect(Bitmap bitmap, Bitmap temp_bitmap, ViewConfig config) {
        Bitmap bmpClip = Bitmap.createBitmap(temp_bitmap.getWidth(), temp_bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        /*
            - Fit the clip within a rect region
        */
        Log.e("RV", bmpClip.getWidth() + " * " + bmpClip.getHeight());

        Canvas canvas = new Canvas(bmpClip);

        //Clip region
        RectF region = new RectF();
        region.left = config.getPaddingLeft();
        region.top = config.getPaddingRight();
        region.right = config.getPaddingTop();
        region.bottom = config.getPaddingBottom();

        Log.e("RV", region.toString());
        canvas.save();

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        /*
          - Restrict drawing inside a rect region
        */
        canvas.clipRect(region);

        canvas.save();
        /* - 1. Fill rect region with white
             - 2. Draw mask from inside surrounding region
        */
        canvas.drawColor(Color.WHITE);
        // After the white fill this DST_IN draw leaves white where temp_bitmap is opaque and
        // transparency where it is clear, all inside the region.
        canvas.drawBitmap(temp_bitmap, 0, 0, paint);

        canvas.restore();

        // The crop truncates the region to int, so a left of 10.7 becomes 10. Bitmap.createBitmap
        // throws IllegalArgumentException if the region reaches past bmpClip or has zero width or
        // height.
        Bitmap bmpGlow = ImageUtils.createSoftGlow(Bitmap.createBitmap(bmpClip, (int)region.left, (int)region.top ,(int)region.width() ,(int)region.height()));

        Bitmap target_bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Log.e("RV", bmpGlow.getWidth() + " * " + bmpGlow.getHeight());

        Canvas canvas1 = new Canvas(target_bitmap);
        canvas1.drawColor(Color.BLACK);
        // A null source rect with region as destination scales the whole glow bitmap to fill the
        // region, so any size change made by createSoftGlow is undone here.
        canvas1.drawBitmap(bmpGlow, null, region, null);

        // bmpGlow is recycled only after its pixels are drawn into target_bitmap; drawing a
        // recycled bitmap throws, so this line must stay after the draw.
        bmpGlow.recycle();

        return target_bitmap;
    }

    /**
     * Does the same masked cut as clipToRegion, then tints and crops it, so the result has the
     * region's size rather than inverseMask's.
     */
    public static Bitmap clipWithOverlay(Bitmap photo_, Bitmap inverseMask, ViewConfig config) {
        Bitmap bmp = Bitmap.createBitmap(inverseMask.getWidth(), inverseMask.getHeight(), Bitmap.Config.ARGB_8888);
        Log.e("RV", bmp.getWidth() + " * " + bmp.getHeight());

        Canvas canvas = new Canvas(bmp);

        RectF region = new RectF();
        region.left = config.getPaddingLeft();
        region.top = config.getPaddingRight();
        region.right = config.getPaddingTop();
        region.bottom = config.getPaddingBottom();

        Log.e("RV", region.toString());
        canvas.save();

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        /*
            - Restrict drawing inside a rect region
        */
        canvas.clipRect(region);

        canvas.save();
        /* - 1. Draw image in rect region
             - 2. Draw mask from inside surrounding region
        */
        canvas.drawBitmap(photo_, 0, 0, null);
        canvas.drawBitmap(inverseMask, 0, 0, paint);

        // This restore returns to the save taken after clipRect, so the tint below is still
        // limited to the region.
        canvas.restore();

        /*
            - Tint the clipped region red
        */
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        // With MULTIPLY each channel is the product of source and destination. Green and blue
        // become zero, red and alpha are scaled by about 200/255, and transparent pixels stay
        // transparent.
        paint.setColor(Color.argb(200, 255, 0, 0));
        canvas.drawRect(region, paint);

        /*
           ================================ Result clipped image ================================
        */

        canvas.restore();

        // The crop is bounded by bmp, so a region beyond inverseMask's size makes createBitmap
        // throw.
        return Bitmap.createBitmap(bmp, (int)region.left, (int)region.top ,(int)region.width() ,(int)region.height());
    }

    /**
     * Maps the config region from photo_ pixels into original's size and offsets it by cropRegion.
     * Example: original width 300 over photo width 200 gives scale 1.5. A getPaddingLeft of 15
     * becomes 22.5, truncated to 22; adding cropRegion.left 5.9, truncated to 5, gives a left of
     * 27.
     */
    public static RectF scaleRegion(Rect original, ViewConfig config, Bitmap photo_, RectF cropRegion) {
        // The float division does not throw, so a photo width of zero yields a non-finite scale
        // instead of an exception.
        double scale_x1 = (double)(original.width() * 1.0f/photo_.getWidth())*1.0;
        double region_x1 = scale_x1 * config.getPaddingTop();
        double region_x2 = scale_x1 * config.getPaddingLeft();

        double scale_y2 = (double)(original.height() * 1.0f/photo_.getHeight())*1.0;
        double region_y2 = scale_y2 * config.getPaddingBottom();
        double region_y1 = scale_y2 * config.getPaddingRight();

        // Right and bottom add cropRegion.right and cropRegion.bottom, and each term is truncated
        // to int on its own before the sum.
        return new RectF((int)region_x2 + (int)cropRegion.left, (int)region_y1 + (int)cropRegion.top,
                (int)region_x1 + (int)cropRegion.right, (int)region_y2 + (int)cropRegion.bottom);
    }

    /**
     * Returns a copy of resized_ with the region filled solid black; the default Paint style is
     * FILL, so the box is filled, not outlined.
     */
    public static Bitmap drawRegionBox(Bitmap resized_, ViewConfig config) {
        Bitmap bmp = Bitmap.createBitmap(resized_.getWidth(), resized_.getHeight(), Bitmap.Config.ARGB_8888);
        Log.e("RV", bmp.getWidth() + " * " + bmp.getHeight());

        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(resized_, 0, 0, null);

        RectF region = new RectF();
        region.left = config.getPaddingLeft();
        region.top = config.getPaddingRight();
        region.right = config.getPaddingTop();
        region.bottom = config.getPaddingBottom();

        Log.e("RV", region.toString());

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawRect(region, paint);
        return bmp;
    }
}
