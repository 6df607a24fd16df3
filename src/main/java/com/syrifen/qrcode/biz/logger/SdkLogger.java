/*
 * Static log front end that sends each line to every registered adapter accepting its level and
 * tag. tag stores a tag for the calling thread, and the next log call on that thread takes and
 * clears it. So SdkLogger.tag("x").debug(...) tags only that one line.
 */
package com.syrifen.qrcode.biz.logger;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's log: each line goes to the adapters that take it; tag names the next line's tag.
 */
public class SdkLogger {
    /**
     * Copy-on-write, so adapters can be added or cleared while another thread is logging.
     */
    private static final List<LogAdapter> ADAPTERS = new CopyOnWriteArrayList<>();
    private static final ThreadLocal<String> NEXT_TAG = new ThreadLocal<>();
    private static final SdkLogger PRINTER = new SdkLogger();

    public static void addLogAdapter(LogAdapter adapter) {
        ADAPTERS.add(adapter);
    }

    public static void clearLogAdapters() {
        ADAPTERS.clear();
    }

    public static SdkLogger tag(String tag) {
        NEXT_TAG.set(tag);
        // Returned only so that the static methods can be chained after tag.
        return PRINTER;
    }

    private static void log(int level, String message) {
        String tag = NEXT_TAG.get();
        NEXT_TAG.remove();
        for (LogAdapter adapter : ADAPTERS) {
            if (adapter.isLoggable(level, tag)) {
                adapter.log(level, tag, message);
            }
        }
    }

    public static void debug(String message) {
        log(Log.DEBUG, message);
    }

    public static void info(String message) {
        log(Log.INFO, message);
    }

    public static void error(Throwable t, String message) {
        log(Log.ERROR, message + "\n" + Log.getStackTraceString(t));
    }

    public static void json(String json) {
        String pretty;
        try {
            pretty = JSON.toJSONString(JSON.parse(json), true);
        } catch (RuntimeException e) {
            // Text that is not JSON is logged as it came.
            pretty = json;
        }
        log(Log.DEBUG, pretty);
    }
}
