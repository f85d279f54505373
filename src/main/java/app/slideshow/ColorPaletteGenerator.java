/*
 * Builds an eleven-colour palette from one seed: black, then the seed blended toward white in
 * falling steps, then the seed itself, then the seed blended toward black.
 */
package app.slideshow;

import android.graphics.Color;

public class ColorPaletteGenerator {


    /**
     * Returns a palette of Colours based on the input colour
     * This is simply shade variation of the seed colour
     *
     * @param seedColor Input Color
     */

    public static int[] createPalette(int seedColor) {
        return new int[]{Color.BLACK, shade(seedColor, 0.9), shade(seedColor, 0.7),
                shade(seedColor, 0.5), shade(seedColor, 0.333),
                shade(seedColor, 0.166), shade(seedColor, 0.00),
                shade(seedColor, -0.125), shade(seedColor, -0.25),
                shade(seedColor, -0.375), shade(seedColor, -0.5)};
    }

    /**
     * Positive fractions blend each channel toward 255 and negative ones toward 0, by the absolute
     * fraction. Red 100 at 0.5 becomes 100 + round(77.5) = 178, and at -0.5 it becomes 50. Alpha
     * is dropped, so results are opaque.
     */
    private static int shade(int color, double fraction) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int tred = 0, tgreen = 0, tblue = 0;
        tred = (fraction < 0) ? 0 : 255;
        tgreen = (fraction < 0) ? 0 : 255;
        tblue = (fraction < 0) ? 0 : 255;
        if (fraction < 0) fraction *= -1;
        red = (int) (Math.round((tred - red) * fraction)) + red;
        green = (int) (Math.round((tgreen - green) * fraction)) + green;
        blue = (int) (Math.round((tblue - blue) * fraction)) + blue;

        return Color.rgb(red, green, blue);
    }

}
