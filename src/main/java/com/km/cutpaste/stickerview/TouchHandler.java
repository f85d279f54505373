package com.km.cutpaste.stickerview;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Multitouch controller of the sticker canvases. One finger drags the item under it; a second
 * finger pinches (scale), spreads per axis (scaleX/scaleY) and twists (rotation, in radians)
 * it, all relative to where the gesture started. The view answers through
 * {@link StickerEventListener}: it finds the item under the finger, reports the item's current
 * centre/scale/angle into a {@link DrawCallback}, and applies the new one.
 */
public class TouchHandler {

    /** The view that owns the items. */
    public interface StickerEventListener {
        /** The topmost item under {@link TouchState#getX()}, {@link TouchState#getY()}, or null. */
        Object findItemAt(TouchState touchState);

        /** Writes the item's current centre, scale and angle, and which of them may change. */
        void fillState(Object item, DrawCallback state);

        /** Applies a new centre, scale and angle; returns whether the item took it. */
        boolean moveItem(Object item, DrawCallback state, TouchState touchState);

        /** Called with the item when a gesture takes it, and with null when the gesture ends. */
        void bringToFront(Object item, TouchState touchState);

        /** Called when the first finger goes down, with the item under it or null. */
        default void onItemSelected(Object item, TouchState touchState) {
        }

        /** Called when the last finger is lifted, with the item of the gesture or null. */
        default void onItemReleased(Object item, TouchState touchState) {
        }

        /** Called when one finger rests on an item for the long-press time without moving. */
        default void onItemLongPress(Object item, TouchState touchState) {
        }
    }

    /** Centre, scale and angle of an item, and which of them a gesture may change. */
    public static class DrawCallback {
        private float xOff, yOff, scale = 1f, scaleX = 1f, scaleY = 1f, angle;
        private boolean updateScale, updateScaleXY, updateAngle;

        public void set(float xOff, float yOff, boolean updateScale, float scale,
                        boolean updateScaleXY, float scaleX, float scaleY,
                        boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.updateScale = updateScale;
            this.scale = scale == 0f ? 1f : scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX == 0f ? 1f : scaleX;
            this.scaleY = scaleY == 0f ? 1f : scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        /** Rotation in radians. */
        public float getAngle() {
            return angle;
        }
    }

    /** The fingers of one touch event (at most two are tracked). */
    public static class TouchState {
        private static final int MAX_POINTS = 2;
        private final float[] xs = new float[MAX_POINTS];
        private final float[] ys = new float[MAX_POINTS];
        private final float[] pressures = new float[MAX_POINTS];
        private int numPoints;
        private boolean down;
        private int action;
        private long eventTime;

        public void set(TouchState other) {
            if (other == null || other == this) {
                return;
            }
            System.arraycopy(other.xs, 0, xs, 0, MAX_POINTS);
            System.arraycopy(other.ys, 0, ys, 0, MAX_POINTS);
            System.arraycopy(other.pressures, 0, pressures, 0, MAX_POINTS);
            numPoints = other.numPoints;
            down = other.down;
            action = other.action;
            eventTime = other.eventTime;
        }

        /** Reads the event; on a pointer going up that pointer is left out. */
        void read(MotionEvent event) {
            action = event.getActionMasked();
            eventTime = event.getEventTime();
            int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            numPoints = 0;
            for (int i = 0; i < event.getPointerCount() && numPoints < MAX_POINTS; i++) {
                if (i == lifted) {
                    continue;
                }
                xs[numPoints] = event.getX(i);
                ys[numPoints] = event.getY(i);
                pressures[numPoints] = event.getPressure(i);
                numPoints++;
            }
            down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL
                    && numPoints > 0;
        }

        public boolean isDown() {
            return down;
        }

        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getNumTouchPoints() {
            return numPoints;
        }

        /** The finger, or the midpoint of two fingers. */
        public float getX() {
            return numPoints > 1 ? (xs[0] + xs[1]) / 2f : xs[0];
        }

        public float getY() {
            return numPoints > 1 ? (ys[0] + ys[1]) / 2f : ys[0];
        }

        boolean isMultiTouch() {
            return numPoints > 1;
        }

        float getSpanX() {
            return numPoints > 1 ? Math.abs(xs[1] - xs[0]) : 0f;
        }

        float getSpanY() {
            return numPoints > 1 ? Math.abs(ys[1] - ys[0]) : 0f;
        }

        float getSpan() {
            return numPoints > 1 ? (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]) : 0f;
        }

        float getFingerAngle() {
            return numPoints > 1 ? (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]) : 0f;
        }
    }

    /** Below this finger distance (px) a pinch does not change the scale, to avoid jumps. */
    private static final float MIN_SPAN = 30f;
    /** A finger that moves less than this (px) still counts as resting, for the long press. */
    private static final float TOUCH_SLOP = 10f;

    private final StickerEventListener listener;
    private final TouchState current = new TouchState();
    private final DrawCallback startPos = new DrawCallback();
    private final DrawCallback newPos = new DrawCallback();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Object selected;
    private boolean moved;
    private float downX, downY;
    private float startX, startY, startSpan, startSpanX, startSpanY, startFingerAngle;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (selected != null && !moved && current.isDown() && !current.isMultiTouch()) {
                listener.onItemLongPress(selected, current);
            }
        }
    };

    public TouchHandler(StickerEventListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        current.read(event);
        switch (current.action) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                downX = current.getX();
                downY = current.getY();
                selected = listener.findItemAt(current);
                listener.onItemSelected(selected, current);
                if (selected != null) {
                    anchor();
                    listener.bringToFront(selected, current);
                    handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The number of fingers changed: restart the gesture from the item's state now.
                moved = true;
                handler.removeCallbacks(longPress);
                if (selected != null) {
                    anchor();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(current.getX() - downX, current.getY() - downY) > TOUCH_SLOP) {
                    moved = true;
                    handler.removeCallbacks(longPress);
                }
                if (selected != null) {
                    drag();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                Object item = selected;
                selected = null;
                if (item != null) {
                    listener.bringToFront(null, current);
                }
                if (current.action == MotionEvent.ACTION_UP) {
                    listener.onItemReleased(item, current);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Records the item's state and the fingers as the start of the gesture. */
    private void anchor() {
        listener.fillState(selected, startPos);
        startX = current.getX();
        startY = current.getY();
        startSpan = Math.max(current.getSpan(), MIN_SPAN);
        startSpanX = Math.max(current.getSpanX(), MIN_SPAN);
        startSpanY = Math.max(current.getSpanY(), MIN_SPAN);
        startFingerAngle = current.getFingerAngle();
    }

    /** Moves the item with the fingers: translation always, scale and angle with two fingers. */
    private void drag() {
        float x = startPos.xOff + current.getX() - startX;
        float y = startPos.yOff + current.getY() - startY;
        float scale = startPos.scale;
        float scaleX = startPos.scaleX;
        float scaleY = startPos.scaleY;
        float angle = startPos.angle;
        if (current.isMultiTouch()) {
            if (startPos.updateScale) {
                scale = startPos.scale * Math.max(current.getSpan(), MIN_SPAN) / startSpan;
            }
            if (startPos.updateScaleXY) {
                scaleX = startPos.scaleX * Math.max(current.getSpanX(), MIN_SPAN) / startSpanX;
                scaleY = startPos.scaleY * Math.max(current.getSpanY(), MIN_SPAN) / startSpanY;
            }
            if (startPos.updateAngle) {
                angle = startPos.angle + current.getFingerAngle() - startFingerAngle;
            }
        }
        newPos.set(x, y, startPos.updateScale, scale, startPos.updateScaleXY, scaleX, scaleY,
                startPos.updateAngle, angle);
        listener.moveItem(selected, newPos, current);
    }
}
