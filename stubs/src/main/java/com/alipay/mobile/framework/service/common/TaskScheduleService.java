package com.alipay.mobile.framework.service.common;

import android.os.Bundle;

import com.alipay.mobile.framework.service.ext.ExternalService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the framework's task scheduler: one shared scheduled pool.
 */
public class TaskScheduleService extends ExternalService {
    private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(1);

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
