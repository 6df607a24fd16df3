package com.alipay.mobile.quinox.asynctask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the launcher framework's background executor: one shared pool of named threads.
 */
public class AsyncTaskExecutor {
    private static final AsyncTaskExecutor INSTANCE = new AsyncTaskExecutor();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static AsyncTaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(final Runnable task, final String name) {
        pool.execute(new Runnable() {
            public void run() {
                Thread.currentThread().setName(name);
                task.run();
            }
        });
    }
}
