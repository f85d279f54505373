/*
 * Callbacks for row taps, carrying toggled file items and directory paths to open.
 */
package app.audiolist;

import java.io.Serializable;

public interface ItemClickListener extends Serializable {
    void onItemClick(FileItem path);
    void onDirectoryClick(String path);
}
