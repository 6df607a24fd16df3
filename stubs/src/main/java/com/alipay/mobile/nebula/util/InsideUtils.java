package com.alipay.mobile.nebula.util;

/**
 * Stand-in for the H5 container's check whether it runs inside another app: this app hosts the container itself.
 */
public class InsideUtils {
    public static boolean isInside() {
        return false;
    }
}
