package app.callback;

import app.sticker.DownloadTask;

/**
 * Told the outcome of a catalogue item download; on success it gets the item loaded from its
 * local copy.
 */
public interface DownloadCallback {
    void onSuccess(DownloadTask task);

    void onFailure();
}
