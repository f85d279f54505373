/*
 * Single-method callback through which implementers receive an int color.
 */
package gesture;

public interface ColorListener {
    void onColorChanged(int color);
}
