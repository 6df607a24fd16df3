/*
 * Supplies the Nebula user agent by appending a suffix to the default UA. The suffix holds
 * container version 1.0.2, the host app's version name and API.SYSTEM_ID. The version is read from
 * PackageManager again on every getUa call and is empty when that lookup fails.
 */
package com.syrifen.cloudcard.api.mpaas;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.nebula.provider.H5UaProvider;
import com.syrifen.cloudcard.api.API;

public  class  H5UaProviderImpl implements H5UaProvider {

    private  static String appVersion;

    // 拼接 UA 信息
    @Override
    public String getUa(String defaultUaStr) {
        // Refreshes the static field on each call before the suffix is built.
        appVersion = getAppPackageInfoVersion();
        String subfix = " ;TKLC;Nebula;ylh5ContainerVersion:1.0.2&yl;ylAppVersion:"+appVersion+"&yl;ylsystemId:"+API.SYSTEM_ID+"&yl;";
        Log.i("defaultUaStr=====",defaultUaStr);
        // A space is added in front of a suffix that itself starts with " ;", so a default "UA"
        // becomes "UA  ;TKLC;..." with two spaces.
        return defaultUaStr+" "+subfix;
    }

    private static String getAppPackageInfoVersion() {
        String appInfoVersion = "";
        try {
            Context ctx = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext();
            ctx.getPackageName();
            PackageInfo pack = getPackageInfo(ctx);
            appInfoVersion = pack.versionName;
        } catch (Exception e) {
        }
        return appInfoVersion;
    }

    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS | PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }
}
