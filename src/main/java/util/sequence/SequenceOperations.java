/*
 * Wraps the `Sequence` interface with lazy views (`drop`, `map`) and with eager consumers
 * (`toList`, `joinToString$default`). The lazy views do no iteration when they are created: `drop`
 * and `map` only build wrapper sequences around the input. The consumers each call `iterator()`
 * once and then walk it. `toList` walks to the end. `joinToString$default` walks to the end or
 * until the limit is passed. None of these methods keeps any state between calls.
 */
package util.sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Operations on sequences: drop, map, collecting to a list and joining to a string.
 */
public class SequenceOperations {

    /**
     * Each `iterator()` call is forwarded to the sequence, so every for-each loop over the
     * returned `Iterable` starts a new pass.
     */
    public static <T> Iterable<T> asIterable(final Sequence<T> sequence) {
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return sequence.iterator();
            }
        };
    }

    /**
     * A negative `n` throws. An `n` of zero returns the very same sequence object, with no wrapper
     * around it.
     */
    public static <T> Sequence<T> drop(Sequence<T> sequence, int n) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested element count " + n + " is less than zero.");
        }
        if (n == 0) {
            return sequence;
        }
        // A `DropTakeSequence` applies the drop itself, so it is not wrapped in another
        // `DropSequence` layer.
        if (sequence instanceof DropTakeSequence) {
            return ((DropTakeSequence<T>) sequence).drop(n);
        }
        return new DropSequence<>(sequence, n);
    }

    /**
     * No element is transformed here; `transform` runs only when a pass over the returned
     * `MappingSequence` happens.
     */
    public static <T, R> Sequence<R> map(Sequence<T> sequence, Function1<? super T, ? extends R> transform) {
        return new MappingSequence<>(sequence, transform);
    }

    /**
     * Copies one pass into a new `ArrayList` in iteration order. An empty sequence gives an empty
     * list.
     */
    public static <T> List<T> toList(Sequence<T> sequence) {
        List<T> list = new ArrayList<>();
        for (Iterator<T> it = sequence.iterator(); it.hasNext(); ) {
            list.add(it.next());
        }
        return list;
    }

    /**
     * Joins the elements; each bit of mask set means the matching argument (separator, prefix,
     * postfix, limit, truncated, transform, in that order) takes its default value instead.
     */
    public static String joinToString$default(Sequence source, CharSequence separator, CharSequence prefix,
                                              CharSequence postfix, int limit, CharSequence truncated,
                                              Function1 transform, int mask, Object marker) {
        // Example: a `mask` of 9 (1 + 8) resets `separator` to ", " and `limit` to -1 (no limit).
        // `prefix`, `postfix`, `truncated` and `transform` keep the values passed in.
        if ((mask & 1) != 0) separator = ", ";
        if ((mask & 2) != 0) prefix = "";
        if ((mask & 4) != 0) postfix = "";
        if ((mask & 8) != 0) limit = -1;
        if ((mask & 16) != 0) truncated = "...";
        if ((mask & 32) != 0) transform = null;
        StringBuilder buffer = new StringBuilder(prefix);
        int count = 0;
        for (Iterator it = source.iterator(); it.hasNext(); ) {
            Object element = it.next();
            // The separator goes before every element after the first, and also before the
            // truncation text. With `limit` 2 and elements a, b, c the result is "a, b, ...".
            if (++count > 1) buffer.append(separator);
            // A `limit` of -1 turns truncation off. A `limit` of 0 on a non-empty sequence gives
            // prefix + truncated + postfix.
            if (limit >= 0 && count > limit) {
                buffer.append(truncated);
                break;
            }
            // The transform's result is cast to `CharSequence`, so any other return type throws
            // `ClassCastException`. A null element without a transform is appended by
            // `StringBuilder` as "null".
            if (transform != null) {
                buffer.append((CharSequence) transform.invoke(element));
            } else if (element == null || element instanceof CharSequence) {
                buffer.append((CharSequence) element);
            } else if (element instanceof Character) {
                buffer.append(((Character) element).charValue());
            } else {
                buffer.append(element.toString());
            }
        }
        // `postfix` is appended after a truncation break as well as after a full pass.
        return buffer.append(postfix).toString();
    }
}
