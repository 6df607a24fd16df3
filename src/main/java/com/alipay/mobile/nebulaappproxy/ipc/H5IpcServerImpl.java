/*
 * Answers requests from other processes on behalf of the main process: H5ProcessPipeline registers
 * an instance as the H5IpcServer service bean when it runs in the main process. Each method looks
 * up a provider, service or singleton at call time and forwards to it, so nothing is cached except
 * the static set of config keys. Every String-returning method except getConfig turns a null or
 * empty result into the empty string, so the caller always gets a value. Download results come
 * back asynchronously: the callback built in downloadApp pushes each outcome to the requesting
 * app's tiny process as a typed message.
 */
package com.alipay.mobile.nebulaappproxy.ipc;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.scancode.export.ScanService;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.SchemeService;
import com.alipay.mobile.framework.service.ext.download.DownloadCallback;
import com.alipay.mobile.framework.service.ext.download.DownloadRequest;
import com.alipay.mobile.framework.service.ext.download.ExternalDownloadManager;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.liteprocess.LiteProcessApi;
import com.alipay.mobile.nebula.appcenter.apphandler.H5DevAppList;
import com.alipay.mobile.nebula.appcenter.apphandler.H5PreferAppList;
import com.alipay.mobile.nebula.dev.H5DevConfig;
import com.alipay.mobile.nebula.process.H5IpcSchemeModel;
import com.alipay.mobile.nebula.process.H5IpcServer;
import com.alipay.mobile.nebula.provider.H5LoginProvider;
import com.alipay.mobile.nebula.provider.H5UCProvider;
import com.alipay.mobile.nebula.tiny.H5TinyFallBackData;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5UrlHelper;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulaappproxy.api.H5AppProxyUtil;
import com.alipay.mobile.nebulaappproxy.ipc.handler.H5ProcessUtil;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class H5IpcServerImpl implements H5IpcServer {

    /**
     * Keys that getTinyProcessUseConfigList copies out of ConfigService; because this is a
     * HashSet, the keys come out in no set order and adding a key twice has no effect.
     */
    static Set<String> tinyProcessConfigKeys = new HashSet<>();
    static {
        tinyProcessConfigKeys.add("h5_bugmeConfig");
        tinyProcessConfigKeys.add("h5_pkgresmode");
        tinyProcessConfigKeys.add("h5_useInstallVersion");
        tinyProcessConfigKeys.add("h5_needAnim");
        tinyProcessConfigKeys.add("h5_enableNebulaAppLoadingView");
        tinyProcessConfigKeys.add("h5_setH5AndroidBug5497Workaround");

        tinyProcessConfigKeys.add("h5_api_permission_config");
        tinyProcessConfigKeys.add("h5_logNebulaTechEnable");
        tinyProcessConfigKeys.add("h5_stripLandingEnable");
        tinyProcessConfigKeys.add("h5_logWebAppWhitelist");
        tinyProcessConfigKeys.add("h5_enableStockLogSwitch");
        tinyProcessConfigKeys.add("h5_enableLoggerSwitch");
        tinyProcessConfigKeys.add("h5_autoLoggerSwitch");
        tinyProcessConfigKeys.add("h5_webViewConfig");
        tinyProcessConfigKeys.add("h5_enableFragmentTranslateAnimation");
        tinyProcessConfigKeys.add("h5_tabBarOptimizeConfig");
        tinyProcessConfigKeys.add("h5_useNewFragmentLifecycle");
        tinyProcessConfigKeys.add("h5_interceptCrashAnalyzerBizType");
        tinyProcessConfigKeys.add("h5_interceptCrashAnalyzer");
        tinyProcessConfigKeys.add("h5_getWebViewHeight");
        tinyProcessConfigKeys.add("h5_handle4ua");
        tinyProcessConfigKeys.add("h5_Whitespace");
        tinyProcessConfigKeys.add("h5_white_jsapiList");
        tinyProcessConfigKeys.add("h5_asyncConsoleMessage");
        tinyProcessConfigKeys.add("h5_asyncSendEvent");
        tinyProcessConfigKeys.add("h5_enableFallbackPiplineOpn");
        tinyProcessConfigKeys.add("h5_fallback_log");
        tinyProcessConfigKeys.add("webar_url_white_list");
        tinyProcessConfigKeys.add("h5_not_use_H5NumInputKeyboard");
        tinyProcessConfigKeys.add("h5_resRedirect");
        tinyProcessConfigKeys.add("h5_tryConcatOnlineHost");
        tinyProcessConfigKeys.add("h5_enableStartAppWithScheme");
        tinyProcessConfigKeys.add("h5_not_use_tiny_permission");
        tinyProcessConfigKeys.add("h5_competitiveList");
        tinyProcessConfigKeys.add("h5_useCustomKeyboardInH5");
        tinyProcessConfigKeys.add("h5_useCustomKeyboard");
        tinyProcessConfigKeys.add("h5_show_tiny_loading");
        tinyProcessConfigKeys.add("h5_enableShowLoadingView");
        tinyProcessConfigKeys.add("h5_CORSWhiteList");
        tinyProcessConfigKeys.add("h5_dsRules");
        tinyProcessConfigKeys.add("h5_loadDynamicJs_postDelayed");
        tinyProcessConfigKeys.add("h5_secJsApiCallConfig");

        tinyProcessConfigKeys.add("h5_syncJsApi");
        tinyProcessConfigKeys.add("H5_SWSYNCAPILIST");
        tinyProcessConfigKeys.add("h5_swDispatchPolicy");
        tinyProcessConfigKeys.add("H5_loadJs_V2");
        tinyProcessConfigKeys.add("h5HttpRequestUseSpdyOnAppId");
        tinyProcessConfigKeys.add("h5HttpRequestUseSpdyOnUrl");
        tinyProcessConfigKeys.add("h5_enable_encode_tinyHttp");

        tinyProcessConfigKeys.add("h5_preRenderConfig");
        tinyProcessConfigKeys.add("H5_clean_sw_cache");
        tinyProcessConfigKeys.add("h5_addTinyRes");
        tinyProcessConfigKeys.add("h5_enableAppCenterVer");
        tinyProcessConfigKeys.add("h5_use_copy_param_parse");
        tinyProcessConfigKeys.add("h5_shouldverifyapp");

        tinyProcessConfigKeys.add("h5_enableUseCacheInTiny");
        tinyProcessConfigKeys.add("h5_nbmergerpc");
        tinyProcessConfigKeys.add("h5_sws_use_pre_environment");

        tinyProcessConfigKeys.add("h5_getFromIsNativeApp");

        tinyProcessConfigKeys.add("h5_setLastModified");

        tinyProcessConfigKeys.add("h5_degradeSysWebViewUrlRegexs");

        tinyProcessConfigKeys.add("h5_enableFragmentTranslateAnimationForVIP");
        tinyProcessConfigKeys.add("h5_enableNewAdjustInput");

        tinyProcessConfigKeys.add("h5_disableHWACByUCStyle");
        tinyProcessConfigKeys.add("tinyApLogLevel");

        tinyProcessConfigKeys.add("h5_tinyProcessForceNebulaApp");
    }

    @Override
    public String getNick() {
        // The login provider is looked up again on every call; if none is registered, the method
        // returns the empty string and logs nothing.
        H5LoginProvider h5LoginProvider = (H5LoginProvider) H5Utils.getProvider(H5LoginProvider.class.getName());
        String nick = "";
        if (null != h5LoginProvider) {
            nick = h5LoginProvider.getNick();
            H5Log.d("H5IpcServerImpl", "getNick nick " + nick);
            // Turns a null nick into the empty string so the reply is never null.
            if(TextUtils.isEmpty(nick)){
                nick = "";
            }
        }
        return nick;
    }

    @Override
    public String getUserAvatar() {
        // Follows the same pattern as getNick: an empty string when there is no provider, and null
        // from the provider becomes an empty string.
        H5LoginProvider h5LoginProvider = (H5LoginProvider) H5Utils.getProvider(H5LoginProvider.class.getName());
        String avatar = "";
        if (null != h5LoginProvider) {
            avatar = h5LoginProvider.getUserAvatar();
            H5Log.d("H5IpcServerImpl", "getUserAvatar " + avatar);
            if(TextUtils.isEmpty(avatar)){
                avatar = "";
            }
        }
        return avatar;
    }

    @Override
    public boolean isLogin() {
        // Returns false both when the user is logged out and when no login provider exists, so a
        // caller can't tell these two cases apart.
        H5LoginProvider h5LoginProvider = (H5LoginProvider) H5Utils.getProvider(H5LoginProvider.class.getName());
        boolean isLogin = false;
        if (null != h5LoginProvider) {
            isLogin = h5LoginProvider.isLogin();
            H5Log.d("H5IpcServerImpl", "isLogin " + isLogin);
        }
        return isLogin;
    }

    @Override
    public String getUserId() {
        // An empty string means there is no provider or the provider has no user id.
        H5LoginProvider h5LoginProvider = (H5LoginProvider) H5Utils.getProvider(H5LoginProvider.class.getName());
        String localuserId = "";
        if (null != h5LoginProvider) {
            localuserId = h5LoginProvider.getUserId();
            H5Log.d("H5IpcServerImpl", "getUserId " + localuserId);
            if(TextUtils.isEmpty(localuserId)){
                localuserId = "";
            }
        }
        return localuserId;
    }

    @Override
    public String getLoginId() {
        // Has the same fallback as getUserId, applied to the login id.
        H5LoginProvider h5LoginProvider = (H5LoginProvider) H5Utils.getProvider(H5LoginProvider.class.getName());
        String localloginId = "";
        if (null != h5LoginProvider) {
            localloginId = h5LoginProvider.getLoginId();
            H5Log.d("H5IpcServerImpl", "getLoginId " + localloginId);
            if(TextUtils.isEmpty(localloginId)){
                localloginId = "";
            }
        }
        return localloginId;
    }

    @Override
    public String getExtern_token() {
        // The token is written to the debug log as it is; a null or empty token becomes the empty
        // string.
        H5LoginProvider h5LoginProvider = (H5LoginProvider) H5Utils.getProvider(H5LoginProvider.class.getName());
        String localExtern_token = "";
        if (null != h5LoginProvider) {
            localExtern_token = h5LoginProvider.getExtern_token();
            H5Log.d("H5IpcServerImpl", "getExtern_token " + localExtern_token);
            if(TextUtils.isEmpty(localExtern_token)){
                localExtern_token = "";
            }
        }
        return localExtern_token;
    }

    @Override
    public boolean getBooleanConfig(String configName, boolean defaultValue) {
        // Reads H5DevConfig and not the ConfigService that getConfig uses, so the two methods read
        // different stores.
        boolean value = H5DevConfig.getBooleanConfig(configName, defaultValue);
        H5Log.d("H5IpcServerImpl", "getBooleanConfig key " + configName + " value:" + value);
        return value;
    }

    @Override
    public String decodeToPath(String localId) {
        // A localId that can't be resolved gives the empty string instead of null.
        String filePath = H5AppProxyUtil.decodeToPath(localId);
        if (TextUtils.isEmpty(filePath)) {
            filePath = "";
        }
        return filePath;
    }

    @Override
    public String getVideoPathById(String id) {
        // Resolves a video id to its path; an unknown id gives the empty string.
        String path = H5AppProxyUtil.getVideoPath(id);
        if (TextUtils.isEmpty(path)) {
            path = "";
        }
        return path;
    }

    @Override
    public String getAudioPathById(String id) {
        // Does the same for audio ids, with the same empty-string fallback.
        String path = H5AppProxyUtil.getAudioPath(id);
        if (TextUtils.isEmpty(path)) {
            path = "";
        }
        return path;
    }

    @Override
    public String encodeToLocalId(String path) {
        // This is the reverse of decodeToPath; a path that can't be encoded gives the empty
        // string.
        String id = H5AppProxyUtil.encodeToLocalId(path);
        if (TextUtils.isEmpty(id)) {
            id = "";
        }
        return id;
    }

    @Override
    public int process(Uri uri) {
        // Passes back the int result of goToSchemeService unchanged.
        return H5AppProxyUtil.goToSchemeService(uri);
    }

    @Override
    public int process(H5IpcSchemeModel model) {
        // A null model returns 0 and dispatches nothing; otherwise the model's uri and params are
        // forwarded together.
        if (model != null) {
            return H5AppProxyUtil.goToSchemeService(model.getUri(),model.getParams());
        }
        return 0;
    }

    @Override
    public void startApp(String sourceAppId, String targetAppId, Bundle params) {
        // Starts the target app through the launcher's micro application context, using the
        // process this method runs in.
        LauncherApplicationAgent.getInstance().getMicroApplicationContext().startApp(sourceAppId,
            targetAppId, params);
    }

    @Override
    public boolean containDevAppId(String appId) {
        H5Log.d("H5IpcServerImpl", "containDevAppId appId " + appId);
        // Asks the H5DevAppList singleton, which containDevAppId, removeDevApp and getDevNbsv all
        // share.
        return H5DevAppList.getInstance().contains(appId);
    }

    @Override
    public void removeDevApp(String appId) {
        // Changes the same shared list that containDevAppId reads, so that method returns the new
        // answer afterwards.
        H5DevAppList.getInstance().remove(appId);
    }

    @Override
    public String getDevNbsv(String appId) {
        // A dev app with no nbsv, or an appId not in the list, gives the empty string.
        String nbsv = H5DevAppList.getInstance().getDevInfoNbsv(appId);
        if (TextUtils.isEmpty(nbsv)) {
            nbsv = "";
        }
        return nbsv;
    }

    @Override
    public String removeApiPermission(String appId, String version) {
        String permission = "";
        // When a byte array comes back for this appId and version, it is turned into a String; a
        // null array gives the empty string.
        byte[] permissionByte = H5TinyFallBackData.removeApiPermission(appId, version);
        if (permissionByte != null) {
            // new String(byte[]) uses the platform default charset, which on Android is UTF-8.
            permission = new String(permissionByte);
            H5Log.d("H5IpcServerImpl", "getApiPermission " + appId + " " + version + " " + permission);
        }
        return permission;
    }

    @Override
    public String removeAppConfigByte(String appId, String version) {
        String permission = "";
        // Works like removeApiPermission but on the app config bytes; the local variable reuses
        // the name permission, and the log label reads getAppConfigByte.
        byte[] permissionByte = H5TinyFallBackData.removeAppConfigByte(appId, version);
        if (permissionByte != null) {
            permission = new String(permissionByte);
            H5Log.d("H5IpcServerImpl", "getAppConfigByte " + appId + " " + version + " " + permission);
        }
        return permission;
    }

    @Override
    public String getPreferVersion(String appId) {
        // Reads the H5PreferAppList singleton; an app with no preferred version gives the empty
        // string.
        String version = H5PreferAppList.getInstance().getPreferVersion(appId);
        if (TextUtils.isEmpty(version)) {
            version = "";
        }
        H5Log.d("H5IpcServerImpl", "getPreferVersion " + version);
        return version;
    }

    @Override
    public boolean containPreferAppId(String appId) {
        H5Log.d("H5IpcServerImpl", "containPreferAppId " + appId);
        // Checks the same prefer list that getPreferVersion reads.
        return H5PreferAppList.getInstance().contains(appId);
    }

    @Override
    public void killTinyOpenMainUrl(String appId, String url) {
        // Stops the app's lite process first, then opens the url from this process through
        // SchemeService.
        LiteProcessApi.stopLiteProcessByAppIdInServer(appId);

        if (url.startsWith("http")) {
            try {
                url = URLEncoder.encode(url, "UTF-8");
            } catch (Exception e) {
                H5Log.e("H5IpcServerImpl", e);
            }
            url = "alipays://platformapi/startapp?appId=20000067&url=" + url;
        }
        SchemeService schemeService = (SchemeService) H5Utils.findServiceByInterface(SchemeService.class.getName());
        // If SchemeService is missing, the lite process has still been stopped, but nothing is
        // opened.
        if (null != schemeService) {
            Uri uri = H5UrlHelper.parseUrl(url);
            schemeService.process(uri);
        }
    }

    @Override
    public boolean hasAccessToDebug(String url) {
        H5Service h5Service = (H5Service) H5Utils.findServiceByInterface(H5Service.class.getName());
        // Returns false when H5Service or its BugMe manager is missing; otherwise the answer comes
        // from hasAccessToDebug on the manager.
        return h5Service != null && h5Service.getBugMeManager() != null && h5Service.getBugMeManager().hasAccessToDebug(url);
    }

    @Override
    public void downloadApp(final String fileName, String url, final String appId) {
        DownloadRequest request = new DownloadRequest();
        // fileName is used as the description, the file name and the notification title.
        request.setDescription(fileName);
        request.setDownloadUrl(url);
        request.setFileName(fileName);
        request.setTitle(fileName);
        request.setShowRunningNotification(true);
        // The callback captures appId, so every outcome goes back to that app's tiny process;
        // onPrepare and onProgress send nothing.
        DownloadCallback callback = new DownloadCallback() {
            public void onPrepare(DownloadRequest request) {

            }

            public void onProgress(DownloadRequest request, int percent) {

            }

            @Override
            public void onFinish(DownloadRequest request, String filePath) {
                // A null request sends no message, so the tiny process never hears about that
                // outcome.
                if (request != null) {
                    H5Log.d("H5IpcServerImpl", request.getDownloadUrl() + " onFinish");
                    Bundle params = new Bundle();
                    params.putString("downloadUrl", request.getDownloadUrl());
                    params.putString("downloadFilePath", filePath);
                    // The message carries downloadUrl and downloadFilePath. Cancel and failure use
                    // two other message types, so the receiver tells the outcomes apart by type
                    // and matches them to a request by downloadUrl.
                    H5ProcessUtil.sendDataToTinyProcessWithMsgType(appId, params,
                            200001962);
                }
            }

            @Override
            public void onCancel(DownloadRequest request) {
                if (request != null) {
                    H5Log.d("H5IpcServerImpl", request.getDownloadUrl() + " onCancel");
                    Bundle params = new Bundle();
                    params.putString("downloadUrl", request.getDownloadUrl());
                    // A cancel message carries only the download URL.
                    H5ProcessUtil.sendDataToTinyProcessWithMsgType(appId, params,
                            200001961);
                }
            }

            @Override
            public void onFailed(DownloadRequest request, int code, String msg) {
                if (request != null) {
                    H5Log.d("H5IpcServerImpl", request.getDownloadUrl() + " onFailed");
                    Bundle params = new Bundle();
                    // A failure message carries the code and message from the download manager,
                    // plus the URL.
                    params.putInt("downloadFailCode", code);
                    params.putString("downloadFailMsg", msg);
                    params.putString("downloadUrl", request.getDownloadUrl());
                    H5ProcessUtil.sendDataToTinyProcessWithMsgType(appId, params,
                            200001963);
                }
            }
        };
        ExternalDownloadManager externalDownloadManager = (ExternalDownloadManager) H5Utils.findServiceByInterface(ExternalDownloadManager.class.getName());
        // The download is queued with the manager, and the callback fires later on the manager's
        // schedule.
        externalDownloadManager.addDownload(request, callback);
    }

    @Override
    public boolean isDownloading(String downloadUrl) {
        // Returns false when the download manager isn't found.
        ExternalDownloadManager externalDownloadManager = (ExternalDownloadManager) H5Utils.findServiceByInterface(ExternalDownloadManager.class.getName());
        if (externalDownloadManager != null) {
            return externalDownloadManager.isDownloading(downloadUrl);
        }
        return false;
    }

    @Override
    public String getStringConfig(String configName, String defaultValue) {
        // Uses the same H5DevConfig store that setStringConfig writes, so a value set through IPC
        // can be read back here.
        String value = H5DevConfig.getStringConfig(configName, defaultValue);
        H5Log.d("H5IpcServerImpl", "getStringConfig key " + configName + " value:" + value);
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        return value;
    }

    @Override
    public void setStringConfig(String configName, String value) {
        H5Log.d("H5IpcServerImpl", "setStringConfig key " + configName + " value:" + value);
        // Writes the value straight to H5DevConfig; the key and value are logged first.
        H5DevConfig.setStringConfig(configName, value);
    }

    @Override
    public String getConfig(String key) {
        ConfigService configService = (ConfigService)H5Utils.findServiceByInterface(ConfigService.class.getName());

        // value starts as null, so the caller gets null when there is no ConfigService. When the
        // service exists, a missing or empty value becomes the empty string.
        String value = null;
        if(null != configService) {
            value = configService.getConfig(key);
            H5Log.d("H5IpcServerImpl", "getConfig  " + key + " " + value);
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
        }
        return value;
    }

    @Override
    public Map<String, String> getTinyProcessUseConfigList() {
        ConfigService configService = (ConfigService)H5Utils.findServiceByInterface(ConfigService.class.getName());

        // Builds a new map on every call, with one entry per key in tinyProcessConfigKeys. If
        // there is no ConfigService, the map comes back empty.
        Map<String, String> configMap = new ConcurrentHashMap<>();
        if(null != configService) {
            for (String key : tinyProcessConfigKeys) {
                String value = configService.getConfig(key);
                // ConcurrentHashMap rejects null values, so a key with no config is stored as the
                // empty string rather than left out.
                if (value == null) {
                    value = "";
                }
                configMap.put(key, value);
            }
        }
        return configMap;
    }

    @Override
    public String syncScanBitmapFromPath(String inFilePath) {
        ScanService scanService = (ScanService)H5Utils.findServiceByInterface(ScanService.class.getName());
        String scanString = "";
        if (null != scanService) {
            // The scan result is returned to the caller as a string.
            scanString =  scanService.syncScanBitmapFromPath(inFilePath);
        }

        // Handles both a missing ScanService and a null scan result, so the caller always gets a
        // non-null string.
        if (scanString == null) {
            scanString = "";
        }
        return scanString;
    }

    @Override
    public boolean enableUCCorePreheadInit() {
        // Returns false when no H5UCProvider is registered.
        H5UCProvider ucProvider = (H5UCProvider) H5Utils.getProvider(H5UCProvider.class.getName());
        if (null != ucProvider) {
            return ucProvider.enableUCCorePreheadInit();
        }
        return false;
    }

}
