/*
 * One shared instance passes TextItem changes to registered listeners. It calls each listener on
 * the calling thread, in the order they were added. A listener added twice is called twice, and
 * removeListener drops one of its registrations.
 */
package app.texture;

import java.util.ArrayList;

public class TextChangeBus {


    public interface TextChangeListener {
        void onChanged(TextItem item);
    }

    private static final TextChangeBus instance = new TextChangeBus();

    private TextChangeBus() {
    }

    public void notifyChanged(TextItem item) {
        for (TextChangeListener listener : listeners) {
            listener.onChanged(item);
        }
    }

    public static TextChangeBus getInstance() {
        return instance;
    }

    private ArrayList<TextChangeListener> listeners = new ArrayList<>();

    public void addListener(TextChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TextChangeListener listener) {
        listeners.remove(listener);
    }

}
