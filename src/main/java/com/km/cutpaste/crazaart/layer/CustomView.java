package com.km.cutpaste.crazaart.layer;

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
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.stickerview.BitmapSticker2;
import com.km.cutpaste.util.R;

import app.sticker2.BitmapSticker;
import app.sticker2.TextSticker;

import brush.DrawingLayer;

import app.callbacks.OnEnterExit;

import app.session.EditSession;

/**
 * Thumbnail of a single layer item. It is drawn scaled to fit the session canvas aspect over a
 * checkerboard, with an optional "Background" label and a red stroke when selected. A double tap
 * fires onEnter.
 */
public class CustomView extends View {
    private BitmapDrawable backgroundDrawable; // For transparency grid
    private Paint strokePaint; // For drawing stroke
    private boolean selected; // Whether the layer is selected
    private Object item; // The item to draw
    private Paint textPaint; // Paint for the label text
    private Paint labelBackgroundPaint; // Text background paint
    private boolean showBackground; // Background flag
    /**
     * Clears tapCount 500 ms after the first ACTION_DOWN of a sequence. The Handler runs on the
     * looper of the thread that built the view.
     */
    private Handler tapResetHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            tapCount = 0; // Reset tap count after delay
            return true;
        }
    });

    public CustomView(Context context) {
        super(context);
        initPaints(); // Initialize the paints
    }

    public void initPaints() {
        // Render in a software layer
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The checkerboard is decoded once, even if initPaints runs again.
        if (backgroundDrawable == null) {
            Bitmap checkboard = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
            backgroundDrawable = new BitmapDrawable(getContext().getResources(), checkboard);
            backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }

        // Initialize the paint for the label text
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(10 * this.getResources().getDisplayMetrics().density); // Scale by screen density

        // Initialize the label background paint
        labelBackgroundPaint = new Paint();
        labelBackgroundPaint.setColor(Color.parseColor("#a2000000")); // Semi-transparent background
        // This replaces the 0xa2 alpha from the parsed color, leaving an effective alpha of 100
        // out of 255.
        labelBackgroundPaint.setAlpha(100);
        labelBackgroundPaint.setStyle(Paint.Style.FILL);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Calculate the aspect ratio of the canvas
        float canvasRatio = EditSession.getInstance().getCanvasWidth() / EditSession.getInstance().getCanvasHeight();

        // Calculate the initial scale factor
        float scaleFactor = canvas.getHeight() / EditSession.getInstance().getCanvasHeight();

        // Calculate the rect for drawing the canvas
        RectF rect = new RectF(0, 0, canvas.getHeight() * canvasRatio, canvas.getHeight());

        // Check if the width exceeds the canvas width
        if (rect.width() > canvas.getWidth()) {
            canvasRatio = EditSession.getInstance().getCanvasHeight() / EditSession.getInstance().getCanvasWidth();
            rect = new RectF(0, 0, canvas.getWidth(), canvas.getWidth() * canvasRatio);
            scaleFactor = canvas.getWidth() / EditSession.getInstance().getCanvasWidth();
        }

        // Offset the rect to center it on the canvas
        rect.offsetTo(canvas.getWidth() / 2 - rect.centerX(), canvas.getHeight() / 2 - rect.centerY());

        // Get bounds for scaling and scaling matrix
        RectF bounds = new RectF(0, 0, EditSession.getInstance().getBounds().width(), EditSession.getInstance().getBounds().height());
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(scaleFactor, scaleFactor);
        scaleMatrix.mapRect(bounds);
        bounds.offsetTo(canvas.getWidth() / 2 - bounds.centerX(), canvas.getHeight() / 2 - bounds.centerY());

        // Save the canvas state
        canvas.save();

        // Set up a rounded rectangle path for clipping
        Path clipPath = new Path();
        clipPath.addRoundRect(bounds, 10, 10, Path.Direction.CW);
        canvas.clipPath(clipPath);

        // Draw the background drawable inside the bounds
        backgroundDrawable.setBounds(new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        backgroundDrawable.draw(canvas);

        // Scale the canvas and translate to the correct position
        canvas.scale(scaleFactor, scaleFactor, rect.left, rect.top);
        canvas.translate(rect.left, rect.top);

        // Draw the item on the canvas (handle different types of items)
        if (item != null) {
            // Any other item type is skipped, and only the background, label and stroke are drawn.
            if (item instanceof BitmapSticker) {
                ((BitmapSticker) item).draw(canvas);
            } else if (item instanceof TextSticker) {
                ((TextSticker) item).draw(canvas);
            } else if (item instanceof DrawingLayer) {
                ((DrawingLayer) item).draw(canvas);
            } else if (item instanceof BitmapSticker2) {
                ((BitmapSticker2) item).draw(canvas);
            }
        }

        // Restore the canvas state
        canvas.restore();

        // Draw the background and label text if needed
        if (showBackground) {
            canvas.save();
            // The clip is reapplied because the restore above dropped it.
            canvas.clipPath(clipPath);

            String label = "Background";
            float labelWidth = textPaint.measureText(label);

            // Draw the label background
            RectF labelRect = new RectF(bounds.left, bounds.bottom - textPaint.getTextSize() * 1.5f,
                    bounds.right, bounds.bottom);
            canvas.drawRect(labelRect, labelBackgroundPaint);

            // Draw the label text
            float textX = bounds.centerX() - labelWidth / 2;
            // The band is 1.5 text sizes tall and the baseline sits half a text size above the
            // bottom. At density 2 that is a 30 px band with the baseline 10 px up.
            float textY = bounds.bottom - textPaint.getTextSize() / 2;
            canvas.drawText(label, textX, textY, textPaint);

            canvas.restore();
        }

        // Draw the selection stroke if the item is selected
        if (selected) {
            // strokePaint exists only after setItem, so setItem must come before selection is
            // shown. The half-width inset keeps the centred stroke inside the bounds.
            bounds.inset(strokePaint.getStrokeWidth() / 2, strokePaint.getStrokeWidth() / 2);
            canvas.drawRoundRect(bounds, 10, 10, strokePaint);
        }
    }


    /**
     * Always returns true so ACTION_UP is delivered. UP with two or more downs in the window calls
     * onEnter; otherwise it calls onExit. That includes the first tap of a double tap.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (tapCount == 0) {
                    // Only the first down schedules the reset, so the 500 ms window is measured
                    // from that tap.
                    tapResetHandler.sendEmptyMessageDelayed(0, 500);
                }
                tapCount++;
                break;
            case MotionEvent.ACTION_UP:
                if (clickListener != null) {
                    if (tapCount >= 2) {
                        clickListener.onEnter();
                    } else {
                        clickListener.onExit();
                    }
                }
                break;
        }
        return true;
    }

    private int tapCount;
    private OnEnterExit clickListener;

    /**
     * The stroke paint is rebuilt on every call.
     */
    public void setItem(Object item) {
        // Set the item to be drawn
        this.item = item;

        // Initialize stroke paint for selected state
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.RED);
        strokePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density); // Scale by screen density
    }

    public void setLayerSelected(boolean selected) {
        // Set selection status and trigger redraw
        this.selected = selected;
        invalidate();
    }

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Unlike setLayerSelected, this does not invalidate, so the change appears on the next redraw.
     */
    public void setBackground(boolean show) {
        this.showBackground = show;
    }

    public void setCustomClickListener(OnEnterExit listener) {
        clickListener = listener;
    }
}
