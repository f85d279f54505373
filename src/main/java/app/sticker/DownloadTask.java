/*
 * Serializable description of one download: the source URL with optional mirrors and segments,
 * request headers such as user agent and referrer, where to save it, the files it holds, and its
 * progress and state flags. Other code fills it through setters and reads it back through getters.
 * No accessor checks a value or links one to another. The two view references are transient, so a
 * deserialized task needs its progress bar and image view set again.
 */
package app.sticker;

import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadTask implements Serializable {
    /**
     * Volatile, so a progress bar set on one thread is seen by another thread that calls
     * getProgressBar afterwards.
     */
    private transient volatile ProgressBar progressBar;
    private String url, title, mimeType, userAgent, referrer, directory, destination,
            fileName, cacheKey;
    /**
     * Final and created with the task, so it is never null. addEntry appends in call order, and
     * getEntries returns this same list, so changes made through it show up in the task.
     */
    private final List<FileEntry> entries = new ArrayList<>();
    private String[] mirrors;
    private List<String> segments;
    /**
     * Starts at NOT_STARTED and changes only through setStatus. It is volatile. Setting it does
     * not change the completed, failed, paused or cancelled flags, which have their own setters.
     */
    private volatile DownloadStatus status = DownloadStatus.NOT_STARTED;
    private final String errorMessage = null;
    private transient ImageView imageView;
    private boolean cancelled, paused, completed, failed;
    private int progress;
    private int retryDelay = 1000;

    public void setPaused(boolean paused) { this.paused = paused; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
    /**
     * The boxed argument is unboxed into the int field, so passing null throws
     * NullPointerException.
     */
    public void setProgress(Integer progress) { this.progress = progress; }
    public void setProgressBar(ProgressBar progressBar) { this.progressBar = progressBar; }
    public void setCacheKey(String cacheKey) { this.cacheKey = cacheKey; }
    public void setCompleted(boolean completed) { this.completed = completed; }
    public void setFailed(boolean failed) { this.failed = failed; }
    public void setMirrors(String[] mirrors) { this.mirrors = mirrors; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public void setUserAgent(String userAgent) { this.userAgent = userAgent; }
    public void setDestination(String destination) { this.destination = destination; }
    public void setDirectory(String directory) { this.directory = directory; }
    public void setReferrer(String referrer) { this.referrer = referrer; }
    public void setTitle(String title) { this.title = title; }
    public void addEntry(FileEntry entry) { entries.add(entry); }

    public enum DownloadStatus {
        NOT_STARTED,
        QUEUED,
        DOWNLOADING,
        COMPLETE
    }

    public String getUrl() { return url; }
    public List<String> getSegments() { return segments; }
    public ImageView getImageView() { return imageView; }
    public DownloadStatus getStatus() { return status; }
    public List<FileEntry> getEntries() { return entries; }
    public String getMimeType() { return mimeType; }
    /**
     * Boxes the int field, so this never returns null; a task whose progress was never set reports
     * 0.
     */
    public Integer getProgress() { return progress; }
    public ProgressBar getProgressBar() { return progressBar; }
    public String getCacheKey() { return cacheKey; }
    public String[] getMirrors() { return mirrors; }
    public String getFileName() { return fileName; }
    public String getUserAgent() { return userAgent; }
    public String getDestination() { return destination; }
    public String getDirectory() { return directory; }
    public String getReferrer() { return referrer; }
    public String getTitle() { return title; }
    public boolean isCancelled() { return cancelled; }
    public boolean isPaused() { return paused; }
    public boolean isCompleted() { return completed; }
    public boolean isFailed() { return failed; }

    public void setUrl(String url) { this.url = url; }
    public void setSegments(List<String> segments) { this.segments = segments; }
    public void setImageView(ImageView imageView) { this.imageView = imageView; }
    public void setStatus(DownloadStatus status) { this.status = status; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
