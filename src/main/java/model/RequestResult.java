package model;

/**
 * One document found on storage: its file name, absolute path and the title shown in lists.
 */
public class RequestResult {
    private String name;
    private String path;
    private String title;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
