package com.alipay.mobilelbs.biz.core.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.app.ui.ActivityHelper;
import com.alipay.mobile.monitor.util.NetUtils;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;

/**
 * Stand-in for the LBS SDK's log fields: the device's Wi-Fi, network and operator as Android
 * reports them, and the location's own type and detail. The phone network's quality and cell
 * state come from the operator's connection library, which can't be had, so they stay empty.
 */
public class LBSLogUtil {
    private static String mRssi = "";
    private static String mBssid = "";
    private static String mSsid = "";
    private static String mNetType = "";
    private static String mMcc = "";
    private static String sdkVersion;

    private static Context context() {
        return LauncherApplicationAgent.getInstance().getApplicationContext();
    }

    @SuppressWarnings("MissingPermission")
    public static synchronized void updateEnvironmentInfo() {
        try {
            WifiManager wifi = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            mRssi = info == null ? "" : String.valueOf(info.getRssi());
            mBssid = info == null || info.getBSSID() == null ? "" : info.getBSSID();
            mSsid = info == null || info.getSSID() == null ? "" : info.getSSID();
        } catch (SecurityException e) {
            mRssi = mBssid = mSsid = "";
        }
        mNetType = NetUtils.getNetworkTypeOptimized();
        TelephonyManager phone = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        String operator = phone == null ? null : phone.getNetworkOperator();
        mMcc = operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    public static String getmRssi() {
        return mRssi;
    }

    public static String getmBssid() {
        return mBssid;
    }

    public static String getmSsid() {
        return mSsid;
    }

    public static String getmNetType() {
        return mNetType;
    }

    public static String getMcc() {
        return mMcc;
    }

    public static String getmCellInfoState() {
        return "";
    }

    public static String getmAmnetQosLevel() {
        return "";
    }

    public static String isBackground() {
        return ActivityHelper.isBackgroundRunning() ? "T" : "F";
    }

    public static synchronized String getLBSSdkVersion() {
        if (sdkVersion == null) {
            sdkVersion = new AMapLocationClient(context()).getVersion();
        }
        return sdkVersion;
    }

    public static String getLocationType(AMapLocation location) {
        return location == null ? "" : String.valueOf(location.getLocationType());
    }

    public static String getLocationDetail(AMapLocation location) {
        return location == null ? "" : location.getLocationDetail();
    }

    public static String getGpsSwitchStatus(AMapLocation location) {
        return location == null || location.getLocationQualityReport() == null ? ""
                : String.valueOf(location.getLocationQualityReport().getGPSStatus());
    }
}
