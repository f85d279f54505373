/*
 * Callback pair with no arguments, and implementers must supply both onEnter and onExit.
 */
package app.callbacks;

public interface OnEnterExit{
    public void onEnter();
    public void onExit();
}
