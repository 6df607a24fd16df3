package com.syrifen.cloudcard.biz.utils;

import android.os.Build;

/**
 * The device facts that login sends.
 */
public class CommonUtil {
    public static String readMobileModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String readSysVer() {
        return Build.VERSION.RELEASE;
    }
}
