/*
 * Holds one list entry: a display name, a path, a FILE or DIRECTORY type, and mutable selected and
 * playing flags that FileListAdapter flips as rows are tapped or played. setPath can replace the
 * path later, while originPath keeps the value given to the constructor.
 */
package app.audiolist;

public class FileItem {
    private String displayName;
    private String path;
    private boolean selected;
    private String originPath;
    private FileType type;
    private boolean playing = false;
    private String artist;
    private int duration;
    private Long size;

    /**
     * A new item starts unselected and not playing, and its originPath equals its path.
     */
    public FileItem(String displayName, String path, FileType fileType) {
        this.displayName = displayName;
        this.path = path;
        this.originPath = path;
        this.type = fileType;
        this.selected = false;
    }

    public String getPath() {
        return this.path;
    }

    public String getOriginPath() {
        return this.originPath;
    }

    public String getArtist() {
        return artist;
    }

    public int getDuration() {
        return duration;
    }

    public FileType getType() {
        return this.type;
    }

    public Long getSize() {
        return this.size;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Only the DIRECTORY type counts as a directory, so a FILE item always answers false.
     */
    public boolean isDirectory() {
        return this.type == FileType.DIRECTORY;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
