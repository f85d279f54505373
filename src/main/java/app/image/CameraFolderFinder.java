/*
 * Picks a folder for camera pictures. It uses the DCIM "Camera" subfolder if it exists as a
 * directory. Otherwise it takes the DCIM subfolder with the most direct entries, skipping
 * ".thumbnails" and "Facebook" in any letter case. If none qualifies, it returns the public
 * Pictures directory.
 */
package app.image;

import android.os.Environment;

import java.io.File;

public class CameraFolderFinder {
    public static File getCameraDir() {
        File imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDir = new File(imageDir, "Camera");
        if (cameraDir.exists() && cameraDir.isDirectory()) {
            return cameraDir;
        } else {
            File result = null;
            File[] files = imageDir.listFiles();
            int fileCount = 0;
            if (files != null && files.length > 0) {
                for (File file : files) {
                    // listFiles gives null for plain files or unreadable entries, and the
                    // isDirectory and null checks skip those.
                    File[] children = file.listFiles();
                    // The strict greater-than means a tie keeps the folder seen first in listing
                    // order, and an empty folder never wins because fileCount starts at 0.
                    if(file.isDirectory() && children != null && children.length > fileCount){
                        if (!file.getName().equalsIgnoreCase(".thumbnails")
                            && !file.getName().equalsIgnoreCase("Facebook")) {
                            fileCount = children.length;
                            result = file;
                        }
                    }
                }
            }
            // Reached when DCIM is missing, unreadable or empty, or holds only excluded or empty
            // folders.
            if (result == null) {
                result = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            }
            return result;
        }
    }
}
