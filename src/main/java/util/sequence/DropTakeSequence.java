package util.sequence;

/**
 * A sequence that can fold a further drop into itself instead of wrapping.
 */
interface DropTakeSequence<T> extends Sequence<T> {
    Sequence<T> drop(int n);
}
