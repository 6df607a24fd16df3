package com.alipay.mobile.framework.service.common;

import android.os.Bundle;

import com.alipay.mobile.framework.service.ext.ExternalService;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the framework's task scheduler: one shared scheduled pool, and a thread pool a
 * schedule type.
 */
public class TaskScheduleService extends ExternalService {
    private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(1);
    private final Map<ScheduleType, ExecutorService> executors = new EnumMap<>(ScheduleType.class);

    public enum ScheduleType {
        URGENT, NORMAL, IO, RPC
    }

    public synchronized ExecutorService acquireExecutor(ScheduleType type) {
        ExecutorService executor = executors.get(type);
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
            executors.put(type, executor);
        }
        return executor;
    }

    public ScheduledFuture<?> scheduleAtFixedRate(Runnable task, String name, long delay, long period, TimeUnit unit) {
        return pool.scheduleAtFixedRate(task, delay, period, unit);
    }

    @Override
    protected void onCreate(Bundle bundle) {
    }

    @Override
    protected void onDestroy(Bundle bundle) {
    }
}
