package facecheck;

import java.io.File;
import java.util.List;

import app.sticker.StickerItem;

/**
 * Checks of the face screens before they go on: that a chosen photo is a readable file, and that
 * a head (the movable, unlocked sticker of a face cutout) is placed on the body photo.
 */
public class FaceCheck {

    public static boolean isValidPath(String path) {
        if (path == null || path.trim().isEmpty()) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    public static boolean hasFace(List<Object> items) {
        if (items == null) {
            return false;
        }
        for (Object item : items) {
            if (item instanceof StickerItem && !((StickerItem) item).isLocked()) {
                return true;
            }
        }
        return false;
    }
}
