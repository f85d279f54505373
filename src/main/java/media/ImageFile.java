package media;

/**
 * A saved image file of a list: its absolute path and last-modified time (ms since the epoch).
 */
public class ImageFile {
    private String path;
    private long lastModified;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
