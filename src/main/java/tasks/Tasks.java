/*
 * await blocks the caller on a Task for a few seconds, using a latch released by a continuation on
 * a dedicated executor, then turns the task's state into a result or an exception. callAsync runs
 * a callable that itself returns a Task and mirrors that inner task's outcome onto a new Task.
 * firstCompleted and firstCompletedDirect attach one shared continuation to two tasks and finish a
 * new Task with whichever completes first; they differ only in which thread runs the continuation.
 * awaitLatch waits on a latch and keeps waiting through interruptions.
 */
package tasks;

import android.annotation.SuppressLint;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Static helpers for waiting on Task instances and combining them.
 */
public final class Tasks {

    /**
     * Running the latch continuation here rather than on the main thread lets await block the main
     * thread and still be woken.
     */
    private static final ExecutorService awaitExecutor = ThreadPools.newNamedExecutor("awaitEvenIfOnMainThread task continuation executor");

    public static <T> T await(Task<T> pendingTask)
            throws InterruptedException, TimeoutException {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        pendingTask.continueWith(awaitExecutor, task -> releaseLatch(countDownLatch, task));
        // The wait is 4 seconds off the main thread and 3 seconds on it. The latch's return value
        // is ignored, because the task's own state decides the outcome below.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            countDownLatch.await(4, TimeUnit.SECONDS);
        } else {
            countDownLatch.await(3, TimeUnit.SECONDS);
        }

        // A cancelled task also counts as complete, so isCanceled must be tested before
        // isComplete; otherwise cancellation would surface as an IllegalStateException. A task
        // still running after the wait falls through to TimeoutException.
        if (pendingTask.isSuccessful()) {
            return pendingTask.getResult();
        } else if (pendingTask.isCanceled()) {
            throw new CancellationException("Task is already canceled");
        } else if (pendingTask.isComplete()) {
            throw new IllegalStateException(pendingTask.getException());
        } else {
            throw new TimeoutException();
        }
    }

    // Waits for the latch, retrying on interruption and restoring the interrupt flag afterwards.
    public static boolean awaitLatch(CountDownLatch countDownLatch,
            long timeout, TimeUnit timeUnit) {
        boolean interrupted = false;
        try {
            // The deadline is fixed once, and each retry waits only for the time left. For
            // example, a 2 s timeout interrupted after 0.5 s waits about 1.5 s more; a negative
            // remainder makes await return false at once.
            long remainingNanos = timeUnit.toNanos(timeout);
            long deadline = System.nanoTime() + remainingNanos;
            while (true) {
                try {
                    return countDownLatch.await(remainingNanos, TimeUnit.NANOSECONDS);
                } catch (InterruptedException e) {
                    interrupted = true;
                    remainingNanos = deadline - System.nanoTime();
                }
            }
        } finally {
            // Restores the interrupt swallowed during the retries, so the caller still sees it.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static <T> Task<T> callAsync(Executor executor, Callable<Task<T>> callable) {
        TaskCompletionSource source = new TaskCompletionSource<T>();

        // The callable runs on the given executor, never on the calling thread.
        executor.execute(() -> runCallable(callable, executor, source));

        return source.getTask();
    }

    private static <T> void runCallable(Callable<Task<T>> callable, Executor executor, TaskCompletionSource<T> source) {
        try {
            // A callable that throws, or that returns null, is caught below and fails the returned
            // task.
            callable.call().continueWith(executor, t -> forwardResult(source, t));
        } catch (Exception e) {
            source.setException(e);
        }
    }

    private static <T> Object forwardResult(TaskCompletionSource<T> finalTask, Task<T> candidate) {
        // A candidate that neither succeeds nor carries an exception, such as a cancelled one,
        // sets nothing on the source.
        if (candidate.isSuccessful()) {
            finalTask.setResult(candidate.getResult());
        } else if (candidate.getException() != null) {
            finalTask.setException(candidate.getException());
        }
        return null;
    }

    public static <T> Task<T> firstCompleted(Executor executor, Task<T> task1, Task<T> task2) {
        TaskCompletionSource source = new TaskCompletionSource();
        // One listener serves both tasks, and trySet lets only the first to finish decide. If
        // task1 fails at 1 s and task2 succeeds at 2 s, the result is task1's exception.
        Continuation listener = t -> forwardViaExecutor(source, t);
        task1.continueWith(executor, listener);
        task2.continueWith(executor, listener);
        return source.getTask();
    }

    private static <T> Void forwardViaExecutor(TaskCompletionSource finalTask, Task<T> candidate) {
        if (candidate.isSuccessful()) {
            finalTask.trySetResult(candidate.getResult());
        } else if (candidate.getException() != null) {
            finalTask.trySetException(candidate.getException());
        }
        return null;
    }

    /**
     * continueWith without an executor runs the continuation on the main thread, which this
     * annotation keeps lint from flagging.
     */
    @SuppressLint("TaskMainThread")
    public static <T> Task<T> firstCompletedDirect(Task<T> task1, Task<T> task2) {
        TaskCompletionSource source = new TaskCompletionSource();
        Continuation listener = t -> forwardDirect(source, t);
        task1.continueWith(listener);
        task2.continueWith(listener);
        return source.getTask();
    }

    private static <T> Void forwardDirect(TaskCompletionSource finalTask, Task<T> candidate) {
        if (candidate.isSuccessful()) {
            finalTask.trySetResult(candidate.getResult());
        } else if (candidate.getException() != null) {
            finalTask.trySetException(candidate.getException());
        }
        return null;
    }

    /**
     * Counts down whatever the outcome (success, failure or cancellation), so await wakes as soon
     * as the task ends.
     */
    private static <T> Object releaseLatch(CountDownLatch countDownLatch, Task<T> task) {
        countDownLatch.countDown();
        return null;
    }
}
