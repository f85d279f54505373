/*
 * Decodes an image from a content Uri or a file path into a bitmap that fits a requested box,
 * keeping the aspect ratio. Each path first reads only the bounds, then decodes at a power-of-two
 * sample size from sampleSize, can turn the result upright by its EXIF orientation through rotate,
 * and finally shrinks it with fit. rotate and fit recycle their input whenever they return a new
 * bitmap, so only the returned bitmap may be used afterwards. An unreadable source gives null.
 */
package com.km.cutpaste.imaging;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes photos for the face and avatar screens: sampled down to fit a size (keeping the aspect
 * ratio), turned upright by their EXIF orientation.
 */
public class BitmapLoader {

    /** Longest side of a bitmap decoded without a size. */
    private static final int MAX_SIDE = 2048;

    /**
     * Decodes uri to fit within width x height; null when it can't be read.
     */
    public static Bitmap loadScaledBitmap(Context context, int width, int height, Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // A content stream can't be rewound, so each pass (bounds, pixels, EXIF) opens the Uri
            // again.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            // Non-positive sizes mean the bounds pass found no image it could decode.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, width, height);
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            // A missing or unreadable EXIF block is not an error; the image is then taken as
            // already upright.
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in != null) {
                    orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                }
            } catch (IOException | RuntimeException ignored) {
            }
            // The image is rotated before it is fitted, so the box is matched against the upright
            // sizes: a 4000x3000 photo tagged ROTATE_90 becomes 3000x4000 first.
            return fit(rotate(bitmap, orientation), width, height);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /** Decodes uri with its longest side at most 2048 pixels. */
    public static Bitmap load(Uri uri, Activity activity) {
        return loadScaledBitmap(activity, MAX_SIDE, MAX_SIDE, uri);
    }

    /**
     * Decodes the file at path to fit within width x height; with upright false the EXIF
     * orientation is ignored. options (may be null) gives decoding options such as the config.
     */
    public static Bitmap load(Activity activity, int width, int height, boolean upright, BitmapFactory.Options options, String path) {
        // A non-positive box or a path that is not a regular file gives null before any decoding.
        if (path == null || width <= 0 || height <= 0 || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        // A caller's options object is reused and changed here, since inJustDecodeBounds and
        // inSampleSize are overwritten on it.
        BitmapFactory.Options decode = options != null ? options : new BitmapFactory.Options();
        decode.inJustDecodeBounds = false;
        decode.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, width, height);
        Bitmap bitmap = BitmapFactory.decodeFile(path, decode);
        if (bitmap == null) {
            return null;
        }
        if (upright) {
            try {
                int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                bitmap = rotate(bitmap, orientation);
            } catch (IOException ignored) {
            }
        }
        return fit(bitmap, width, height);
    }

    /**
     * Doubles the sample size while halving once more still leaves both sides at or above the
     * request, so the decoded image is never smaller than asked. For 4000x3000 into 1000x1000: at
     * 2 it is 2000x1500; at 4 the height would be 750, so 2 is returned.
     */
    private static int sampleSize(int w, int h, int reqW, int reqH) {
        int sample = 1;
        while (w / (sample * 2) >= reqW && h / (sample * 2) >= reqH) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Only the three pure rotations are undone; any other tag, mirrored ones included, returns the
     * bitmap unchanged.
     */
    private static Bitmap rotate(Bitmap bitmap, int orientation) {
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back the same instance, and recycling that would destroy the
        // result.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Only ever shrinks, using the smaller of the two ratios. For 2000x1500 into 1000x1000 the
     * ratios are 0.5 and 0.667, so 0.5 gives 1000x750; a bitmap already inside the box is returned
     * as it is.
     */
    private static Bitmap fit(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        // The floor of 1 keeps a very thin side from rounding down to a zero size.
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
