/*
 * Submits a runnable to a TaskExecutor's serial executor, behind any tasks already queued there.
 */
package taskexecutor;

public final class SerialExecutors {
    public static void executeSerially(TaskExecutor taskExecutor, Runnable runnable) {
        taskExecutor.getSerialTaskExecutor().execute(runnable);
    }
}
