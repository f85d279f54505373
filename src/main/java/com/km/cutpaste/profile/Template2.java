/*
 * Describes one profile template: the Gson-mapped catalogue fields give its title, foreground and
 * background image names, zip archive name and URL, thumbnails and pro-only flag, and the
 * remaining fields track its download. The adapter and TemplateDownloader share each instance to
 * pass download status, percentage and the row's progress views between background and UI threads.
 * Instances are Serializable so a chosen template can travel to the editor as an Intent extra.
 */
package com.km.cutpaste.profile;

import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Template2 implements Serializable {
    /**
     * NOT_STARTED, then QUEUED when the adapter starts a download, then DOWNLOADING once the task
     * runs, then COMPLETE; a failed download goes back to NOT_STARTED.
     */
    public enum DownloadStatus{NOT_STARTED,QUEUED,DOWNLOADING, COMPLETE};

    @Expose @SerializedName("titleName")
    private String title;

    /**
     * The JSON key is matched exactly as written here, so it must stay the same as the key used in
     * the catalogue.
     */
    @Expose @SerializedName("forgroundImageNAme")
    private String foregroundImageName;

    @Expose @SerializedName("backgroundImageName")
    private String backgroundImageName;

    @Expose @SerializedName("zipName")
    private String zipName;

    @Expose @SerializedName("postcard_zip_url")
    private String zipUrl;

    /**
     * Boxed so that a catalogue entry without the key leaves it null; the adapter combines it with
     * the user's pro status to lock the item.
     */
    @Expose @SerializedName("isForProUser")
    private Boolean forProUser;

    @Expose @SerializedName("thumbnail_bg")
    private String thumbnailBg;

    @Expose @SerializedName("thumbnail_fg")
    private String thumbnailFg;


    /**
     * Set to true by the adapter when a download completes, and read on click to decide between
     * opening the editor and starting a download.
     */
    private boolean downloaded;
    /**
     * The row's views are transient so they are left out when the template is serialized, and
     * volatile because they are read from the download task's progress callbacks.
     */
    private transient volatile ProgressBar progressBar;
    private transient ImageView imageView;
    /**
     * Volatile because the download task changes it on a background thread while the adapter reads
     * it on the UI thread during binding.
     */
    private volatile DownloadStatus status = DownloadStatus.NOT_STARTED;

    /**
     * Used by TemplateDownloader to hold the latest download percentage, from 0 to 100, which is
     * then shown on the progress bar.
     */
    private int order;
    public String getBackgroundImage() {
        return backgroundImageName;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public String getForeground() {
        return foregroundImageName;
    }

    public Boolean getForProUser() {
        return forProUser;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public int getOrder() {
        return order;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public String getThumbnailBg() {
        return thumbnailBg;
    }

    public String getThumbnailFg() {
        return thumbnailFg;
    }

    public String getTitle() {
        return title;
    }

    public String getZipName() {
        return zipName;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImageName = backgroundImage;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setForeground(String foreground) {
        this.foregroundImageName = foreground;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setThumbnailBg(String thumbnailBg) {
        this.thumbnailBg = thumbnailBg;
    }

    public void setThumbnailFg(String thumbnailFg) {
        this.thumbnailFg = thumbnailFg;
    }
}
