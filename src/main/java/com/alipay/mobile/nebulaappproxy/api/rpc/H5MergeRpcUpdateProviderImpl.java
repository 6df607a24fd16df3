/*
 * Runs a forced app update on the URGENT executor and reports the outcome back on the UI thread.
 * It asks the app provider to update the app to the version from wallet config, with a forced RPC
 * and package download. The request is flagged as whole-network when the response map carries the
 * whole-network header. The listener receives (isSuccess, isNeedForceUpdate), the second of which
 * H5AppUpdateRunnable treats as its limit flag. Nothing is reported when the listener is null or
 * the activity is gone.
 */
package com.alipay.mobile.nebulaappproxy.api.rpc;

import android.app.Activity;

import com.alipay.mobile.nebula.appcenter.api.H5UpdateAppParam;
import com.alipay.mobile.nebula.callback.H5UpdateAppCallback;
import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 合并版本更新
 */
public class H5MergeRpcUpdateProviderImpl implements H5AppUpdateProvider {
    private static String logTag = "H5MergeRpcUpdateProviderImpl";

    @Override
    public void setH5AppUpdate(final Activity activity, final String appId, final Map<String, String> response, final H5AppErrorRpcListen h5AppErrorRpcListen) {
        H5Utils.getExecutor("URGENT").execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> appVersions = new HashMap<String, String>();
                H5AppProvider h5AppProvider = (H5AppProvider) H5Utils.getProvider(H5AppProvider.class.getName());
                appVersions.put(appId, h5AppProvider.getWalletConfigNebulaVersion(appId));
                H5UpdateAppCallback h5AppInstallProcess = new H5UpdateAppCallback() {
                    @Override
                    public void onResult(final boolean isSuccess, final boolean isNeedForceUpdate) {
                        // Checked at result time, not at submit time, since the activity may
                        // finish while the update runs.
                        if (h5AppErrorRpcListen != null && activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    H5Log.d(logTag, "success:" + isSuccess + " isLimit:" + isNeedForceUpdate);
                                    h5AppErrorRpcListen.getResultCallback(isSuccess, isNeedForceUpdate);
                                }
                            });
                        }
                    }
                };
                // A null map or a missing header marks the update as a normal one.
                boolean isFromWholeNetwork = response != null && response.get(H5AppWholeNetworkUtil.WHOLE_NETWORK_RESPONSE_KEY) != null;
                h5AppProvider.updateApp(H5UpdateAppParam.newBuilder().setAppMap(appVersions).setUpdateCallback(h5AppInstallProcess).setFromWholeNetwork(isFromWholeNetwork).setForceRpc(true).setDownLoadAmr(true).build());
            }
        });
    }
}
