package com.alipay.android.phone.mobilecommon.dynamicrelease.config;

import android.content.Context;

import com.alipay.mobile.common.logging.util.MpaasPropertiesUtil;

/**
 * Stand-in for the dynamic release SDK's mPaaS settings, read from the manifest meta-data: the
 * gateway url (mpaas.gateway.url) and the app key (mpaas.appId).
 */
public class MpaasConfig {
    public static String getGatewayUrl(Context context) {
        return MpaasPropertiesUtil.getKeyFromManifest(context, "mpaas.gateway.url");
    }

    public static String getAppKey(Context context) {
        return MpaasPropertiesUtil.getAppID(context);
    }
}
