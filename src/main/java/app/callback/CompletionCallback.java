package app.callback;

/**
 * Common callback interface
 */

public interface CompletionCallback {
    /**
     * Signals completion only; it carries no result or error.
     */
    void onFinished();
}
