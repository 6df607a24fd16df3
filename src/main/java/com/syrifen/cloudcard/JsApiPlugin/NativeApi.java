/*
 * Registers a "photo" bridge action whose handler logs the call, replies success to the page and
 * records a tracking event.
 */
package com.syrifen.cloudcard.JsApiPlugin;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.api.mpaas.TrackApi;

/**
 * describe：
 * JsApi 插件注册实例
 */

public class NativeApi extends H5SimplePlugin {

    public static final String TAG = " NativePlugin";

    //拍照
    public static final String Photo = "photo";

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction(Photo);
    }

    @Override
    public boolean handleEvent(final H5Event event, final H5BridgeContext context) {
        // Any action other than photo returns false, so it is not reported as handled.
        boolean result = false;
        switch (event.getAction()){
            case Photo:
                result = photoHandleEvent(event,context);
                break;
        }
        return result;
    }

    private boolean photoHandleEvent(H5Event event, H5BridgeContext context){
        Log.d(TAG,"photoHandleEvent");
        context.sendBridgeResult("success",true);
        TrackApi.notifyJsApiEvent(event.getAction(),"Success");
        return true;
    }
}
