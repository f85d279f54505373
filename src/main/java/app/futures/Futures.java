/*
 * Attaches a FutureCallback to a ListenableFuture: addCallback wraps the pair in a
 * CallbackRunnable and registers it as a listener, so it runs on the given executor once the
 * future is done. The runnable then reports either the value or the failure, calling exactly one
 * of the callback's methods.
 */
package app.futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Uninterruptibles;
import com.google.common.util.concurrent.internal.InternalFutureFailureAccess;
import com.google.common.util.concurrent.internal.InternalFutures;

public final class Futures extends FuturesBase {
    private static final class CallbackRunnable<V>
    implements Runnable {
        final Future<V> future;
        final FutureCallback<? super V> callback;

        CallbackRunnable( Future<V> future, FutureCallback<? super V> callback) {
            this.future = future;
            this.callback = callback;
        }

        @Override
        public void run() {
            // A future that exposes its failure directly skips the get call; a null result there
            // means it did not fail.
            Future<V> future = this.future;
            if (future instanceof InternalFutureFailureAccess) {
                Throwable failure = InternalFutures.tryInternalFastPathGetFailure((InternalFutureFailureAccess)future);
                if (failure != null) {
                    this.callback.onFailure(failure);
                    return;
                }
            }
            V value;
            try {
                value = Futures.getDoneValue(this.future);
            }
            catch (ExecutionException e) {
                this.callback.onFailure(e.getCause());
                return;
            }
            catch (Error | RuntimeException e) {
                this.callback.onFailure(e);
                return;
            }
            // Called outside the try, so an exception thrown by onSuccess is not sent on to
            // onFailure.
            this.callback.onSuccess(value);
        }

        public String toString() {
            return MoreObjects.toStringHelper(this).addValue(this.callback).toString();
        }
    }

    public static <V> void addCallback(ListenableFuture<V> listenableFuture, FutureCallback<? super V> callback, Executor executor) {
        // Fails at once on a null callback rather than later on the executor thread.
        Preconditions.checkNotNull(callback);
        listenableFuture.addListener( new CallbackRunnable<V>(listenableFuture, callback), executor);
    }

    public static <V> V getDoneValue(Future<V> future) throws ExecutionException {
        // Throws IllegalStateException unless the future is done; once done, getUninterruptibly
        // returns without waiting, and it is not cut short by interruption.
        Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
        return Uninterruptibles.getUninterruptibly(future);
    }
}
