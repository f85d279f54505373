package app.shape;

/**
 * Frame shapes a picture can be fitted to; AspectRatioFactory gives each its size.
 */
public enum AspectType {
    SQUARE,
    RECTANGLE,
    YOUTUBE,
    INSTA_STORY,
    TIKTOK
}
