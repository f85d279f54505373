package app.model;

import android.graphics.Bitmap;

/** One entry of the transform strip: its transform and the preview made with it. */
public class EditItem {
    public final TransformType type;
    /** The preview; set by the adapter's preview task. */
    public Bitmap bitmap;

    public EditItem(TransformType type) {
        this.type = type;
    }
}
