/*
 * Callback that receives the file path of the tapped grid photo.
 */
package app.cut.adapter;

public interface OnItemClickListener {

    void onItemClick(String path);
}
