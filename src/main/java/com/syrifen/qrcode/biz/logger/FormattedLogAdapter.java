/*
 * Log adapter that builds each line from an optional thread name, then the calling methods nearest
 * first, then the message. It writes the line under the format's tag, joined to the line's own tag
 * when there is one.
 */
package com.syrifen.qrcode.biz.logger;

import android.util.Log;

/**
 * Writes SDK log lines under the format's tag, with the thread and calling methods it asks for.
 */
public class FormattedLogAdapter implements LogAdapter {
    private final LogFormat format;

    public FormattedLogAdapter(LogFormat format) {
        this.format = format;
    }

    @Override
    public boolean isLoggable(int logLevel, String tag) {
        return true;
    }

    @Override
    public void log(int logLevel, String tag, String message) {
        StringBuilder line = new StringBuilder();
        if (format.showThreadInfo) {
            line.append('[').append(Thread.currentThread().getName()).append("] ");
        }
        // A fresh Throwable's trace starts at this method, so frames inside the logger package are
        // skipped to reach the code that called SdkLogger.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        int start = getStackOffset(trace) + format.methodOffset;
        // methodOffset skips that many more frames, and the loop stops at the end of the trace.
        for (int i = 0; i < format.methodCount && start + i < trace.length; i++) {
            StackTraceElement e = trace[start + i];
            line.append(e.getClassName()).append('.').append(e.getMethodName()).append(" > ");
        }
        line.append(message);
        // With format tag QR_CODE and line tag net, the Android tag is QR_CODE-net.
        Log.println(logLevel, tag == null ? format.tag : format.tag + "-" + tag, line.toString());
    }

    private static int getStackOffset(StackTraceElement[] trace) {
        String name = FormattedLogAdapter.class.getName();
        String pkg = name.substring(0, name.lastIndexOf('.') + 1);
        for (int i = 0; i < trace.length; i++) {
            if (!trace[i].getClassName().startsWith(pkg)) {
                return i;
            }
        }
        return trace.length;
    }
}
