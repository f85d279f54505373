/*
 * Serializable record of one file in a download: its name, hash, int size, position and a list of
 * chunks of any type, kept through plain accessors.
 */
package app.sticker;

import java.io.Serializable;
import java.util.List;

public class FileEntry implements Serializable {
    private String name, hash;
    private int size, position;
    /**
     * Null until setChunks is called; the setter keeps the given list itself, so later changes to
     * that list are seen here.
     */
    private List<Object> chunks;
    public List<Object> getChunks() { return chunks; }

    public int getPosition() { return position; }

    public String getName() { return name; }

    public int getSize() {return size;}

    public void setChunks(List<Object> chunks) { this.chunks = chunks; }

    public void setPosition(int position) { this.position = position; }

    public void setName(String name) { this.name = name; }

    public void setHash(String hash) { this.hash = hash; }

    public void setSize(int size) {this.size = size;}
}
