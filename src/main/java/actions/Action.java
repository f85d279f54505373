package actions;

/**
 * What a template row runs once the user has watched an ad; AdManager calls run() through perform().
 */
public interface Action extends mb.Action {
    void run();

    @Override
    default void perform() {
        run();
    }
}
