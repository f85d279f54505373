/*
 * Receives percentage progress, then either the finished file or a failure.
 */
package app.slideshow;

import java.io.File;

public interface DownloadListener {
    public void onFailure();

    public void onSuccess(File outputFile);
    public void onProgress(int progress);

}
