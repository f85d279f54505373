/*
 * A Future that can also run a listener on a chosen executor.
 */
package app.futures;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ListenableFuture<V>
extends Future<V> {
    public void addListener(Runnable listener, Executor executor);
}
