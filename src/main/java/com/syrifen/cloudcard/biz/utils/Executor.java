/*
 * Runs background work on one shared cached thread pool, which makes threads as needed and reuses
 * idle ones; execute is fire-and-forget, and submit returns a Future for the task's result.
 */
package com.syrifen.cloudcard.biz.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The app's background threads.
 */
public class Executor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }

    public static <T> Future<T> submit(Callable<T> task) {
        return POOL.submit(task);
    }
}
