package util.sequence;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

class SequenceBuilders extends SequenceBuilderBase {
    /**
     * Every iterator() call would return this same iterator, so a second pass is made to fail
     * instead of resuming or yielding nothing.
     */
    public static <T> Sequence<T> fromIterator(Iterator<? extends T> $this$asSequence) {
        Intrinsics.checkNotNullParameter($this$asSequence, "<this>");
        return constrainOnce(new Sequence<T>() {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) $this$asSequence;
            }
        });
    }

    // Wraps the sequence so that it can be iterated only once; an already wrapped sequence is returned as is.
    public static final <T> Sequence<T> constrainOnce(Sequence<? extends T> $this$constrainOnce) {
        Intrinsics.checkNotNullParameter($this$constrainOnce, "<this>");
        return ($this$constrainOnce instanceof ConsumeOnceSequence ? (Sequence<T>) $this$constrainOnce : new ConsumeOnceSequence<T>($this$constrainOnce));
    }

}
