/*
 * Extracts a file name's extension and tests it case-insensitively against four video extensions.
 */
package app.media;

public class MediaFileUtils {

    public static String getExtension(String fileName) {
        String extension = "";
        int i = fileName.lastIndexOf('.');
        // A name with no dot or only a leading dot yields an empty string, while "clip.MP4" gives
        // "MP4".
        if (i > 0) {
            extension = fileName.substring(i + 1);
        }
        return extension;
    }

    public static boolean isVideoExtension(String extension) {
        return extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("3gp")
                || extension.equalsIgnoreCase("webm") || extension.equalsIgnoreCase("mkv");
    }
}
