package com.alipay.mobile.nebulaappproxy.api.rpc;

import android.app.Activity;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.appcenter.api.H5UpdateAppParam;
import com.alipay.mobile.nebula.callback.H5UpdateAppCallback;
import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebula.util.H5Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the H5 container's forced restart of an app: it updates the app to its configured
 * version, then closes the page's session and starts the app again.
 */
public class H5WholeNetUpdateRunnable implements Runnable {
    private final Activity activity;
    private final String appId;
    private final H5Page page;

    public H5WholeNetUpdateRunnable(Activity activity, String appId, H5Page page) {
        this.activity = activity;
        this.appId = appId;
        this.page = page;
    }

    @Override
    public void run() {
        H5AppProvider provider = H5Utils.getProvider(H5AppProvider.class.getName());
        if (provider == null || activity.isFinishing()) {
            return;
        }
        Map<String, String> versions = new HashMap<>();
        versions.put(appId, provider.getWalletConfigNebulaVersion(appId));
        provider.updateApp(H5UpdateAppParam.newBuilder().setAppMap(versions).setForceRpc(true).setUpdateCallback(new H5UpdateAppCallback() {
            @Override
            public void onResult(boolean isSuccess, boolean isNeedForceUpdate) {
                page.getSession().exitSession();
                LauncherApplicationAgent.getInstance().getMicroApplicationContext().startApp(null, appId, null);
            }
        }).build());
    }
}
