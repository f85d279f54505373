/*
 * Callback contract for path removal, path addition and file selection; Serializable.
 */
package app.audiolist;

import java.io.Serializable;

public interface FileActionListener extends Serializable {
    void onPathRemoved(String path);
    void onPathAdded(String path);
    void onFileSelected(FileItem path);
}
