package com.alipay.mobile.nebulaappproxy.api.rpc;

import android.app.Activity;

import com.alipay.mobile.nebula.appcenter.api.H5UpdateAppParam;
import com.alipay.mobile.nebula.callback.H5UpdateAppCallback;
import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebula.util.H5Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the H5 container's update of one app to its configured version, without forcing
 * the RPC; the result reaches the listener.
 */
public class H5AppUpdateProviderImpl implements H5AppUpdateProvider {
    @Override
    public void setH5AppUpdate(Activity activity, String appId, Map<String, String> response, final H5AppErrorRpcListen listen) {
        H5AppProvider provider = H5Utils.getProvider(H5AppProvider.class.getName());
        if (provider == null) {
            listen.getResultCallback(false, false);
            return;
        }
        Map<String, String> versions = new HashMap<>();
        versions.put(appId, provider.getWalletConfigNebulaVersion(appId));
        provider.updateApp(H5UpdateAppParam.newBuilder().setAppMap(versions).setUpdateCallback(new H5UpdateAppCallback() {
            @Override
            public void onResult(boolean isSuccess, boolean isNeedForceUpdate) {
                listen.getResultCallback(isSuccess, isNeedForceUpdate);
            }
        }).build());
    }
}
