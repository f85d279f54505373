// Stand-in for the JNI wrapper of the app's native background-remover library (its .so is not in
// the tree). Written from its callers as plain Java pixel work: opaque-area bounds, tolerance
// flood-fill erase from a touched point, and clean-up of small stray opaque specks.
package com.km.autobackgroundremover_native;

import java.util.ArrayDeque;

public class AutoBgRemoverNdkClass {

    /**
     * Bounds of the non-transparent pixels as {left, right, top, bottom}, right and bottom
     * exclusive. A fully transparent image gives {0, 0, 0, 0}.
     */
    public static int[] CropTransparentArea(int[] pixels, int width, int height) {
        int h = rows(pixels, width, height);
        int left = width, right = -1, top = h, bottom = -1;
        for (int y = 0; y < h; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                if ((pixels[row + x] >>> 24) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        if (right < 0) {
            return new int[]{0, 0, 0, 0};
        }
        return new int[]{left, right + 1, top, bottom + 1};
    }

    /**
     * Magic erase: makes transparent the opaque area around (x, y) whose colour stays within
     * tolerance (per channel, 0..255) of the touched pixel. Returns a new pixel array.
     */
    public static int[] removerFromNdk(int[] pixels, int x, int y, int width, int height, float tolerance) {
        int h = rows(pixels, width, height);
        int[] out = pixels.clone();
        if (width <= 0 || h <= 0) {
            return out;
        }
        x = Math.max(0, Math.min(width - 1, x));
        y = Math.max(0, Math.min(h - 1, y));
        int seed = out[y * width + x];
        if ((seed >>> 24) == 0) {
            return out;
        }
        int sr = (seed >> 16) & 0xff, sg = (seed >> 8) & 0xff, sb = seed & 0xff;
        boolean[] seen = new boolean[width * h];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(y * width + x);
        seen[y * width + x] = true;
        while (!queue.isEmpty()) {
            int i = queue.poll();
            int c = out[i];
            if ((c >>> 24) == 0) {
                continue;
            }
            int dr = Math.abs(((c >> 16) & 0xff) - sr);
            int dg = Math.abs(((c >> 8) & 0xff) - sg);
            int db = Math.abs((c & 0xff) - sb);
            if (Math.max(dr, Math.max(dg, db)) > tolerance) {
                continue;
            }
            out[i] = 0;
            int px = i % width, py = i / width;
            if (px > 0 && !seen[i - 1]) { seen[i - 1] = true; queue.add(i - 1); }
            if (px < width - 1 && !seen[i + 1]) { seen[i + 1] = true; queue.add(i + 1); }
            if (py > 0 && !seen[i - width]) { seen[i - width] = true; queue.add(i - width); }
            if (py < h - 1 && !seen[i + width]) { seen[i + width] = true; queue.add(i + width); }
        }
        return out;
    }

    /**
     * Clean-up: makes transparent every connected opaque patch smaller than size x size pixels,
     * except the patch holding (x, y) (no point is kept when x or y is negative). Returns a new
     * pixel array.
     */
    public static int[] removerFromNdkCleanUp(int[] pixels, int x, int y, int width, int height, int size) {
        int h = rows(pixels, width, height);
        int[] out = pixels.clone();
        if (width <= 0 || h <= 0) {
            return out;
        }
        int keep = (x >= 0 && y >= 0 && x < width && y < h) ? y * width + x : -1;
        int minPixels = size * size;
        int[] label = new int[width * h];
        int[] component = new int[width * h];
        int next = 0;
        for (int start = 0; start < width * h; start++) {
            if (label[start] != 0 || (out[start] >>> 24) == 0) {
                continue;
            }
            next++;
            int count = 0;
            boolean holdsKeep = false;
            label[start] = next;
            component[count++] = start;
            for (int k = 0; k < count; k++) {
                int i = component[k];
                if (i == keep) holdsKeep = true;
                int px = i % width, py = i / width;
                for (int dy = -1; dy <= 1; dy++) {
                    int ny = py + dy;
                    if (ny < 0 || ny >= h) continue;
                    for (int dx = -1; dx <= 1; dx++) {
                        int nx = px + dx;
                        if (nx < 0 || nx >= width) continue;
                        int n = ny * width + nx;
                        if (label[n] == 0 && (out[n] >>> 24) != 0) {
                            label[n] = next;
                            component[count++] = n;
                        }
                    }
                }
            }
            if (count < minPixels && !holdsKeep) {
                for (int k = 0; k < count; k++) {
                    out[component[k]] = 0;
                }
            }
        }
        return out;
    }

    /**
     * The native library returned a key for the removal server's requests; that key is not in the
     * tree, so this stand-in returns a fixed placeholder.
     */
    public static String getUniqueString() {
        return "standin-key";
    }

    private static int rows(int[] pixels, int width, int height) {
        if (width <= 0) {
            return 0;
        }
        return Math.min(height, pixels.length / width);
    }
}
