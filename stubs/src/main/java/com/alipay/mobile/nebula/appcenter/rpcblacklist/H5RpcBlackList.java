package com.alipay.mobile.nebula.appcenter.rpcblacklist;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the H5 container's list of apps whose RPCs are held back until they update.
 */
public class H5RpcBlackList {
    private static final H5RpcBlackList instance = new H5RpcBlackList();
    private final Map<String, H5RpcUpdateResponse> apps = new HashMap<>();

    public static H5RpcBlackList getInstance() {
        return instance;
    }

    public synchronized void add(String appId, H5RpcUpdateResponse response) {
        apps.put(appId, response);
    }

    public synchronized void remove(String appId) {
        apps.remove(appId);
    }
}
