package com.alipay.mobile.upgrade.service.mpaas;

import android.app.Activity;

import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeDownloadCallback;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

/**
 * Stand-in for the upgrade check service and the callback it answers through.
 */
public interface MPaaSCheckVersionService {
    void setMPaaSCheckCallBack(MPaaSCheckCallBack callBack);

    void setIntervalTime(long intervalTime);

    void checkNewVersion(Activity activity);

    void update(ClientUpgradeRes res, UpgradeDownloadCallback callback);

    void installApk(String path);

    void installApk(ClientUpgradeRes res);

    interface MPaaSCheckCallBack {
        void startCheck();

        void isUpdating();

        void onException(Throwable exception);

        void dealDataInValid(Activity activity, ClientUpgradeRes res);

        void dealHasNoNewVersion(Activity activity, ClientUpgradeRes res);

        void alreadyDownloaded(Activity activity, ClientUpgradeRes res, boolean isForce);

        void showUpgradeDialog(Activity activity, ClientUpgradeRes res, boolean isForce);

        void onLimit(Activity activity, ClientUpgradeRes res, String toastMsg);
    }
}
