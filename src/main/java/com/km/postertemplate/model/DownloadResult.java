package com.km.postertemplate.model;

/**
 * A finished download: the address it came from and the local file or folder it went to.
 */
public class DownloadResult {
    public final String url;
    public final String path;

    public DownloadResult(String url, String path) {
        this.url = url;
        this.path = path;
    }
}
