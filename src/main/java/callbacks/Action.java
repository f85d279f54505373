package callbacks;

/**
 * What a screen runs once the user has watched an ad. Screens override run() or onComplete();
 * AdManager calls both through perform(), and the one not overridden does nothing.
 */
public interface Action extends mb.Action {
    default void run() {
    }

    default void onComplete() {
    }

    @Override
    default void perform() {
        run();
        onComplete();
    }
}
