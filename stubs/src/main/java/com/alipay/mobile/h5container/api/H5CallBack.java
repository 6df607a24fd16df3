package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the H5 container's callback: it receives what a page or plugin answers.
 */
public interface H5CallBack {
    void onCallBack(JSONObject result);
}
