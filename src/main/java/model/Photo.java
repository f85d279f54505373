package model;

import java.io.Serializable;

/**
 * An online photo or photo collection: id, title, thumbnail, author credit and download link.
 * Serializable, as lists of it are cached to a file and passed in intents.
 */
public class Photo implements Serializable {

    private String id;
    private String title;
    private String thumbUrl;
    private String authorName;
    private String profileUrl;
    private String downloadUrl;

    public Photo() {
    }

    public Photo(String id, String thumbUrl, String downloadUrl) {
        this.id = id;
        this.thumbUrl = thumbUrl;
        this.downloadUrl = downloadUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The name of a collection: its title. */
    public String getName() {
        return title;
    }

    /** The image shown in lists: the thumbnail. */
    public String getImageUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    /** The author's profile page. */
    public String getAuthorUrl() {
        return profileUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
