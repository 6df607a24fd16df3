package com.alipay.mobile.common.lbs;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.alipay.mobile.framework.LauncherApplicationAgent;

/**
 * Stand-in for the LBS helpers: whether the app holds a location permission.
 */
public class LBSCommonUtil {
    public static boolean hasLocationPermission() {
        Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
