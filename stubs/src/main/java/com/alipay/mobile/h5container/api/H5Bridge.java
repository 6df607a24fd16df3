package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the H5 container's bridge: it sends an event with its data to the page's script.
 */
public interface H5Bridge {
    void sendDataWarpToWeb(String event, JSONObject params, H5CallBack callBack);
}
