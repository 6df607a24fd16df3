package com.alipay.mobile.common.transport.utils;

import android.content.Context;

import com.alipay.mobile.common.logging.util.MpaasPropertiesUtil;

/**
 * Stand-in for the framework network layer's gateway setting: the manifest's mpaas.gateway.url.
 */
public class ReadSettingServerUrl {
    private static final ReadSettingServerUrl INSTANCE = new ReadSettingServerUrl();

    public static ReadSettingServerUrl getInstance() {
        return INSTANCE;
    }

    public String getGWFURL(Context context) {
        return MpaasPropertiesUtil.getKeyFromManifest(context, "mpaas.gateway.url");
    }
}
