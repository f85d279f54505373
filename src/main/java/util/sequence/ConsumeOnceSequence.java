package util.sequence;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.internal.Intrinsics;

/**
 * Only the first iterator() call succeeds, even across threads. Every later call throws
 * IllegalStateException.
 */
public final class ConsumeOnceSequence<T> implements Sequence<T> {
    private final AtomicReference<Sequence<T>> sourceRef;

    public ConsumeOnceSequence(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        this.sourceRef = new AtomicReference<>((Sequence<T>) sequence);
    }

    @Override
    public Iterator<T> iterator() {
        // getAndSet(null) ensures that the previous value is returned
        // and no other thread can get the non-null sequence instance.
        Sequence<T> andSet = this.sourceRef.getAndSet(null);
        // The reference is cleared on first use, so the wrapped sequence is not held after that.
        if (andSet == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }

        return andSet.iterator();
    }
}
