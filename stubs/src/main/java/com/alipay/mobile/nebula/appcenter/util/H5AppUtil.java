package com.alipay.mobile.nebula.appcenter.util;

/**
 * Stand-in for the H5 container's app helpers.
 */
public class H5AppUtil {
    /** -1, 0 or 1 as dotted version a is lower, equal or higher than b; missing parts count 0. */
    public static int compareVersion(String a, String b) {
        String[] x = (a == null ? "" : a).split("\\.");
        String[] y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parse(x[i]) : 0;
            long q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static long parse(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
