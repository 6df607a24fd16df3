package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the H5 container's bridge context: what a plugin sends back reaches the caller.
 */
public class H5BridgeContext {
    private final H5CallBack callBack;

    public H5BridgeContext(H5CallBack callBack) {
        this.callBack = callBack;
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
