package app.touch;

/**
 * A row told when a drag or swipe starts on it and when it ends.
 */
public interface ItemTouchViewHolder {
    void onItemSelected();

    void onItemClear();
}
