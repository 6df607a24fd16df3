/*
 * Acts as the lite process client's destroy hook and clears service worker data for the app that
 * is closing, choosing one of two ways through the h5LiteProcessKillPolicy config. If the value is
 * nebula, in any case, it deletes the Service Worker folder in the app-private directory named
 * after the lite process id. With any other value, it asks H5Service on the main thread to clear
 * the worker for the onlineHost start param, then waits until the callback arrives or a delay runs
 * out.
 */
package com.alipay.mobile.nebulaappproxy.ipc;

import android.content.Context;
import android.os.ConditionVariable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5CallBack;
import com.alipay.mobile.h5container.service.H5EventHandlerService;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.liteprocess.LiteProcessApi;
import com.alipay.mobile.nebula.util.H5FileUtil;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulaappproxy.api.config.H5ConfigServiceWrap;

import java.io.File;

public class H5LiteClient implements LiteProcessApi.LiteClient {

    @Override
    public void onClientDestory() {
        if ("nebula".equalsIgnoreCase(H5ConfigServiceWrap.getConfig("h5LiteProcessKillPolicy"))) {
            H5Log.d(TAG, "nebula way begin");
            try {
                String lpid = LiteProcessApi.getLpid() + "";
                if (!TextUtils.isEmpty(lpid)) {
                    // getDir creates the directory if it is missing and returns it; only the
                    // Service Worker folder inside it is removed.
                    File dir = LauncherApplicationAgent.getInstance().getApplicationContext()
                            .getDir("core_ucmobile_" + lpid, Context.MODE_PRIVATE);
                    File swDir = new File(dir, "Service Worker");
                    if (swDir.exists()) {
                        H5Log.d(TAG, "nebula way swDir.exists()");
                        deleteRecursively(swDir);
                    } else {
                        H5Log.d(TAG, "nebula way !swDir.exists()");
                    }
                }
            } catch (Throwable t) {
                H5Log.e(TAG, t);
            }
            H5Log.d(TAG, "nebula way end");
            return;
        }
        H5Log.d(TAG, "ucapi way begin");
        final H5Service h5Service = (H5Service) H5Utils.findServiceByInterface(H5Service.class.getName());
        final H5EventHandlerService h5EventHandlerService = (H5EventHandlerService) H5Utils
                .findServiceByInterface(H5EventHandlerService.class.getName());
        // If either service is missing, the method returns at once without clearing anything or
        // waiting.
        if (h5Service == null || h5EventHandlerService == null) {
            H5Log.e(TAG, "h5Service == null || h5EventHandlerService == null");
            return;
        }
        final String onlineHost = H5Utils.getString(h5EventHandlerService.getStartParams(), "onlineHost");
        // The delay is in milliseconds; an unset or non-numeric h5LiteProcessKillDelay waits 1000.
        long delay = 1000;
        try {
            delay = Long.parseLong(H5ConfigServiceWrap.getConfig("h5LiteProcessKillDelay"));
        } catch (NumberFormatException e) {
            // keeps the default delay
        }
        H5Log.d(TAG, "ucapi way delay " + delay);
        final ConditionVariable cv = new ConditionVariable(false/*初始状态为关闭*/);
        cv.close();
        H5Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                h5Service.clearServiceWorkerSync(onlineHost, new H5CallBack() {
                    @Override
                    public void onCallBack(JSONObject jsonObject) {
                        H5Log.d(TAG, "ucapi way onCallBack");
                        cv.open();
                    }
                });
            }
        });
        // Returns when the callback opens cv or after delay milliseconds, whichever comes first,
        // so destroy waits about 1000 ms at most by default.
        cv.block(delay);
        H5Log.d(TAG, "ucapi way end");
    }

    /**
     * Children are deleted before their parent because File.delete fails on a non-empty directory.
     * A path that fails checkPathValid is only logged, and its parent directories then stay too,
     * since they are not empty.
     */
    private static void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
            String filePath = file.getAbsolutePath();
            if (H5FileUtil.checkPathValid(filePath)) {
                H5Log.d(TAG, "delete file valid " + filePath);
                file.delete();
            } else {
                H5Log.d(TAG, "delete file invalid " + filePath);
            }
        }
    }

    private static final String TAG = "H5LiteClient";
}
