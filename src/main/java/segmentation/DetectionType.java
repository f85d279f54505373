/*
 * Describes one detection type by name, integer weight and enabled flag, all fixed at construction
 * and read through getters or toString; the availability flag inherited from Availability changes
 * only through setAvailable.
 */
package segmentation;

public class DetectionType extends Availability{
    private String type;
    private int weight;
    private boolean enabled;

    public DetectionType(String type, int weight, boolean available) {
        this.type = type;
        this.weight = weight;
        this.enabled = available;
    }

    public String getType() {
        return type;
    }

    public int getWeight() {
        return weight;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return "DetectionType{" +
                "type='" + type + '\'' +
                ", weight=" + weight +
                ", available=" + enabled +
                '}';
    }
}
