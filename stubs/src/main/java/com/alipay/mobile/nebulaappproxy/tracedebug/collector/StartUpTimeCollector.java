package com.alipay.mobile.nebulaappproxy.tracedebug.collector;

import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

/**
 * Stand-in for the trace debugger's start-up time: the time from the process's start to the first finished page.
 */
public class StartUpTimeCollector {
    private static volatile boolean collected;

    public static void collect() {
        Log.d("StartUpTimeCollector", "start-up " + (SystemClock.uptimeMillis() - Process.getStartUptimeMillis()) + " ms");
        collected = true;
    }

    public static boolean isCollected() {
        return collected;
    }
}
