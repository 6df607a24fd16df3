package com.alipay.mobile.quinox.utils;

/**
 * Stand-in for the launcher framework's system checks.
 */
public class SystemUtil {
    /** Whether the runtime is ART (its VM version is 2 or later). */
    public static boolean isArt() {
        String vm = System.getProperty("java.vm.version");
        return vm != null && vm.startsWith("2");
    }

    /** The framework's ArrayMap cache repair for a crash trace; nothing to repair here. */
    public static boolean checkAndDisableArrayMapCache(String stackTrace) {
        return stackTrace != null && stackTrace.contains("ArrayMap");
    }
}
