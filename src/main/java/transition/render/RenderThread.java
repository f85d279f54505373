/*
 * Runs a HandlerThread that owns one GlContext. start builds a Handler on the thread's looper and
 * queues an init message that creates the context on this thread, so getGlContext returns null
 * until that message has run. Tasks given to post run in queue order after it, and post needs
 * start first because the handler is created there. Both quit and quitSafely only queue a quit
 * message, which releases the context and then stops the looper.
 */
package transition.render;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import gl.GlContext;

public class RenderThread extends HandlerThread {
    private GlContext glContext;
    private Handler handler;
    private final int msgInit = 1;
    private final int msgQuit = 2;

    public RenderThread(String name, int priority) {
        super(name, priority);
    }

    public RenderThread() {
        this("GLRenderThread", 5);
    }

    @Override
    public synchronized void start() {
        super.start();
        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case msgInit:
                        glContext = new GlContext();
                        break;
                    case msgQuit:
                        glContext.release();
                        // Calls the superclass quitSafely directly, because the override here
                        // would only queue another quit message.
                        RenderThread.super.quitSafely();
                        break;
                }
            }
        };
        handler.sendEmptyMessage(msgInit);
    }

    public GlContext getGlContext() {
        return glContext;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public boolean quit() {
        handler.sendEmptyMessage(msgQuit);
        return true;
    }

    @Override
    public boolean quitSafely() {
        handler.sendEmptyMessage(msgQuit);
        return true;
    }
}
