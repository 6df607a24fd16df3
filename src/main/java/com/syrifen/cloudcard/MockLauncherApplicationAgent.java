/*
 * Sets up the application process at startup: mPaaS services, tracking, the QR code service, H5
 * plugins and the shared API object. Settings come from manifest meta-data via getMetaDataConfig
 * and are read first, because the environment name decides logging and the QR service environment
 * code. Setup runs in three separately guarded groups, so a failure in one group does not skip the
 * next. The second group ends with Install.initOK(), which the launcher activity agent waits for
 * before it leaves its splash screen.
 */
package com.syrifen.cloudcard;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.syrifen.cloudcard.JsApiPlugin.AlertPlugin;
import com.syrifen.cloudcard.JsApiPlugin.AlipayinsidePlugin;
import com.syrifen.cloudcard.JsApiPlugin.AmapPlugin;
import com.syrifen.cloudcard.JsApiPlugin.App;
import com.syrifen.cloudcard.JsApiPlugin.NativeApi;
import com.syrifen.cloudcard.JsApiPlugin.Nfch5plugin;
import com.syrifen.cloudcard.JsApiPlugin.SharePlugin;
import com.syrifen.cloudcard.JsApiPlugin.TradePay;
import com.syrifen.cloudcard.JsApiPlugin.User;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.mpaas.H5Api;
import com.syrifen.cloudcard.api.mpaas.HotPatchApi;
import com.syrifen.cloudcard.api.mpaas.LoginLogoutPush;
import com.syrifen.cloudcard.api.mpaas.TrackApi;
import com.syrifen.cloudcard.biz.Install;
import com.syrifen.cloudcard.biz.ResourceImpl;
import com.syrifen.cloudcard.biz.RestImpl;
import com.syrifen.cloudcard.biz.mpaas.SyncService;
import com.syrifen.cloudcard.biz.utils.LogUtil;
import com.syrifen.qrcode.api.Auth;
import com.syrifen.qrcode.api.QrCodeService;
import com.syrifen.trackerlib.Tracker;

/**
 * 启动agent
 */

public class MockLauncherApplicationAgent extends LauncherApplicationAgent {

    /**
     * Starts true and is recomputed in postInit: true for any environment other than "production",
     * including a missing value.
     */
    public boolean LOG_EN = true;
    public static final String TAG = "ApplicationAgent";
    /**
     * These fields are filled by getMetaDataConfig and passed to API in postInit; any that are not
     * set stay null.
     */
    private String apiUrl;
    private String appid;
    private String contactUrl;
    private String evn;
    private String noticeDetailUrl;
    private String systemId;
    public MockLauncherApplicationAgent(Application application, Object o) {
        super(application, o);
    }

    /***
     * 框架进程预初始化
     */

    @Override
    public void preInit() {
        Log.w(TAG, "preInit 1.0");
        super.preInit();
    }

    /***
     * 框架进程初始化
     */
    @Override
    public void postInit() {
        // The first guarded group sets up tracking, push, sync, config and the QR service; an
        // exception here is logged and the Install and API setup below still runs.
        Log.w(TAG, "postInit");
        super.postInit();
        try {
            Tracker tracker = Tracker.getInstance();
            tracker.setMtrDebug(true);
            tracker.install(getApplicationContext());
            Log.i("App===", "tracker  Application onCreate");

            getMetaDataConfig(getApplicationContext());
            LOG_EN = !TextUtils.equals("production", evn);
            LogUtil.setEnable(true);
            com.syrifen.cloudcard.api.mpaas.Log.enable(LOG_EN);
            LoginLogoutPush.initPush(getApplicationContext());
            TrackApi.autoTrackClick(true);
            TrackApi.autoTrackPage(true);
            TrackApi.notifyClientEvent("ClientEvent_ClientLaunch", null);
            SyncService.initialize();
            SyncService.registerBiz();

            // The result is used without a null check, so a missing ConfigService throws and skips
            // the rest of this group.
            ConfigService configService = (ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().
                    findServiceByInterface(ConfigService.class.getName());
            configService.loadConfig();
            QrCodeService qrCodeService = (QrCodeService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().
                    findServiceByInterface(QrCodeService.class.getName());
            if (qrCodeService != null) {
                qrCodeService.setLog(LOG_EN);
                int env;
                // Maps the environment name to a QR service code: production 99, test 98, dev 97,
                // anything else (for example "staging") 95.
                if (TextUtils.equals("production", evn)) {
                    env = 99;
                } else if (TextUtils.equals("test", evn)) {
                    env = 98;
                } else if (TextUtils.equals("dev", evn)) {
                    env = 97;
                } else {
                    env = 95;
                }
                // Each callback looks up API.getRestApi() when it is called, so it reaches the
                // RestImpl that is set later in this method.
                qrCodeService.install(getApplicationContext(), env, new Auth() {
                    @Override
                    public String getAuthInfo() {
                        return API.getRestApi().getAuthInfo();
                    }

                    @Override
                    public String getUid() {
                        String uid = API.getRestApi().getAlipayUuid(true);
                        return uid;
                    }

                    @Override
                    public String getUid(String code) {
                        return API.getRestApi().getAlipayAuth(code);
                    }

                    @Override
                    public String getCityCode() {
                        return API.getRestApi().getCityCode();
                    }

                    @Override
                    public String getCardType() {
                        return API.getRestApi().getCardType();
                    }

                    @Override
                    public String getCardDetailUrl() {
                        return API.getRestApi().getCardDetailUrl();
                    }

                    @Override
                    public String getAuthToken() {
                        return API.getRestApi().getAuthToken();
                    }
                });
            }


            // A log service is started only outside production.
            if (LOG_EN)
                getApplicationContext().startService(new Intent(getApplicationContext(), LogService.class));

            Log.i(TAG, "mPaas init end");
        }catch (Throwable e){
            Log.e(TAG,"postInit err ",e);
        }

        //install 依赖mPaas初始化
        try {
            // Install.init has its own catch, so a failure there does not stop the H5 and API
            // setup that follows.
            try {
                Install.init(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                H5Api.configUserAgent();
                H5Api.configJSApiPermission();
                H5Api.configWebDriverHelper();
                H5Api.configUcSdk();
                // Plugins are registered only after the H5 configuration calls above, and are
                // skipped if any of those calls throws.
                addH5Plugin();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                API.setApplicationContext(getApplicationContext());
                // The REST client is built from the manifest appid and URL read earlier; if those
                // were missing it receives nulls.
                API.setRestApi(new RestImpl(getApplicationContext(), appid, apiUrl));
                API.setContactUrl(contactUrl);
                API.setNoticeDetailUrl(noticeDetailUrl);
                API.setSystemId(systemId);
                API.setEvn(evn);
                API.setResourceApi(new ResourceImpl());
                API.setOK(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs outside the inner tries, so if the REST API is not set the exception skips the
            // hot patch and Install.initOK(), and the launcher keeps polling.
            SyncService.updateUserInfo(API.getRestApi().getUserId(), API.getRestApi().getToken());
            HotPatchApi.trigDynamicRelease(getApplicationContext(), false);
            // Marks startup as complete; this is the signal the launcher activity agent waits for.
            Install.initOK();
        }catch (Throwable e){
            Log.e(TAG,"postInit err ",e);
        }

        try {
            // 设置探测
            Intent intent = new Intent();
            // An explicit broadcast aimed at a named receiver class in this app's own package,
            // with a package-specific action.
            intent.setClassName(getApplicationContext(), "com.alipay.mobile.logmonitor.ClientMonitorWakeupReceiver");
            intent.setPackage(getApplicationContext().getPackageName());
            intent.setAction(getApplicationContext().getPackageName() + ".push.action.CHECK");
            getApplicationContext().sendBroadcast(intent);
        } catch (Throwable e1) {
            LoggerFactory.getTraceLogger().warn(TAG, e1);
        }

        Log.i(TAG, "postInit end");
    }

    /**
     * Registers the nine JS API plugins used by H5 pages.
     */
    private void addH5Plugin() {
        H5Api.register(new AmapPlugin());//地图插件
        H5Api.register(new AlertPlugin());//提示插件
        H5Api.register(new User());
        H5Api.register(new App());
        H5Api.register(new NativeApi());
        H5Api.register(new TradePay());
        H5Api.register(new AlipayinsidePlugin());
        H5Api.register(new Nfch5plugin());
        H5Api.register(new SharePlugin());

    }

    /**
     * 获取Meta-data设置的参数
     */
    private void getMetaDataConfig(Context context) {
        // A NameNotFoundException is only printed, and the fields keep their current values.
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Reads the keys from the application's meta-data Bundle; a missing key returns null.
            apiUrl = appInfo.metaData.getString("com.syrifen.api.url");
            appid = appInfo.metaData.getString("com.syrifen.api.appid");
            evn = appInfo.metaData.getString("com.syrifen.api.evn");
            contactUrl = appInfo.metaData.getString("com.syrifen.contact");
            noticeDetailUrl = appInfo.metaData.getString("com.syrifen.notice.detail");
            systemId = appInfo.metaData.getString("com.syrifen.api.system_id");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


    }
}
