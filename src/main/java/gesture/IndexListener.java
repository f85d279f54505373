/*
 * Single-method callback handing implementers an int index value.
 */
package gesture;

public interface IndexListener {
    void onIndexChanged(int index);
}
