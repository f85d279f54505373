/*
 * Single-method int callback that can be implemented as a lambda or a method reference.
 */
package app.callbacks;

public interface OnIntSelect {
    public void onLayerMoveUp(int selected);
}
