package ui.exposure;

/**
 * Told which tile of the exposure photo grid was tapped: the add-from-gallery tile reports its
 * position, a photo tile its drawable resource id.
 */
public interface OnItemClickListener {
    void onItemClick(int value);
}
