/*
 * Contract for views whose background color can be set and read back.
 */
package widget;

public interface ColorableView {


	public void setBackgroundColor(int color);

    int getBackgroundColor();

}
