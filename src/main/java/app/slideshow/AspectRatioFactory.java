/*
 * Maps an aspect choice to width and height values. fromType gives ratio-style pairs and returns
 * null for any other type. fromName matches the constant's string form, gives pixel dimensions and
 * falls back to 2000 x 2000.
 */
package app.slideshow;

import app.shape.AspectSize;
import app.shape.AspectType;

public class AspectRatioFactory {
    public static AspectSize fromType(AspectType aspectType) {

        // Matching is by toString text, so the result depends on each constant's string form
        // rather than its identity.
        if (aspectType.toString().equals(AspectType.SQUARE.toString())) {
            return new AspectSize(1, 1);
        } else if (aspectType.toString().equals(AspectType.RECTANGLE.toString())) {
            return new AspectSize(9, 16);
        } else if (aspectType.toString().equals(AspectType.YOUTUBE.toString())) {
            return new AspectSize(2560, 1440);
        } else if (aspectType.toString().equals(AspectType.INSTA_STORY.toString())) {
            return new AspectSize(1080, 1920);
        } else if (aspectType.toString().equals(AspectType.TIKTOK.toString())) {
            return new AspectSize(1080, 1920);
        }

        return null;
    }

    /**
     * Unlike fromType, RECTANGLE here yields 1600 x 1800, and a name matching no listed constant
     * still returns a size of 2000 x 2000.
     */
    public static AspectSize fromName(String aspectType) {

        if (aspectType.toString().equals(AspectType.SQUARE.toString())) {
            return new AspectSize(2000, 2000);
        } else if (aspectType.equals(AspectType.RECTANGLE.toString())) {
            return new AspectSize(1600, 1800);
        } else if (aspectType.equals(AspectType.YOUTUBE.toString())) {
            return new AspectSize(2560, 1440);
        } else if (aspectType.equals(AspectType.INSTA_STORY.toString())) {
            return new AspectSize(1080, 1920);
        } else if (aspectType.equals(AspectType.TIKTOK.toString())) {
            return new AspectSize(1080, 1920);
        }

        return new AspectSize(2000, 2000);
    }
}
