/*
 * Handles the "startApp" bridge action. It reads appId and an optional param.url and tries to open
 * a native screen through ActivityRouter. When routing reports false, it opens an H5 app with the
 * same id and url instead. The page receives success on either path.
 */
package com.syrifen.cloudcard.JsApiPlugin;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.util.H5Utils;
import com.syrifen.cloudcard.api.json.NativeApp;
import com.syrifen.cloudcard.api.mpaas.H5Api;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.api.mpaas.TrackApi;
import com.syrifen.cloudcard.ui.ActivityRouter;

/**
 * describe：
 * JsApi 插件注册
 */

public class App extends H5SimplePlugin {

    public static final String TAG = "AppH5Plugin";

    public static final String StartApp = "startApp";

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction(StartApp);
    }

    @Override
    public boolean handleEvent(final H5Event event, final H5BridgeContext context) {
        boolean result = false;
        switch (event.getAction()) {
            case StartApp:
                result = startAppHandleEvent(event, context);
                break;
        }
        return result;
    }

    private boolean startAppHandleEvent(H5Event event, final H5BridgeContext context) {
        String appId = H5Utils.getString(event.getParam(), "appId");
        JSONObject param = H5Utils.getJSONObject(event.getParam(), "param", null);
        // With no param object the url is null, and that null is passed to both the native route
        // and the H5 fallback.
        String h5url = param == null ? null : param.getString("url");
        Log.d(TAG,"appId="+appId+" url="+h5url);
        boolean open = ActivityRouter.startNativeApp(event.getActivity(),new NativeApp(appId,h5url));
        if(!open){
            H5Api.openH5App(appId,h5url);
        }
        // Sent regardless of which path ran; the outcome of the H5 fallback is not checked.
        context.sendBridgeResult("success",true);
        TrackApi.notifyJsApiEvent(event.getAction(),"Success");
        return true;
    }
}
