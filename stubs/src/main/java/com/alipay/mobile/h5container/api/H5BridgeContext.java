package com.alipay.mobile.h5container.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the H5 container's bridge context: what a plugin sends back reaches the caller.
 */
public class H5BridgeContext {
    private final H5CallBack callBack;
    private final Activity activity;

    public H5BridgeContext(H5CallBack callBack) {
        this(callBack, null);
    }

    public H5BridgeContext(H5CallBack callBack, Activity activity) {
        this.callBack = callBack;
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean sendBridgeResult(JSONObject result) {
        if (callBack != null) {
            callBack.onCallBack(result);
        }
        return true;
    }

    public boolean sendBridgeResult(String key, Object value) {
        JSONObject result = new JSONObject();
        result.put(key, value);
        return sendBridgeResult(result);
    }
}
