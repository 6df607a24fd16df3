/*
 * Sets up and drives the mPaaS Nebula H5 container. Static entry points install providers for the
 * user agent, container config, JS API permissions and web-view callbacks, register plugins, open
 * URLs or offline H5 apps, and push events to the top page's JS bridge. Instance work goes through
 * one H5Api held by LazyLoader. That instance is built on first use from the H5Service found in
 * the launcher's micro-application context, so that context must be up before any static method
 * that touches LazyLoader.API is called. create() also caches the app version name that configUa's
 * user-agent suffix reads.
 */
package com.syrifen.cloudcard.api.mpaas;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5CallBack;
import com.alipay.mobile.h5container.api.H5Flag;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5Plugin;
import com.alipay.mobile.h5container.api.H5WebDriverHelper;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.h5container.service.UcService;
import com.alipay.mobile.nebula.appcenter.util.H5AppInstallStep;
import com.alipay.mobile.nebula.config.H5PluginConfig;
import com.alipay.mobile.nebula.provider.H5ConfigProvider;
import com.alipay.mobile.nebula.provider.H5JSApiPermissionProvider;
import com.alipay.mobile.nebula.provider.H5UaProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.webview.APSslErrorHandler;
import com.alipay.mobile.nebula.webview.APWebView;
import com.syrifen.cloudcard.api.API;
import com.mpaas.nebula.adapter.api.MPNebula;
import com.mpaas.nebula.adapter.api.MPaaSNebula;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class H5Api {

    public static final String TAG = "H5Api";

    public static final String H5_DEV_H5APP = "h5devH5App";
    public static final String H5_DEV_TYPE = "h5devType";
    public static final String H5_BUG_ME_STARTUP = "h5bugMeStartUp";
    /**
     * Version name of the host package, filled by create(). It stays null until LazyLoader has
     * been initialized and is empty when the package lookup fails.
     */
    private static String appVersion;

    /**
     * Reads the version before constructing, so appVersion is set before any provider installed
     * through this instance can build a user agent. It runs once, during LazyLoader's class
     * initialization.
     */
    protected static H5Api create() {

        appVersion = getAppPackageInfoVersion();
        return new H5Api((H5Service) LauncherApplicationAgent.getInstance()
                .getMicroApplicationContext()
                .findServiceByInterface(H5Service.class.getName()));
    }

    /**
     * The first call to this or any other LazyLoader-backed method triggers creation of the shared
     * instance.
     */
    public static void register(H5Plugin plugin) {
        LazyLoader.API.registerPlugin(plugin);
    }

    private void registerPlugin(H5Plugin plugin) {
        mH5ServiceImpl.getPluginManager().register(plugin);
    }

    private void addPlugin(H5PluginConfig plugin) {
        mH5ServiceImpl.addPluginConfig(plugin);
    }


    /**
     * Hands the config to H5Service.addPluginConfig instead of registering a plugin object with
     * the plugin manager.
     */
    public static void addPluginConfig(H5PluginConfig plugin) {
        LazyLoader.API.addPlugin(plugin);
    }


    /*
     * 设置UA
     * */
    public static void configUserAgent() {
        // Installs H5UaProviderImpl through MPNebula, not the instance-level provider built in
        // configUa.
        setUa();
    }

    /*
     * 初始化UC内核
     * */
    public static void configUcSdk() {
        // Installs the config provider first and then starts UC kernel initialization if it is not
        // ready yet.
        LazyLoader.API.configUC();
    }


    public static void configJSApiPermission() {
        LazyLoader.API.setJSApiPermission();
    }

    public static void configWebDriverHelper() {
        LazyLoader.API.setWebDriverHelper();
    }

    private void configUa() {
        mH5ServiceImpl.getProviderManager().setProvider(H5UaProvider.class.getCanonicalName(), new H5UaProvider() {

            //拼接 UA信息
            @Override
            public String getUa(String defaultUa) {
                // The suffix carries container version 1.0.1, the app version cached by create()
                // and API.SYSTEM_ID, each part closed by "&yl;".
                String subfix = " ;TKLC;Nebula;ylh5ContainerVersion:1.0.1&yl;ylAppVersion:"+appVersion+"&yl;ylsystemId:"+ API.SYSTEM_ID+"&yl;";
                android.util.Log.i(TAG, "getUa " + defaultUa);
                // The contains check makes the result idempotent: a default UA that already holds
                // the suffix comes back unchanged instead of getting it twice.
                if (defaultUa.contains(subfix)) return defaultUa;
                return defaultUa + subfix;
            }
        });
    }

    public static void setUa() {
        MPNebula.setUa(new H5UaProviderImpl());
    }


    /**
     * Registers the config provider before initUc starts its thread, so the provider is in place
     * when that thread begins.
     */
    private void configUC() {
        H5Utils.setProvider(H5ConfigProvider.class.getName(), new H5ConfigProvider(){

            @Override
            public String getConfig(String key) {
                // For h5_webViewConfig it returns the fixed external-web-view JSON, with min 11
                // and max 19 under h5_externalWebViewSdkVersion.
                if (TextUtils.equals(key, "h5_webViewConfig")) {
                    String sAPConfig = "{\"h5_enableExternalWebView\":\"YES\",\"h5_externalWebViewUsageRule\":{},"
                            + "\"h5_externalWebViewSdkVersion\":{\"min\":11,\"max\":19}}";
                    return sAPConfig;
                } else if (TextUtils.equals(key, "h5_forceUc")) {
                    String sForceUseUCJson = "{\"globalFlag\":true}";
                    return sForceUseUCJson;
                }
                // Keys other than the two above get null. The JSON, cached and listener-based
                // lookups below also return null, and putConfigCache and clearProcessCache do
                // nothing.
                return null;
            }

            // 是否允许定位
            @Override
            public boolean permitLocation(String url) {
                Log.i(TAG, "permitLocation " + url);
                return true;
            }

            @Override
            public void putConfigCache(Map map) {
            }

            @Override
            public JSONObject getConfigJSONObject(String key) {
                return null;
            }

            @Override
            public String getConfigWithProcessCache(String key) {
                return null;
            }

            @Override
            public String getConfigWithNotifyChange(String key, OnConfigChangeListener listener) {
                return null;
            }

            @Override
            public void clearProcessCache() {
            }

            @Override
            public JSONArray getConfigJSONArray(String key) {
                return null;
            }

            // Each domain check below logs the URL and returns true for any input.
            @Override
            public boolean isAliDomains(String url) {
                Log.i(TAG, "isAliDomains " + url);
                return true;
            }

            @Override
            public boolean isPartnerDomains(String url) {
                Log.i(TAG, "isPartnerDomains " + url);
                return true;
            }

            @Override
            public boolean isAlipayDomains(String url) {
                Log.i(TAG, "isAlipayDomains " + url);
                return true;
            }

            @Override
            public boolean isSeriousAliDomains(String url) {
                Log.i(TAG, "isSeriousAliDomains " + url);
                return true;
            }


            @Override
            public boolean isRpcDomains(String url) {
                Log.i(TAG, "isRpcDomains " + url);
                return true;
            }
        });
        initUc();
    }

    /**
     * Skips the work when H5Flag.ucReady is already set. Otherwise it initializes UcService on a
     * new max-priority thread, so the caller is not blocked.
     */
    private void initUc() {
        // init uc in a background thread if it is not ready yet
        if (!H5Flag.ucReady){
            Thread initThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Catches Throwable, not only Exception, so any failure from the UC service is
                    // logged instead of ending the thread with an uncaught error. A missing
                    // service is skipped quietly.
                    try {
                        UcService ucService = (UcService) H5Utils.findServiceByInterface(UcService.class.getName());
                        if (ucService != null){
                            ucService.init(true);
                        }
                    } catch (Throwable e) {
                        Log.e(TAG, e);
                    }
                }
            });
            initThread.setPriority(Thread.MAX_PRIORITY);
            initThread.start();
        }

    }

    /**
     * Both permission checks log their arguments and return true for any pair.
     */
    private void setJSApiPermission() {
        H5Utils.setProvider(H5JSApiPermissionProvider.class.getName(), new H5JSApiPermissionProvider(){

            // 是否有js权限
            @Override
            public boolean hasThisPermission(String first, String second) {
                Log.i(TAG, "hasThisPermission " + first + " "+ second);
                return true;
            }

            //  是否有域名权限
            @Override
            public boolean hasDomainPermission(String first, String second) {
                Log.i(TAG, "hasDomainPermission "  +  first+" "+second);
                return true;
            }
        });
    }

    private void setWebDriverHelper() {

        // Every hook only writes a log line through this package's Log and returns nothing to the
        // web view.
        mH5ServiceImpl.setWebDriverHelper(new H5WebDriverHelper() {

            @Override
            public void onWebViewCreated(APWebView webView) {
                Log.i(TAG, "onWebViewCreated");
            }

            @Override
            public void onWebViewDestroyed(APWebView webView) {
                Log.i(TAG, "onWebViewDestroyed");
            }

            @Override
            public void shouldOverrideUrlLoading(APWebView webView, String url) {
                Log.i(TAG, "shouldOverrideUrlLoading: " + url);
            }

            @Override
            public void onPageStarted(APWebView webView, String url, Bitmap favicon) {
                Log.i(TAG, "onPageStarted: " + webView + "|" + url);
            }

            @Override
            public void onPageFinished(APWebView webView, String url) {
                Log.i(TAG, "onPageFinished: " + url);
            }

            @Override
            public void doUpdateVisitedHistory(APWebView webView, String url, boolean isReload) {
                Log.i(TAG, "doUpdateVisitedHistory: " + url + "|" + isReload);
            }

            @Override
            public void onReceivedError(APWebView webView, int errorCode, String description, String failingUrl) {
                Log.i(TAG, "onReceivedError: " + errorCode + "|" + description + "|" + failingUrl);
            }

            @Override
            public void onReceivedSslError(APWebView webView, APSslErrorHandler handler, SslError error) {
                Log.i(TAG, "onReceivedSslError");
            }

            @Override
            public void onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.i(TAG, "onConsoleMessage: " + consoleMessage.message() + " " + consoleMessage.messageLevel() + " " + consoleMessage.sourceId() + " " + consoleMessage.lineNumber());
            }
        });
    }

    /**
     * Returns the host package's versionName, or an empty string when anything fails. This
     * includes getPackageInfo returning null, whose dereference throws and is swallowed here.
     */
    private static String getAppPackageInfoVersion() {
        String appInfoVersion = "";
        try {
            Context ctx = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext();
            ctx.getPackageName();
            PackageInfo pack = getPackageInfo(ctx);
            appInfoVersion = pack.versionName;
        } catch (Exception e) {
        }
        return appInfoVersion;
    }


    /**
     * Asks PackageManager for this app's own package info. On failure the stack trace is printed
     * and null is returned.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS | PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

    /**
     * Protected, so instances come from create(). All service work goes through the stored
     * H5Service.
     */
    protected H5Api(H5Service h5ServiceImpl) {
        mH5ServiceImpl = h5ServiceImpl;
    }

    /**
     * Starts the page under the currently topmost running app, unlike openH5App, which passes
     * null.
     */
    private void startPage(H5Bundle h5Bundle) {
        mH5ServiceImpl.startPage(LauncherApplicationAgent.getInstance().getMicroApplicationContext().findTopRunningApp(), h5Bundle);
    }

    /**
     * 向事件派发器中发送事件
     *
     * @param event      H5事件
     * @param params     参数信息
     * @param h5CallBack 回调信息
     */
    private void sendDataWarpToWeb(String event, JSONObject params, H5CallBack h5CallBack) {
        // Drops the event without error when no H5 page is on top. Any exception from the bridge
        // is printed rather than thrown.
        try {
            H5Page h5Page = mH5ServiceImpl.getTopH5Page();
            if (h5Page != null) {
                h5Page.getBridge().sendDataWarpToWeb(event, params, h5CallBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 向事件派发器中发送事件
     *
     * @param event
     *            H5事件
     * @param params
     *            参数信息
     * @param h5CallBack
     *            回调信息
     */
    public static void sendDataWarpToWebs(String event, JSONObject params, H5CallBack h5CallBack) {
        // Looks the service up on every call instead of using LazyLoader, so it does not trigger
        // creation of the shared instance. Exceptions from the lookup or the bridge reach the
        // caller.
        H5Service h5ServiceImpls = (H5Service) LauncherApplicationAgent.getInstance()
                .getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
        H5Page h5Page = h5ServiceImpls.getTopH5Page();
        if (h5Page != null) {
            h5Page.getBridge().sendDataWarpToWeb(event, params, h5CallBack);
        }
    }



    /*
    *   H5打开 一个地址
    * */
    public static void startPage(String url) {
        Log.i(TAG, "startPage " + url);
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            Log.w(TAG, "startPage url is empty or not start http " + url);
            return;
        }
        // append your parameter into bundle
        Bundle bundle = new Bundle();
        // Bundle params travel with the URL, with pr true and backBehavior auto, the same values
        // openH5App sets.
        bundle.putString("url", url);
        bundle.putBoolean("so", false);
        bundle.putString("backBehavior", "auto");
        bundle.putBoolean("so", false);
        bundle.putBoolean("pr", true);
        MPNebula.startUrl(url, bundle);
        // Tracking is told of the start with a null appId, since a plain URL carries none.
        TrackApi.notifyStartH5AppEvent(null, url);
    }

    /*
    *   打开 mPaaS H5 应用, 支持 platformapi/startapp 形式的地址
    * */
    public static void openH5App(String appId, String orgUrl) {
        Log.i(TAG, "openH5App " + appId + " " + orgUrl);
        // The appId argument must be non-empty even for a startapp URL, whose own appId then
        // replaces it.
        if (TextUtils.isEmpty(appId)) {
            Log.w(TAG, "openH5App appId is empty ");
            return;
        }
        String url = orgUrl;
        // Matching runs on a lowercased copy, so "//PlatformAPI/StartApp?" also qualifies. The
        // appId and url are then taken from the URI's parameters through the API helpers.
        if (url != null && url.toLowerCase().contains("//platformapi/startapp?")) {
            Uri uri = Uri.parse(url);
            API.getParamsBizType(uri);
            appId = API.getParamsAppId(uri);
            url = API.getParamsUrl(uri);
            if (TextUtils.isEmpty(appId)) {
                Log.w(TAG, "SCHEME appId and url is empty ");
                return; //appid null
            }
        }
        // The ensureApp callbacks only log. The page below is started right after this call, not
        // from onReady.
        MPaaSNebula.getInstance().ensureApp(appId, new MPaaSNebula.NebulaAppReady() {
            @Override
            public void onReady(String appId, boolean ready) {
                Log.i(TAG, "onReady appId=" + appId + " " + ready);
                //ready
            }

            @Override
            public void prepare(H5AppInstallStep progress, String msg) {
                Log.i(TAG, "prepare " + progress + " " + msg);
                //准备中
            }

            @Override
            public void onResult(boolean suc, boolean isForce) {
                Log.i(TAG, "onResult " + suc + " " + isForce);
                //安装结束
            }
        });
        //id open H5 app
        H5Bundle h5Bundle = new H5Bundle();
        Bundle bundle = new Bundle();
        bundle.putString("appId", appId);
        bundle.putString("url", url);
        bundle.putString("backBehavior", "auto");
        bundle.putBoolean("so", false);
        bundle.putBoolean("pr", true);
        h5Bundle.setParams(bundle);
        // Passes null as the app, unlike the private startPage, which uses the top running app.
        LazyLoader.API.mH5ServiceImpl.startPage(null, h5Bundle);

        TrackApi.notifyStartH5AppEvent(appId, url);
    }

    /**
     * 延迟初始化的静态内部类
     */
    protected static final class LazyLoader {
        /**
         * Holder idiom: create() runs when LazyLoader is first touched, and JVM class
         * initialization makes that happen once across threads.
         */
        private static final H5Api API = create();
        /**
         * One worker fed by a SynchronousQueue with DiscardPolicy, so a task offered while the
         * worker is busy is dropped rather than queued. Because core time-out is allowed, the idle
         * thread ends after 5 seconds.
         */
        static final ExecutorService EXECUTOR = new ThreadPoolExecutor(1, 1, 5L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(true),
                new ThreadPoolExecutor.DiscardPolicy());

        static {
            ((ThreadPoolExecutor) EXECUTOR).allowCoreThreadTimeOut(true);
        }
    }

    /**
     * Container service that every instance method delegates to, set once in the constructor.
     */
    private final H5Service mH5ServiceImpl;
}
