/*
 * Callback handing implementers an int progress together with a float offset.
 */
package gesture;

public interface ProgressListener{
    void onProgressChanged(int progress, float offset);
}
