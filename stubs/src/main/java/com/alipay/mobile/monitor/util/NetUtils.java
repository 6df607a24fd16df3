package com.alipay.mobile.monitor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alipay.mobile.framework.LauncherApplicationAgent;

/**
 * Stand-in for the monitor's network type: the active network's type name, or "none".
 */
public class NetUtils {
    public static String getNetworkTypeOptimized() {
        ConnectivityManager manager = (ConnectivityManager) LauncherApplicationAgent.getInstance()
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null ? "none" : info.getTypeName();
    }
}
