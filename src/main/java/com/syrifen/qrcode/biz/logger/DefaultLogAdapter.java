package com.syrifen.qrcode.biz.logger;

import android.util.Log;

/**
 * Writes each SDK log line to Android's log as it is.
 */
public class DefaultLogAdapter implements LogAdapter {
    @Override
    public boolean isLoggable(int logLevel, String tag) {
        return true;
    }

    @Override
    public void log(int logLevel, String tag, String message) {
        Log.println(logLevel, tag == null ? "QR_CODE" : tag, message);
    }
}
