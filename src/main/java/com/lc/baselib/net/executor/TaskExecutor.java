/*
 * One process-wide cached pool runs the submitted tasks, starting threads as needed and reusing
 * idle ones.
 */
package com.lc.baselib.net.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Background threads for the library's work, and the main thread's handler.
 */
public class TaskExecutor {

    private static final TaskExecutor instance = new TaskExecutor();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskExecutor getInstance() {
        return instance;
    }

    public Future<?> execute(Runnable task) {
        return executor.submit(task);
    }

    public Handler getMainHandler() {
        // Each call returns a new Handler, and all of them post to the main looper, so callers may
        // keep or discard it.
        return new Handler(Looper.getMainLooper());
    }
}
