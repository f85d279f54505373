/*
 * Callback run after the adapter removes a row from its list.
 */
package app.audiolist;

public interface ListChangeListener {
    void onListChanged();
}
