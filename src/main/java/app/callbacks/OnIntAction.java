/*
 * One-method callback taking an int, so a lambda can implement it.
 */
package app.callbacks;

public interface OnIntAction{
    public void onLayerMoveDown(int result);
}
