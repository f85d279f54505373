/*
 * Turns a colour-coded segmentation mask into a mask of chosen classes by clearing every other
 * pixel to transparent black, using a fixed colour per class name. The static initializer fills
 * colorMap, so colorOf works from class load, while labelMap and categoryNames stay unset until
 * loadCategoryNames(context) runs, which displayNameOf depends on. keepLabelPixels keeps one label
 * by exact colour; keepPixelsNearLabels keeps pixels within a small per-channel tolerance of any
 * of several labels. Both copy the pixels into an array, edit the copy and return a new ARGB_8888
 * bitmap, leaving the input unchanged.
 */
package segmentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.km.cutpaste.util.R;

import java.util.HashMap;
import java.util.List;

public class SegmentationHelper {
    /**
     * Twenty-one names with "person" first. loadCategoryNames pairs each position with the same
     * position in the string resource, so both must list the classes in the same order.
     */
    public static final String[] classNames =
            {"person",
                    "background", "aeroplane", "bicycle", "bird", "boat", "bottle", "bus", "car", "cat",
                    "chair", "cow", "diningtable", "dog", "horse", "motorbike", "pottedplant", "sheep",
                    "sofa", "train", "tv"};

    // 没有背景类
    public static final String[] detectableClassNames =
            {"person",
                    "aeroplane", "bicycle", "bird", "boat", "bottle", "bus", "car", "cat",
                    "chair", "cow", "diningtable", "dog", "horse", "motorbike", "pottedplant", "sheep",
                    "sofa", "train", "tv"};

    /**
     * Keys are the 21 class names, including background; values are opaque colours built with
     * Color.rgb.
     */
    private static HashMap<String, Integer> colorMap;
    private static HashMap<String, String> labelMap;
    /**
     * Replaced on every loadCategoryNames call, whereas labelMap is built only once.
     */
    public static String[] categoryNames = null;

    static {
        // Runs at class load, so colorOf needs no setup call beforehand.
        initColorMap();
    }


    public static Bitmap keepLabelPixels(Bitmap bitmap, String labelName) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pixelNum = width * height;

        int[] pixels = new int[pixelNum];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // Color.rgb gives alpha 0xFF, so only fully opaque pixels with exactly this RGB survive;
        // for "person" that is (192,128,128) and nothing else.
        int targetColor = colorOf(labelName);

        for (int i = 0; i < pixelNum; i++) {
            if (pixels[i] != targetColor) {
                // An int of 0 is transparent black in ARGB, so cleared pixels drop out of the
                // mask.
                pixels[i] = 0;
            }
        }
        Bitmap resultMap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return resultMap;
    }

    public static Bitmap keepPixelsNearLabels(Bitmap bitmap, List<String> labels) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pixelNum = width * height;

        int[] pixels = new int[pixelNum];

        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // 颜色本身可能有位偏移
        int[] targetColors = new int[labels.size()];
        // A name that is missing from colorMap makes colorOf throw before any pixel is touched.
        for (int i = 0; i < labels.size(); i++) {
            int color = colorOf(labels.get(i));
            targetColors[i] = color;
            Log.e("km", "type:" + labels.get(i) + ",color:(" + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color) + ")");
        }

        // Each pixel is tested against every target colour in turn and stops at the first match;
        // with an empty label list nothing matches, so every pixel is cleared.
        for (int i = 0; i < pixelNum; i++) {
            boolean shouldRemove = true;

            for (int c : targetColors) {
                int cr = Color.red(c);
                int cg = Color.green(c);
                int cb = Color.blue(c);

                int cXr = Color.red(pixels[i]);
                int cXg = Color.green(pixels[i]);
                int cXb = Color.blue(pixels[i]);

                // Bounds are exclusive, so each channel may differ by at most 4. For person's red
                // value of 192, red values 188 to 196 pass, while 187 and 197 fail. Alpha is not
                // compared.
                ColorRange r = new ColorRange(cr - 5, cr + 5);
                ColorRange g = new ColorRange(cg - 5, cg + 5);
                ColorRange b = new ColorRange(cb - 5, cb + 5);

                // All three channels must fall near the same target colour; near-matches spread
                // across different labels do not count.
                if (r.contains(cXr) && g.contains(cXg) && b.contains(cXb)) {
                    shouldRemove = false;
                    break;
                }
            }

            if (shouldRemove) {
                pixels[i] = 0;
            }
        }
        Bitmap resultMap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return resultMap;
    }

    public static void initColorMap() {
        // The null check makes repeated calls do nothing after the first.
        if (colorMap == null) {
            colorMap = new HashMap<>();
            colorMap.put("background", Color.rgb(0, 0, 0));
            colorMap.put("aeroplane", Color.rgb(128, 0, 0));
            colorMap.put("bicycle", Color.rgb(0, 128, 0));
            colorMap.put("bird", Color.rgb(128, 128, 0));
            colorMap.put("boat", Color.rgb(0, 0, 128));
            colorMap.put("bottle", Color.rgb(128, 0, 128));
            colorMap.put("bus", Color.rgb(0, 128, 128));
            colorMap.put("car", Color.rgb(128, 128, 128));
            colorMap.put("cat", Color.rgb(64, 0, 0));
            colorMap.put("chair", Color.rgb(192, 0, 0));
            colorMap.put("cow", Color.rgb(64, 128, 0));
            colorMap.put("diningtable", Color.rgb(192, 128, 0));
            colorMap.put("dog", Color.rgb(64, 0, 128));
            colorMap.put("horse", Color.rgb(192, 0, 128));
            colorMap.put("motorbike", Color.rgb(64, 128, 128));
            colorMap.put("person", Color.rgb(192, 128, 128));
            colorMap.put("pottedplant", Color.rgb(0, 64, 0));
            colorMap.put("sheep", Color.rgb(128, 64, 0));
            colorMap.put("sofa", Color.rgb(0, 192, 0));
            colorMap.put("train", Color.rgb(128, 192, 0));
            colorMap.put("tv", Color.rgb(0, 64, 128));
            // res 里面的个数也要一样
        }
    }

    public static void loadCategoryNames(Context context) {
        categoryNames = context.getResources().getStringArray(R.array.category_types);
        // labelMap is built only on the first call; later calls refresh categoryNames but leave
        // labelMap as it was.
        if (labelMap == null) {
            labelMap = new HashMap<>();
            for (int i = 0; i < classNames.length; i++) {
                // The resource array needs at least 21 entries in classNames order; a shorter
                // array throws ArrayIndexOutOfBoundsException partway through filling the map.
                labelMap.put(classNames[i], categoryNames[i]);
                Log.e("km", "[" + classNames[i] + "," + categoryNames[i] + "]");
            }
        }
    }

    public static int colorOf(String typeName) {
        // Unboxing a null lookup throws NullPointerException for any name outside the 21 keys.
        return colorMap.get(typeName);
    }

    public static String displayNameOf(String typeName) {
        // labelMap stays null until loadCategoryNames runs, so that call must come first; unknown
        // names return null.
        return labelMap.get(typeName);
    }

    /**
     * An open interval: min and max themselves count as outside.
     */
    private static class ColorRange {
        private final int min;
        private final int max;

        public ColorRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public boolean contains(int data) {
            return data > min && data < max;
        }
    }
}
