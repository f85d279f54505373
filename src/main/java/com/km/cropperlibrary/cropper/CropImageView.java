/*
 * Keeps one downsampled bitmap, lays it out with imageMatrix according to the scale type, and
 * keeps a crop window in view coordinates that touch can move or resize inside imageRect.
 * windowInBitmap maps the window back through the inverted matrix, and getCropRect multiplies by
 * sampleSize to get original-file pixels. The worker threads change no fields; they post their
 * results through mainHandler, and the fields change there. A bitmap listed in cropSources is not
 * recycled when it is replaced; the crop that listed it recycles it when it finishes. layoutImage
 * has to run before resetWindow, because resetWindow reads imageRect.
 */
package com.km.cropperlibrary.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows an image with a movable, resizable crop window over it. The image is loaded and cropped
 * on a background thread; the results come back on the main thread through the two listeners.
 */
public class CropImageView extends View {

    /**
     * layoutImage turns each of these into a scale: CENTER 1, CENTER_CROP the larger of the two
     * fit ratios, CENTER_INSIDE the fit ratio capped at 1, and FIT_CENTER the smaller fit ratio.
     */
    public enum ScaleType { FIT_CENTER, CENTER, CENTER_CROP, CENTER_INSIDE }

    /**
     * Only the drawing reads the shape, for the shaded hole and the border; getCropRect and the
     * async crop always use the window's bounding rectangle.
     */
    public enum CropShape { RECTANGLE, OVAL }

    /**
     * With ON_TOUCH the thirds are drawn only while dragMode is nonzero, that is, while a touch
     * holds the window.
     */
    public enum Guidelines { OFF, ON_TOUCH, ON }

    /**
     * Runs on the main thread, only for the most recent Uri request; error is set when opening,
     * decoding or closing the stream failed.
     */
    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    /**
     * Runs on the main thread; bitmap is null with an IllegalStateException when there was no
     * image, or null with the thrown exception when the crop failed.
     */
    public interface OnGetCroppedImageCompleteListener {
        void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error);
    }

    /** Longest side, in pixels, of the decoded image. */
    private static final int MAX_DECODE_SIZE = 2048;
    /**
     * Smallest side, in dp, that an edge drag may leave; it is multiplied by density, so at
     * density 2 it is 84 px.
     */
    private static final float MIN_WINDOW_DP = 42;
    /**
     * Distance in dp within which a touch grabs an edge; the edge bands also reach this far past
     * the window's corners.
     */
    private static final float HANDLE_TOUCH_DP = 24;

    /**
     * Workers post their results here, so bitmap, cropSources and loading only change on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Maps bitmap pixels to view pixels; it is rebuilt by layoutImage and inverted by
     * windowInBitmap.
     */
    private final Matrix imageMatrix = new Matrix();
    /**
     * The image's on-screen bounds, clipped to the padded view; every drag clamps the window to
     * this.
     */
    private final RectF imageRect = new RectF();
    /**
     * The crop window in view coordinates; windowInBitmap converts it to bitmap pixels.
     */
    private final RectF window = new RectF();
    private final float density;

    /**
     * The image that is shown and cropped; after rotateImage this is the rotated copy.
     */
    private Bitmap bitmap;
    /** Bitmaps that background crops still read; one entry per running crop. */
    private final List<Bitmap> cropSources = new ArrayList<>();
    /** Decoded pixels times this give the pixels of the original file. */
    private int sampleSize = 1;
    /**
     * The most recent request; a load finishing for any other Uri is dropped.
     */
    private Uri imageUri;
    /**
     * Every load or crop start sets this and every completion clears it; it only controls the
     * spinner.
     */
    private boolean loading;

    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private CropShape cropShape = CropShape.RECTANGLE;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    /**
     * Read only while fixAspectRatio is true; setAspectRatio keeps both values positive.
     */
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean fixAspectRatio;
    private boolean showCropOverlay = true;
    private boolean showProgressBar = true;
    private boolean autoZoomEnabled = true;
    private int maxZoom = 4;

    private OnSetImageUriCompleteListener setImageUriCompleteListener;
    private OnGetCroppedImageCompleteListener getCroppedImageCompleteListener;

    /** Which part of the window a touch holds: 0 none, 1 move, else a combination of edges. */
    private int dragMode;
    /**
     * Powers of two, so corners combine, for example LEFT | TOP = 6; they never collide with the
     * move value 1.
     */
    private static final int LEFT = 2, TOP = 4, RIGHT = 8, BOTTOM = 16;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    /**
     * Stroke widths are scaled by density, so at density 2 the border is 4 px, the guides 2 px and
     * the spinner 6 px.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(0xAAFFFFFF);
        guidePaint.setStrokeWidth(density);
        shadePaint.setColor(0xB0000000);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStrokeWidth(3 * density);
    }

    // ---- image loading ----

    /** Decodes the image of the Uri in the background, then resets the crop window. */
    public void setImageUriAsync(final Uri uri) {
        // A null Uri still replaces imageUri, so any pending load becomes stale and is dropped,
        // while the shown bitmap stays.
        imageUri = uri;
        if (uri == null) {
            return;
        }
        loading = true;
        invalidate();
        // The worker holds only the application context.
        final Context context = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                int sample = 1;
                Exception error = null;
                try {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    // The first pass reads only the dimensions, to choose the sample size before
                    // any pixels are allocated.
                    bounds.inJustDecodeBounds = true;
                    InputStream in = context.getContentResolver().openInputStream(uri);
                    BitmapFactory.decodeStream(in, null, bounds);
                    if (in != null) in.close();
                    // Doubles until both sides fit, using integer division: for 5000x3000, 5000 >
                    // 2048 gives 2, 2500 > 2048 gives 4, and 1250 fits, so sample is 4. If the
                    // size is unreadable (-1), sample stays at 1.
                    while (bounds.outWidth / sample > MAX_DECODE_SIZE || bounds.outHeight / sample > MAX_DECODE_SIZE) {
                        sample *= 2;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = sample;
                    in = context.getContentResolver().openInputStream(uri);
                    decoded = BitmapFactory.decodeStream(in, null, options);
                    if (in != null) in.close();
                    if (decoded == null) {
                        error = new Exception("Failed to decode image: " + uri);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = decoded;
                final int resultSample = sample;
                final Exception resultError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        // Compares with the latest request; a stale bitmap is recycled instead of
                        // shown, and it is not reported.
                        boolean current = uri.equals(imageUri);
                        if (result != null && current) {
                            setBitmapInternal(result, resultSample);
                        } else if (result != null) {
                            result.recycle();
                        }
                        invalidate();
                        // A load replaced by a newer request is not reported; the newer one is.
                        if (setImageUriCompleteListener != null && current) {
                            setImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, resultError);
                        }
                    }
                });
            }
        }).start();
    }

    private void setBitmapInternal(Bitmap newBitmap, int sample) {
        // The old bitmap is kept alive while a running crop still reads it; that crop's completion
        // recycles it.
        if (bitmap != null && bitmap != newBitmap && !cropSources.contains(bitmap)) {
            bitmap.recycle();
        }
        bitmap = newBitmap;
        sampleSize = sample;
        // layoutImage must come first, because resetWindow sizes the window from the imageRect it
        // computes.
        layoutImage();
        resetWindow();
    }

    /** Turns the image by the given degrees (a multiple of 90) and resets the crop window. */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        setBitmapInternal(rotated, sampleSize);
        invalidate();
    }

    // ---- cropping ----

    /** The crop window in pixels of the original image. */
    public Rect getCropRect() {
        if (bitmap == null) {
            return null;
        }
        RectF inBitmap = windowInBitmap();
        return new Rect(Math.round(inBitmap.left * sampleSize), Math.round(inBitmap.top * sampleSize),
                Math.round(inBitmap.right * sampleSize), Math.round(inBitmap.bottom * sampleSize));
    }

    /**
     * The window is mapped back through the inverse of imageMatrix, then clamped so it never
     * extends past the bitmap; bitmap must not be null.
     */
    private RectF windowInBitmap() {
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        RectF inBitmap = new RectF(window);
        inverse.mapRect(inBitmap);
        inBitmap.left = Math.max(0, inBitmap.left);
        inBitmap.top = Math.max(0, inBitmap.top);
        inBitmap.right = Math.min(bitmap.getWidth(), inBitmap.right);
        inBitmap.bottom = Math.min(bitmap.getHeight(), inBitmap.bottom);
        return inBitmap;
    }

    /** Cuts the window out of the image in the background and reports it to the listener. */
    public void getCroppedImageAsync() {
        if (bitmap == null) {
            if (getCroppedImageCompleteListener != null) {
                getCroppedImageCompleteListener.onGetCroppedImageComplete(this, null,
                        new IllegalStateException("No image to crop"));
            }
            return;
        }
        final Bitmap source = bitmap;
        final RectF area = windowInBitmap();
        // One entry per running crop; duplicates are allowed, so two crops of the same bitmap each
        // keep it alive.
        cropSources.add(source);
        loading = true;
        invalidate();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap cropped = null;
                Exception error = null;
                try {
                    // Left and top are floored; width and height are rounded, capped to the
                    // remaining pixels and at least 1. Example: left 10.7 with width 99.6 gives
                    // left 10, width 100; with a source 105 wide the width becomes min(95, 100) =
                    // 95.
                    int left = (int) Math.floor(area.left);
                    int top = (int) Math.floor(area.top);
                    int width = Math.max(1, Math.min(source.getWidth() - left, Math.round(area.width())));
                    int height = Math.max(1, Math.min(source.getHeight() - top, Math.round(area.height())));
                    cropped = Bitmap.createBitmap(source, left, top, width, height);
                    // createBitmap may hand back the source itself when the area covers all of it;
                    // a copy is made because the source can be recycled later.
                    if (cropped == source) {
                        cropped = source.copy(source.getConfig(), true);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = cropped;
                final Exception resultError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        // One entry is removed; the source is recycled only if it is no longer
                        // shown and no other crop still lists it.
                        cropSources.remove(source);
                        if (source != bitmap && !cropSources.contains(source) && !source.isRecycled()) {
                            source.recycle();
                        }
                        invalidate();
                        if (getCroppedImageCompleteListener != null) {
                            getCroppedImageCompleteListener.onGetCroppedImageComplete(CropImageView.this, result, resultError);
                        }
                    }
                });
            }
        }).start();
    }

    // ---- layout and drawing ----

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A size change re-lays the image out and resets the window, so the user's window is
        // discarded.
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap != null) {
            layoutImage();
            resetWindow();
        }
    }

    /**
     * Example for FIT_CENTER, with a 1000x800 view, no padding and a 2000x1000 bitmap: fit =
     * min(0.5, 0.8) = 0.5, the image is scaled to 1000x500 and shifted down (800 - 500) / 2 = 150,
     * so imageRect is (0, 150, 1000, 650).
     */
    private void layoutImage() {
        imageMatrix.reset();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        float fit = Math.min(viewW / bitmap.getWidth(), viewH / bitmap.getHeight());
        float scale;
        switch (scaleType) {
            case CENTER:
                scale = 1f;
                break;
            case CENTER_CROP:
                scale = Math.max(viewW / bitmap.getWidth(), viewH / bitmap.getHeight());
                break;
            case CENTER_INSIDE:
                scale = Math.min(1f, fit);
                break;
            default:
                scale = fit;
                break;
        }
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(getPaddingLeft() + (viewW - bitmap.getWidth() * scale) / 2f,
                getPaddingTop() + (viewH - bitmap.getHeight() * scale) / 2f);
        imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(imageRect);
        // The window must stay over the visible part of the image.
        imageRect.intersect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
    }

    /** Puts the window over the image: 80% of it, with the fixed ratio when one is set. */
    private void resetWindow() {
        if (imageRect.isEmpty()) {
            return;
        }
        float w = imageRect.width() * 0.8f;
        float h = imageRect.height() * 0.8f;
        if (fixAspectRatio) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        window.set(imageRect.centerX() - w / 2f, imageRect.centerY() - h / 2f,
                imageRect.centerX() + w / 2f, imageRect.centerY() + h / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, imageMatrix, imagePaint);
            if (showCropOverlay && !window.isEmpty()) {
                drawOverlay(canvas);
            }
        }
        // The spinner is drawn even when there is no bitmap yet: a fixed 270-degree arc of radius
        // 16 dp at the view's centre.
        if (loading && showProgressBar) {
            float r = 16 * density;
            canvas.drawArc(new RectF(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r,
                    getHeight() / 2f + r), 0, 270, false, progressPaint);
        }
    }

    private void drawOverlay(Canvas canvas) {
        Path outside = new Path();
        // With even-odd filling, the area covered by both imageRect and the window stays unfilled,
        // so the shade covers only the image outside the window.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(imageRect, Path.Direction.CW);
        if (cropShape == CropShape.OVAL) {
            outside.addOval(window, Path.Direction.CW);
        } else {
            outside.addRect(window, Path.Direction.CW);
        }
        canvas.drawPath(outside, shadePaint);
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && dragMode != 0)) {
            float thirdW = window.width() / 3f;
            float thirdH = window.height() / 3f;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(window.left + thirdW * i, window.top, window.left + thirdW * i, window.bottom, guidePaint);
                canvas.drawLine(window.left, window.top + thirdH * i, window.right, window.top + thirdH * i, guidePaint);
            }
        }
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(window, borderPaint);
        } else {
            canvas.drawRect(window, borderPaint);
        }
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || !showCropOverlay) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = hitTest(x, y);
                lastX = x;
                lastY = y;
                getParent().requestDisallowInterceptTouchEvent(dragMode != 0);
                invalidate();
                return dragMode != 0;
            case MotionEvent.ACTION_MOVE:
                if (dragMode != 0) {
                    dragWindow(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /**
     * A touch within slop of an edge sets that edge's flag, so a corner touch sets two flags; a
     * touch inside the window with no edge near it sets move (1), and 0 means a miss. At density 2
     * the slop is 48 px.
     */
    private int hitTest(float x, float y) {
        float slop = HANDLE_TOUCH_DP * density;
        int mode = 0;
        boolean inY = y > window.top - slop && y < window.bottom + slop;
        boolean inX = x > window.left - slop && x < window.right + slop;
        if (inY && Math.abs(x - window.left) < slop) mode |= LEFT;
        if (inY && Math.abs(x - window.right) < slop) mode |= RIGHT;
        if (inX && Math.abs(y - window.top) < slop) mode |= TOP;
        if (inX && Math.abs(y - window.bottom) < slop) mode |= BOTTOM;
        if (mode == 0 && window.contains(x, y)) mode = 1;
        return mode;
    }

    private void dragWindow(float dx, float dy) {
        if (dragMode == 1) {
            // A move clamps the offset so the window stays inside imageRect: with window.left 10
            // px right of imageRect.left, a dx of -30 becomes -10.
            dx = Math.max(imageRect.left - window.left, Math.min(imageRect.right - window.right, dx));
            dy = Math.max(imageRect.top - window.top, Math.min(imageRect.bottom - window.bottom, dy));
            window.offset(dx, dy);
            return;
        }
        float min = MIN_WINDOW_DP * density;
        RectF next = new RectF(window);
        // Each dragged edge is clamped both to the image and to at least min from the opposite
        // edge.
        if ((dragMode & LEFT) != 0) next.left = Math.max(imageRect.left, Math.min(next.right - min, next.left + dx));
        if ((dragMode & RIGHT) != 0) next.right = Math.min(imageRect.right, Math.max(next.left + min, next.right + dx));
        if ((dragMode & TOP) != 0) next.top = Math.max(imageRect.top, Math.min(next.bottom - min, next.top + dy));
        if ((dragMode & BOTTOM) != 0) next.bottom = Math.min(imageRect.bottom, Math.max(next.top + min, next.bottom + dy));
        // With a fixed ratio, a drag that includes a side edge sets the height from the new width,
        // anchored at the bottom when the top is dragged and at the top otherwise; a pure top or
        // bottom drag sets the width from the left edge. A result that leaves the image rejects
        // the whole step.
        if (fixAspectRatio) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            boolean horizontal = (dragMode & (LEFT | RIGHT)) != 0;
            if (horizontal) {
                float h = next.width() / ratio;
                if ((dragMode & TOP) != 0) next.top = next.bottom - h; else next.bottom = next.top + h;
            } else {
                float w = next.height() * ratio;
                next.right = next.left + w;
            }
            // A window that no longer fits the image keeps its previous size.
            if (next.left < imageRect.left || next.top < imageRect.top
                    || next.right > imageRect.right || next.bottom > imageRect.bottom) {
                return;
            }
        }
        window.set(next);
    }

    // ---- settings ----

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        setImageUriCompleteListener = listener;
    }

    public void setOnGetCroppedImageCompleteListener(OnGetCroppedImageCompleteListener listener) {
        getCroppedImageCompleteListener = listener;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        // Only a real change re-lays out the image, so setting the same type keeps the user's
        // window.
        if (scaleType != null && scaleType != this.scaleType) {
            this.scaleType = scaleType;
            layoutImage();
            resetWindow();
            invalidate();
        }
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    public void setCropShape(CropShape cropShape) {
        if (cropShape != null) {
            this.cropShape = cropShape;
            invalidate();
        }
    }

    public Guidelines getGuidelines() {
        return guidelines;
    }

    public void setGuidelines(Guidelines guidelines) {
        if (guidelines != null) {
            this.guidelines = guidelines;
            invalidate();
        }
    }

    public Pair<Integer, Integer> getAspectRatio() {
        return new Pair<>(aspectRatioX, aspectRatioY);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        // A ratio needs two positive sides; anything else keeps the current ratio.
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            return;
        }
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        // A new ratio resets the window only when the ratio is in force.
        if (fixAspectRatio) {
            resetWindow();
            invalidate();
        }
    }

    public boolean isFixAspectRatio() {
        return fixAspectRatio;
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        // Toggling resets the window in both directions, so unfixing it also restores the 80%
        // default.
        if (this.fixAspectRatio != fixAspectRatio) {
            this.fixAspectRatio = fixAspectRatio;
            resetWindow();
            invalidate();
        }
    }

    public boolean isShowCropOverlay() {
        return showCropOverlay;
    }

    public void setShowCropOverlay(boolean showCropOverlay) {
        this.showCropOverlay = showCropOverlay;
        invalidate();
    }

    public boolean isShowProgressBar() {
        return showProgressBar;
    }

    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
        invalidate();
    }

    /** Kept with the other settings; this view shows the whole image and does not zoom. */
    public boolean isAutoZoomEnabled() {
        return autoZoomEnabled;
    }

    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        this.autoZoomEnabled = autoZoomEnabled;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(int maxZoom) {
        if (maxZoom > 0) {
            this.maxZoom = maxZoom;
        }
    }
}
