/*
 * Holds a width and height pair that setSize always overwrites together.
 */
package app.sticker;

public class Size {

    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    private int width;

    private int height;
}
