/*
 * Writes Logger output to Android's Log under one fixed tag, with stack traces for errors.
 */
package com.syrifen.trackerlib;

import android.util.Log;

public class LoggerImpl extends Logger {
    private static final String TAG = "Tracker";

    @Override
    public void info(String msg) {
        Log.i(TAG, msg);
    }

    @Override
    public void error(Throwable t) {
        Log.e(TAG, "error", t);
    }
}
