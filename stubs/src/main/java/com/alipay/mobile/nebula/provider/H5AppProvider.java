package com.alipay.mobile.nebula.provider;

import com.alipay.mobile.nebula.appcenter.api.H5UpdateAppParam;
import com.alipay.mobile.nebula.appcenter.model.AppInfo;

/**
 * Stand-in for the H5 container's app center provider: app packages and their versions.
 */
public interface H5AppProvider {
    String getWalletConfigNebulaVersion(String appId);

    AppInfo getAppInfo(String appId, String version);

    void updateApp(H5UpdateAppParam param);
}
