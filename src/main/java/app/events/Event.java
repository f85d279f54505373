/*
 * Holds a payload with its Class object; toString prints both, and neither field is ever assigned
 * here.
 */
package app.events;

public class Event<T > {

    private T payload;
    private Class<T> type;

    @Override
    public String toString() {
        return String.format( "Event{type: %s, payload: %s}", type, payload );
    }

    public T getPayload() {
        return payload;
    }

    public Class<T> getType() {
        return type;
    }
}
