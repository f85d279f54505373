/*
 * Drives ScaleGestureDetector2 under Robolectric with two-finger MotionEvents and checks
 * getScaleFactor after each one; the span of each event is the x gap between its two pointers.
 */
package gesture;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScaleGestureDetector2Test {
    /**
     * Both pointers lie on y = 0, the first at x = 0 and the second at x = gap, so the span is
     * gap; their ids are firstId and firstId + 1.
     */
    private static MotionEvent twoFingers(int action, float gap, int firstId) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = firstId + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i * gap;
        }
        long now = SystemClock.uptimeMillis();
        // Precision 1 and zero meta, button, device, edge, source and flag values keep the event
        // plain.
        return MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchGrowsAndShrinksByTheSpanRatioAndStopsAtTheFloor() {
        ScaleGestureDetector2 detector = new ScaleGestureDetector2(null);
        long now = SystemClock.uptimeMillis();
        detector.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The pointer-index bits name index 1, so the second finger lands while the first stays
        // down.
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 0));
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 120, 0));
        // A span of 120 against the starting 100 gives 1.2.
        assertEquals(1.2f, detector.getScaleFactor(), 1e-4);
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100, 0));
        assertEquals(1.0f, detector.getScaleFactor(), 1e-4);
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 10, 0));
        // A span of 10 against 100 would give 0.1, but the factor is held at the floor of 0.3.
        assertEquals(0.3f, detector.getScaleFactor(), 1e-4);
    }

    /** The first finger lifts and a third one lands: the pair is now ids 1 and 2. */
    @Test
    public void aMoveAfterTheFirstFingerLiftsAndAnotherLandsIsNoPinch() {
        ScaleGestureDetector2 detector = new ScaleGestureDetector2(null);
        long now = SystemClock.uptimeMillis();
        detector.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 0));
        // With no index bits, index 0 (id 0) lifts.
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP, 100, 0));
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 1));
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 120, 1));
        // The span grows from 100 to 120, yet the factor stays 1.0.
        assertEquals(1.0f, detector.getScaleFactor(), 1e-4);
    }
}
