/*
 * Callback for onLayerDelete with an int argument, and its single abstract method suits a lambda.
 */
package app.callbacks;

public interface OnIntSignal {
    public void onLayerDelete(int signal);
}
