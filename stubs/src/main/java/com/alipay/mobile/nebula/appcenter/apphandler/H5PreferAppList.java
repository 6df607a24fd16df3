package com.alipay.mobile.nebula.appcenter.apphandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the H5 container's apps pinned to a preferred version.
 */
public class H5PreferAppList {
    private static final H5PreferAppList instance = new H5PreferAppList();
    private final Map<String, String> versions = new HashMap<>();

    public static H5PreferAppList getInstance() {
        return instance;
    }

    public synchronized boolean contains(String appId) {
        return versions.containsKey(appId);
    }

    public synchronized String getPreferVersion(String appId) {
        return versions.get(appId);
    }
}
