package app.shape;

/**
 * A width and height pair, either a ratio or a size in pixels.
 */
public class AspectSize {
    private final int width;
    private final int height;

    public AspectSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
