/*
 * One-method callback receiving an Object, which a lambda can implement.
 */
package app.callbacks;

public interface OnObjectSelect{
    public void onLayerSwap(Object selected);
}
