package effect;

/** Side an effect runs towards (smart blend edge fade). */
public enum Direction {
    LEFT, RIGHT, TOP, BOTTOM
}
