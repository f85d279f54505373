/*
 * Mutable holder for one string, which is null until it is set.
 */
package app.model;

public class ValueHolder {
    String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
