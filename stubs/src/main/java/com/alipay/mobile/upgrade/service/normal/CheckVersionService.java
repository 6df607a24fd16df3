package com.alipay.mobile.upgrade.service.normal;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

/**
 * Stand-in for the quick upgrade check.
 */
public interface CheckVersionService {
    void checkNewVersion(Activity activity, Drawable noteIcon);

    int checkHasNewVersion();

    ClientUpgradeRes getClientUpgradeRes();
}
