package gb;

import android.graphics.Color;

/** Colour helpers of the text editor's colour slider. */
public final class ColorUtils {

    private static final int SHADE_COUNT = 10;

    private ColorUtils() {
    }

    /**
     * Ten shades of a colour's hue, from dark to light: the first five darken it (value rising to
     * the colour's own), the last five lighten it towards white (saturation falling). Alpha is
     * kept. A grey gives greys.
     */
    public static int[] getColorShades(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        int alpha = Color.alpha(color);
        int[] shades = new int[SHADE_COUNT];
        int half = SHADE_COUNT / 2;
        for (int i = 0; i < half; i++) {
            float[] s = {hsv[0], hsv[1], hsv[2] * (i + 1) / half};
            shades[i] = Color.HSVToColor(alpha, s);
        }
        for (int i = 0; i < SHADE_COUNT - half; i++) {
            float[] s = {hsv[0], hsv[1] * (SHADE_COUNT - half - i - 1) / (SHADE_COUNT - half),
                    hsv[2] + (1f - hsv[2]) * (i + 1) / (SHADE_COUNT - half)};
            shades[half + i] = Color.HSVToColor(alpha, s);
        }
        return shades;
    }
}
