package com.alipay.mobile.nebula.appcenter.apphandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the H5 container's apps opened for development, with their nbsv.
 */
public class H5DevAppList {
    private static final H5DevAppList instance = new H5DevAppList();
    private final Map<String, String> apps = new HashMap<>();

    public static H5DevAppList getInstance() {
        return instance;
    }

    public synchronized boolean contains(String appId) {
        return apps.containsKey(appId);
    }

    public synchronized void remove(String appId) {
        apps.remove(appId);
    }

    public synchronized String getDevInfoNbsv(String appId) {
        return apps.get(appId);
    }
}
