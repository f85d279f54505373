/*
 * Holds one int constant, more_options, assigned in its static initializer.
 */
package app.audiolist;

public final class MenuRes {
    public static final int more_options;

    static {
        more_options = 2131558430;
    }
}
