/*
 * Plain holder of four strings (name, title, url and subtitle) with getters and setters. The
 * fields are package-private, so code in the same package can also set them directly.
 */
package app.model;

public class ShareInfo {
    String name,title,url,subtitle;

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
