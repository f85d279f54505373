/*
 * Lazily applies a transform to each element of a source sequence as it is read. Each iterator()
 * call opens a new source iterator, hasNext only forwards, and next calls the transformer once per
 * element with no caching, so iterating twice runs the transform twice.
 */
package util.sequence;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;

public final class MappingSequence<T, R> implements Sequence<R> {
    private final Sequence<T> sequence;
    private final Function1<T, R> transformer;

    @Override
    public Iterator<R> iterator() {

        class MappingIterator implements Iterator<R>, kotlin.jvm.internal.markers.KMappedMarker {
            private final Iterator<T> iterator = MappingSequence.getSequence(MappingSequence.this).iterator();

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public R next() {
                return (R) MappingSequence.getTransformer(MappingSequence.this).invoke(iterator.next());
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }
        return new MappingIterator();
    }

    /**
     * Both arguments are checked for null before being stored; the casts only adjust generic types
     * and do not change the objects.
     */
    public MappingSequence(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transformer) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sequence, "sequence");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(transformer, "transformer");
        this.sequence = (Sequence<T>)sequence;
        this.transformer = (Function1<T, R>)transformer;
    }

    /**
     * Static accessors through which the inner iterator reads the fields.
     */
    public static final Function1 getTransformer(final MappingSequence mapping) {
        return mapping.transformer;
    }

    public static final Sequence getSequence(final MappingSequence mapping) {
        return mapping.sequence;
    }
}
