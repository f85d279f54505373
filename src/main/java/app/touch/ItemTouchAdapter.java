package app.touch;

/**
 * An adapter whose rows can be swiped away or dragged to a new place.
 */
public interface ItemTouchAdapter {
    void onItemDismiss(int position);

    /** Returns true when the row was moved. */
    boolean onItemMove(int fromPosition, int toPosition);
}
