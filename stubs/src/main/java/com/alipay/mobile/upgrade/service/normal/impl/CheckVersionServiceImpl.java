package com.alipay.mobile.upgrade.service.normal.impl;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.alipay.mobile.upgrade.service.mpaas.MPaaSCheckVersionService;
import com.alipay.mobile.upgrade.service.normal.CheckVersionService;
import com.alipay.mobile.upgrade.service.mpaas.impl.MPaaSCheckVersionServiceImpl;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

/**
 * Stand-in for the quick upgrade check: the same version file check, keeping its answer.
 */
public class CheckVersionServiceImpl implements CheckVersionService {
    private ClientUpgradeRes last;

    @Override
    public void checkNewVersion(Activity activity, Drawable noteIcon) {
        MPaaSCheckVersionServiceImpl check = new MPaaSCheckVersionServiceImpl();
        check.setMPaaSCheckCallBack(new MPaaSCheckVersionService.MPaaSCheckCallBack() {
            public void startCheck() {
            }

            public void isUpdating() {
            }

            public void onException(Throwable exception) {
            }

            public void dealDataInValid(Activity a, ClientUpgradeRes res) {
                last = res;
            }

            public void dealHasNoNewVersion(Activity a, ClientUpgradeRes res) {
                last = res;
            }

            public void alreadyDownloaded(Activity a, ClientUpgradeRes res, boolean isForce) {
                last = res;
            }

            public void showUpgradeDialog(Activity a, ClientUpgradeRes res, boolean isForce) {
                last = res;
            }

            public void onLimit(Activity a, ClientUpgradeRes res, String toastMsg) {
            }
        });
        check.checkNewVersion(activity);
    }

    @Override
    public int checkHasNewVersion() {
        return last == null ? 0 : last.resultStatus;
    }

    @Override
    public ClientUpgradeRes getClientUpgradeRes() {
        return last;
    }
}
