package com.alipay.mobile.common.logging.api;

import android.util.Log;

import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.alipay.mobile.common.logging.api.monitor.Performance;
import com.alipay.mobile.common.logging.api.monitor.PerformanceID;

/**
 * Stand-in for the framework's logging: trace logs go to Android's log; monitor points, client
 * and behaviour events are logged with their values.
 */
public class LoggerFactory {
    private static final TraceLogger TRACE = new TraceLogger();
    private static final MonitorLogger MONITOR = new MonitorLogger();
    private static final LogContext CONTEXT = new LogContext();
    private static final BehavorLogger BEHAVOR = new BehavorLogger();

    public static TraceLogger getTraceLogger() {
        return TRACE;
    }

    public static MonitorLogger getMonitorLogger() {
        return MONITOR;
    }

    public static LogContext getLogContext() {
        return CONTEXT;
    }

    public static BehavorLogger getBehavorLogger() {
        return BEHAVOR;
    }

    public static DeviceProperty getDeviceProperty() {
        return new DeviceProperty();
    }

    /** The device's build as Android reports it. */
    public static class DeviceProperty {
        public String getRomVersion() {
            return android.os.Build.VERSION.INCREMENTAL;
        }

        public String getBrandName() {
            return android.os.Build.BRAND;
        }

        public String getDisplayID() {
            return android.os.Build.DISPLAY;
        }

        public String getFingerPrint() {
            return android.os.Build.FINGERPRINT;
        }
    }

    public static MpaasLogger getMpaasLogger() {
        return new MpaasLogger();
    }

    public static void initQuinoxless(android.app.Application app) {
    }

    /** Behaviour events: logged, and the last 100 kept. */
    public static class BehavorLogger {
        private final java.util.LinkedList<Behavor> events = new java.util.LinkedList<>();

        public synchronized void event(String type, Behavor behavor) {
            Log.i("Behavor", type + " " + behavor);
            events.add(behavor);
            if (events.size() > 100) {
                events.removeFirst();
            }
        }

        public synchronized java.util.List<Behavor> recentEvents() {
            return new java.util.ArrayList<>(events);
        }
    }

    public static class MpaasLogger {
        public void behavior(String operation, BizType type, java.util.Map<String, String> args) {
            Log.i("Behavior", type + " " + operation + " " + args);
        }
    }

    public static class TraceLogger {
        public void verbose(String tag, String msg) {
            Log.v(tag, String.valueOf(msg));
        }

        public void debug(String tag, String msg) {
            Log.d(tag, String.valueOf(msg));
        }

        public void info(String tag, String msg) {
            Log.i(tag, String.valueOf(msg));
        }

        public void warn(String tag, String msg) {
            Log.w(tag, String.valueOf(msg));
        }

        public void warn(String tag, Throwable t) {
            Log.w(tag, t);
        }

        public void warn(String tag, String msg, Throwable t) {
            Log.w(tag, msg, t);
        }

        public void error(String tag, String msg) {
            Log.e(tag, String.valueOf(msg));
        }

        public void error(String tag, Throwable t) {
            Log.e(tag, "", t);
        }

        public void error(String tag, String msg, Throwable t) {
            Log.e(tag, msg, t);
        }
    }

    public static class MonitorLogger {
        /**
         * In this stub the point only goes to Android's log, whereas mPaaS's monitor logger
         * records it for upload to the mPaaS log server.
         */
        public void performance(PerformanceID id, Performance performance) {
            Log.i("Monitor", id + " " + performance);
        }
    }
}
