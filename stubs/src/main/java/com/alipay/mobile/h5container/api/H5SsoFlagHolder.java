package com.alipay.mobile.h5container.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the H5 container's single sign-on flags: whether a domain type still needs a sign-on.
 */
public class H5SsoFlagHolder {
    private static final Map<String, Boolean> flags = new HashMap<>();

    public static synchronized void setFlag(String domainType, boolean flag) {
        flags.put(domainType, flag);
    }

    public static synchronized void clear() {
        flags.clear();
    }
}
