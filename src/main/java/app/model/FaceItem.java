package app.model;

import java.io.Serializable;

/**
 * A popular face offered by the remote config: image url, name, thumbnail and the base address
 * the entries are relative to. Serializable, as it is stored inside ConfigData.
 */
public class FaceItem implements Serializable {

    private String url;
    private String name;
    private String thumb;
    private String popularFaceBase;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setPopularFaceBase(String popularFaceBase) {
        this.popularFaceBase = popularFaceBase;
    }

    /** Base address the face's file name is relative to. */
    public String getBasePath() {
        return popularFaceBase;
    }

    /** The face image's address relative to getBasePath(). */
    public String getFileName() {
        return url;
    }
}
