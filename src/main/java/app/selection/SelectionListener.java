package app.selection;

import app.image.ListItem;

/**
 * Receives one call per item as it is selected or deselected.
 */
public interface SelectionListener {

    /**
     * callback for each item selection
     *
     * @param item selected item
     */

    public void onItemSelected(ListItem item);



    /**
     * callback for each item deselection
     *
     * @param item deselected item
     */

    public void onItemDeselected(ListItem item);


}
