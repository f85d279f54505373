/*
 * Callback taking an untyped Object, so implementers must cast it to use anything beyond Object's
 * own methods.
 */
package app.callbacks;

public interface OnObjectEvent {
    public void onLayerEdit(Object event);
}
