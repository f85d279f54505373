/*
 * Shares one IGifTags through an eagerly created singleton; the value is null until setGifTags is
 * called, and each call replaces it.
 */
package app.ui;

import com.km.gifsearch.models.IGifTags;

public class GifTagsHolder {
    private IGifTags gifTags;

    private static GifTagsHolder INSTANCE = new GifTagsHolder();
    private GifTagsHolder() {

    }

    public static GifTagsHolder getInstance(){
        return INSTANCE;
    }

    public IGifTags getGifTags() {
        return gifTags;
    }

    public void setGifTags(IGifTags gifTags) {
        this.gifTags = gifTags;
    }
}
