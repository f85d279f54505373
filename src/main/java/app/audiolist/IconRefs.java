/*
 * Shared, mutable icon ids for music and folder, plus two nullable custom fields that start as
 * null.
 */
package app.audiolist;

public class IconRefs {
    public static Integer customMusicIcon;
    public static Integer customFolderIcon;
    public static int musicIcon = (DrawableIds.ic_music_circle_outline);
    public static int folderIcon = (DrawableIds.ic_folder);
}
