package com.alipay.mobile.quinox.utils;

import android.util.Log;

/**
 * Stand-in for the launcher framework's debug log switch: on in debuggable builds.
 */
public class LogUtil {
    private static volatile boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
