/*
 * Reports user login and logout to the mPaaS push backend. Each call reads mpaas.appId and
 * mpaas.workspaceId from the manifest meta-data on the caller's thread. It then runs the RPC on a
 * single background thread through the lazily created LoginLogoutPushApi. The name given to login
 * is kept in a static field so logout reports the same user, and initPush starts the MPPush SDK.
 */
package com.syrifen.cloudcard.api.mpaas;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.mpaas.mps.adapter.api.MPPush;
import com.ut.device.UTDevice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LoginLogoutPush {

    public static final String TAG = LoginLogoutPush.class.getSimpleName();
    /**
     * Last user passed to login. logout reads it at call time, so it is null if no login came
     * first.
     */
    private static String TEMPORARY_LOGIN_USER;

    /** Keeps the user and tells the push server of the login, on the push executor. */
    public static void login(Context context ,final String username) {
        TEMPORARY_LOGIN_USER = username;
        final String appid = getMetaData(context, "mpaas.appId");
        final String workspaceId = getMetaData(context, "mpaas.workspaceId");
        // The device id comes from UTDevice and is sent with the login RPC.
        final String deviceId = UTDevice.getUtdid(context);
        LazyLoader.LOGIN_LOGOUT_PUSH_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "login push " + LazyLoader.API.login(appid, workspaceId, username, deviceId));
                } catch (Exception e) {
                    Log.w(TAG, "login push failed", e);
                }
            }
        });
    }

    /** Tells the push server that the kept user logged out, on the push executor. */
    public static void logout(Context Context) {
        final String username = TEMPORARY_LOGIN_USER;
        final String appid = getMetaData(Context, "mpaas.appId");
        final String workspaceId = getMetaData(Context, "mpaas.workspaceId");
        LazyLoader.LOGIN_LOGOUT_PUSH_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LazyLoader.API.logout(appid, workspaceId, username);
                    Log.i(TAG, "logout push " + username);
                } catch (Exception e) {
                    Log.w(TAG, "logout push failed", e);
                }
            }
        });
    }

    /**
     * init
     */
    public static void initPush(Context context) {

        Log.i(TAG, "推送======");

        MPPush.init(context);
    }

    /**
     * Reads one application meta-data entry as a string. If the package lookup throws
     * NameNotFoundException, the trace is printed and null is returned.
     */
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
        /**
         * A single worker with an unbounded queue, so login and logout tasks run one at a time in
         * submission order. DiscardPolicy applies only after shutdown or on a full queue, and the
         * thread ends after 5 idle seconds.
         */
        static final ExecutorService LOGIN_LOGOUT_PUSH_EXECUTOR = new ThreadPoolExecutor(1, 1, 5L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadPoolExecutor.DiscardPolicy());

        static {
            ((ThreadPoolExecutor) LOGIN_LOGOUT_PUSH_EXECUTOR).allowCoreThreadTimeOut(true);
        }
    }
}
