package com.alipay.mobile.nebula.startParam;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the H5 container's start params kept by session id.
 */
public class H5AppStartParam {
    private static final H5AppStartParam instance = new H5AppStartParam();
    private final Map<String, Bundle> params = new HashMap<>();

    public static H5AppStartParam getInstance() {
        return instance;
    }

    public synchronized Bundle get(String sessionId) {
        return params.get(sessionId);
    }
}
