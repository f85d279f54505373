package util.sequence;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

class SequenceBuilders extends SequenceBuilderBase {
    /**
     * Every iterator() call would return this same iterator, so a second pass is made to fail
     * instead of resuming or yielding nothing.
     */
    public static <T> Sequence<T> fromIterator(Iterator<? extends T> iterator) {
        Intrinsics.checkNotNullParameter(iterator, "<this>");
        return constrainOnce(new Sequence<T>() {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) iterator;
            }
        });
    }

    // Wraps the sequence so that it can be iterated only once; an already wrapped sequence is returned as is.
    public static final <T> Sequence<T> constrainOnce(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return (sequence instanceof ConsumeOnceSequence ? (Sequence<T>) sequence : new ConsumeOnceSequence<T>(sequence));
    }

}
