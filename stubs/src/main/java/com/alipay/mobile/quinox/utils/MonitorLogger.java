package com.alipay.mobile.quinox.utils;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the launcher framework's monitor log: crashes and performance points are logged.
 */
public class MonitorLogger {
    public static void apm(String subType, String name, Throwable t, Map<String, String> params) {
        Log.i("MonitorLogger", subType + " " + name + " " + params, t);
    }

    public static void traceNativeCrash() {
        Log.i("MonitorLogger", "native crash trace requested");
    }

    public static void sendCrash(Throwable t) {
        Log.e("MonitorLogger", "crash", t);
    }
}
