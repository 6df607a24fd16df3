/*
 * Decides, for each mini app, whether a page URL must be checked with a server before it loads,
 * and returns the redirect URL the server gives when it refuses. When an app starts,
 * startAppLimitControl asks the server for the app's limit rules on a background thread. It keeps
 * only the limitAllUri flag and the limitUriList array, and stores them in a file under the app's
 * files directory and in an in-memory map. shouldInterceptNetRequest later reads those rules, from
 * memory first and then from the file, and matches the URL against them. Only on a match does it
 * make a second, per-URL server call. All of this applies only to app IDs in the configured
 * limit-control set, which also gates a one-time registration of TinyLimitControlPlugin.
 */
package com.alipay.mobile.nebulaappproxy.plugin.tinyapp;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5PatternHelper;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulaappproxy.api.rpc.H5RpcService;
import com.alipay.mobile.nebulaappproxy.api.rpc.H5RpcServiceUtils;
import com.alipay.mobile.nebulaappproxy.superapi.mobilegw.model.EntryStringString;
import com.alipay.mobile.nebulaappproxy.superapi.mobilegw.model.MapStringString;
import com.alipay.mobile.nebulaappproxy.superapi.mobilegw.model.MiniappCheckRequestPB;
import com.alipay.mobile.nebulaappproxy.superapi.mobilegw.model.MiniappCheckResultPB;
import com.alipay.mobile.nebulaappproxy.superapi.mobilegw.openapi.MiniappControlService;
import com.alipay.mobile.nebulaappproxy.utils.H5TinyAppUtils;
import com.alipay.mobile.nebulacore.Nebula;
import com.alipay.mobile.nebulacore.config.TinyAppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 小程序限制相关的逻辑
 */
@Keep
public class TinyAppLimitController {
    private static final String TAG = TinyAppLimitController.class.getSimpleName();
    private static final String LIMIT_CONTROL_CONFIG_NAME = "limit_control_cfg";
    private static final String LIMIT_ALL_URI = "limitAllUri";
    private static final String LIMIT_URI_LIST = "limitUriList";
    public static final String LIMIT_CONTROL_TAG = "limitControlTag";

    /**
     * Set once the plugin has been registered; registerLimitControlPlugin checks it so that later
     * calls skip registration.
     */
    private volatile boolean mPluginRegistered;
    /**
     * Rules keyed by app ID, each holding a limitAllUri string and/or a limitUriList array. Filled
     * by startAppLimitControl after a successful RPC and by readFromDiskFile on first load.
     */
    private ConcurrentHashMap<String, JSONObject> mLimitControlDataMap = new ConcurrentHashMap<>();

    private TinyAppLimitController() {
    }

    /**
     * Holder idiom: the single instance is built when this nested class is first initialised, on
     * the first getInstance call, and JVM class initialisation guarantees only one is built.
     */
    private static class TinyAppLimitControllerInner {
        private static final TinyAppLimitController instance = new TinyAppLimitController();
    }

    public static TinyAppLimitController getInstance() {
        return TinyAppLimitControllerInner.instance;
    }

    public void startAppLimitControl(final String appId) {
        // Runs off the main thread because the body makes a blocking RPC and does file IO.
        H5Utils.runNotOnMain("URGENT", new Runnable() {
            @Override
            public void run() {
                if (isLimitControlOpened(appId)) {
                    H5Log.d(TAG, "startAppLimitControl..." + appId);
                    try {
                        // If the context already finds the app (the log calls this the keep-alive
                        // case), no RPC is made and any cached rules stay as they are.
                        if (LauncherApplicationAgent.getInstance().getMicroApplicationContext().findAppById(appId) != null) {
                            H5Log.d(TAG, "startAppLimitControl...from keep alive");
                        } else {
                            // A null URI with isAppLimit true makes this an app-level request, so
                            // no 3000 ms timeout is set on it.
                            MiniappCheckResultPB resultPB = doLimitControlRpc(appId, null, true);
                            if (resultPB == null) {
                                H5Log.e(TAG, "startAppLimitControl...resultPB is null");
                            } else {
                                MapStringString objectMapPB = resultPB.extInfo;
                                if (objectMapPB != null) {
                                    List<EntryStringString> entries = objectMapPB.entries;
                                    if (entries != null) {
                                        JSONObject obj = new JSONObject();
                                        // Only the two known keys are kept and other entries are
                                        // ignored. If a limitUriList value is not valid JSON array
                                        // text, the outer catch ends the whole pass and nothing is
                                        // stored.
                                        for (EntryStringString objectPB : entries) {
                                            if (LIMIT_ALL_URI.equals(objectPB.key)) {
                                                obj.put(LIMIT_ALL_URI, objectPB.value);
                                            } else if (LIMIT_URI_LIST.equals(objectPB.key)) {
                                                JSONArray array = JSONArray.parseArray(objectPB.value);
                                                obj.put(LIMIT_URI_LIST, array);
                                            }
                                        }
                                        // An object with neither key leaves the earlier file and
                                        // map entry unchanged.
                                        if (!obj.isEmpty()) {
                                            writeToDiskFile(appId, obj);
                                            mLimitControlDataMap.put(appId, obj);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        H5Log.e(TAG, "startAppLimitControl...e:"+e);
                    }
                }
            }
        });
    }

    /**
     * Returns "" when the directory can't be resolved, which callers treat as no cache. For app
     * "a1" the path is <filesDir>/nebulaInstallApps/a1_limit_control_cfg.
     */
    private String getLimitControlDiskCachePath(String appId) {
        String path = getLimitControlDiskCacheDir();
        return TextUtils.isEmpty(path) ? "" : path + getLimitControlConfigFileName(appId);
    }

    private String getLimitControlConfigFileName(String appId) {
        return (appId + "_" + LIMIT_CONTROL_CONFIG_NAME);
    }

    private String getLimitControlDiskCacheDir() {
        String cacheDir = "";
        try {
            // The trailing slash matters because getLimitControlDiskCachePath joins the file name
            // by plain string concatenation.
            cacheDir = H5Utils.getContext().getFilesDir().getAbsolutePath() + "/nebulaInstallApps/";
        } catch (Throwable throwable) {
            H5Log.e(TAG, throwable);
        }
        return cacheDir;
    }

    /**
     * Writes the rules with Java object serialization and replaces any earlier file for the same
     * app.
     */
    private void writeToDiskFile(String appId, JSONObject data) {
        String cacheDir = getLimitControlDiskCacheDir();
        if (TextUtils.isEmpty(cacheDir)) {
            return;
        }
        if (data == null) {
            return;
        }
        ObjectOutputStream output = null;
        try {
            // A mkdirs failure is only logged. The write is still tried, and if the directory is
            // missing, that failure is logged too.
            new File(cacheDir).mkdirs();
        } catch (Throwable e) {
            H5Log.e(TAG, "writeToDiskFile...mkdir e: "+e);
        }
        try {
            File file = new File(cacheDir, getLimitControlConfigFileName(appId));
            output = new ObjectOutputStream(new FileOutputStream(file));
            output.writeObject(data);
        } catch (Throwable e) {
            H5Log.e(TAG, "writeToDiskFile...e: "+e);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Throwable e) {
                    H5Log.e(TAG, "writeToDiskFile...close : " + e);
                }
            }
        }
    }

    /**
     * Returns null for an empty ID, an unresolvable path, a missing file or unreadable content. A
     * null result means the app has no limits.
     */
    private JSONObject readFromDiskFile(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        // The memory copy wins once loaded. A startup rewrite of the file replaces it in memory
        // too, so the file is not read again.
        JSONObject obj = mLimitControlDataMap.get(appId);
        if (obj != null) {
            return obj;
        }
        String path = getLimitControlDiskCachePath(appId);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        ObjectInputStream input = null;
        try {
            File file = new File(path);
            input = new ObjectInputStream(new FileInputStream(file));
            // A stored object of another type throws on the cast and is caught below. In that case
            // nothing is cached and null is returned.
            JSONObject data = (JSONObject) input.readObject();
            mLimitControlDataMap.put(appId, data);
            return data;
        } catch (Throwable e) {
            H5Log.e(TAG, "readFromDiskFile...e: "+e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Throwable e) {
                    H5Log.e(TAG, "readFromDiskFile...close : " + e);
                }
            }
        }
        return null;
    }

    /**
     * isAppLimit true marks a launch-time rules request, and false marks a per-URL check. Any
     * failure, including a missing RPC service, is logged and gives null.
     */
    private MiniappCheckResultPB doLimitControlRpc(String appId, String uri, boolean isAppLimit) {
        MiniappCheckResultPB resultPB = null;
        try {
            H5RpcService h5RpcService = H5RpcServiceUtils.getRpcService(null);
            MiniappControlService rpcProxy = h5RpcService.getRpcProxy(MiniappControlService.class);
            if (!isAppLimit) {
                // The 3000 ms timeout is set on the invoke context only for per-URL checks, so
                // app-level requests keep the default timeout.
                h5RpcService.getRpcInvokeContext(h5RpcService).setTimeout(3000L);
            }
            MiniappCheckRequestPB requestPB = new MiniappCheckRequestPB();
            requestPB.appId = appId;
            requestPB.isSpecAppOpenning = isAppLimit;
            requestPB.url = uri;
            resultPB = rpcProxy.miniappCheck(requestPB);
            H5Log.d(TAG, "doLimitControlRpc...r: "+resultPB);
        } catch (Throwable e) {
            H5Log.e(TAG, "doLimitControlRpc...e:"+e);
        }
        return resultPB;
    }

    /**
     * Gives a redirect only when the server explicitly sets canPass to false. A true or null
     * canPass, or a failed RPC, gives null, so the request is allowed.
     */
    private String doPreRpcCheck(String appId, String url) {
        String redirectUrl = null;
        MiniappCheckResultPB resultPB = doLimitControlRpc(appId, url, false);
        if (resultPB == null) {
            H5Log.e(TAG, "appStartControl...resultPB is null");
        } else {
            if (resultPB.canPass != null && !resultPB.canPass) {
                redirectUrl = resultPB.redirectUrl;
            }
        }
        return redirectUrl;
    }

    /**
     * Uses only cached rules, so an app with no stored rules never triggers a per-URL RPC. Returns
     * false when either argument is empty.
     */
    private boolean shouldUrlNeedPreRpcCheck(String appId, String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(appId)) {
            JSONObject data = readFromDiskFile(appId);
            if (data != null) {
                String allLimit = data.getString(LIMIT_ALL_URI);
                // The match ignores case: a limitAllUri of "TRUE" sends every non-empty URL of the
                // app to the server check.
                if ("true".equalsIgnoreCase(allLimit)) {
                    return true;
                } else {
                    JSONArray uriList = data.getJSONArray(LIMIT_URI_LIST);
                    if (uriList != null) {
                        int size = uriList.size();
                        for (int i = 0; i < size; i++) {
                            try {
                                String tmp = uriList.getString(i);
                                Uri uri = Uri.parse(tmp);
                                if (uri != null) {
                                    String limitUrl = uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();
                                    if (H5PatternHelper.matchRegex(limitUrl, url)) {
                                        return true;
                                    }
                                }
                            } catch (Throwable e) {
                                // A bad list entry is skipped and the next one is still tried.
                                H5Log.e(TAG, "shouldUrlNeedPreRpcCheck...e:"+e);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns null to let the request through, or the server's redirect URL to send the page
     * elsewhere. The RPC happens only when shouldUrlNeedPreRpcCheck matches.
     */
    public String shouldInterceptNetRequest(String appId, String url) {
        String redirectUrl = null;
        if (shouldUrlNeedPreRpcCheck(appId, url)) {
            H5Log.d(TAG, "shouldInterceptNetRequest...appId: "+appId +", url: " + url);
            redirectUrl = doPreRpcCheck(appId, url);
        }
        return redirectUrl;
    }

    /**
     * A null config set turns limit control off for every app.
     */
    public boolean isLimitControlOpened(String appId) {
        Set<String> set = TinyAppConfig.getInstance().getLimitControlSet();
        return (set == null) ? false : set.contains(appId);
    }

    /**
     * Only the first start whose app is in the limit set registers the plugin. After that, calls
     * do nothing, even for other apps.
     */
    public void registerLimitControlPlugin(Bundle startParams) {
        if (!mPluginRegistered) {
            String appId = H5TinyAppUtils.getAppId(startParams);
            if (!TextUtils.isEmpty(appId) && isLimitControlOpened(appId)) {
                Nebula.getService().getPluginManager().register(new TinyLimitControlPlugin());
                mPluginRegistered = true;
                H5Log.d(TAG, "registerLimitControlPlugin");
            }
        }
    }
}
