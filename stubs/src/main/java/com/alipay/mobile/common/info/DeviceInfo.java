package com.alipay.mobile.common.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ut.device.UTDevice;

/**
 * Stand-in for the framework's device info: the device id stand-in's id and the active network.
 */
public class DeviceInfo {
    private final Context context;

    private DeviceInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DeviceInfo createInstance(Context context) {
        return new DeviceInfo(context);
    }

    public String getmDid() {
        return UTDevice.getUtdid(context);
    }

    public String getClientId() {
        return UTDevice.getUtdid(context);
    }

    public String getAccessPoint() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null ? "none" : String.valueOf(info.getTypeName());
    }
}
