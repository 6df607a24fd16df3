package com.syrifen.cloudcard.biz.utils;

/**
 * Switch for the REST converters' body logging.
 */
public class LogUtil {
    private static volatile boolean enable;

    public static void setEnable(boolean enable) {
        LogUtil.enable = enable;
    }

    public static boolean isEnable() {
        return enable;
    }
}
