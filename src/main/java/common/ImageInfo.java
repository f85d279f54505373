package common;

/**
 * A face's box in the pixels of its bitmap (as a face finder reports it): left, top, right and
 * bottom edges.
 */
public class ImageInfo {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public ImageInfo(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }
}
