/*
 * Callback that passes one selected FileItem to a listener.
 */
package app.audiolist;

public interface SelectionListener {
    void onItemSelected(FileItem fileItem);
}
