/*
 * Runs each submitted Runnable asynchronously on one shared cached thread pool, which reuses idle
 * threads.
 */
package com.syrifen.trackerlib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Task {
    private static ExecutorService cachePool = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        cachePool.execute(task);
    }

}
