package effect;

import android.graphics.Bitmap;

/**
 * Edge blends of smart blend: the image fades out towards one edge (alpha ramps from 0 at that edge
 * to the original alpha at half the image's extent), so the pasted cut melts into the background.
 * Each returns a new ARGB_8888 bitmap; the source is left unchanged.
 */
public final class BlendEffects {

    /** Share of the width or height over which the fade runs. */
    private static final float FADE_EXTENT = 0.5f;

    private BlendEffects() {
    }

    public static Bitmap blendLeft(Bitmap source) {
        return blend(source, Direction.LEFT);
    }

    public static Bitmap blendRight(Bitmap source) {
        return blend(source, Direction.RIGHT);
    }

    public static Bitmap blendTop(Bitmap source) {
        return blend(source, Direction.TOP);
    }

    public static Bitmap blendBottom(Bitmap source) {
        return blend(source, Direction.BOTTOM);
    }

    public static Bitmap blend(Bitmap source, Direction direction) {
        if (source == null) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] px = new int[w * h];
        source.getPixels(px, 0, w, 0, 0, w, h);
        boolean horizontal = direction == Direction.LEFT || direction == Direction.RIGHT;
        float extent = Math.max(1f, (horizontal ? w : h) * FADE_EXTENT);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int dist;
                switch (direction) {
                    case LEFT:
                        dist = x;
                        break;
                    case RIGHT:
                        dist = w - 1 - x;
                        break;
                    case TOP:
                        dist = y;
                        break;
                    default:
                        dist = h - 1 - y;
                        break;
                }
                if (dist >= extent) {
                    continue;
                }
                float f = dist / extent;
                int i = y * w + x;
                int c = px[i];
                int a = Math.round((c >>> 24) * f);
                px[i] = (a << 24) | (c & 0x00FFFFFF);
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }
}
