package taskexecutor;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.o_2;

import java.util.concurrent.Executor;

public class MainThreadTaskExecutor implements TaskExecutor {
    final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Posts each command to a handler on the main looper, so commands run on the main thread in
     * posting order.
     */
    private final Executor mainThreadExecutor = new Executor() {
        public void execute(Runnable command) {
            MainThreadTaskExecutor.this.mainThreadHandler.post(command);
        }
    };
    private final o_2 serialTaskExecutor;

    public MainThreadTaskExecutor(Executor executor) {
        // The serial executor is built over the executor passed to this constructor.
        this.serialTaskExecutor = new o_2(executor);
    }

    public Executor getMainThreadExecutor() {
        return this.mainThreadExecutor;
    }

    public o_2 getSerialTaskExecutor() {
        return this.serialTaskExecutor;
    }

    public void executeOnMainThread(Runnable command) {
        SerialExecutors.executeSerially(this, command);
    }
}
