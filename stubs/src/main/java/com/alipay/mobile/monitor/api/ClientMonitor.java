package com.alipay.mobile.monitor.api;

import android.app.Application;

/**
 * Stand-in for the framework's client monitor.
 */
public class ClientMonitor {
    private static ClientMonitor instance;

    public static synchronized ClientMonitor createInstance(Application app) {
        if (instance == null) {
            instance = new ClientMonitor();
        }
        return instance;
    }
}
