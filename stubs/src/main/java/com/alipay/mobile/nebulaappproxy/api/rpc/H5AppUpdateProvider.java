package com.alipay.mobile.nebulaappproxy.api.rpc;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for the H5 container's app update provider.
 */
public interface H5AppUpdateProvider {
    void setH5AppUpdate(Activity activity, String appId, Map<String, String> response, H5AppErrorRpcListen listen);
}
