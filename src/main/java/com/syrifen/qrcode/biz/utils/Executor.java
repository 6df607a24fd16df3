package com.syrifen.qrcode.biz.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The SDK's background threads; a task may submit another and wait on it, so there are several.
 */
public class Executor {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(4);

    public static void execute(Runnable task) {
        POOL.execute(task);
    }

    public static <T> Future<T> submit(Callable<T> task) {
        return POOL.submit(task);
    }
}
