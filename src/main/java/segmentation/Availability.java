/*
 * Base class that carries one mutable availability flag, false until set.
 */
package segmentation;

public abstract class Availability {
    private boolean available;

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
