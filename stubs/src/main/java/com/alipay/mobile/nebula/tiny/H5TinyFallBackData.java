package com.alipay.mobile.nebula.tiny;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the H5 container's fallback data of tiny apps (API permissions and app config), handed out once.
 */
public class H5TinyFallBackData {
    private static final Map<String, byte[]> permissions = new HashMap<>();
    private static final Map<String, byte[]> configs = new HashMap<>();

    public static synchronized byte[] removeApiPermission(String appId, String version) {
        return permissions.remove(appId + "_" + version);
    }

    public static synchronized byte[] removeAppConfigByte(String appId, String version) {
        return configs.remove(appId + "_" + version);
    }
}
