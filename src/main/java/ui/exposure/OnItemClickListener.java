package ui.exposure;

/**
 * Told by ExposureSelectionAdapter about a tap: position 0 for the gallery tile, otherwise the
 * drawable resource id of the background tapped.
 */
public interface OnItemClickListener {
    void onItemClick(int value);
}
