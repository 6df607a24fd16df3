package com.alipay.mobile.nebula.dev;

import android.content.Context;
import android.content.SharedPreferences;

import com.alipay.mobile.nebula.util.H5Utils;

/**
 * Stand-in for the H5 container's developer settings, kept in the app's preferences.
 */
public class H5DevConfig {
    private static SharedPreferences prefs() {
        return H5Utils.getContext().getSharedPreferences("h5_dev_config", Context.MODE_PRIVATE);
    }

    public static boolean getBooleanConfig(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static String getStringConfig(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void setStringConfig(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
