package media;

import java.util.Comparator;

/**
 * Orders image files newest first, by last-modified time; equal times keep their order.
 */
public class ImageFileComparator implements Comparator<ImageFile> {
    @Override
    public int compare(ImageFile a, ImageFile b) {
        return Long.compare(b.getLastModified(), a.getLastModified());
    }
}
