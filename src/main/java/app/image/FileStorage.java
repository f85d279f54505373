/*
 * Saves and loads single Serializable objects with Java object serialization. They go either in
 * the app's private files area through Context.openFileOutput and openFileInput, or in the output
 * directory named by StoragePaths. Each object is keyed by a file name, and the constants below
 * supply those names. A read must use the same location and name as the matching write.
 * IOException and ClassNotFoundException are recorded to Crashlytics instead of thrown, so a read
 * of a missing, corrupt or incompatible file returns null.
 */
package app.image;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import segmentation.StoragePaths;

public class FileStorage {
    public static String COLLECTIONS_FILE = "collections.data";
    public static String FACE_SWAP_FILE = "face_swap.data";
    public static String ADS_INFO_FILE = "ads_info.data";
    public static String POPULAR_FACE_INFO_FILE = "popular_face_info.data";
    // AI avatar files, kept in the private files directory.
    public static String KEY_AVATARS = "avatars.data";
    public static String KEY_AVATAR_PACK = "avatar_pack.data";
    public static String KEY_AVATAR_PACKS = "avatar_packs.data";
    public static String KEY_PACK_PURCHASE = "pack_purchase.data";
    public static String PROFILE_KEY = "user_profile.data";
    /**
     * MODE_PRIVATE replaces any earlier contents of the file. A failed write is only recorded, so
     * callers cannot tell that the previous value may now be lost or truncated.
     */
    public static <T extends Serializable> void writeToFilesDir(Context context, T val, String fileName){
        try {
            try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                 ObjectOutputStream os = new ObjectOutputStream(fos)) {
                os.writeObject(val);
                os.close();
                fos.close();
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T readFromFilesDir(Context context, String fileName){
        T val = null;
        try {
            try (FileInputStream fis = context.openFileInput(fileName);
                 ObjectInputStream is = new ObjectInputStream(fis)) {
                // Callers must check for null, because any read failure leaves val at its initial
                // null.
                val = (T) is.readObject();
                is.close();
                fis.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return val;
    }

    /**
     * Uses a path from StoragePaths rather than the Context's private files area. The directory is
     * created first so that FileOutputStream can create the file. The mkdirs result is not
     * checked, so a failure there shows up as an IOException from the stream.
     */
    public static <T extends Serializable> void writeToDataDir(Context context, T val, String fileName){
        try {
            File dir = new File(StoragePaths.create(context).outputDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileName);
            try (FileOutputStream fos = new FileOutputStream(file);
                 ObjectOutputStream os = new ObjectOutputStream(fos)) {
                os.writeObject(val);
                os.close();
                fos.close();
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T readFromDataDir(Context context, String fileName){
        T val = null;
        try {
            // The directory is created even on a read, so a first read leaves an empty directory
            // behind. It then returns null through the FileNotFoundException, which is an
            // IOException.
            File dir = new File(StoragePaths.create(context).outputDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileName);
            try (FileInputStream fis = new FileInputStream(file);
                 ObjectInputStream is = new ObjectInputStream(fis)) {
                val = (T) is.readObject();
                is.close();
                fis.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return val;
    }
}
