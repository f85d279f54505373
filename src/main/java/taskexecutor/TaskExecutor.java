/*
 * Contract for a main-thread executor, a serial task executor and a shortcut that runs work on the
 * main thread.
 */
package taskexecutor;

import androidx.work.impl.utils.SerialExecutor;

import java.util.concurrent.Executor;

public interface TaskExecutor {
    Executor getMainThreadExecutor();

    SerialExecutor getSerialTaskExecutor();

    void executeOnMainThread(Runnable runnable);
}
