package network;

/**
 * Marker for a network error callback; callers pass it along but nothing calls it.
 */
public interface ErrorListener {
}
