package com.alipay.mobile.nebula.dev;

/**
 * Stand-in for the H5 container's BugMe debug tool: whether a url may be debugged.
 */
public interface H5BugMeManager {
    boolean hasAccessToDebug(String url);
}
