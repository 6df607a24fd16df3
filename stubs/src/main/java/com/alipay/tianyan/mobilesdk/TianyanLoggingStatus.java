package com.alipay.tianyan.mobilesdk;

/**
 * Stand-in for the monitoring SDK's status: the stand-in runs no background monitoring.
 */
public class TianyanLoggingStatus {
    public static boolean isMonitorBackground() {
        return false;
    }
}
