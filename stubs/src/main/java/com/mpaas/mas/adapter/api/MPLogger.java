package com.mpaas.mas.adapter.api;

import com.alipay.mobile.common.logging.api.LoggerFactory;

/**
 * Stand-in for the framework's logging facade, over the LoggerFactory stand-in.
 */
public class MPLogger {
    public static void reportClientLaunch() {
        LoggerFactory.getLogContext().notifyClientEvent("clientLaunch", null);
    }

    public static void debug(String tag, String msg) {
        LoggerFactory.getTraceLogger().debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        LoggerFactory.getTraceLogger().info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        LoggerFactory.getTraceLogger().warn(tag, msg);
    }
}
