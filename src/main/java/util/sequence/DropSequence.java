/*
 * Lazily skips the first count elements of a source sequence. Nothing is skipped until an
 * iterator's first hasNext or next, and each iterator() call opens a new source iterator and skips
 * on its own. Dropping again from a DropSequence adds the counts into a single wrapper over the
 * original source, falling back to nesting when the sum overflows int.
 */
package util.sequence;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class DropSequence<T> implements Sequence<T>, DropTakeSequence<T> {
    private final Sequence<T> sequence;
    private final int count;

    @Override
    public Sequence<T> drop(int n) {
        // Example: drop(4) on a DropSequence with count 3 gives one DropSequence with count 7; if
        // the sum exceeds Integer.MAX_VALUE it wraps negative, so this sequence is wrapped again
        // with n instead.
        int count = this.count + n;
        // a negative sum means the total count overflowed
        return count >= 0 ? new DropSequence<>(this.sequence, count) : (Sequence<T>) new DropSequence<>(this, n);
    }

    @Override
    public Iterator<T> iterator() {

        class DropIterator implements Iterator<T>, kotlin.jvm.internal.markers.KMappedMarker {
            private int remaining;
            private final Iterator<T> iterator = DropSequence.this.sequence.iterator();

            DropIterator(){
                this.remaining = DropSequence.this.count;
            }

            @Override
            public boolean hasNext() {
                this.skipRemaining();
                return this.iterator.hasNext();
            }

            @Override
            public T next() {
                this.skipRemaining();
                return this.iterator.next();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }

            /**
             * Stops early if the source runs out: count 5 over 3 elements leaves hasNext false.
             */
            private final void skipRemaining() {
                while (this.remaining > 0 && this.iterator.hasNext()) {
                    this.iterator.next();
                    --this.remaining;
                }
            }
        }
        return new DropIterator();
    }

    /**
     * Count 0 is allowed and yields every element.
     */
    public DropSequence(Sequence<? extends T> sequence, int count) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        this.sequence = (Sequence<T>) sequence;
        this.count = count;
        final boolean nonNegative = this.count >= 0;
        if (!nonNegative) {
            final String string = "count must be non-negative, but was " + this.count + '.';
            throw new IllegalArgumentException(string.toString());
        }
    }

    public static final int getCount(final DropSequence drop) {
        return drop.count;
    }

    public static final Sequence getSequence(final DropSequence drop) {
        return drop.sequence;
    }
}
