/*
 * Contract for objects that flip between two states and report whether they are active.
 */
package widget;

public interface Toggleable {


	public void toggle();

	public boolean isActive();

}
