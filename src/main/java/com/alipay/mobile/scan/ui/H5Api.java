/*
 * Opens H5 pages through the H5Service found in the micro application context. The static entry
 * points startPage(url) and openH5App build a Bundle of page parameters, wrap it in an H5Bundle
 * and pass it to one shared H5Api instance. That instance opens the page on top of the running
 * app. It lives in LazyLoader and is created the first time an entry point touches it. openH5App
 * also asks MPaaSNebula to ensure the app, but opens the page without waiting for that request's
 * callbacks.
 */
package com.alipay.mobile.scan.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.app.MicroApplication;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.appcenter.util.H5AppInstallStep;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.quinox.log.Log;
import com.mpaas.nebula.adapter.api.MPaaSNebula;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class H5Api {

    public static final String TAG = "H5Api";
    private final H5Service mH5ServiceImpl;

    protected static H5Api create() {
        // Looks the service up by the interface's class name; the cast assumes the registered
        // object implements H5Service.
        return new H5Api((H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(
                H5Service.class.getName()));
    }

    protected H5Api(H5Service h5ServiceImpl) {
        mH5ServiceImpl = h5ServiceImpl;
    }

    private void startPage(MicroApplication app, H5Bundle h5Bundle) {
        mH5ServiceImpl.startPage(app, h5Bundle);
    }

    private void startPage(H5Bundle h5Bundle) {
        // Uses the top running micro application as the parent of the new page.
        startPage(LauncherApplicationAgent.getInstance().getMicroApplicationContext().findTopRunningApp(), h5Bundle);
    }

    /**
     * Asks MPaaSNebula to update all H5 apps; each callback only logs, so no outcome reaches the
     * caller.
     */
    private static void startUpdateAllApp() {
        Log.i(TAG, "startUpdateAllApp execute");
        MPaaSNebula.getInstance().startUpdateAllApp(new MPaaSNebula.NebulaAppReady() {
            @Override
            public void prepare(H5AppInstallStep installStep, String appId) {
                H5Log.d(TAG, "prepare " + installStep + appId);
            }

            @Override
            public void onReady(String appId, boolean success) {
                H5Log.d(TAG, "onReady " + appId + success);
            }

            @Override
            public void onResult(boolean success, boolean isLimit) {
                H5Log.d(TAG, "onResult success=" + success + " isLimit=" + isLimit);
            }
        });
    }

    private void startAppPage(final String appId, String url) {
        Log.i(TAG, "startAppPage " + appId);
        // A null or empty appId ends here, before ensureApp is called or any page is opened.
        if (TextUtils.isEmpty(appId)) {
            Log.w(TAG, "startAppPage appId is empty");
            return;
        }
        // The page below is started as soon as this call returns; onReady and onResult only log
        // and do not gate the launch.
        MPaaSNebula.getInstance().ensureApp(appId, new MPaaSNebula.NebulaAppReady() {
            @Override
            public void prepare(H5AppInstallStep installStep, String appId) {
                Log.i(TAG, "prepare " + installStep + " " + appId);
            }

            @Override
            public void onReady(String appId, boolean success) {
                Log.i(TAG, "onReady appId=" + appId + " " + success);
            }

            @Override
            public void onResult(boolean success, boolean isFinish) {
                Log.i(TAG, "onResult " + success + " " + isFinish);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("appId", appId);
        // Only a null url is skipped; an empty string is still passed on as the url parameter.
        if (url != null) {
            bundle.putString("url", url);
        }
        bundle.putString("backBehavior", "auto");
        bundle.putBoolean("so", false);
        bundle.putBoolean("pr", true);
        H5Bundle h5Bundle = new H5Bundle();
        h5Bundle.setParams(bundle);
        startPage(h5Bundle);
    }

    public static void startPage(String url) {
        Log.i(TAG, "startPage " + url);
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "startPage url is empty");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("backBehavior", "auto");
        bundle.putBoolean("so", false);
        bundle.putBoolean("pr", true);
        H5Bundle h5Bundle = new H5Bundle();
        h5Bundle.setParams(bundle);
        // The first reference to LazyLoader.API runs that class's initializer, which builds the
        // shared instance via create().
        LazyLoader.API.startPage(h5Bundle);
    }

    public static void openH5App(String appId, String url) {
        LazyLoader.API.startAppPage(appId, url);
    }

    protected static final class LazyLoader {
        private static final H5Api API = H5Api.create();
        /**
         * One-thread executor: the SynchronousQueue holds no tasks, so DiscardPolicy drops a task
         * submitted while the thread is busy. With core-thread timeout, an idle thread ends after
         * 5 seconds.
         */
        final static ExecutorService EXECUTOR = new ThreadPoolExecutor(1, 1, 5,
                TimeUnit.SECONDS, new SynchronousQueue<Runnable>(true),
                new ThreadPoolExecutor.DiscardPolicy());

        static {
            ((ThreadPoolExecutor) EXECUTOR).allowCoreThreadTimeOut(true);
        }
    }


}
