/*
 * Handles the whole-network update channel: it tags outgoing RPC requests with an app header and
 * reads a response header that can demand an update of the current app. Both entry points first
 * check a config switch that counts as on unless set to "no". processWholeNetworkResponse parses
 * that header for entries matching the current app, client version and an older page version. It
 * then starts a background update, guarded by hasAsyncUpdate so only one runs at a time, or a
 * forced update by restart, dialog or silent merge. Its boolean tells the caller whether the RPC
 * may go on.
 */
package com.alipay.mobile.nebulaappproxy.api.rpc;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.appcenter.api.H5UpdateAppParam;
import com.alipay.mobile.nebula.appcenter.model.AppInfo;
import com.alipay.mobile.nebula.appcenter.util.H5AppUtil;
import com.alipay.mobile.nebula.callback.H5UpdateAppCallback;
import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebula.provider.H5ConfigProvider;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.wallet.H5WalletWrapper;

import java.util.HashMap;
import java.util.Map;

public class H5AppWholeNetworkUtil {

    /**
     * Read and written only under the class lock; set when an async update starts and cleared in
     * its callback.
     */
    public static boolean hasAsyncUpdate = false;

    /**
     * Response header carrying the update instructions; H5MergeRpcUpdateProviderImpl also checks
     * it to mark an update as whole-network.
     */
    public static final String WHOLE_NETWORK_RESPONSE_KEY = "x-nb-app-resp";

    /**
     * A missing config provider or any value other than "no" (in any case) leaves the feature on.
     */
    static boolean isWholeNetworkEnabled() {
        H5ConfigProvider configProvider = (H5ConfigProvider)H5Utils.getProvider(H5ConfigProvider.class.getName());
        if (null != configProvider) {
            String nbPkgWholeNetwork = configProvider.getConfigWithProcessCache("h5_nbPkgWholeNetwork");
            if ("no".equalsIgnoreCase(nbPkgWholeNetwork)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds the x-nb-appid header only when appId and appVersion are in the page params and the
     * installed AppInfo has an nbl_id; for example nbl_id "abc" yields "abc_android".
     */
    static void attachAppIdHeader(H5Page h5Page, Map<String, String> requestMap) {

        if (!isWholeNetworkEnabled()) {
            return;
        }
        String appId = H5Utils.getString(h5Page.getParams(), "appId");
        String version = H5Utils.getString(h5Page.getParams(), "appVersion");
        H5AppProvider h5AppProvider = (H5AppProvider)H5Utils.getProvider(H5AppProvider.class.getName());
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(version) || h5AppProvider == null) {
            H5Log.d("H5AppWholeNetworkUtil", "appId : " + appId + " version : " + version + " == null");
            return;
        }

        AppInfo appInfo = h5AppProvider.getAppInfo(appId, version);
        if (appInfo == null || TextUtils.isEmpty(appInfo.nbl_id)) {
            H5Log.d("H5AppWholeNetworkUtil", "appInfo == null");
            return;
        }
        String nblId = appInfo.nbl_id + "_android";
        // An existing x-nb-appid value is kept, and a null map is left alone.
        if (requestMap != null && !requestMap.containsKey("x-nb-appid")) {
            requestMap.put("x-nb-appid", nblId);
        }
    }

    /**
     * Returns true to let the RPC proceed; false is returned only when a forced-update entry
     * matched.
     */
    static boolean processWholeNetworkResponse(H5Page h5Page, Map<String, String> headers) {

        if (!isWholeNetworkEnabled()) {
            return true;
        }

        // The context must be an Activity because forceUpdate casts it.
        if (h5Page == null || h5Page.getContext() == null || h5Page.getContext().getContext() == null
            || !(h5Page.getContext().getContext() instanceof Activity)) {
            H5Log.e("H5AppWholeNetworkUtil", "getContext() == null");
            return true;
        }

        if (headers == null || !headers.containsKey(WHOLE_NETWORK_RESPONSE_KEY)) {
            return true;
        }

        boolean stopRpc = true; // 是否放行RPC
        String networkResponse = headers.get(WHOLE_NETWORK_RESPONSE_KEY);
        H5Log.d("H5AppWholeNetworkUtil", WHOLE_NETWORK_RESPONSE_KEY + " : " + networkResponse);
        // Expected format: a "1@" marker, then '|'-separated entries of five comma fields: appId,
        // appVersion, minClientVersion, maxClientVersion, updateType; anything else lets the RPC
        // through untouched.
        if (TextUtils.isEmpty(networkResponse) || !networkResponse.startsWith("1@")) {
            H5Log.d("H5AppWholeNetworkUtil", WHOLE_NETWORK_RESPONSE_KEY + " config error : " + networkResponse);
            return true;
        }

        networkResponse = networkResponse.replace("1@", "");
        String[] responseList = networkResponse.split("\\|");

        if (responseList == null || responseList.length == 0) {
            return true;
        }
        String updateType = null;
        String appId = H5Utils.getString(h5Page.getParams(), "appId");
        if (appId == null) {
            return true;
        }
        for (int i = 0; i < responseList.length; i++) {
            String[] params = responseList[i].split(",");
            // Entries with a different field count or any empty field are skipped rather than
            // failing the whole header.
            if (params.length != 5 || hasEmptyItem(params)) {
                // 参数为空
                continue;
            }
            String configAppId = params[0];
            if (!appId.equals(configAppId)) {
                H5Log.d("H5AppWholeNetworkUtil", "configAppId: '" + configAppId + "' not equals current appId: " + appId);
                continue;
            }
            String appVersion = params[1];
            String minClientVersion = params[2];
            String maxClientVersion = params[3];
            String updateTypeValue = params[4];

            String currentClientVersion = H5Utils.getVersion();
            H5Log.d("H5AppWholeNetworkUtil", "appId : " + configAppId + " appVersion : " + appVersion + " minClientVersion : " + minClientVersion + " maxClientVersion : " + maxClientVersion
                + " currentClientVersion : " + currentClientVersion);
            // Both bounds are inclusive; see isClientVersionInRange.
            if (!isClientVersionInRange(currentClientVersion, minClientVersion, maxClientVersion)) {
                H5Log.d("H5AppWholeNetworkUtil", "clientVersion not enable");
                continue;
            }

            String targetAppVersion = H5Utils.getString(h5Page.getParams(), "appVersion");
            int ret = H5AppUtil.compareVersion(targetAppVersion, appVersion);
            H5Log.d("H5AppWholeNetworkUtil", "compareVersion: " + targetAppVersion + " " + appVersion + " result: " + ret);
            // Only a page older than the entry triggers anything; for example page 1.0 against
            // entry 1.1 gives -1, while an equal or newer page is ignored.
            if (-1 == ret) {
                // Type "1" is remembered but the loop keeps going, so a later matching "2"
                // overrides it and stops the scan. Values other than "1" and "2" are ignored.
                if ("1".equals(updateTypeValue)) {
                    // 异步更新
                    updateType = "1";
                } else if ("2".equals(updateTypeValue)) {
                    // 强制更新
                    updateType = "2";
                    stopRpc = false;
                    break;
                }
            }
        }
        H5Log.d("H5AppWholeNetworkUtil", "already process config, updateType: " + updateType);

        // The async update does not hold back the RPC; the return value stays true.
        if ("1".equals(updateType)) {
            triggerAsyncUpdate(appId);
        }
        if ("2".equals(updateType)) {
            forceUpdate(appId, h5Page, headers);
        }

        return stopRpc;
    }

    /**
     * Runs on the URGENT executor and asks the provider for a forced-RPC update to the version
     * from wallet config, with package download. The callback only clears the flag and logs.
     */
    private static void triggerAsyncUpdate(final String target) {
        H5Utils.getExecutor("URGENT").execute(new Runnable() {
            @Override
            public final void run() {

                H5AppProvider h5AppProvider = (H5AppProvider)H5Utils.getProvider(H5AppProvider.class.getName());
                if (h5AppProvider == null) {
                    return;
                }
                // Check and set happen under one lock so that concurrent triggers start a single
                // update.
                synchronized (H5AppWholeNetworkUtil.class) {
                    if (hasAsyncUpdate) {
                        H5Log.d("H5AppWholeNetworkUtil", "hasAsyncUpdate return;");
                        return;
                    }
                    hasAsyncUpdate = true;
                }
                Map<String, String> appVersions = new HashMap<String, String>();
                appVersions.put(target, h5AppProvider.getWalletConfigNebulaVersion(target));
                h5AppProvider.updateApp(H5UpdateAppParam.newBuilder().setAppMap(appVersions).setUpdateCallback(new H5UpdateAppCallback() {
                    @Override
                    public void onResult(boolean isSuccess, boolean isNeedForceUpdate) {
                        synchronized (H5AppWholeNetworkUtil.class) {
                            hasAsyncUpdate = false;
                        }
                        H5Log.d("H5AppWholeNetworkUtil", "onResult : " + isSuccess);
                    }
                }).setForceRpc(true).setDownLoadAmr(true).build());

            }
        });
    }

    /**
     * Chooses among three paths: a forced restart or a confirm dialog on H5 activities, depending
     * on config, and a silent merge update elsewhere.
     */
    private static void forceUpdate(String target, H5Page h5Page, Map<String, String> response) {
        Activity activity = (Activity)h5Page.getContext().getContext();
        if (isH5Activity(activity)) {
            if (isForceRestartEnabled()) {
                // 强制重启
                H5Utils.runOnMain(new H5WholeNetUpdateRunnable(activity, target, h5Page));
            } else {
                // 先拦截RPC，再唤起弹窗，用户确认重启后触发更新并重启
                H5Utils.runOnMain(new H5AppUpdateRunnable(activity, target, h5Page, response, true));
            }
        } else {
            // 拦截RPC，不唤起弹窗，静默更新
            H5Log.d("H5AppWholeNetworkUtil", "[forceUpdate] not H5Activity!");
            // A null listener means no progress or result UI; the update just runs in the
            // background.
            new H5MergeRpcUpdateProviderImpl().setH5AppUpdate(activity, target, response, null);
        }
    }

    /**
     * On unless the config value is "no", ignoring case.
     */
    private static boolean isForceRestartEnabled() {
        String nbPkgWholeNetForceRestart = H5WalletWrapper.getConfig("h5_nbPkgWholeNetForceRestart");
        return !"no".equalsIgnoreCase(nbPkgWholeNetForceRestart);
    }

    /**
     * Matched by substring of the runtime class name, so subclasses whose names contain these
     * strings also count.
     */
    private static boolean isH5Activity(Activity activity) {
        String realClassName = H5Utils.getClassName(activity);
        return realClassName.contains("H5Activity") || realClassName.contains("H5TransActivity");
    }

    /**
     * 数组中是否有空元素
     */
    private static boolean hasEmptyItem(String[] array) {
        // A null or empty array counts as having an empty item, so the caller skips it.
        if (array == null || array.length == 0) {
            return true;
        }
        for (int i = 0; i < array.length; i++) {
            if (TextUtils.isEmpty(array[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 客户端版本号是否在规定范围内
     */
    private static boolean isClientVersionInRange(String currentClientVersion, String minClientVersion, String maxClientVersion) {
        // compareVersion != -1 means current >= min and != 1 means current <= max; for example
        // 10.3 within 10.0–10.5 passes, while 10.6 fails.
        return H5AppUtil.compareVersion(currentClientVersion, minClientVersion) != -1
                && H5AppUtil.compareVersion(currentClientVersion, maxClientVersion) != 1;
    }
}
