/*
 * Provides two process-wide executors, each created lazily on first request: a cached thread pool
 * for background work, and an Executor that posts runnables to a Handler on the main looper. Both
 * use double-checked locking on volatile fields with a separate lock each, so concurrent first
 * callers share one instance. isMainThread compares the current thread's looper with the main
 * looper.
 */
package com.calvotro.clover_common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CSThreadpoolExecutorHelper {
    private volatile static ExecutorService executor;
    private volatile static MainThreadExecutor mainThreadExecutor;
    private final static Object executorLock = new Object();
    private final static Object mainThreadLock = new Object();

    public static ExecutorService getInstance() {
        if (executor == null) {
            synchronized (executorLock) {
                if (executor == null) {
                    executor = Executors.newCachedThreadPool();
                }
            }
        }
        return executor;
    }

    public static MainThreadExecutor getMainThreadInstance() {
        if (mainThreadExecutor == null) {
            synchronized (mainThreadLock) {
                if (mainThreadExecutor == null) {
                    mainThreadExecutor = new MainThreadExecutor();
                }
            }
        }
        return mainThreadExecutor;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static class MainThreadExecutor implements Executor {
        /**
         * Bound to the main looper at construction, so execute may be called from any thread and
         * commands run later on the main thread in post order.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }
}
