package com.syrifen.cloudcard.api.mpaas;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.mpaas.mps.adapter.api.MPPush;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LoginLogoutPush {

    public static final String TAG = LoginLogoutPush.class.getSimpleName();
    private static String TEMPORARY_LOGIN_USER;

    public static void login(Context context ,String username) {
    }

    public static void logout(Context Context) {
    }

    /**
     * init
     */
    public static void initPush(Context context) {

        Log.i(TAG, "推送======");

        MPPush.init(context);
    }

    private static String getMetaData(Context Context, String key) {
        String value = null;
        try {
            ApplicationInfo appInfo = Context.getPackageManager().getApplicationInfo(Context.getPackageName(), PackageManager.GET_META_DATA);

            value = appInfo.metaData.get(key).toString();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * 延迟初始化的静态内部类
     */
    static final class LazyLoader {
        private static final LoginLogoutPushApi API = LoginLogoutPushApi.create();
        static final ExecutorService LOGIN_LOGOUT_PUSH_EXECUTOR = new ThreadPoolExecutor(1, 1, 5L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(true),
                new ThreadPoolExecutor.DiscardPolicy());

        static {
            ((ThreadPoolExecutor) LOGIN_LOGOUT_PUSH_EXECUTOR).allowCoreThreadTimeOut(true);
        }
    }
}
