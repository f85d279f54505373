/*
 * Single-method listener through which a caller receives an integer result code.
 */
package app.config;

public interface Callback {
    void onResult(int success);
}
