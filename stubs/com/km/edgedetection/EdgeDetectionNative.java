// Stand-in for the JNI wrapper of the app's native edge-detection library (its .so is not in the
// tree). Written from its caller (mask.ImageMasker) as plain Java pixel work: reading the trimap
// drawn from the user's path into seed labels, and turning the grown labels into a mask.
package com.km.edgedetection;

public class EdgeDetectionNative {

    /**
     * Seed labels from a red/green trimap: green alone (inside the path) is foreground, 1; red
     * alone (outside) is background, -1; red and green together (the yellow band along the path)
     * and anything else is unknown, 0.
     */
    public static float[] createSideArrFromRG(int[] pixels) {
        float[] sides = new float[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            boolean red = ((pixels[i] >> 16) & 0xFF) > 127;
            boolean green = ((pixels[i] >> 8) & 0xFF) > 127;
            if (green && !red) {
                sides[i] = 1f;
            } else if (red && !green) {
                sides[i] = -1f;
            } else {
                sides[i] = 0f;
            }
        }
        return sides;
    }

    /**
     * The mask pixels: opaque white where the label is foreground, transparent elsewhere.
     */
    public static int[] getMask(float[] sides) {
        int[] mask = new int[sides.length];
        for (int i = 0; i < sides.length; i++) {
            mask[i] = sides[i] > 0f ? 0xFFFFFFFF : 0;
        }
        return mask;
    }
}
