/*
 * Mutable row model: name and label are fixed at construction, while count (starting at 0) and
 * checked (starting false) change through setters with no validation.
 */
package app.image;

public class ListItem {

    private String name;

    private String label;

    private int count;

    private boolean checked;

    public ListItem(String name, String label) {
        this.name = name;
        this.label = label;
    }

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
