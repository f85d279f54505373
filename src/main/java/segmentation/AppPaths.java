/*
 * Holds app-wide static values that screens share: directory strings, parallel icon and label
 * tables, drawable id tables, file-name suffixes, and mutable static lists and bitmaps that any
 * class can read or reassign. No method guards these fields, so what they hold depends on the
 * order in which other code writes them.
 */
package segmentation;

import android.graphics.Bitmap;
import android.os.Environment;

import com.km.cutpaste.util.R;

import app.model.ShareInfo;
import app.model.ValueHolder;
import media.ImageFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The directory strings are built once at class load from shared external storage, under
 * rennero/PhotoCutPaste. StoragePaths uses the app-specific Pictures directory for the same
 * subfolder names.
 */
public class AppPaths {

    //  PhotoCutPaste/Cut
    public static final String cutDirectory = Environment.getExternalStorageDirectory() + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + "Cut";
    //  PhotoCutPaste/AdvanceCut
    public static final String advanceCutDirectory = Environment.getExternalStorageDirectory() + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + "AdvanceCut";

    //  PhotoCutPaste/.ViewCreation
    public static final String inPaintDirectory = Environment.getExternalStorageDirectory() + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + ".ViewCreation";
    //  PhotoCutPaste/.Output
    public static final String outputDirectory = Environment.getExternalStorageDirectory() + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + ".Output";
    //  PhotoCutPaste/.StickerPack
    public static final String stickerPackDirectory = Environment.getExternalStorageDirectory() + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + ".StickerPack";



    /**
     * Parallel to toolButtonLabels by index, with six entries each. For example, index 2 pairs
     * blackwhitebutton with "Black and White", so reordering one array needs the same change in
     * the other.
     */
    public static final int[] toolButtonIcons = {
            R.drawable.verticalbutton,
            R.drawable.horizontalbutton,
            R.drawable.blackwhitebutton,
            R.drawable.oldphotobutton,
            R.drawable.sepiabutton,
            R.drawable.originalbutton
    };
    /**
     * Not final, so any code can replace the whole array, not just its elements.
     */
    public static String[] toolButtonLabels = new String[]{
            "Flip Vertical",
            "Flip Horizontal",
            "Black and White",
            "Old Photo",
            "Sepia",
            "Original"
    };

    public static int requestCode=111;

    /**
     * A plain ArrayList reached through a static field; it has no synchronization of its own.
     */
    public static ArrayList<ImageFile> recentItems = new ArrayList<>();

    public static int thumbnailSize = 30;

    /**
     * A static reference keeps its bitmap reachable, and so in memory, until it is set back to
     * null.
     */
    public static Bitmap cachedBitmap = null;
    public static Bitmap secondaryBitmap = null;

    public static String croppedSuffix = "_cropped";
    public static String trimmedSuffix = "_trimmed";
    public static String originalSuffix = "_original";
    public static String maskSuffix = "_mask";


    public static ArrayList<ShareInfo> pendingEditItems = new ArrayList<>();

    /**
     * Each element maps a string key to its own list of ValueHolder entries.
     */
    public static ArrayList<HashMap<String, ArrayList<ValueHolder>>> categorizedItems = new ArrayList<>();

    /**
     * Ten entries: texture_1 is at index 0 and texture_10 is at index 9.
     */
    public static int[] textureIcons = new int[] {
            R.drawable.texture_1,
            R.drawable.texture_2,
            R.drawable.texture_3,
            R.drawable.texture_4,
            R.drawable.texture_5,
            R.drawable.texture_6,
            R.drawable.texture_7,
            R.drawable.texture_8,
            R.drawable.texture_9,
            R.drawable.texture_10
    };


    /**
     * Slot 0 holds 0 rather than a drawable, so exposure_bg_n sits at index n and the array has
     * eight entries.
     */
    public static int[] exposureBackgrounds = new int[] {
            0,
            R.drawable.exposure_bg_1,
            R.drawable.exposure_bg_2,
            R.drawable.exposure_bg_3,
            R.drawable.exposure_bg_4,
            R.drawable.exposure_bg_5,
            R.drawable.exposure_bg_6,
            R.drawable.exposure_bg_7
    };


}
