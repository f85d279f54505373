/*
 * Blurs a bitmap in native code, splitting the work over a fixed thread pool sized to the
 * processor count. blur copies the input into a mutable ARGB_8888 bitmap and builds one BlurTask
 * per thread for each of two passes. Each task hands its thread index, the thread count and its
 * pass number to the native functionToBlur. The static initializer loads the native library before
 * any task can run.
 */
package com.rennero.ndk;

import android.graphics.Bitmap;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NativeBlurProcess {
    /**
     * One thread's share of one pass; call() forwards the fields to the native routine and returns
     * null because Callable needs a result.
     */
    private static class BlurTask implements Callable<Void> {
        private final int radius;
        private final Bitmap bitmap;
        private final int threadCount;
        private final int threadIndex;
        private final int pass;

        public BlurTask(Bitmap bitmap, int radius, int threadCount, int threadIndex, int pass) {
            this.bitmap = bitmap;
            this.radius = radius;
            this.threadCount = threadCount;
            this.threadIndex = threadIndex;
            this.pass = pass;
        }

        public Void call() {
            NativeBlurProcess.functionToBlur(this.bitmap, this.radius, this.threadCount, this.threadIndex, this.pass);
            return null;
        }
    }

    static {
        System.loadLibrary("blur");
    }

    static final int processorCount = Runtime.getRuntime().availableProcessors();
    /**
     * The pool has as many threads as there are tasks per pass, so all tasks of a pass can run at
     * once.
     */
    static final ExecutorService executor = Executors.newFixedThreadPool(processorCount);

    public static Bitmap blur(Bitmap bitmap, float radius) {
        // The caller's bitmap is never written; both passes work on this copy, which is what the
        // method returns.
        Bitmap bitmap2 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int processorCount = NativeBlurProcess.processorCount;
        ArrayList arrayList = new ArrayList(processorCount);
        ArrayList arrayList2 = new ArrayList(processorCount);
        for (int i = 0; i < processorCount; i++) {
            // The float radius is truncated, so 2.9 becomes 2.
            arrayList.add(new BlurTask(bitmap2, (int) radius, processorCount, i, 1));
            arrayList2.add(new BlurTask(bitmap2, (int) radius, processorCount, i, 2));
        }
        // Each pass is split across all threads; the second pass runs only after the first has finished.
        try {
            executor.invokeAll(arrayList);
        } catch (InterruptedException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // If interrupted during pass 1, pass 2 is skipped and the copy is returned as pass 1
            // left it.
            return bitmap2;
        }
        try {
            executor.invokeAll(arrayList2);
        } catch (InterruptedException e2) {
            FirebaseCrashlytics.getInstance().recordException(e2);
        }
        return bitmap2;
    }

    private static native void functionToBlur(Bitmap bitmap, int radius, int threadCount, int threadIndex, int pass);
}
