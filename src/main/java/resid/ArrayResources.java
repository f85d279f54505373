/*
 * Holds one int constant, array_sort_value, which javac inlines into the classes that read it.
 */
package resid;

public final class ArrayResources {
    public static final int array_sort_value = 2130903040;
}
