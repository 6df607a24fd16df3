package com.alipay.mobile.nebulaappproxy.tracedebug.collector;

import android.os.Process;
import android.os.SystemClock;

/**
 * Stand-in for the trace debugger's CPU use: the process's CPU time as a percentage of the time since the last read.
 */
public class CpuCollector {
    private static final CpuCollector instance = new CpuCollector();
    private long lastCpu = -1;
    private long lastWall;

    public static CpuCollector getInstance() {
        return instance;
    }

    public boolean isAvailable() {
        return Process.getElapsedCpuTime() >= 0;
    }

    /** Null on the first read, which only starts the count. */
    public synchronized String getCpuUsage() {
        long cpu = Process.getElapsedCpuTime();
        long wall = SystemClock.elapsedRealtime();
        String usage = lastCpu < 0 || wall <= lastWall ? null : String.valueOf(100.0 * (cpu - lastCpu) / (wall - lastWall));
        lastCpu = cpu;
        lastWall = wall;
        return usage;
    }
}
