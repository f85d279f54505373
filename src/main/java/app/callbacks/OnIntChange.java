/*
 * Single int callback, and its one abstract method lets a lambda implement it.
 */
package app.callbacks;

public interface OnIntChange {
    public void onLayerRefresh(int newValue);
}
