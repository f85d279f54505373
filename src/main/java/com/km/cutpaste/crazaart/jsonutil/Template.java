/*
 * Describes a downloadable template: a title, download and image URLs, and an ordered list of
 * TemplateStyle entries, plus per-instance download progress and references to the views that show
 * it. Only the styles, the title and the two URLs cross a Parcel. Download state, progress, the
 * ready and selected flags and the view references stay with the original object. An unpacked copy
 * therefore starts as NOT_STARTED, with progress 0 and no views.
 */
package com.km.cutpaste.crazaart.jsonutil;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

public class Template implements Parcelable {
    /**
     * Field initializers run before this body, so styles is already an empty ArrayList and
     * readList appends the parcelled entries into it. The class loader lets the Parcel find the
     * TemplateStyle class for the elements.
     */
    public Template(Parcel in) {
        in.readList(this.styles, getClass().getClassLoader());
        this.title = in.readString();
        this.downloadUrl = in.readString();
        this.imageUrl = in.readString();
    }

    private final String defaultName = null;
    private int durationMs = 1000;
    private List<TemplateStyle> styles = new ArrayList<>();
    private String title;
    private AppCompatImageView thumbnailView;

    // Download State
    private volatile DownloadState state = DownloadState.NOT_STARTED;
    private String downloadUrl;
    private int progress;
    private boolean ready;
    private boolean selected;
    private volatile ProgressBar progressBar;
    private String imageUrl;

    public Template() {
    }

    /**
     * Appends to the same list that getStyles returns, so the order of calls is the order in which
     * styles are written to a Parcel.
     */
    public void addStyle(TemplateStyle s) {
        styles.add(s);
    }

    public String getTitle() {
        return title;
    }

    public enum DownloadState {
        NOT_STARTED, QUEUED, DOWNLOADING, COMPLETE
    }

    public AppCompatImageView getThumbnailView() {
        return thumbnailView;
    }

    public DownloadState getState() {
        return state;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(styles);
        parcel.writeString(title);
        parcel.writeString(downloadUrl);
        parcel.writeString(imageUrl);
    }

    public List<TemplateStyle> getStyles() {
        return styles;
    }

    public static final Creator CREATOR = new Creator() {
        public Template createFromParcel(Parcel in) {
            return new Template(in);
        }

        public Template[] newArray(int size) {
            return new Template[size];
        }
    };

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * Boxes the int field. setProgress unboxes its argument, so passing null there throws
     * NullPointerException.
     */
    public Integer getProgress() {
        return progress;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isSelected() {
        return selected;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbnailView(AppCompatImageView thumbnailView) {
        this.thumbnailView = thumbnailView;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
