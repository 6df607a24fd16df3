/*
 * Gates the QR code SDK's debug logging behind a switch that stays off until setEnable(true).
 */
package com.syrifen.qrcodesdk;

import android.util.Log;

/**
 * The QR code SDK's log switch.
 */
public class LogUtil {
    private static volatile boolean enable;

    public static void setEnable(boolean enable) {
        LogUtil.enable = enable;
    }

    static void d(String tag, String msg) {
        if (enable) {
            Log.d(tag, msg);
        }
    }
}
