/*
 * Holds a list of stickers over an optional background texture, plus free-hand strokes, draws
 * them, and exports them as an animated GIF. TouchHandler turns touches into calls back into this
 * view, which finds, moves, raises and releases items and forwards taps and drops to a
 * StickerActionListener. In free-hand mode touches bypass the handler and build strokes, kept in
 * paths with a redo stack in undonePaths. While animated stickers are flagged, each draw schedules
 * another 100 ms later, paused by isSaving. getFinalGifBitmap renders maxFrameCount frames
 * offscreen, then copies the file into the gallery.
 */
package com.km.cutpaste.stickerview;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import app.image.loader.AppPreferences;
import app.image.CameraFolderFinder;
import app.image.GifEncoder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.km.cutpaste.util.R;

import gesture.ProgressListener;

import segmentation.StoragePaths;

import ui.drawing.PaintedPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.image.ImageUtils;

/**
 * View that draws a background texture, stickers and free-hand strokes and can export them as a GIF.
 */
public class StickerViewFreeCollage extends View implements TouchHandler.StickerEventListener {
    private Context context;

    /**
     * Items in drawing order: the last element is drawn on top. Entries are expected to be
     * BitmapSticker, BitmapSticker2, StickerItem or AnimatedSticker; moveItem and fillState cast
     * anything else to one of these types and would throw.
     */
    private ArrayList<Object> images = new ArrayList<>();
    private TouchHandler touchHandler = new TouchHandler(this);
    private TouchHandler.TouchState touchState = new TouchHandler.TouchState();
    private boolean showTouchPoints = false;
    /**
     * Bit flags read by fillState: bit value 2 chooses between the flag passed before the averaged
     * scale and the one passed before the separate x and y scales, and bit value 1 sets the flag
     * passed before the rotation. The default 1 yields true, false, true.
     */
    private int selectionMode = 1;
    private Paint touchPaint = new Paint();
    public Paint brushPaint;
    public Path drawPath;
    /**
     * Finished strokes in drawing order; each carries its own copy of the brush paint.
     */
    public ArrayList<PaintedPath> paths;
    /**
     * Redo stack: undo pushes onto it, redo pops from it, and a newly finished stroke empties it.
     */
    private ArrayList<PaintedPath> undonePaths;
    /**
     * Recomputed on each draw from the texture's aspect ratio; only top and bottom are written, or
     * all four sides when the fitted height overflows the view.
     */
    public RectF clipRect = new RectF();
    /**
     * While this is null the texture is drawn as the background, both on screen and in the GIF.
     */
    private Bitmap bitmap;
    private Bitmap texture;
    /**
     * Drives the redraw loop in onDraw; set by setGifAdded and recomputed by hasGifs.
     */
    private boolean gifAdded;
    private boolean freeHandDrawMode;
    private int drawColor = Color.WHITE;
    private int brushSize = 10;
    private Bitmap frame;

    private boolean isSaving;
    private ProgressListener gifProgressListener;
    private StickerActionListener onTapListener;
    /**
     * Number of frames getFinalGifBitmap writes; with 0 the frame loop does not run.
     */
    private float maxFrameCount = 0;
    /**
     * Cleared when a stroke ends, an image is added or the texture is set; only setSaved sets it.
     */
    private boolean saved;
    /**
     * Previous touch point of the stroke being drawn, used as the control point of the next curve
     * segment.
     */
    private float lastX;
    private float lastY;

    /**
     * Chains through the two-argument constructor to the three-argument one, which creates the
     * brush and stroke lists; the later initSoftwareLayer call repeats the same layer setting.
     */
    public StickerViewFreeCollage(Context context) {
        this(context, null);
        this.context = context;
        initSoftwareLayer();

    }

    /**
     * Looks the type up from the path's extension; returns null when there is no extension or
     * MimeTypeMap does not know it.
     */
    private String getMimeType(String filePath) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        String mimeType = null;
        if (extension != null) {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            mimeType = myMime.getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    public StickerViewFreeCollage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        brushPaint = new Paint();
        brushPaint.setStrokeWidth(brushSize);
        brushPaint.setAntiAlias(true);
        brushPaint.setDither(true);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setColor(drawColor);

        drawPath = new Path();
        paths = new ArrayList<>();
        undonePaths = new ArrayList<>();
        initSoftwareLayer();

    }

    public StickerViewFreeCollage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initSoftwareLayer();
    }

    private void startStroke(MotionEvent event) {
        drawPath.reset();
        drawPath.moveTo(event.getX(), event.getY());
        lastX = event.getX();
        lastY = event.getY();

    }

    private void moveStroke(MotionEvent event) {
        // Smooths the stroke: the previous point becomes the control point and the curve ends
        // halfway to the new point. From (0,0) to (10,20) the segment ends at (5,10), so the path
        // trails the finger by half a step.
        drawPath.quadTo(lastX, lastY, (event.getX() + lastX) / 2, (event.getY() + lastY) / 2);
        lastX = event.getX();
        lastY = event.getY();
    }

    private void endStroke(MotionEvent event) {
        // Closes the half step left by moveStroke with a straight line to the last touch point.
        drawPath.lineTo(lastX, lastY);
        // The paint is copied so later setBrushSize or setDrawColor calls do not change strokes
        // already drawn.
        paths.add(new PaintedPath(drawPath, brushSize, drawColor, new Paint(brushPaint)));
        // A new stroke invalidates the redo history.
        undonePaths.clear();
        saved = false;
        // A new Path is needed because startStroke resets drawPath, which would otherwise erase
        // the path now held in paths.
        drawPath = new Path();
    }

    /**
     * Draws circles at up to two pointers with a drawn radius of 40 times the pressure, so
     * pressure 0.5 gives 20, and a line joining them when two are down.
     */
    private void drawTouchPoints(Canvas canvas) {
        if (touchState.isDown()) {
            touchPaint.setColor(0xFF00FF00);
            touchPaint.setStrokeWidth(1);
            touchPaint.setStyle(Paint.Style.STROKE);
            touchPaint.setAntiAlias(true);
            float[] xvals = touchState.getXs();
            float[] yvals = touchState.getYs();
            float[] pvals = touchState.getPressures();
            int n = touchState.getNumTouchPoints();
            int usableCount = Math.min(n, 2);
            for (int i = 0; i < usableCount; i++) {
                float radius = 20 * pvals[i];
                canvas.drawCircle(xvals[i], yvals[i], radius * 2, touchPaint);
            }
            if (usableCount == 2) {
                touchPaint.setStrokeWidth(2);
                canvas.drawLine(xvals[0], yvals[0], xvals[1], yvals[1],
                        touchPaint);
            }
        }
    }

    @Override
    public boolean moveItem(Object image, TouchHandler.DrawCallback drawCallback,
                             TouchHandler.TouchState touchState) {
        // Copies the handler's touch state so the touch-point overlay can draw it.
        this.touchState.set(touchState);
        boolean editApplied;

        // Each item applies the placement from drawCallback itself; the view redraws only when the
        // item reports a change.
        if (image instanceof StickerItem) {
            StickerItem item = (StickerItem) image;
            editApplied = item.applyPlacementFrom(drawCallback);
        } else if(image instanceof BitmapSticker) {
            BitmapSticker item = (BitmapSticker) image;
            editApplied = item.applyPlacementFrom(drawCallback);
        } else if(image instanceof AnimatedSticker) {
            AnimatedSticker item = (AnimatedSticker) image;
            editApplied = item.applyPlacementFrom(drawCallback);
        } else {
            // Any type not matched above is treated as BitmapSticker2.
            BitmapSticker2 item = (BitmapSticker2) image;
            editApplied = item.applyPlacementFrom(drawCallback);
        }

        if (editApplied)
            invalidate();
        return editApplied;
    }

    @Override
    public void bringToFront(Object image, TouchHandler.TouchState touchState) {
        this.touchState.set(touchState);
        if (image != null) {
            // Removing and re-adding moves the item to the end of the list, so it is drawn last
            // and found first by the top-down hit tests.
            images.remove(image);
            images.add(image);
        }
        invalidate();
    }

    @Override
    public void onItemReleased(Object image, TouchHandler.TouchState touchState) {
        // A release on an animated sticker's control is consumed as a GIF tap; only otherwise is
        // it reported as a drop. onTapListener must be set before touches arrive.
        if (!handleGifTouch(image, touchState)) {
            onTapListener.onItemDropped(image, touchState);
        }
    }

    @Override
    public Object findItemAt(TouchHandler.TouchState touchState) {
        // Searches top-down in two passes: BitmapSticker2 and StickerItem first, then
        // BitmapSticker and AnimatedSticker. A StickerItem at index 0 therefore wins over a
        // BitmapSticker at index 5 when both contain the point; null means nothing was hit.
        float x = touchState.getX();
        float y = touchState.getY();
        int n = images.size();

        for (int i = n - 1; i >= 0; i--) {
            Object sticker = images.get(i);
            if (sticker instanceof BitmapSticker2) {
                if (((BitmapSticker2) sticker).containsPoint(x, y))
                    return sticker;
            } else if (sticker instanceof StickerItem) {
                if (((StickerItem) sticker).containsPoint(x, y))
                    return sticker;
            }
        }
        for (int i = n - 1; i >= 0; i--) {
            Object sticker = images.get(i);
            if (sticker instanceof BitmapSticker) {
                if (((BitmapSticker) sticker).containsPoint(x, y))
                    return sticker;
            } else if (sticker instanceof AnimatedSticker) {
                if (((AnimatedSticker) sticker).containsPoint(x, y))
                    return sticker;
            }
        }
        return null;
    }

    @Override
    public void fillState(Object image, TouchHandler.DrawCallback callback) {

        // Passes the item's centre, averaged scale, separate scales and rotation with the flags
        // derived from selectionMode; scales 1.0 and 3.0 give an averaged value of 2.0. The four
        // branches differ only in the cast.
        if (image instanceof BitmapSticker2) {
            BitmapSticker2 item = (BitmapSticker2) image;
            callback.set(item.getCenterX(), item.getCenterY(),
                    (selectionMode & 2) == 0,
                    (item.getScaleX() + item.getScaleY()) / 2,
                    (selectionMode & 2) != 0,
                    item.getScaleX(),
                    item.getScaleY(),
                    (selectionMode & 1) != 0,
                    item.getRotation());
        } else if (image instanceof StickerItem) {
            StickerItem item = (StickerItem) image;
            callback.set(item.getCenterX(), item.getCenterY(),
                    (selectionMode & 2) == 0,
                    (item.getScaleX() + item.getScaleY()) / 2,
                    (selectionMode & 2) != 0,
                    item.getScaleX(),
                    item.getScaleY(),
                    (selectionMode & 1) != 0,
                    item.getRotation());
        } else if (image instanceof AnimatedSticker) {
            AnimatedSticker item = (AnimatedSticker) image;
            callback.set(item.getCenterX(), item.getCenterY(),
                    (selectionMode & 2) == 0,
                    (item.getScaleX() + item.getScaleY()) / 2,
                    (selectionMode & 2) != 0,
                    item.getScaleX(),
                    item.getScaleY(),
                    (selectionMode & 1) != 0,
                    item.getRotation());
        } else {
            BitmapSticker item = (BitmapSticker) image;
            callback.set(item.getCenterX(), item.getCenterY(),
                    (selectionMode & 2) == 0,
                    (item.getScaleX() + item.getScaleY()) / 2,
                    (selectionMode & 2) != 0,
                    item.getScaleX(),
                    item.getScaleY(),
                    (selectionMode & 1) != 0,
                    item.getRotation());
        }
    }

    public void removeImage(Object image) {
        images.remove(image);
        invalidate();
    }

    /**
     * Renders maxFrameCount frames into the app output folder, records the file, copies it into
     * the gallery and returns its path. When an exception stops the export partway, null is
     * returned.
     */
    public String getFinalGifBitmap() {
        GifEncoder gEncoder = new GifEncoder();
        String dirpath = StoragePaths.create(context).viewCreationOutputDir;
        gEncoder.setDelay(10);
        File fileGif;

        File dir = new File(dirpath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        fileGif = new File(dir, System.currentTimeMillis() + ".gif");

        FileOutputStream fos = null;
        FileInputStream inFile = null;
        OutputStream outFile = null;
        try {
            fileGif.createNewFile();

            fos = new FileOutputStream(fileGif);
            gEncoder.start(fos, -1, -1);

            // One offscreen bitmap the size of the view is reused for every frame and never
            // cleared between frames, so each frame is drawn over the previous one.
            Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas frameCanvas = new Canvas(bmp);
            int n = images.size();

            // Stays false only during the first pass; it is set true at the end of every pass.
            boolean firstTime = false;
            for (int j = 0; j < maxFrameCount;
                    j++) {


                if (bitmap == null) {
                    if (texture != null) {
                        float ratio;
                        // A 1000 by 500 texture gives ratio 2, so in a 1080 by 1920 view the
                        // fitted height is 540, and top and bottom both become 690.
                        ratio = texture.getWidth() * 1f / texture.getHeight() * 1f;
                        float height = (1f * getWidth()) / ratio;
                        clipRect.top = (getHeight() - height) / 2;
                        clipRect.bottom = (getHeight() - height) / 2;

                        // When the fitted height exceeds the view, the rectangle is reset to the
                        // full width with zero top and bottom.
                        if (height > 1f * getHeight()) {
                            clipRect.left = 0;
                            clipRect.right = getWidth();
                            clipRect.top = 0;
                            clipRect.bottom = 0;
                        }
                        // The texture itself is stretched over the whole view, whatever clipRect
                        // holds.
                        Rect rectTexture = new Rect(0, 0, getWidth(), getHeight());
                        frameCanvas.drawBitmap(texture, null, rectTexture, null);
                    }
                }

                for (int i = 0; i < n; i++) {
                    if (images.get(i) instanceof BitmapSticker) {
                        ((BitmapSticker) images.get(i)).draw(frameCanvas);
                    } else if (images.get(i) instanceof StickerItem) {
                        ((StickerItem) images.get(i)).draw(frameCanvas);
                    } else if (images.get(i) instanceof BitmapSticker2) {
                        ((BitmapSticker2) images.get(i)).draw(frameCanvas);
                    } else if (images.get(i) instanceof AnimatedSticker) {
                        AnimatedSticker sticker = (AnimatedSticker) images.get(i);
                        // On the first exported frame, wind the animation to its last frame
                        if (!firstTime) {
                            while (sticker.getGifDecoder().getFrameIndex() != sticker.getGifDecoder().getFrameCount() - 1) {
                                sticker.getGifDecoder().advance();
                            }
                        }
                        // Animated stickers draw into the bitmap directly rather than through
                        // frameCanvas, after the items before them in the list and before the
                        // strokes.
                        sticker.drawFrame(bmp);
                    }
                }
                // Stored strokes go on top of all items and the in-progress stroke last, matching
                // the order in onDraw.
                for (PaintedPath stroke : paths) {
                    frameCanvas.drawPath(stroke.getPath(), stroke.getPaint());
                }
                frameCanvas.drawPath(drawPath, brushPaint);
                gEncoder.addFrame(fos, bmp);
                if (gifProgressListener != null) {
                    // Progress is the zero-based frame index out of maxFrameCount, so 29 of 30 for
                    // the final frame.
                    gifProgressListener.onProgressChanged(j, maxFrameCount);

                }

                firstTime = true;

            }

            gEncoder.finish(fos);
            // Encoding is complete and the path is recorded before the gallery copy, so an
            // exception after this point still returns null while the file exists and is recorded.
            AppPreferences.addViewCreation(context, fileGif.getAbsolutePath());
            // Clears each animated sticker's recording flag once all frames are written.
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i) instanceof AnimatedSticker) {
                    ((AnimatedSticker) images.get(i)).recording = false;
                }
            }
            File albumFile = CameraFolderFinder.getCameraDir();
            if (!albumFile.exists()) {
                albumFile.mkdirs();
            }
            File newFile = new File(albumFile, fileGif.getName());

            Uri uri;
            // On Android 10 and later the copy goes through a new MediaStore entry under DCIM and
            // the app name; earlier versions write the file into the camera folder and register
            // its path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContext().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, newFile.getName());

                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(newFile.getAbsolutePath()));
                contentValues.put(MediaStore.Images.Media.ALBUM, getContext().getString(R.string.app_name));
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + getContext().getString(R.string.app_name));
                Uri imageUri = resolver.insert(MediaStore.Images.Media.getContentUri("external_primary"), contentValues);
                uri = imageUri;
                outFile = resolver.openOutputStream(imageUri);

            } else {
                outFile = new FileOutputStream(newFile);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, newFile.getPath());
                values.put(MediaStore.Images.Media.DATE_TAKEN, newFile.lastModified());
                getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // The content URI uses the authority package name plus .fileprovider, which has to
                // match a FileProvider declared for the app.
                uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", newFile);

            }


            inFile = new FileInputStream(fileGif);


            byte[] buf = new byte[1024];
            int len;
            // Copies the finished GIF in 1,024-byte chunks; the loop stops at the first read that
            // returns 0 or -1.
            while ((len = inFile.read(buf)) > 0) {
                outFile.write(buf, 0, len);
            }
            inFile.close();
            outFile.flush();
            outFile.close();
            // Notifies content observers of the gallery entry so it shows up without a rescan.
            getContext().getContentResolver().notifyChange(uri, null);


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success and failure, closing whichever of the three streams were opened.
            ImageUtils.closeQuietly(fos);
            ImageUtils.closeQuietly(inFile);
            ImageUtils.closeQuietly(outFile);
        }
        return fileGif.getAbsolutePath();
    }

    /**
     * Adds on top of the stack without redrawing; callers invalidate the view themselves.
     */
    public void addImage(Object drawable) {
        saved = false;
        images.add(drawable);
    }

    /**
     * Checks animated stickers top-down for a hit on their control and reports the first one as a
     * GIF tap with the palette flag true; returns whether any was hit.
     */
    public boolean handleGifTouch(Object image, TouchHandler.TouchState touchState) {
        float x = touchState.getX();
        float y = touchState.getY();
        int n = images.size();
        for (int i = n - 1; i >= 0; i--) {
            Object sticker = images.get(i);
            if (sticker instanceof AnimatedSticker) {
                if (((AnimatedSticker) sticker).isControlHit(x, y)) {
                    onTapListener.onGifTapped(sticker, touchState, true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when any AnimatedSticker is present and stores the answer in gifAdded, which
     * starts or stops the redraw loop. With an empty list gifAdded is left unchanged and its
     * previous value returned.
     */
    public boolean hasGifs() {
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i) instanceof AnimatedSticker) {
                gifAdded = true;
                break;
            } else {
                gifAdded = false;
            }

        }


        return gifAdded;

    }

    /**
     * Only BitmapSticker, StickerItem and AnimatedSticker count; a list holding just
     * BitmapSticker2 items gives false.
     */
    public boolean hasStickers() {
        boolean contains = false;
        for (Object drawable : images) {
            if (drawable instanceof BitmapSticker || drawable instanceof StickerItem || drawable instanceof AnimatedSticker) {
                contains = true;
                break;
            }
        }

        return contains;

    }

    /**
     * Lays out the most recently added item if it is a BitmapSticker, by its own layout when the
     * rect is null and inside the given rect otherwise. The list must not be empty.
     */
    public void updateLastSticker(Context context, RectF ratio) {
        Resources resources = context.getResources();
        int n = images.size();
        if (ratio == null) {
            if (images.get(n - 1) instanceof BitmapSticker) {
                ((BitmapSticker) images.get(n - 1)).updateLayout(resources);

            }
        } else {
            if (images.get(n - 1) instanceof BitmapSticker) {
                ((BitmapSticker) images.get(n - 1)).placeInRect(resources, ratio);

            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Same fitting as in the GIF export: clipRect gets the offsets while the texture is
        // stretched over the whole view.
        if (bitmap == null) {
            if (texture != null) {
                float ratio;
                ratio = texture.getWidth() * 1f / texture.getHeight() * 1f;
                float height = (1f * getWidth()) / ratio;
                clipRect.top = (getHeight() - height) / 2;
                clipRect.bottom = (getHeight() - height) / 2;

                if (height > 1f * getHeight()) {
                    clipRect.left = 0;
                    clipRect.right = getWidth();
                    clipRect.top = 0;
                    clipRect.bottom = 0;
                }
                Rect rectTexture = new Rect(0, 0, getWidth(), getHeight());
                canvas.drawBitmap(texture, null, rectTexture, null);
            }
        }


        int n = images.size();
        for (int i = 0; i < n; i++) {
            // Each item is drawn inside its own try, so a failing item is recorded and the rest
            // still draw.
            try {
                if (images.get(i) instanceof BitmapSticker) {
                    ((BitmapSticker) images.get(i)).draw(canvas);
                } else if (images.get(i) instanceof StickerItem) {
                    ((StickerItem) images.get(i)).draw(canvas);
                } else if (images.get(i) instanceof BitmapSticker2) {
                    ((BitmapSticker2) images.get(i)).draw(canvas);
                } else if (images.get(i) instanceof AnimatedSticker) {
                    ((AnimatedSticker) images.get(i)).draw(canvas);
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
        for (PaintedPath stroke : paths) {
            canvas.drawPath(stroke.getPath(), stroke.getPaint());
        }

        canvas.drawPath(drawPath, brushPaint);

        if (showTouchPoints)
            drawTouchPoints(canvas);
        // Keep redrawing while animated stickers are shown
        if (gifAdded && !isSaving)
            postInvalidateDelayed(100);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Free-hand mode takes every event and never reaches the touch handler, so items cannot be
        // moved while drawing. getAction() is compared whole, so multi-touch pointer actions match
        // no case but still cause a redraw.
        if (freeHandDrawMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startStroke(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveStroke(event);
                    break;
                case MotionEvent.ACTION_UP:
                    endStroke(event);
                    break;
            }
            invalidate();
            return true;
        } else {
            return touchHandler.onTouchEvent(event);
        }
    }

    @Override
    public void onItemSelected(Object image, TouchHandler.TouchState touchState) {
        // Forwards the selection; like the other callbacks it needs onTapListener set.
        onTapListener.onItemTapped(image, touchState);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getTexture() {
        return texture;
    }

    /**
     * Marks the collage unsaved but does not redraw.
     */
    public void setTexture(Bitmap texture) {
        saved = false;
        this.texture = texture;
    }

    public Bitmap getFrame() {
        return frame;
    }

    public void setFrame(Bitmap frame) {
        this.frame = frame;
    }

    /**
     * True starts the 100 ms redraw loop at the next draw; false stops it.
     */
    public void setGifAdded(boolean isAdded) {
        gifAdded = isAdded;
    }

    public void setOnTapListener(StickerActionListener onTapListener) {
        this.onTapListener = onTapListener;
    }

    /**
     * While set, onDraw stops scheduling redraws, so the animation is paused during export.
     */
    public void setIsSaving(boolean isSaving) {
        this.isSaving = isSaving;
    }

    public boolean getIsSaving() {
        return isSaving;
    }

    public void setGifSavingProgressListener(ProgressListener progressListener) {
        gifProgressListener = progressListener;
    }


    public void setFreHandDrawMode(boolean freeHandDrawMode) {
        this.freeHandDrawMode = freeHandDrawMode;
    }

    public void applyPaletteColors(Context context, boolean applyToLast, int[] colors) {
        Resources resources = context.getResources();
        int n = images.size();
        // Finds the first StickerItem that is selected or sits in the last slot. It then applies
        // the colors to that item.
        if (!applyToLast) {

            for (int i = 0; i < images.size(); i++) {
                if (images.get(i) instanceof StickerItem) {
                    if (((StickerItem) images.get(i)).isSelected() || images.size() == i + 1) {
                        if (i == 0) {
                            ((StickerItem) images.get(i)).placeWithPosition(resources, colors);

                        } else {
                            ((StickerItem) images.get(i)).placeWithPosition(resources, colors);

                        }
                        return;
                    }
                }
            }
        } else {
            // With applyToLast only the last item changes, and only if it is a StickerItem or
            // AnimatedSticker; the list must not be empty.
            if (images.get(n - 1) instanceof StickerItem)
                ((StickerItem) images.get(n - 1)).placeWithPosition(resources, colors);
            if (images.get(n - 1) instanceof AnimatedSticker) {
                ((AnimatedSticker) images.get(n - 1)).placeWithPosition(resources, colors);
            }

        }
    }

    /**
     * Moves the newest stroke onto the redo stack; does nothing when there are no strokes.
     */
    public void undo() {
        if (paths.size() > 0) {
            undonePaths.add(paths.remove(paths.size() - 1));
            invalidate();
        }
    }

    /**
     * Restores the most recently undone stroke; does nothing when the redo stack is empty.
     */
    public void redo() {
        if (undonePaths.size() > 0) {
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            invalidate();
        }
    }

    /**
     * Returns the list itself, so changes made by callers affect drawing and hit tests directly.
     */
    public ArrayList<Object> getImages() {
        return images;
    }

    /**
     * Applies to the in-progress stroke and later ones; finished strokes keep their own copied
     * paint.
     */
    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
        brushPaint.setStrokeWidth(brushSize);

        invalidate();
    }

    public void setDrawColor(int drawColor) {
        this.drawColor = drawColor;
        brushPaint.setColor(drawColor);

        invalidate();
    }

    public float getMaxFrameCount() {
        return maxFrameCount;
    }

    /**
     * Returns the stored value, which getFinalGifBitmap uses as its frame count.
     */
    public float setMaxFrameCount(float maxFrameCount) {
        this.maxFrameCount = maxFrameCount;
        return this.maxFrameCount;
    }

    @SuppressLint("NewApi")
    void initSoftwareLayer() {
        // Switches the view to a software layer, so its drawing is rendered in software rather
        // than by hardware acceleration.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Callbacks for taps, drops and animated-sticker control hits; the view invokes each without a
     * null check.
     */
    public interface StickerActionListener {
        void onItemTapped(Object image, TouchHandler.TouchState touchState);

        void onItemDropped(Object image, TouchHandler.TouchState touchState);

        void onGifTapped(Object animatedSticker, TouchHandler.TouchState touchState, boolean openPalette);
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }
}
