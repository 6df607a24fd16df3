/*
 * Watches the exitSession action and, before the container handles it, may also close one other
 * mini-app session paired with the exiting one. For debug starts it first drops a live remote
 * debug connection and, when a parent app id is present, exits the parent's session without
 * consulting config. Otherwise it looks the exiting app id up in the close-pair config, but only
 * for apps started with onlyOptionMenu set to yes that can transfer H5 to tiny. The paired exit
 * marks the current start params with exitAppPair and sends exitSession to the target session's
 * top page.
 */
package com.alipay.mobile.nebulaappproxy.plugin.tinyapp;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5Session;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulaappproxy.remotedebug.TinyAppRemoteDebugInterceptorImpl;
import com.alipay.mobile.nebulaappproxy.utils.H5TinyAppUtils;
import com.alipay.mobile.nebulacore.config.TinyAppConfig;

public class TinyAppExitSessionInterceptPlugin extends H5SimplePlugin {
    private static final String logTag = TinyAppExitSessionInterceptPlugin.class.getSimpleName();

    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        // Registering the action is what routes exitSession events into interceptEvent.
        filter.addAction("exitSession");
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        String action = event.getAction();
        if ("exitSession".equals(action)) {
            interceptExitSession(event);
        }
        // The pair-exit side effect runs first, then the event still goes to the base handling, so
        // the current session exits as normal.
        return super.interceptEvent(event, context);
    }

    /**
     * 当前应用被退出时，判断配置信息决定是否要同步退出其他应用
     */
    private static void interceptExitSession(H5Event event) {
        long beginTime = System.currentTimeMillis();
        H5Page h5Page = event.getH5page();
        if (h5Page == null) {
            return;
        }
        Bundle startParams = h5Page.getParams();
        String appId = H5Utils.getString(startParams, "appId");
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        // 调试模式下先退出远程调试，有父应用时退出父应用
        if ("debug".equalsIgnoreCase(H5Utils.getString(startParams, "nbsource"))) {
            H5Log.d(logTag, "beforeExitSession...isMiniServiceInDebug");
            //具备退出remote debug连接能力
            if (H5TinyAppUtils.isRemoteDebugConnected(appId)) {
                H5Log.d(logTag, "beforeExitSession...exitRemoteDebug");
                TinyAppRemoteDebugInterceptorImpl.getInstance().exitDebugModeExternally();
            }
            String parentId = H5Utils.getString(startParams, "parentAppId");
            if (!TextUtils.isEmpty(parentId)) {
                exitPairedSession(parentId, startParams, beginTime);
                // Returning here means a debug child with a parent never also consults the
                // close-pair config.
                return;
            }
        }
        // 读取配置信息，判断是否需要退出其他小程序
        JSONObject pairObject = TinyAppConfig.getInstance().getCloseAppPairObject();
        if (pairObject == null) {
            return;
        }
        // Both conditions must hold to go on: for example onlyOptionMenu "yes" with an app id that
        // cannot transfer H5 to tiny returns without exiting anything.
        if (!("yes".equalsIgnoreCase(H5Utils.getString(startParams, "onlyOptionMenu")) &&
                H5Utils.canTransferH5ToTiny(appId))) {
            return;
        }
        // The config maps an exiting app id to the app id whose session should close with it.
        String appIdNeedExitSession = pairObject.getString(appId);
        if (TextUtils.isEmpty(appIdNeedExitSession)) {
            return;
        }
        exitPairedSession(appIdNeedExitSession, startParams, beginTime);
    }

    /**
     * Stops silently if the service, the target session or its top page is missing; beginTime only
     * feeds the cost log.
     */
    private static void exitPairedSession(String appIdNeedExitSession, Bundle startParams, long beginTime) {
        H5Service h5Service = H5ServiceUtils.getH5Service();
        if (h5Service == null) {
            return;
        }
        H5Session system = h5Service.getSessionByAppId(appIdNeedExitSession);
        if (system == null) {
            H5Log.d(logTag, "beforeExitSession...h5Session is null");
            return;
        }
        H5Page h5Page = system.getTopPage();
        if (h5Page == null) {
            return;
        }
        if (startParams != null) {
            // The exiting app's own start params are marked before the paired page receives its
            // exitSession.
            startParams.putString("exitAppPair", "yes");
        }
        // The event is sent with no params to the paired session's top page.
        h5Page.sendEvent("exitSession", null);
        H5Log.d(logTag, "beforeExitSession...cost: " + (System.currentTimeMillis() - beginTime));
    }
}
