package tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Executors whose threads carry a given name, for Tasks.
 */
public final class ThreadPools {

    private ThreadPools() {
    }

    // One daemon thread at a time, named "<name>-<n>", so a waiting caller never keeps the process alive.
    public static ExecutorService newNamedExecutor(String name) {
        AtomicLong count = new AtomicLong(1);
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        });
    }
}
