package taskexecutor;

import androidx.work.impl.utils.o_2;

import java.util.concurrent.Executor;

/**
 * Supplies a main-thread executor and a serial task executor to callers.
 */
public interface TaskExecutor {
    Executor getMainThreadExecutor();

    o_2 getSerialTaskExecutor();

    void executeOnMainThread(Runnable runnable);
}
