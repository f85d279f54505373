/*
 * Finds installed font files and builds Typefaces. loadSystemFonts scans three system font
 * directories, asks TtfNameReader for each file's font name and maps that name to the file's
 * absolute path. loadTypeface treats the given string first as a file path and then as an asset
 * path.
 */
package app.image;

import android.content.Context;
import android.graphics.Typeface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.HashMap;

public class FontLoader {

    public static HashMap<String, String> loadSystemFonts() {
        HashMap<String, String> fonts = null;

        // Directories are scanned in this order, so a name found in a later directory replaces the
        // path stored for the same name earlier.
        String[] fontDirPath = new String[]{ "/system/fonts", "/system/font", "/data/fonts" };

        fonts = new HashMap<>();
        TtfNameReader reader = new TtfNameReader();

        for (String path : fontDirPath) {
            File dir = new File(path);

            if (dir.exists()) {
                // listFiles returns null for a directory it cannot list, and files whose name
                // cannot be read (null) are skipped.
                File[] f = dir.listFiles();

                if (f != null) {
                    for (File fontFile : f) {
                        String name = reader.readFontName(fontFile.getAbsolutePath());

                        if (name != null) {
                            fonts.put(name, fontFile.getAbsolutePath());
                        }
                    }
                }
            }
        }

        // Callers get null, not an empty map, when no font was found.
        if (fonts.isEmpty()) {
            fonts = null;
        }

        return fonts;
    }

    public static Typeface loadTypeface(Context context, String font) {
        Typeface typeface = null;

        // Each failure is recorded to Crashlytics, and the result is null when neither the file
        // nor the asset loads.
        try {
            // Try to load the font from the file system
            typeface = Typeface.createFromFile(font);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            try {
                // Try to load the font from the assets folder
                typeface = Typeface.createFromAsset(context.getAssets(), font);
            } catch (Exception e2) {
                FirebaseCrashlytics.getInstance().recordException(e2);
            }
        }

        return typeface;
    }
}
