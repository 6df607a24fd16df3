package com.alipay.mobile.nebulaappproxy.utils;

/**
 * Stand-in for the H5 container's tiny-app helpers: no remote debugger can be had, so none is connected.
 */
public class H5TinyAppUtils {
    public static boolean isRemoteDebugConnected(String appId) {
        return false;
    }
}
