/*
 * Reports whether the active network is connected; each call to instance makes a new helper that
 * holds the application context.
 */
package com.syrifen.cloudcard.biz.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a network connection.
 */
public class NetworkUtil {
    private final Context context;

    private NetworkUtil(Context context) {
        // Keeps the application context rather than the one passed in, so a helper that outlives a
        // screen does not keep that screen.
        this.context = context.getApplicationContext();
    }

    public static NetworkUtil instance(Context context) {
        return new NetworkUtil(context);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
