package com.alipay.mobile.nebula.util;

import android.util.Log;

/**
 * Stand-in for the H5 container's log, over Android's log.
 */
public class H5Log {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
