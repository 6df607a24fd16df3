package com.alipay.mobile.monitor.util;

import java.util.Map;

/**
 * Stand-in for the monitor's log formatting: appends ",key:value" for each param.
 */
public class MonitorUtils {
    public static void fillBufferWithParams(StringBuilder builder, Map<String, String> params, Map<String, String> more) {
        for (Map<String, String> map : new Map[]{params, more}) {
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    builder.append(',').append(entry.getKey()).append(':').append(entry.getValue());
                }
            }
        }
    }
}
