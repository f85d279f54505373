/*
 * Single no-argument callback method, onGestureEnd, for implementers.
 */
package gesture;

public interface GestureEndListener {
    void onGestureEnd();
}
