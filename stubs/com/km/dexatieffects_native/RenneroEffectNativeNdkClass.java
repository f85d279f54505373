// Stand-in for the JNI wrapper of the app's native effects library (its .so is not in the tree).
// Written from its caller (app.image.ImageUtils.detectMaskRegions) as plain Java pixel work: the
// bounding box and colour of each colour region of a colour-coded mask.
package com.km.dexatieffects_native;

import java.util.LinkedHashMap;
import java.util.Map;

public class RenneroEffectNativeNdkClass {

    /**
     * Finds every distinct colour of the mask, leaving out transparent and black (background)
     * pixels. The result has two halves of equal length: the first holds {minX, minY, maxX, maxY}
     * per colour, the second {a, r, g, b} of that colour at the same offsets.
     */
    public static int[] dexEffectNativeMaskObjColorDetector(int[] pixels, int width, int height) {
        Map<Integer, int[]> boxes = new LinkedHashMap<>();
        int h = Math.min(height, pixels.length / Math.max(width, 1));
        for (int y = 0; y < h; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                int color = pixels[row + x];
                if ((color >>> 24) == 0 || (color & 0xFFFFFF) == 0) {
                    continue;
                }
                int[] box = boxes.get(color);
                if (box == null) {
                    boxes.put(color, new int[]{x, y, x, y});
                } else {
                    if (x < box[0]) box[0] = x;
                    if (y < box[1]) box[1] = y;
                    if (x > box[2]) box[2] = x;
                    if (y > box[3]) box[3] = y;
                }
            }
        }
        int half = boxes.size() * 4;
        int[] result = new int[half * 2];
        int i = 0;
        for (Map.Entry<Integer, int[]> entry : boxes.entrySet()) {
            int color = entry.getKey();
            System.arraycopy(entry.getValue(), 0, result, i, 4);
            result[half + i] = color >>> 24;
            result[half + i + 1] = (color >> 16) & 0xFF;
            result[half + i + 2] = (color >> 8) & 0xFF;
            result[half + i + 3] = color & 0xFF;
            i += 4;
        }
        return result;
    }
}
