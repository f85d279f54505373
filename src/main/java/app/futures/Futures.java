package app.futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import app.common.Checks;
import app.common.ToStringHelper;
import app.internal.FailureAccess;
import app.internal.InternalFutures;

public final class Futures extends FuturesBase {
    /**
     * Reports a completed future's outcome to the callback, calling exactly one of onFailure or
     * onSuccess.
     */
    private static final class CallbackRunnable<V>
    implements Runnable {
        final Future<V> future;
        final ResultCallback<? super V> callback;

        CallbackRunnable( Future<V> future, ResultCallback<? super V> callback) {
            this.future = future;
            this.callback = callback;
        }

        @Override
        public void run() {
            Future<V> future = this.future;
            // A future that exposes its failure directly skips getDoneValue and its exception
            // unwrapping.
            if (future instanceof FailureAccess) {
                Throwable failure = InternalFutures.tryGetFailure((FailureAccess)future);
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
                // The callback receives the underlying cause, not the ExecutionException wrapper.
                this.callback.onFailure(e.getCause());
                return;
            }
            catch (Error | RuntimeException e) {
                this.callback.onFailure(e);
                return;
            }
            this.callback.onSuccess(value);
        }

        public String toString() {
            return ToStringHelper.of(this).addValue(this.callback).toString();
        }
    }

    public static <V> void addCallback(ListenableFuture<V> listenableFuture, ResultCallback<? super V> callback, Executor executor) {
        // A null callback fails at registration instead of later on the executor.
        Checks.checkNotNull(callback);
        listenableFuture.addListener( new CallbackRunnable<V>(listenableFuture, callback), executor);
    }

    public static <V> V getDoneValue(Future<V> future) throws ExecutionException {
        // Fails at once when the future is unfinished, where a plain get would block.
        Checks.checkState(future.isDone(), "Future was expected to be done: %s", future);
        return FutureValues.get(future);
    }
}
