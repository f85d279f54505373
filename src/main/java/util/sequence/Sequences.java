/*
 * Static entry points over raw types that forward each call unchanged to SequenceOperations or
 * SequenceBuilders, adding no logic of their own.
 */
package util.sequence;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class Sequences extends SequenceOperations {

    /**
     * The result is consume-once: a second iterator() call throws IllegalStateException.
     */
    public static Sequence asSequence(Iterator iterator) {
        return SequenceBuilders.fromIterator(iterator);
    }

    public static Iterable asIterable(Sequence sequence) {
        return SequenceOperations.asIterable(sequence);
    }

    public static Sequence drop(Sequence sequence, int n) {
        return SequenceOperations.drop(sequence, n);
    }

    /**
     * mask and marker pass through unchanged to the SequenceOperations counterpart.
     */
    public static String joinToString$default(Sequence source, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        return SequenceOperations.joinToString$default(source, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    public static Sequence map(Sequence sequence, Function1 transform) {
        return SequenceOperations.map(sequence, transform);
    }

    public static List toList(Sequence sequence) {
        return SequenceOperations.toList(sequence);
    }

}
