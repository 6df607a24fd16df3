package com.alipay.mobile.nebula.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.service.H5Service;

import java.util.concurrent.Executor;

/**
 * Stand-in for the H5 container's helpers: param reads, the framework's services, executors and
 * process, and the container's providers. This container runs no tiny-app runtime, so no H5 app
 * moves to one.
 */
public class H5Utils {
    public static String getString(JSONObject param, String key) {
        return param == null || param.get(key) == null ? "" : param.getString(key);
    }

    public static String getString(Bundle param, String key) {
        return param == null || param.get(key) == null ? "" : String.valueOf(param.get(key));
    }

    public static boolean getBoolean(JSONObject param, String key, boolean def) {
        return param == null || param.get(key) == null ? def : param.getBooleanValue(key);
    }

    public static boolean getBoolean(Bundle param, String key, boolean def) {
        Object value = param == null ? null : param.get(key);
        return value == null ? def : Boolean.parseBoolean(String.valueOf(value));
    }

    public static JSONObject getJSONObject(JSONObject param, String key, JSONObject def) {
        JSONObject value = param == null ? null : param.getJSONObject(key);
        return value == null ? def : value;
    }

    public static JSONArray getJSONArray(JSONObject param, String key, JSONArray def) {
        JSONArray value = param == null ? null : param.getJSONArray(key);
        return value == null ? def : value;
    }

    public static JSONObject parseObject(String text) {
        try {
            return JSON.parseObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray parseArray(String text) {
        try {
            return JSON.parseArray(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** The url without its query and fragment. */
    public static String getCleanUrl(String url) {
        Uri uri = Uri.parse(url);
        return uri.buildUpon().clearQuery().fragment(null).build().toString();
    }

    public static <T> T findServiceByInterface(String name) {
        return LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(name);
    }

    public static void setProvider(String name, Object provider) {
        H5Service service = findServiceByInterface(H5Service.class.getName());
        service.getProviderManager().setProvider(name, provider);
    }

    public static <T> T getProvider(String name) {
        H5Service service = findServiceByInterface(H5Service.class.getName());
        return service == null ? null : service.getProviderManager().<T>getProvider(name);
    }

    public static Context getContext() {
        return LauncherApplicationAgent.getInstance().getApplicationContext();
    }

    public static boolean isDebug() {
        return (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getVersion() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getClassName(Object o) {
        return o == null ? "" : o.getClass().getName();
    }

    private static String processName() {
        return Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : getContext().getPackageName();
    }

    public static boolean isMainProcess() {
        return getContext().getPackageName().equals(processName());
    }

    /** Tiny apps run in the lite processes (":lite1", ":lite2"...). */
    public static boolean isInTinyProcess() {
        return processName() != null && processName().contains(":lite");
    }

    public static boolean canTransferH5ToTiny(String appId) {
        return false;
    }

    public static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public static void runNotOnMain(String type, Runnable task) {
        getExecutor(type).execute(task);
    }

    /** The framework's executor of a schedule type (URGENT, IO, RPC, NORMAL). */
    public static Executor getExecutor(String type) {
        TaskScheduleService service = findServiceByInterface(TaskScheduleService.class.getName());
        return service.acquireExecutor(TaskScheduleService.ScheduleType.valueOf(type));
    }

    public static void openUrl(String url) {
        H5Service service = findServiceByInterface(H5Service.class.getName());
        Bundle params = new Bundle();
        params.putString("url", url);
        service.startPage(null, new H5Bundle(params));
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
