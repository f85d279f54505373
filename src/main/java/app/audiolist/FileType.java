/*
 * The two kinds of list entry: a plain file or a directory.
 */
package app.audiolist;

public enum FileType {
    FILE,
    DIRECTORY
}
