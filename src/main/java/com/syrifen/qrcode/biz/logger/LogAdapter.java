package com.syrifen.qrcode.biz.logger;

/**
 * Where the SDK's log lines go, and which of them.
 */
public interface LogAdapter {
    boolean isLoggable(int logLevel, String tag);

    void log(int logLevel, String tag, String message);
}
