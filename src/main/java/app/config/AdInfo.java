/*
 * Serializable holder for one ad entry's strings. Title, subtitle, description and url can be set
 * and read back, and extra can only be read. unsplashId and appId can only be written through this
 * class.
 */
package app.config;

import java.io.Serializable;

public class AdInfo implements Serializable {
    private String unsplashId;
    private String title;
    private String subtitle;
    private String description;
    private String url;
    private String appId;
    private String extra;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getExtra() {
        return extra;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUnsplashId(String unsplashId) {
        this.unsplashId = unsplashId;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setAppId(String id) {
        this.appId = id;
    }
}
