package com.alipay.mobile.nebula.util;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.service.H5Service;

/**
 * Stand-in for the H5 container's helpers: JSON param reads, the framework's services and the
 * container's providers.
 */
public class H5Utils {
    public static String getString(JSONObject param, String key) {
        return param == null || param.get(key) == null ? "" : param.getString(key);
    }

    public static JSONObject getJSONObject(JSONObject param, String key, JSONObject def) {
        JSONObject value = param == null ? null : param.getJSONObject(key);
        return value == null ? def : value;
    }

    public static JSONArray getJSONArray(JSONObject param, String key, JSONArray def) {
        JSONArray value = param == null ? null : param.getJSONArray(key);
        return value == null ? def : value;
    }

    public static <T> T findServiceByInterface(String name) {
        return LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(name);
    }

    public static void setProvider(String name, Object provider) {
        H5Service service = findServiceByInterface(H5Service.class.getName());
        service.getProviderManager().setProvider(name, provider);
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
