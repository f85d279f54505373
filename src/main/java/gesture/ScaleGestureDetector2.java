/*
 * Turns two-finger MotionEvents into a running zoom factor. The distance between the two tracked
 * pointers is re-baselined at ACTION_POINTER_DOWN and cleared on either up action. Each move adds
 * or subtracts how far that distance changed since the previous move, and the listener reads the
 * result through getScaleFactor.
 */
package gesture;

import android.view.MotionEvent;

public class ScaleGestureDetector2 {

    /**
     * Starts at 1 and has no upper bound; move events floor it at minScaleFactor, 0.3.
     */
    private float scaleFactor = 1.f;
    /**
     * Span at the previous move or at the baseline; it is 0 after either up action.
     */
    private float previousSpan = 0;
    private float minScaleFactor = 0.3f;
    private float ratio;
    private float firstX;
    private float firstY;
    private float secondX;
    private float secondY;
    private float currentSpan = 0.0f;

    private int pointerCount = 0;
    private int firstPointerId;
    private int secondPointerId;
    private ScaleListener listener;

    public ScaleGestureDetector2(ScaleListener listener) {
        this.listener = listener;
        firstPointerId = MotionEvent.INVALID_POINTER_ID;
        secondPointerId = MotionEvent.INVALID_POINTER_ID;
    }

    public boolean onTouchEvent(MotionEvent event) {
        pointerCount = event.getPointerCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstPointerId = event.getPointerId(event.getActionIndex());
                break;

            case MotionEvent.ACTION_UP:
                firstPointerId = MotionEvent.INVALID_POINTER_ID;
                previousSpan = 0.0f;
                currentSpan = 0.0f;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The second id is dropped whichever finger lifts, and firstPointerId is kept even
                // if it was the one lifting; the findPointerIndex checks below then skip any pair
                // whose id has left the event.
                secondPointerId = MotionEvent.INVALID_POINTER_ID;
                previousSpan = 0.0f;
                currentSpan = 0.0f;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A third finger also lands here, replacing the second id and re-baselining both
                // spans, so the factor continues without a jump.
                secondPointerId = event.getPointerId(event.getActionIndex());
                if (firstPointerId != MotionEvent.INVALID_POINTER_ID &&
                        secondPointerId != MotionEvent.INVALID_POINTER_ID &&
                        pointerCount > 1 &&
                        event.findPointerIndex(firstPointerId) != -1 &&
                        event.findPointerIndex(secondPointerId) != -1) {
                    firstX = event.getX(event.findPointerIndex(firstPointerId));
                    firstY = event.getY(event.findPointerIndex(firstPointerId));
                    secondX = event.getX(event.findPointerIndex(secondPointerId));
                    secondY = event.getY(event.findPointerIndex(secondPointerId));
                    // Both spans start equal, so the first move measures change from this
                    // position.
                    currentSpan =
                            (float) Math.sqrt(Math.pow(Math.abs(firstX - secondX), 2) + Math.pow(
                                    Math.abs(firstY - secondY), 2));
                    previousSpan = (float) Math.sqrt(Math.pow(Math.abs(firstX - secondX), 2) + Math
                            .pow(Math.abs(firstY - secondY), 2));
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (firstPointerId != MotionEvent.INVALID_POINTER_ID &&
                        (secondPointerId != MotionEvent.INVALID_POINTER_ID) &&
                        pointerCount > 1 &&
                        event.findPointerIndex(firstPointerId) != -1 &&
                        event.findPointerIndex(secondPointerId) != -1) {
                    final float finalX = event.getX(event.findPointerIndex(firstPointerId));
                    final float finalY = event.getY(event.findPointerIndex(firstPointerId));
                    final float firstX2 = event.getX(event.findPointerIndex(secondPointerId));
                    final float firstY2 = event.getY(event.findPointerIndex(secondPointerId));
                    currentSpan = (float) Math
                            .sqrt(Math.pow(Math.abs(finalX - firstX2), 2) + Math
                                    .pow(Math.abs(finalY - firstY2), 2));
                    // Changes are additive and symmetric: a span going from 100 to 120 gives ratio
                    // 1.2 and adds 0.2, and going back to 100 gives 1.2 again and subtracts 0.2.
                    // An unchanged span leaves the factor alone but still notifies the listener.
                    if (previousSpan < currentSpan) {
                        ratio = currentSpan / previousSpan;
                        scaleFactor += (ratio - 1.0f);
                        previousSpan = currentSpan;
                    } else if (previousSpan > currentSpan) {
                        // Shrinking from 100 to 50 gives ratio 2 and takes 1.0 to 0, which the
                        // floor below raises to 0.3; a current span of 0 makes the ratio Infinity
                        // and likewise ends at the floor.
                        ratio = previousSpan / currentSpan;
                        scaleFactor -= (ratio - 1.0f);
                        previousSpan = currentSpan;
                    }
                    scaleFactor = scaleFactor >= minScaleFactor ? scaleFactor : minScaleFactor;
                    if (listener != null) {
                        listener.onScaleChanged(this);
                    }
                }
                break;
        }
        return true;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * The value is not clamped here; the floor applies at the next move.
     */
    public void setScaleFactor(float input) {
        scaleFactor = input;
    }

    public interface ScaleListener {
        void onScaleChanged(ScaleGestureDetector2 detector);
    }
}
