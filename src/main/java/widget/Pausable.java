/*
 * Contract for objects that can be paused and later resumed.
 */
package widget;

public interface Pausable{

	public void pause();

	public void resume();

}
