package com.alipay.mobile.android.security.upgrade.download.normal;

/**
 * Stand-in for the callback told when a forced upgrade is refused and the app must exit.
 */
public interface UpgradeForceExitCallback {
    void onForceExit();
}
