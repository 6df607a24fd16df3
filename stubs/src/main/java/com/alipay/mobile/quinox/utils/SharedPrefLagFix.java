package com.alipay.mobile.quinox.utils;

/**
 * Stand-in for the launcher framework's fix for the pending-preferences wait on pause: there is
 * no framework queue to drain here, so it waits for nothing.
 */
public class SharedPrefLagFix {
    public static void timeWait() {
    }

    public static void waitToFinish() {
    }
}
