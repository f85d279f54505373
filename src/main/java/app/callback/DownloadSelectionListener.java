package app.callback;

import app.sticker.DownloadTask;

/** Told which catalogue item (postcard / cover template) the user picked. */
public interface DownloadSelectionListener {
    void onDownloadSelected(DownloadTask item);
}
