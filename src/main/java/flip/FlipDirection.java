package flip;

/** Flip of the advance-edit picture: TOP mirrors top to bottom (vertical flip), LEFT mirrors left to right. */
public enum FlipDirection {
    TOP, LEFT
}
