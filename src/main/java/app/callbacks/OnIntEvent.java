/*
 * Callback with one int parameter, and as a functional interface it accepts lambdas.
 */
package app.callbacks;

public interface OnIntEvent {
    public void onLayerDuplicate(int event);
}
