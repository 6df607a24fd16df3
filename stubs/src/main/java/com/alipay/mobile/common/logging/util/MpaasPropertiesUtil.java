package com.alipay.mobile.common.logging.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the framework's settings reader: keys from the manifest meta-data.
 */
public class MpaasPropertiesUtil {
    public static String getKeyFromManifest(Context context, String key) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object value = meta == null ? null : meta.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppID(Context context) {
        return getKeyFromManifest(context, "mpaas.appId");
    }
}
