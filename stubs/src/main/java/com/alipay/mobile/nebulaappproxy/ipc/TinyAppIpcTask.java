package com.alipay.mobile.nebulaappproxy.ipc;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebulaappproxy.utils.Callback;

/**
 * Stand-in for the H5 container's task that a tiny process hands to the main process, with its data and callback.
 */
public abstract class TinyAppIpcTask {
    JSONObject param;
    Callback<JSONObject> callback;

    public abstract JSONObject run(JSONObject data);

    public TinyAppIpcTask setParam(JSONObject param) {
        this.param = param;
        return this;
    }

    public TinyAppIpcTask setCallback(Callback<JSONObject> callback) {
        this.callback = callback;
        return this;
    }
}
