package app.sticker;

/**
 * A layer of the template editor that lays itself out by the size of the editing area.
 */
public interface Placement {
    void setScreenSize(int width, int height);
}
