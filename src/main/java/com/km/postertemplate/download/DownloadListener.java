package com.km.postertemplate.download;

import com.km.postertemplate.model.DownloadResult;

/**
 * Told on the main thread how a download ended.
 */
public interface DownloadListener {
    void onFailed();

    void onDownloaded(DownloadResult result);
}
