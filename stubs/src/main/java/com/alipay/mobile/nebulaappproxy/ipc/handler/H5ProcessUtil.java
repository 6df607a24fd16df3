package com.alipay.mobile.nebulaappproxy.ipc.handler;

import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the H5 container's messages to a tiny app's process: no lite process runs beside this one, so each is logged.
 */
public class H5ProcessUtil {
    public static void sendDataToTinyProcessWithMsgType(String appId, Bundle data, int msgType) {
        Log.d("H5ProcessUtil", "no lite process for " + appId + ", message " + msgType + ": " + data);
    }
}
