package com.alipay.mobile.common.logging.api;

import android.util.Log;

/**
 * Stand-in for the framework's log context: the user, and the product, version and channel that
 * each log names.
 */
public class LogContext {
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    private android.content.pm.PackageInfo packageInfo() {
        android.content.Context context = com.alipay.mobile.framework.LauncherApplicationAgent.getInstance().getApplicationContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The product is the app's mPaaS app id (manifest meta-data mpaas.appId). */
    public String getProductId() {
        return com.alipay.mobile.common.logging.util.MpaasPropertiesUtil.getAppID(
                com.alipay.mobile.framework.LauncherApplicationAgent.getInstance().getApplicationContext());
    }

    public String getProductVersion() {
        return packageInfo().versionName;
    }

    public String getReleaseCode() {
        return String.valueOf(packageInfo().versionCode);
    }

    /** The app's distribution channel (manifest meta-data mpaas.channel), if it names one. */
    public String getChannelId() {
        return com.alipay.mobile.common.logging.util.MpaasPropertiesUtil.getKeyFromManifest(
                com.alipay.mobile.framework.LauncherApplicationAgent.getInstance().getApplicationContext(), "mpaas.channel");
    }

    public void notifyClientEvent(String event, Object data) {
        Log.i("ClientEvent", event + " " + data);
    }
}
