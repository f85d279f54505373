package util.sequence;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Static entry points that forward their arguments unchanged to SequenceOperations or
 * SequenceBuilders.
 */
public final class Sequences extends SequenceOperations {

    /**
     * The result can be iterated only once. A second iteration throws IllegalStateException,
     * because the iterator cannot restart.
     */
    public static Sequence asSequence(Iterator $this$asSequence) {
        return SequenceBuilders.fromIterator($this$asSequence);
    }

    public static Iterable asIterable(Sequence $this$asIterable) {
        return SequenceOperations.asIterable($this$asIterable);
    }

    public static Sequence drop(Sequence $this$drop, int n) {
        return SequenceOperations.drop($this$drop, n);
    }

    /**
     * All arguments, including mask and marker, are passed through untouched.
     */
    public static String joinToString$default(Sequence source, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        return SequenceOperations.joinToString$default(source, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    public static Sequence map(Sequence $this$map, Function1 transform) {
        return SequenceOperations.map($this$map, transform);
    }

    public static List toList(Sequence $this$toList) {
        return SequenceOperations.toList($this$toList);
    }

}
