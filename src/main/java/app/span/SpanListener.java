/*
 * Callback with two no-argument events, one for acceptance and one for cancellation.
 */
package app.span;

public interface SpanListener {

    void onAccept();

    void onCancel();
}
