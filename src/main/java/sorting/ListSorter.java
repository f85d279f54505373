package sorting;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import segmentation.DetectionType;

/**
 * Orders detected object types by rank: higher weight first (living things, then vehicles,
 * furniture, plants, objects, the rest); equal weights keep their order.
 */
public class ListSorter {

    /**
     * Sorts the list in place and returns it.
     */
    public static List<DetectionType> sort(List<DetectionType> types) {
        Collections.sort(types, new Comparator<DetectionType>() {
            @Override
            public int compare(DetectionType a, DetectionType b) {
                return Integer.compare(b.getWeight(), a.getWeight());
            }
        });
        return types;
    }
}
