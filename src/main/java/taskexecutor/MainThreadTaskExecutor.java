/*
 * Implements TaskExecutor with two execution paths. One is a main-thread executor that posts each
 * runnable to a Handler on the main Looper. The other is a WorkManager SerialExecutor wrapping the
 * executor given to the constructor, which runs its tasks one at a time in submission order.
 * executeOnMainThread is a shortcut for the first path.
 */
package taskexecutor;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.SerialExecutor;

import java.util.concurrent.Executor;

public class MainThreadTaskExecutor implements TaskExecutor {
    final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private final Executor mainThreadExecutor = new Executor() {
        public void execute(Runnable command) {
            // post always queues the runnable, so it runs later even when execute is called on the
            // main thread.
            MainThreadTaskExecutor.this.mainThreadHandler.post(command);
        }
    };
    private final SerialExecutor serialTaskExecutor;

    public MainThreadTaskExecutor(Executor executor) {
        this.serialTaskExecutor = new SerialExecutor(executor);
    }

    public Executor getMainThreadExecutor() {
        return this.mainThreadExecutor;
    }

    public SerialExecutor getSerialTaskExecutor() {
        return this.serialTaskExecutor;
    }

    public void executeOnMainThread(Runnable command) {
        this.mainThreadExecutor.execute(command);
    }
}
