package effect;

/** Edge of an image that an edge blend fades out. */
public enum Direction {
    LEFT,
    RIGHT,
    TOP,
    BOTTOM
}
