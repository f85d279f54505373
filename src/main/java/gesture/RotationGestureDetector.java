/*
 * Turns MotionEvents into a two-finger rotation angle in degrees. onTouchEvent tracks two pointer
 * ids and snapshots both positions when the second finger lands. On each move it compares the
 * current line between the fingers with that snapshot through computeAngle, and the listener reads
 * the stored result back through getRotation.
 */
package gesture;

import android.view.MotionEvent;

public class RotationGestureDetector {

    /**
     * Cumulative since the last ACTION_POINTER_DOWN, not per event; it keeps its last value after
     * the fingers lift.
     */
    private float rotation;
    /**
     * This field and the next three hold the baseline positions captured at ACTION_POINTER_DOWN,
     * which every move is measured against.
     */
    private float firstX;
    private float firstY;
    private float secondX;
    private float secondY;

    private int pointerCount = 0;
    private int firstPointerId;
    private int secondPointerId;
    private RotationListener listener;

    public RotationGestureDetector(RotationListener listener) {
        this.listener = listener;
        firstPointerId = MotionEvent.INVALID_POINTER_ID;
        secondPointerId = MotionEvent.INVALID_POINTER_ID;
    }

    // Angle between the two lines in degrees, normalized to [-180, 180]
    private float computeAngle(float x1, float y1, float x2, float y2, float x3, float y3,
            float x4, float y4) {
        // The radian difference lies in (-2π, 2π), so % 360 keeps its sign and the two checks fold
        // it into [-180, 180]; for example 170 minus -170 is 340, which becomes -20.
        float angle = ((float) Math.toDegrees((float) Math.atan2(y1 - y2, x1 - x2)
                - (float) Math.atan2(y3 - y4, x3 - x4))) % 360;
        if (angle < -180.f) {
            angle += 360.0f;
        }
        if (angle > 180.f) {
            angle -= 360.0f;
        }
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        pointerCount = event.getPointerCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstPointerId = event.getPointerId(event.getActionIndex());
                break;

            case MotionEvent.ACTION_UP:
                firstPointerId = MotionEvent.INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // If the first tracked finger lifts, the pointer at the other of indexes 0 and 1
                // takes over; the second id is cleared either way, so moves stop reporting until a
                // new finger lands.
                if (event.getPointerId(event.getActionIndex()) == firstPointerId) {
                    firstPointerId = event.getPointerId(event.getActionIndex() == 0 ? 1 : 0);
                }
                secondPointerId = MotionEvent.INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    // A third finger also lands here, replacing the second id and resetting the
                    // baseline.
                    secondPointerId = event.getPointerId(event.getActionIndex());
                    if (firstPointerId != MotionEvent.INVALID_POINTER_ID &&
                            secondPointerId != MotionEvent.INVALID_POINTER_ID) {
                        try {
                            firstX = event.getX(event.findPointerIndex(firstPointerId));
                            firstY = event.getY(event.findPointerIndex(firstPointerId));
                            secondX = event.getX(event.findPointerIndex(secondPointerId));
                            secondY = event.getY(event.findPointerIndex(secondPointerId));
                        } catch (Exception e) {

                        }
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (firstPointerId != MotionEvent.INVALID_POINTER_ID &&
                        secondPointerId != MotionEvent.INVALID_POINTER_ID &&
                        pointerCount >= 2) {
                    try {
                        float finalX = event.getX(event.findPointerIndex(firstPointerId));
                        float finalY = event.getY(event.findPointerIndex(firstPointerId));
                        float firstX2 = event.getX(event.findPointerIndex(secondPointerId));
                        float firstY2 = event.getY(event.findPointerIndex(secondPointerId));
                        // Yields the turn of the first-to-second line: a baseline of (0,0) to
                        // (100,0) and a current line of (0,0) to (0,100) give 90, which is
                        // clockwise on a screen where y grows downward.
                        rotation = computeAngle(firstX2, firstY2, finalX, finalY, secondX, secondY, firstX, firstY);
                    } catch (Exception e) {

                    }
                    // This call sits outside the try, so the listener also fires when a lookup
                    // threw and rotation kept its old value.
                    if (listener != null) {
                        listener.onRotationChanged(this);
                    }
                }
                break;
        }
        return true;
    }

    public float getRotation() {
        return rotation;
    }

    public interface RotationListener {
        void onRotationChanged(RotationGestureDetector detector);
    }
}
