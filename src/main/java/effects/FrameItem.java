package effects;

/**
 * One entry of a thumbnail strip (frames, colours): the thumbnail drawable and the name passed
 * back when it is chosen (for frames the asset file name; null for "no frame").
 */
public class FrameItem {
    public final int resId;
    public final String name;

    public FrameItem(int resId, String name) {
        this.resId = resId;
        this.name = name;
    }
}
