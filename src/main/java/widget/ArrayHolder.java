/*
 * Holds a string array together with a separately stored count; both fields are package-private.
 */
package widget;

public class ArrayHolder{


	String[] items;	
	int size;

	public String[] getItems(){
		return items;
	}
	
	public int getSize() {
		return size;
	}
}
