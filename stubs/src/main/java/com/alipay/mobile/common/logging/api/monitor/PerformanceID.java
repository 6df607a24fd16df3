package com.alipay.mobile.common.logging.api.monitor;

/**
 * Stand-in for the framework's monitor point ids.
 */
public enum PerformanceID {
    MONITORPOINT_PERFORMANCE
}
